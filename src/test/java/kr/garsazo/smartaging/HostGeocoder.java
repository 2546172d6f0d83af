package kr.garsazo.smartaging;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device geocoder's answers, supplied by the test (Robolectric's own shadow can't answer
 * getFromLocationName, nor answer for a Geocoder the app makes itself).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    static final List<Address> ANSWERS = new ArrayList<>();

    static Address address(String name, double latitude, double longitude) {
        Address address = new Address(Locale.KOREA);
        address.setFeatureName(name);
        address.setAddressLine(0, name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>(ANSWERS.subList(0, Math.min(maxResults, ANSWERS.size())));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return getFromLocationName(null, maxResults);
    }
}
