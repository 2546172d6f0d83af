/*
 * Shows on a Google map the path this user's device reported to the server, along with the current
 * device location and an optional nearby-place picker. onCreate builds an auto-managed client with
 * the location and Places APIs. onStart connects it and resets the polyline style, and onConnected
 * asks for the map. onMapReady sets up the info window and location layer, draws once with
 * whatever mLatlngDataFilter holds, and starts GetLocationApiTask. When the server answers with
 * result code "0000", the task replaces mLatlngDataFilter with one built from the reply and calls
 * updateUI again, which clears the map and redraws path and markers. The options menu lists up to
 * five likely places and marks the chosen one.
 */
package kr.garsazo.smartaging;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kr.garsazo.smartaging.controller.GetLatLngsController;
import kr.garsazo.smartaging.domain.LatidueLongitude;

import retrofit2.Call;
import retrofit2.Response;

public class MapsActivity
        extends AppCompatActivity
        implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String EXTRA_DATA = "kr.garsazo.smartaging.mapsactivity.data";
    /**
     * Used both as the zoom for single-point views and as the map's maximum zoom once the location
     * layer is on.
     */
    private static final int DEFAULT_ZOOM = 18;
    private static final LatLng DEFAULT_LOCATION = new LatLng(37.5483324,127.04537260000006);

    private boolean mLocationPermissionGranted = false;
    /**
     * Upper bound on places copied from a Places result; the parallel place arrays are sized to
     * it.
     */
    private final int mMaxEntries = 5;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Starts from the no-argument constructor and is replaced when the server's path arrives;
     * updateUI reads only this filter, never the raw reply.
     */
    private MapsLatlngDataFilter mLatlngDataFilter;
    private GoogleMap mMap;
    /**
     * Refreshed by getDeviceLocation; null when permission is missing or no fix is cached, which
     * switches updateUI to DEFAULT_LOCATION.
     */
    private Location mLastKnownLocation;
    private PolylineOptions mPolylineOptions;
    private Polyline mPolyline;

    private LatLng mFirstKnownLatlng;
    private LatLng mLastKnownLatLng;

    /**
     * Four parallel arrays with one slot per likely place: index i in each describes the same
     * place, and openPlacesDialog reads them by the picked index.
     */
    private String[] mLikelyPlaceNames;
    private String[] mLikelyPlaceAddresses;
    private String[] mLikelyPlaceAttributions;
    private LatLng[] mLikelyPlaceLatLngs;

    public static Intent newIntent(Context packageContext, int data) {
        Intent intent = new Intent(packageContext, MapsActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // enableAutoManage binds the client to this activity, with this activity also as the
        // connection-failure listener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        mLatlngDataFilter = new MapsLatlngDataFilter();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connect the client.
        mGoogleApiClient.connect();

        // Rebuilt on each start; updateUI clears and refills this object's point list rather than
        // making a new one. Width 30 is in screen pixels.
        mPolylineOptions = new PolylineOptions()
                .width(30)
                .color(ContextCompat.getColor(getApplicationContext(),R.color.colorGrapefruit));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The map is requested only after the client connects, because onMapReady and updateUI
        // read the last location through this client.
        SupportMapFragment mapFragment
                = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("SmartAging", "onMapReady");
        mMap = googleMap;

        // Returning null from getInfoWindow keeps the default frame, and getInfoContents fills it
        // with a layout holding title and snippet, so the snippet built in openPlacesDialog, which
        // may hold a line break, shows in this custom view.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker mark) {
                View row = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
                TextView titleText = (TextView) row.findViewById(R.id.map_ilekly_title_text_view);
                TextView snippetText = (TextView) row.findViewById(R.id.map_ilekly_snippet_text_view);

                titleText.setText(mark.getTitle());
                snippetText.setText(mark.getSnippet());
                return row;
            }
        });

        // Sets up the location layer before the first draw, so updateUI can read a location when
        // permission is already granted.
        updateLocationLayer();

        Log.d("SmartAging", "onMapReady: updateUI");
        // First draw, before the server replies; it shows only what the current filter holds.
        updateUI();

        // 서버에 항목으 요청한다.
        // 콜백함수에서 그려준다.
        String shareUserId
                = getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getString("KEY_SHARED_PREF_USER_ID","99999");
        // Same 17-digit yyyyMMddHHmmssSSS form as the timestamps GetLocationService sends.
        String currentDate
                = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US)
                .format(new Date());
        // The request carries the user id and the current time; its reply is handled in
        // GetLocationApiTask.onPostExecute.
        Call<LatidueLongitude> reqLatLngs = GetLatLngsController.retrofit
                .create(GetLatLngsController.class)
                .getLatLngs(shareUserId, currentDate);

        new GetLocationApiTask().execute(reqLatLngs);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] grants,
                                           @NonNull int[] grantResult) {
        // Reset first, so any result other than a grant for request code 1 leaves the flag false.
        mLocationPermissionGranted = false;
        if (requestCode == 1
                && grantResult.length > 0
                && grantResult[0] == PackageManager.PERMISSION_GRANTED) {

            mLocationPermissionGranted = true;
        } else {
            // Empty arrays cancel a request made while another is pending, and a denial (at once,
            // once the user has said not to ask again) follows each request; asking again from
            // here would be answered the same way, without end.
            return;
        }

        // Runs only after a grant: it enables the location layer and redraws with the now readable
        // location.
        updateLocationLayer();

        Log.d("SmartAging", "onRequestPermissionsResult: updateUI");
        updateUI();
    }

    /**
     * Turns the my-location layer and button on or off to match the permission flag. When the
     * permission is missing it requests it here, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public void updateLocationLayer() {

        // Nothing to configure until onMapReady has stored the map.
        if (mMap == null) return;

        if(ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] {  Manifest.permission.ACCESS_FINE_LOCATION  },
                    1);
        }


        if(mLocationPermissionGranted) {
            mMap.setMyLocationEnabled(true);

            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Returning true stops the map's own move to the location; instead it refreshes the
            // last location and animates there only when one is known.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // 내 위치 클릭리스너 이벤트
                    getDeviceLocation();
                    if (mLastKnownLocation != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(mLastKnownLocation.getLatitude(),
                                        mLastKnownLocation.getLongitude())
                                , DEFAULT_ZOOM));
                    }
                    return true;
                }
            });

            mMap.setBuildingsEnabled(false);
            // Caps zoom at DEFAULT_ZOOM, so fitting a short path with newLatLngBounds does not
            // zoom past 18.
            mMap.setMaxZoomPreference(DEFAULT_ZOOM);
        } else {
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setBuildingsEnabled(false);
            // Forgetting the location makes the next updateUI fall back to DEFAULT_LOCATION.
            mLastKnownLocation = null;
        }
    }

    /**
     * Rebuilds the map from mLatlngDataFilter and the device location: it clears everything,
     * refills the polyline, picks a camera, and adds first and last markers. Calls before
     * onMapReady do nothing.
     */
    private void updateUI() {
        if (mMap == null) {
            return;
        }

        getDeviceLocation();

        // Draws the path anew: what an earlier call drew is removed.
        mMap.clear();
        // The options object is reused across calls; without clearing, points from the previous
        // draw would be added again.
        mPolylineOptions.getPoints().clear();

        // The server path is filled in only when the device location is known; otherwise an empty
        // polyline is added and the camera goes to DEFAULT_LOCATION.
        if (mLastKnownLocation != null) {
            mPolylineOptions.addAll(mLatlngDataFilter.getPolylineLatlngList());

            // With two or more points the camera fits them all; with zero or one it centres on the
            // device.
            if(mPolylineOptions.getPoints().size() > 1) {
                // 둘 이상이면 파형을 그린다.
                // 카메라를 이동한다.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < mPolylineOptions.getPoints().size(); i++) {
                    builder.include(mPolylineOptions.getPoints().get(i));
                }
                LatLngBounds bounds = builder.build();

                // Padding is 10% of the screen width; for example, a width of 1080 px gives 108 px
                // on each side.
                double placePadding = (getResources().getDisplayMetrics().widthPixels
                        * 0.1);
                int padding = (int)placePadding;

                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,padding));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mLastKnownLocation.getLatitude(),
                                mLastKnownLocation.getLongitude())
                        , DEFAULT_ZOOM));
            }

        } else {
            Log.d("SmartAging", "Current location is null. Using defaults");
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, DEFAULT_ZOOM));
            // Hides the my-location button while no location is known; updateLocationLayer turns
            // it back on.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

        }

        // Markers come from the filter whether or not the device location is known, so they can
        // appear without a drawn path.
        mFirstKnownLatlng = mLatlngDataFilter.getFirstMarkerLatlng();
        mLastKnownLatLng = mLatlngDataFilter.getLastMarkerLatlng();

        // mPolyline keeps the drawn line; mMap.clear() on the next call removes it from the map.
        mPolyline = mMap.addPolyline(mPolylineOptions);

        if( mFirstKnownLatlng != null) {
            mMap.addMarker(new MarkerOptions()
                    .position(mFirstKnownLatlng)
                    .title(getString(R.string.map_first_maker_title)));
        }

        if( mLastKnownLatLng != null ) {
            mMap.addMarker(new MarkerOptions()
                    .position(mLastKnownLatLng)
                    .title(getString(R.string.map_last_maker_title)));
        }


    }

    /**
     * Refreshes mLastKnownLocation from the fused provider's last fix. Without permission it asks
     * for it, and the field is read again only if the flag is already true.
     */
    private void getDeviceLocation() {

        if(ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] {  Manifest.permission.ACCESS_FINE_LOCATION  },
                    1);
        }


        if(mLocationPermissionGranted) {
            // getLastLocation returns null when no fix is available, which updateUI treats like a
            // missing location.
            mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
        }
    }

    /**
     * Logs the latitude and longitude of each fix it receives.
     */
    LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("SmartAging", "onLocationChanged 위도 : " + location.getLatitude() + ", 경도 : "+ location.getLongitude());
        }
    };

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects the client that onStart connected.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("SmartAging", "onConnectionFailed " +
                "Code : " + connectionResult.getErrorCode() +
                "Message : " + connectionResult.getErrorMessage());

    }

    /**
     * Google Place API
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.current_place_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_get_place) {
            showCurrentPlace();
        }
        return true;
    }

    /**
     * With permission it lists likely places; without it, it drops a default marker at
     * DEFAULT_LOCATION instead.
     */
    private void showCurrentPlace() {
        if (mMap == null) {
            return;
        }

        if (mLocationPermissionGranted) {

            PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi
                    .getCurrentPlace(mGoogleApiClient, null);
            // The callback runs later, when the Places result arrives; the arrays are recreated on
            // each result so a new query does not mix with an older one.
            result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
                @Override
                public void onResult(@NonNull PlaceLikelihoodBuffer placeLikelihoods) {
                    int i = 0;
                    mLikelyPlaceNames = new String[mMaxEntries];
                    mLikelyPlaceAddresses = new String[mMaxEntries];
                    mLikelyPlaceAttributions = new String[mMaxEntries];
                    mLikelyPlaceLatLngs = new LatLng[mMaxEntries];
                    for (PlaceLikelihood placeLikelihood : placeLikelihoods) {
                        mLikelyPlaceNames[i] = (String) placeLikelihood.getPlace().getName();
                        mLikelyPlaceAddresses[i] = (String) placeLikelihood.getPlace().getAddress();
                        mLikelyPlaceAttributions[i] = (String) placeLikelihood.getPlace()
                                .getAttributions();
                        mLikelyPlaceLatLngs[i] = placeLikelihood.getPlace().getLatLng();

                        i++;
                        // Stops after mMaxEntries places: with 8 likelihoods, i reaches 5 and the
                        // loop ends, leaving entries 0 to 4 filled.
                        if (i > (mMaxEntries - 1)) {
                            break;
                        }
                    }

                    // The dialog lists only the places found, fewer than mMaxEntries at times.
                    mLikelyPlaceNames = Arrays.copyOf(mLikelyPlaceNames, i);

                    // release the place likelihood buffer, to avoid memory leaks.
                    placeLikelihoods.release();

                    // show a dialog offering the user the list of likely places, and add a
                    // marker at the selected place.
                    openPlacesDialog();

                }
            });
        } else {
            // Add a default marker, because location permission is not granted.
            mMap.addMarker(new MarkerOptions()
                    .title(getString(R.string.map_default_marker_title))
                    .position(DEFAULT_LOCATION)
                    .snippet(getString(R.string.map_default_marker_snippet)));

        }
    }

    /**
     * Shows mLikelyPlaceNames as a picker; item positions match indices into the parallel arrays
     * because the names array was only shortened, never reordered.
     */
    private void openPlacesDialog() {
        // Ask the user to choose the place where they are now.
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "which" argument contains the position of the selected item.
                        LatLng markerLatLng = mLikelyPlaceLatLngs[which];
                        String markerSnippet = mLikelyPlaceAddresses[which];
                        // Attributions are added to the snippet on a second line, and only when a
                        // place has them.
                        if (mLikelyPlaceAttributions[which] != null) {
                            markerSnippet = markerSnippet + "\n" + mLikelyPlaceAttributions[which];
                        }

                        // Add a marker for the selected place, with an info window
                        // showing information about that place.
                        mMap.addMarker(new MarkerOptions()
                                .title(mLikelyPlaceNames[which])
                                .position(markerLatLng)
                                .snippet(markerSnippet));

                        // Position the map's camera at the location of the marker.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng,
                                DEFAULT_ZOOM));
                    }
                };

        // Display the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.map_default_marker_title)
                .setItems(mLikelyPlaceNames, listener)
                .show();

    }

    /**
     * Counts a reply as success only when HTTP succeeded and the body's result code equals "0000";
     * anything else, including a null code, returns false and is only logged.
     */
    private boolean responseHandle(Response<LatidueLongitude> response, String msg) {
        boolean resultOK = false;
        if(response.isSuccessful()) {
            LatidueLongitude restResponse = response.body();
            String responseCode = restResponse.getResultCode();

            Log.d("SmartAging", msg +"response resultCode: " + responseCode);
            Log.d("SmartAging", msg +"response resultMessage: " + restResponse.getResultMessage());

            resultOK = (responseCode != null && responseCode.equals("0000"));
        } else {
            Log.d("SmartAging", msg +"response http code: " + response.code());
        }

        return resultOK;
    }

    /**
     * Runs the blocking Retrofit call off the main thread and hands a successful body to
     * onPostExecute, which runs on the main thread.
     */
    private class GetLocationApiTask extends AsyncTask<Call<LatidueLongitude>, Void, LatidueLongitude> {

        @Override
        protected LatidueLongitude doInBackground(Call<LatidueLongitude>... calls) {
            // Only the first call is used; onMapReady passes exactly one.
            Call<LatidueLongitude> reqLatLngs = calls[0];

            try {
                Response<LatidueLongitude> response = reqLatLngs.execute();
                boolean isSuccess
                        = responseHandle(response, "get latlng");

                Log.d("SmartAging", "maps activity get location : " + isSuccess);
                if (isSuccess) {
                    Log.d("SmartAging", "maps activity body: " + response.body().toString());
                    return response.body();
                }
            } catch (IOException e) {
                Log.e("SmartAging", "get LatLng api io excep", e);
            }

            // Null stands for an I/O failure or a reply responseHandle rejected; onPostExecute
            // then keeps the current filter.
            return null;
        }

        @Override
        protected void onPostExecute(LatidueLongitude latidueLongitude) {
            super.onPostExecute(latidueLongitude);

            if (latidueLongitude == null) {
                return;
            }

            // Replacing the filter before updateUI is what makes the server path appear; updateUI
            // reads nothing else from the reply.
            mLatlngDataFilter = new MapsLatlngDataFilter(latidueLongitude);

            Log.d("SmartAging", "GetLocationApiTask: updateUI");
            updateUI();
        }
    }

}
