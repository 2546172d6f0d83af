/*
 * Stand-in for Google Play services (place detection): the current places are the platform
 * Geocoder's addresses for the last known GPS fix of the client's application context.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaceDetectionApi {

    PlaceDetectionApi() {
    }

    /** The filter is ignored. The result is posted on the main looper once a callback is set. */
    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client,
                                                                PlaceFilter filter) {
        final Context context = client.getContext().getApplicationContext();
        return new PendingResult<PlaceLikelihoodBuffer>() {
            @Override
            public void setResultCallback(final ResultCallback<PlaceLikelihoodBuffer> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(currentPlaces(context));
                    }
                });
            }
        };
    }

    /**
     * At most five addresses are used. No fix, or a Geocoder IOException, gives an empty buffer
     * rather than a failed status, and the lookup runs on the main thread inside the posted
     * runnable.
     */
    private static PlaceLikelihoodBuffer currentPlaces(Context context) {
        List<PlaceLikelihood> likelihoods = new ArrayList<>();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            return new PlaceLikelihoodBuffer(likelihoods);
        }
        List<Address> addresses;
        try {
            addresses = new Geocoder(context).getFromLocation(fix.getLatitude(),
                    fix.getLongitude(), 5);
        } catch (IOException e) {
            return new PlaceLikelihoodBuffer(likelihoods);
        }
        if (addresses != null) {
            for (Address address : addresses) {
                String line = address.getAddressLine(0);
                String name = address.getFeatureName() != null ? address.getFeatureName() : line;
                likelihoods.add(new PlaceLikelihood(new Place(name, line,
                        new LatLng(address.getLatitude(), address.getLongitude()))));
            }
        }
        return new PlaceLikelihoodBuffer(likelihoods);
    }
}
