// Stand-in for Google Maps' Circle (play-services-maps, not on the class path): a circle drawn on
// the map, keeping its centre, radius (metres) and style.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;
    /**
     * Fill colour, stroke colour and stroke width are fixed at creation in this stub, while the
     * library's Circle can also change them later through setters.
     */
    private final int fillColor, strokeColor;
    private final float strokeWidth;

    public Circle(CircleOptions o) {
        if (o.getCenter() == null) throw new NullPointerException("center must not be null.");
        if (o.getRadius() < 0) throw new IllegalArgumentException("radius must be >= 0");
        center = o.getCenter();
        radius = o.getRadius();
        fillColor = o.getFillColor();
        strokeColor = o.getStrokeColor();
        strokeWidth = o.getStrokeWidth();
    }

    public void setCenter(LatLng center) {
        if (center == null) throw new NullPointerException("center must not be null.");
        this.center = center;
    }

    public void setRadius(double radius) {
        if (radius < 0) throw new IllegalArgumentException("radius must be >= 0");
        this.radius = radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
