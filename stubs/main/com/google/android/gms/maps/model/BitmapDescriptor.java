// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, not on the class path): a marker
// icon, here the default marker in a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Hue of the default marker, degrees in [0, 360). */
    public float getHue() {
        return hue;
    }
}
