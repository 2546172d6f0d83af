/* Stand-in for Google Play services (maps model): a marker added to a map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;

    public Marker(LatLng position, String title, String snippet) {
        mPosition = position;
        mTitle = title;
        mSnippet = snippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
