/* Stand-in for Google Play services (places): one place the device may be at. */
package com.google.android.gms.location.places;

public class PlaceLikelihood {
    private final Place mPlace;

    PlaceLikelihood(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }
}
