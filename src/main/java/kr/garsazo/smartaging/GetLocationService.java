/*
 * Sends one location fix of this device to a server each time the service is started with an
 * intent, then stops listening. onCreate builds a Google API client and a high-accuracy request
 * every 5000 ms. onHandleIntent connects the client only when fine location permission is granted,
 * and onConnected then registers mLocationListener. The listener skips imprecise fixes and acts on
 * every third accepted one: it posts user id, latitude, longitude and a timestamp through a
 * Retrofit call run on a SendLocationApiTask, then removes the updates and disconnects via
 * finishThisService.
 */
package kr.garsazo.smartaging;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.garsazo.smartaging.controller.AddLatLngController;
import kr.garsazo.smartaging.domain.RequestApi;
import kr.garsazo.smartaging.utils.ControllerUtil;

import retrofit2.Call;
import retrofit2.Response;

public class GetLocationService
        extends IntentService
        implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "SmartAging" + GetLocationService.class.getSimpleName();

    /**
     * Static, so every instance of the service shares this flag; it is rewritten right before each
     * use in onHandleIntent and onConnected.
     */
    private static boolean mLocationPermissionGranted;
    /**
     * Accuracy radius in metres, as Location.getAccuracy reports it; a fix with a larger radius is
     * ignored.
     */
    private static final float MAX_ACCURACY = 60;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Counts fixes that passed the accuracy check; only every third one is sent.
     */
    private int mLocationListenerCnt = 0;

    public GetLocationService() {
        super(TAG);
        Log.d(TAG, "GetLocationService Constructor");
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, GetLocationService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "GetLocationService.onCreate()");

        // Only connection callbacks are registered, so onConnected is the single way into the
        // location request once connect() succeeds.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // Normal and fastest interval are both 5000 ms, so a send needs at least three accepted
        // fixes, roughly 15 seconds after the first update.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(5000);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "GetLocationService.onHandleIntent()");

        // Checked on each intent; without the permission the client never connects and no location
        // is requested.
        mLocationPermissionGranted
                = (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);

        if(mLocationPermissionGranted) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "GetLocationService.onConnected()");

        // Checked again because requestLocationUpdates needs the permission at the moment of the
        // call, and it can change between connect() and this callback.
        mLocationPermissionGranted
                = (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);

        if(mLocationPermissionGranted) {
            // With a null looper, updates are delivered on the looper of the thread making this
            // call.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, mLocationListener, null);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Uses the same client and listener that onConnected registered, so it belongs after that
     * registration and before the client is disconnected.
     */
    public void finishThisService() {
        LocationServices.FusedLocationApi
                .removeLocationUpdates(mGoogleApiClient,mLocationListener);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "GetLocationService onDestroy called");
    }

    LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Example: a fix with accuracy 75 m is dropped without touching the counter; one with
            // 40 m goes on to the counter.
            if(location.getAccuracy() > MAX_ACCURACY) {
                // 정확성이 부족할 경우 취소
                return;
            }

            // 로케이션 콜백이 여러번 오기 때문에 처리하지 않고 바로 끝낸다.
            mLocationListenerCnt++;
            // The 1st and 2nd accepted fixes return here; the 3rd (counter 3) is sent, and later
            // multiples of 3 only if updates still arrive.
            if(mLocationListenerCnt % 3 != 0) {
                return;
            }

            // "99999" is the fallback when no id is saved; IntroActivity replaces that value with
            // a generated id.
            String shareUserId
                    = getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                    .getString("KEY_SHARED_PREF_USER_ID","99999");
            String lat = String.valueOf(location.getLatitude());
            String lng = String.valueOf(location.getLongitude());
            // Seventeen digits: year, month, day, hour 0 to 23, minute, second and millisecond.
            String currDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA)
                    .format(new Date());

            Log.d(TAG, "onLocationChanged userId:" + shareUserId);

            Call<RequestApi> reqLatLngs = AddLatLngController.retrofit
                    .create(AddLatLngController.class)
                    .addLatLng(shareUserId, lat, lng, currDate);

            // The call runs on the AsyncTask's background thread because Retrofit's execute()
            // blocks until the server answers.
            new SendLocationApiTask().execute(reqLatLngs);

            // Runs right after the task is started, not after the request finishes; the request
            // goes on independently of the removed listener.
            finishThisService();
        }
    };

    /**
     * 내부 작업객체 정의
     */
    private class SendLocationApiTask
            extends AsyncTask<Call<RequestApi>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(Call<RequestApi>... calls) {
            // Only the first call is sent; the listener starts the task with exactly one.
            Call<RequestApi> reqLatLngs = calls[0];

            // A network failure is logged and swallowed; the fix is not sent again.
            try {
                Response<RequestApi> response = reqLatLngs.execute();
                boolean isSuccess
                        = ControllerUtil.responseHandle(response, "add latlng");

                Log.i(TAG, "intent service add location : " + isSuccess);
            } catch (IOException e) {
                Log.e(TAG, "add LatLng api io excep", e);
            }

            return null;
        }
    }
}
