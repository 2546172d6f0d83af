/*
 * Stand-in for Google Play services (maps): a map that draws nothing and keeps what it is given
 * (markers, polylines, camera, info window adapter, my-location settings) for reading back.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
    private boolean mMyLocationEnabled;
    private boolean mBuildingsEnabled = true;
    private float mMaxZoomPreference = Float.NaN;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    public GoogleMap() {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    public void setBuildingsEnabled(boolean enabled) {
        mBuildingsEnabled = enabled;
    }

    public void setMaxZoomPreference(float maxZoom) {
        // Stored only: moveCamera never clamps the zoom to it, as Play services would.
        mMaxZoomPreference = maxZoom;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? mCameraPosition.zoom : update.zoom;
        mCameraPosition = new CameraPosition(update.target, zoom);
    }

    /** Moves at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints());
        mPolylines.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle(),
                options.getSnippet());
        mMarkers.add(marker);
        return marker;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    // Read-back for tests.

    public CameraPosition getCameraPosition() {
        // Play services also has getCameraPosition, but the read-back methods below it are not in
        // its GoogleMap.
        return mCameraPosition;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    /**
     * Presses the my-location button: when the my-location layer and its button are enabled and
     * a listener is set, calls the listener and answers what it answers; otherwise false.
     */
    public boolean clickMyLocationButton() {
        if (mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled()
                && mMyLocationButtonClickListener != null) {
            // When the listener answers false the camera stays where it is, where Play services
            // would centre it on the user's location.
            return mMyLocationButtonClickListener.onMyLocationButtonClick();
        }
        return false;
    }
}
