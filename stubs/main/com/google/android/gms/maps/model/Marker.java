// Stand-in for Google Maps' Marker (play-services-maps, not on the class path): a marker on a
// GoogleMap stand-in, keeping position, title, snippet and icon; its info window is shown by the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String title;
    private LatLng position;
    private String snippet;
    private BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions o) {
        if (o.getPosition() == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.map = map;
        position = o.getPosition();
        title = o.getTitle();
        icon = o.getIcon();
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Null for the default (red) marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Shows (or redraws) this marker's info window, closing any other. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }
}
