/* Stand-in for Google Play services (maps model): a polyline added to a map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints;

    /** Keeps a copy of the points as they are now. */
    public Polyline(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
