/* Stand-in for Google Play services (geofencing): a circular area to watch. */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    class Builder {
        private String mRequestId;
        private int mTransitionTypes;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /** Accepted but not enforced: fences here do not expire. */
        public Builder setExpirationDuration(long millis) {
            return this;
        }

        /**
         * Builds with whatever was set, even with no request id or region, where Play services
         * rejects a builder that lacks these.
         */
        public Geofence build() {
            return new CircularGeofence(mRequestId, mTransitionTypes, mLatitude, mLongitude,
                    mRadius);
        }
    }
}
