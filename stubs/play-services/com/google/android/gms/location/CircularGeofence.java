/* Stand-in for Google Play services (geofencing): the fence Geofence.Builder builds. */
package com.google.android.gms.location;

/**
 * Keeps a fence's id, transition types, centre and radius; only the id has a public getter.
 */
class CircularGeofence implements Geofence {
    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;

    CircularGeofence(String requestId, int transitionTypes, double latitude, double longitude,
                     float radius) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
