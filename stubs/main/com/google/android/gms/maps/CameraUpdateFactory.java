// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps, not on the class path).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    /** Fits the bounds into the map view, keeping padding pixels free at each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) throw new NullPointerException("bounds must not be null");
        return new CameraUpdate(bounds, padding);
    }
}
