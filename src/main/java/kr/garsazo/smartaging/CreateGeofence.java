package kr.garsazo.smartaging;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import kr.garsazo.smartaging.geofence.SimpleGeofence;
import kr.garsazo.smartaging.geofence.SimpleGeofenceStore;
import kr.garsazo.smartaging.receiver.AlarmReceiver;

/**
 * Geofence 생성, 등록 및 삭제 유틸.
 * 전달받은 위치 정보를 사용하여 Geofence 만들기.
 * {@link SimpleGeofence} 에 위치 데이터 저장.
 */
public class CreateGeofence
        implements GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener{
    Context mContext;
    private static final String TAG = "SmartAging";

    /** 저장 및 백업이 필요한 {@link SimpleGeofence} 저장. */
    private SimpleGeofenceStore mGeofenceStorage;

    private SimpleGeofence mHomeGeofence;

    List<Geofence> mGeofenceList;

    private PendingIntent mGeofenceRequestIntent;

    private GoogleApiClient mApiClient;

    private boolean mCreate; // true 이면 Geofence 등록, false 이면 Geofence 등록 해제


    /**
     * Registers the geofence once connected when b is true, and removes it when b is false. If
     * Play Services is unavailable, it returns before storage, list and client exist, so
     * getGeofenceStorage then returns null.
     */
    public CreateGeofence(Context context, double lt, double ln, float r, boolean b) {
        mContext = context;

        mCreate = b;

        // geofence 를 지원하기 위해 google play services 를 사용할 수 있는지 확인.
        if (!isGooglePlayServicesAvailable()) {
            Log.e(TAG, "Google Play services unavailable.");
            return;
        }

        // Storage and list must exist before createGeofences, which writes to both.
        mGeofenceStorage = new SimpleGeofenceStore(mContext);

        mGeofenceList = new ArrayList<>();

        createGeofences(lt, ln, r);

        // geofence 를 등록하거나 삭제하는 데 사용되는 google play service 연결
        mApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Connecting last ensures onConnected sees the finished list.
        mApiClient.connect();
    }

    public void createGeofences(double lt, double ln, float r) {
        if(!mCreate)
          return;

        // A latitude of exactly -999 skips creation and leaves the list empty, so onConnected then
        // registers nothing.
        if(lt == -999)
            return;

        // The id "1" is also the storage key and, once parsed, the pending intent's request code.
        mHomeGeofence = new SimpleGeofence("1", lt, ln, r, -1, Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
        Log.d(TAG, "지오펜스 생성");

        // 저장소에 저장
        mGeofenceStorage.setGeofence("1", mHomeGeofence);

        mGeofenceList.add(mHomeGeofence.toGeofence());
    }

    public SimpleGeofenceStore getGeofenceStorage()
    {
        return mGeofenceStorage;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The cast below throws if the constructor's context is not an Activity. 9000 is the
        // request code the resolution result comes back with.
        if(connectionResult.hasResolution()) {
            try {
                // GooglePlayServices 에 의해 구현되는 연결 오류 해결 -> 예를 들어, Google 계정을 선택하라는 메시지를 표시할 수 있음
                connectionResult.startResolutionForResult((Activity) mContext, 9000);
                // 사용자의 응답에 따라 onActivityResult() 메소드 실행됨
            } catch (IntentSender.SendIntentException e) {
                // 오류가 발생했을 때 오류를 인식하면 예외를 기록
                Log.e(TAG, "Exception while resolving connection error.", e);
            }
        } else {
            int errorCode = connectionResult.getErrorCode();
            Log.e(TAG, "Connection to Google Play services failed with error code " + errorCode);
        }
    }

    // GoogleApiClient 연결이 성공하면 다음과 같은 두 가지 단계 처리
    // 1. AlarmReceiver 로 브로드캐스트하는 PendingIntent 를 생성
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "CreateGeofence 에서 google api connected 됐을 때 지오펜스 넣는 부분, 지오펜스 리스트 사이즈:" + mGeofenceList.size());
        mGeofenceRequestIntent = getGeofenceTransitionPendingIntent();

        // 2. Google Play Service 에 연결된 Client API 를 사용하여 geofence 추가 또는 삭제
        // Location Services 에서 제공하는 geofence API 인 LocationServices.GeofencingApi 사용.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission nothing is added or removed, and no error is
            // reported.
            mApiClient.disconnect();
            return;
        }
        if(mCreate) {
            if(mGeofenceList.size() < 1) {
                mApiClient.disconnect();
                return;
            }

            // 뭔가 예외처리 추가 필요
            Log.i(TAG, "지오펜스 등록");
            LocationServices.GeofencingApi.addGeofences(mApiClient, getGeofencingRequest(), mGeofenceRequestIntent);
        }else {
            Log.i(TAG, "지오펜스 등록 삭제");
            // Removal needs no list. It matches the pending intent, which every instance builds
            // the same way.
            LocationServices.GeofencingApi.removeGeofences(mApiClient, mGeofenceRequestIntent);
        }
        // The request is handed over; the client is not used again.
        mApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Removes only after onConnected has built the pending intent.
        if (mGeofenceRequestIntent != null) {
            LocationServices.GeofencingApi.removeGeofences(mApiClient, mGeofenceRequestIntent);
        }
    }

    /**
     * 기기의 Google Play Service 버전을 확인
     * @return true : 연결 & geofence 사용 가능
     * false : 애플리케이션이 geofence 를 연결하거나 사용 못 함.
     */
    private boolean isGooglePlayServicesAvailable() {
        // 사용 가능한 GooglePlayServices.isGooglePlayServicesAvailable 와 같은지 구글 플레이 서비스 버전을 확인
        // 바로 에러를 반환하며 다이얼로그 창을 띄우지 않는다.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        if (resultCode == ConnectionResult.SUCCESS) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Google Play services is available.");
            }
            return true;
        } else {
            // 오류 로깅
            Log.e(TAG, "Google Play services is unavailable.");
            return false;
        }
    }

    private PendingIntent getGeofenceTransitionPendingIntent() {
        Intent intent = new Intent(mContext, AlarmReceiver.class);

        intent.setAction("GEOFENCE_TRIGGER_ACTION");
        // 지오펜스 ID 는 API 에 등록한 지오펜스와 연결된 보류 중인 인텐트와 매칭하기 위한 보류 중인 인텐트의 requestCode 로 사용됨.
        return PendingIntent.getBroadcast(mContext, Integer.parseInt("1"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * GeofenceList 반환
     * @return GeofenceList 에 있는 지오펜스 오브젝트를 포함한 GeofencingRequest
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // Registration fires at once if the device is already inside or already outside the area.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);

        builder.addGeofences(mGeofenceList);

        return builder.build();
    }
}
