package kr.garsazo.smartaging.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an address into latitude and longitude with the device's geocoder.
 */
public class GeocodeUtil {
    private static final String TAG = "SmartAging" + GeocodeUtil.class.getSimpleName();

    private final Context mContext;

    public GeocodeUtil(Context context) {
        mContext = context;
    }

    /**
     * Drops bracketed parts, so "서울 성동구 왕십리로 222 (사근동)" becomes "서울 성동구 왕십리로 222".
     */
    public static String removeBracket(String address) {
        return address.replaceAll("\\s*\\([^)]*\\)", "").trim();
    }

    /**
     * The geocoder's answer for the address, or an empty list when it fails.
     */
    public List<GeoLocation> getGeoLocationListUsingAddress(String address) {
        List<GeoLocation> geoLocations = new ArrayList<>();
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocationName(address, 1);
            if (addresses != null) {
                for (Address found : addresses) {
                    geoLocations.add(new GeoLocation(found.getLatitude(), found.getLongitude()));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getGeoLocationListUsingAddress: " + address, e);
        }
        return geoLocations;
    }

    public static class GeoLocation {
        public final double latitude;
        public final double longitude;

        GeoLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
