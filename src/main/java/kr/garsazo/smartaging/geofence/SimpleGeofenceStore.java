/*
 * Persists each geofence as five flat preference entries whose keys join the id and a field name,
 * and rebuilds a SimpleGeofence from them. The id passed to setGeofence decides the keys, not the
 * geofence's own id, and getGeofence stamps the rebuilt geofence with the id it was asked for.
 */
package kr.garsazo.smartaging.geofence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps geofences by id in SharedPreferences.
 */
public class SimpleGeofenceStore {
    private static final String SHARED_PREFERENCES = "kr.garsazo.smartaging.GEOFENCE_STORE";
    private static final String KEY_LATITUDE = "KEY_LATITUDE";
    private static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    private static final String KEY_RADIUS = "KEY_RADIUS";
    private static final String KEY_EXPIRATION_DURATION = "KEY_EXPIRATION_DURATION";
    private static final String KEY_TRANSITION_TYPE = "KEY_TRANSITION_TYPE";

    private final SharedPreferences mPrefs;

    public SimpleGeofenceStore(Context context) {
        // MODE_PRIVATE keeps the file to this app, and every store made from any of the app's
        // Contexts reads the same named file.
        mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The stored geofence, or null when there is none under the id. */
    public SimpleGeofence getGeofence(String id) {
        // Presence is judged by the latitude entry alone; the other getters below fall back to 0
        // for any entry that is absent.
        if (!mPrefs.contains(getKey(id, KEY_LATITUDE))) {
            return null;
        }
        // Coordinates are kept as the doubles' bits, so a stored point compares equal to the same
        // point geocoded again.
        return new SimpleGeofence(id,
                Double.longBitsToDouble(mPrefs.getLong(getKey(id, KEY_LATITUDE), 0)),
                Double.longBitsToDouble(mPrefs.getLong(getKey(id, KEY_LONGITUDE), 0)),
                mPrefs.getFloat(getKey(id, KEY_RADIUS), 0),
                mPrefs.getLong(getKey(id, KEY_EXPIRATION_DURATION), 0),
                mPrefs.getInt(getKey(id, KEY_TRANSITION_TYPE), 0));
    }

    public void setGeofence(String id, SimpleGeofence geofence) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getGeofence right after sees the new values.
        mPrefs.edit()
                .putLong(getKey(id, KEY_LATITUDE), Double.doubleToRawLongBits(geofence.getLatitude()))
                .putLong(getKey(id, KEY_LONGITUDE), Double.doubleToRawLongBits(geofence.getLongitude()))
                .putFloat(getKey(id, KEY_RADIUS), geofence.getRadius())
                .putLong(getKey(id, KEY_EXPIRATION_DURATION), geofence.getExpirationDuration())
                .putInt(getKey(id, KEY_TRANSITION_TYPE), geofence.getTransitionType())
                .apply();
    }

    public void clearGeofence(String id) {
        mPrefs.edit()
                .remove(getKey(id, KEY_LATITUDE))
                .remove(getKey(id, KEY_LONGITUDE))
                .remove(getKey(id, KEY_RADIUS))
                .remove(getKey(id, KEY_EXPIRATION_DURATION))
                .remove(getKey(id, KEY_TRANSITION_TYPE))
                .apply();
    }

    private String getKey(String id, String fieldName) {
        // For example, id "home" and KEY_RADIUS give "KEY_GEOFENCE_home_KEY_RADIUS".
        return "KEY_GEOFENCE_" + id + "_" + fieldName;
    }
}
