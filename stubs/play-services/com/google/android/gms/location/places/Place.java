/* Stand-in for Google Play services (places): a place made from a geocoded address. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final CharSequence mName;
    private final CharSequence mAddress;
    private final LatLng mLatLng;

    Place(CharSequence name, CharSequence address, LatLng latLng) {
        mName = name;
        mAddress = address;
        mLatLng = latLng;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    /** Always null: geocoded places have no attributions. */
    public CharSequence getAttributions() {
        return null;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
