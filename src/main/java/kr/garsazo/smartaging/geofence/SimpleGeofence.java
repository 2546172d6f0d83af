/*
 * Holds one circular area as immutable values and turns it into a Play services Geofence when
 * asked. SimpleGeofenceStore saves it and rebuilds it field by field through the getters, which
 * cover every field but the id.
 */
package kr.garsazo.smartaging.geofence;

import com.google.android.gms.location.Geofence;

/**
 * A circular geofence kept in {@link SimpleGeofenceStore}.
 */
public class SimpleGeofence {
    private final String mId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpirationDuration;
    private final int mTransitionType;

    /**
     * Values are kept as given: radius in metres and expiration in milliseconds, the units
     * Geofence.Builder takes.
     */
    public SimpleGeofence(String id, double latitude, double longitude, float radius,
                          long expiration, int transition) {
        mId = id;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationDuration = expiration;
        mTransitionType = transition;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public long getExpirationDuration() {
        return mExpirationDuration;
    }

    public int getTransitionType() {
        return mTransitionType;
    }

    /** The Play services geofence for this area. */
    public Geofence toGeofence() {
        // Geofence.Builder.build() throws IllegalArgumentException when the request id is null or
        // no transition type is set.
        return new Geofence.Builder()
                .setRequestId(mId)
                .setTransitionTypes(mTransitionType)
                .setCircularRegion(mLatitude, mLongitude, mRadius)
                .setExpirationDuration(mExpirationDuration)
                .build();
    }
}
