// Stand-in for Google Maps' CameraUpdate (play-services-maps, not on the class path): a camera move
// that fits bounds into the view, worked out with the Web Mercator projection (256 dp world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera position for a view of width x height pixels at the given density. */
    CameraPosition apply(int width, int height, float density) {
        int w = width - 2 * padding, h = height - 2 * padding;
        if (w <= 0 || h <= 0)
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
        double y1 = mercator(bounds.southwest.latitude), y2 = mercator(bounds.northeast.latitude);
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (y2 - y1) / (2 * Math.PI);
        double world = 256.0 * density;
        double zoom = Math.min(log2(w / world / lngFraction), log2(h / world / latFraction));
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        double centreLat = Math.toDegrees(2 * Math.atan(Math.exp((y1 + y2) / 2)) - Math.PI / 2);
        double centreLng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
        return new CameraPosition(new LatLng(centreLat, centreLng), (float) zoom);
    }

    private static double mercator(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2); // x infinite (a point) gives +inf, capped at MAX_ZOOM
    }
}
