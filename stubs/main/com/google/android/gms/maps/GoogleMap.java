// Stand-in for Google Maps' GoogleMap (play-services-maps, not on the class path): draws nothing but
// keeps the markers, circles, camera position, settings and listeners the app sets. The info window
// of a marker is a real view (from the app's adapter, else title and snippet) added to the map view;
// clicking it calls the info-window click listener.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    /** What the app has drawn, in order. */
    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnMapLoadedCallback loadedCallback;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Needs a location permission, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        Context c = fragment.requireContext();
        if (enabled && c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && c.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Nothing is rendered, so the map counts as loaded at once: the callback runs after the current message. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(() -> {
                if (loadedCallback == callback) callback.onMapLoaded();
            });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        circles.add(c);
        return c;
    }

    /** Applied at once, sized by the map view (or the screen before layout). */
    public void animateCamera(CameraUpdate update) {
        View v = fragment.getView();
        DisplayMetrics d = fragment.requireContext().getResources().getDisplayMetrics();
        boolean laidOut = v != null && v.getWidth() > 0 && v.getHeight() > 0;
        cameraPosition = update.apply(laidOut ? v.getWidth() : d.widthPixels, laidOut ? v.getHeight() : d.heightPixels, d.density);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Used by Marker.showInfoWindow: builds the window and puts it on the map view in place of any other. */
    public void showInfoWindow(Marker marker) {
        View w = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (w == null && infoWindowAdapter != null) w = infoWindowAdapter.getInfoContents(marker);
        if (w == null) {
            if (marker.getTitle() == null) return;
            TextView t = new TextView(fragment.requireContext());
            t.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            w = t;
        }
        ViewGroup mapView = (ViewGroup) fragment.getView();
        if (infoWindow != null && infoWindow.getParent() != null) ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        if (mapView != null && w.getParent() == null) mapView.addView(w);
        w.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindow = w;
        infoWindowMarker = marker;
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }
}
