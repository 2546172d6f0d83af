/* Stand-in for Google Play services (geofencing): reads a transition sent by GeofencingApi. */
package com.google.android.gms.location;

import android.content.Intent;

public class GeofencingEvent {
    /** int: the transition, Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";

    /** The error code of an intent that carries no transition (the real "not available"). */
    private static final int ERROR_NO_TRANSITION = 1000;

    private final int mTransition;

    private GeofencingEvent(int transition) {
        mTransition = transition;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
    }

    public boolean hasError() {
        return mTransition == -1;
    }

    /** -1 when there is no error. */
    public int getErrorCode() {
        return hasError() ? ERROR_NO_TRANSITION : -1;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }
}
