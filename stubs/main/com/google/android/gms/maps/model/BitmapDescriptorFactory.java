// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps, not on the class path).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0f && hue < 360f)) throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        return new BitmapDescriptor(hue);
    }
}
