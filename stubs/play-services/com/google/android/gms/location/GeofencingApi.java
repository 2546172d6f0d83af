/*
 * Stand-in for Google Play services (geofencing): keeps circular fences with their PendingIntent,
 * watches GPS fixes from the platform LocationManager of the client's application context, and
 * sends the PendingIntent, with the transition in GeofencingEvent's extras, when a fix crosses a
 * fence. A fence's first known state (the last known fix at registration, else the first fix
 * after it) is reported as the request's initial trigger asks.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {
    private static final String TAG = "GeofencingApi";

    private static class Entry {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside; // null until a fix is known

        Entry(CircularGeofence fence, PendingIntent pendingIntent, int initialTrigger) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    private final List<Entry> mEntries = new ArrayList<>();
    private Context mContext;
    private LocationManager mLocationManager;

    private final android.location.LocationListener mWatcher = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(new ArrayList<>(mEntries), location);
        }
    };

    GeofencingApi() {
    }

    /**
     * Returns nothing here, where Play services returns a PendingResult carrying the status of the
     * add.
     */
    public void addGeofences(GoogleApiClient client, GeofencingRequest request,
                             PendingIntent pendingIntent) {
        Context context = client.getContext().getApplicationContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != mLocationManager) {
            // Fences kept for another application (an earlier test's, say) are dropped with it.
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(mWatcher);
            }
            mEntries.clear();
            mContext = context;
            mLocationManager = lm;
        }
        boolean watching = !mEntries.isEmpty();

        List<Entry> added = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            CircularGeofence fence = (CircularGeofence) geofence;
            // A fence with the same request id replaces the one registered before.
            for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
                if (it.next().fence.requestId.equals(fence.requestId)) {
                    it.remove();
                }
            }
            added.add(new Entry(fence, pendingIntent, request.getInitialTrigger()));
        }
        mEntries.addAll(added);

        if (!watching && !mEntries.isEmpty()) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mWatcher,
                    Looper.getMainLooper());
        }
        Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            check(added, last);
        }
    }

    public void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
        if (mEntries.isEmpty() && mLocationManager != null) {
            mLocationManager.removeUpdates(mWatcher);
        }
    }

    private void check(List<Entry> entries, Location location) {
        for (Entry entry : entries) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    entry.fence.latitude, entry.fence.longitude, distance);
            boolean inside = distance[0] <= entry.fence.radius;

            // Only enter and exit are ever sent. A dwell transition is never reported, and any
            // dwell bit in the initial trigger is ignored.
            int transition = 0;
            if (entry.inside == null) {
                if (inside && (entry.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside
                        && (entry.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
            } else if (inside != entry.inside) {
                transition = inside
                        ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            entry.inside = inside;

            if (transition != 0 && (entry.fence.transitionTypes & transition) != 0) {
                send(entry, transition);
            }
        }
    }

    private void send(Entry entry, int transition) {
        // The fill-in carries only the transition, so the event has no triggering fences or
        // triggering location, unlike Play services.
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        try {
            entry.pendingIntent.send(mContext, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "Geofence PendingIntent was cancelled", e);
        }
    }
}
