/*
 * Lets page script call native code through the @JavascriptInterface methods. setSettings stores
 * the user's id, name and bracket-stripped address in shared preferences, geocodes that address,
 * and compares the result with stored geofence "1". For type "U" it makes sure the alarm runs and
 * creates a geofence when none exists or the coordinates changed. For "F" it cancels a running
 * alarm and clears the stored geofence. The navigation methods open activities.
 */
package kr.garsazo.smartaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import kr.garsazo.smartaging.geofence.SimpleGeofence;
import kr.garsazo.smartaging.geofence.SimpleGeofenceStore;
import kr.garsazo.smartaging.utils.AlarmHelper;
import kr.garsazo.smartaging.utils.GeocodeUtil;

/**
 * JavaScript interface exposed to the web page
 */
public class WebAppInterface {
    private static final String TAG = "SmartAging" + WebAppInterface.class.getSimpleName();

    private MainActivity mMainActivity;
    private Context mContext;
    private CreateGeofence mCreateGeofence;

    WebAppInterface(Context c) {
        Log.d(TAG, "Instantiate the WebAppInterface");
        mContext = c;
        // The context must be a MainActivity, since setSettings writes its log through it; any
        // other Context makes this cast throw.
        mMainActivity = (MainActivity) mContext;
    }

    /**
     * Open the map screen from the web page
     */
    @JavascriptInterface
    public void mapNavigationClicked() {
        Intent newIntent = MapsActivity.newIntent(mContext, 0);
        mContext.startActivity(newIntent);
    }


    @JavascriptInterface
    public void bandNavigationClicked(int test) {
        // The int from the page is passed on as BandActivity's extra.
        Intent intent = BandActivity.newIntent(mContext, test);
        mContext.startActivity(intent);
    }


    @JavascriptInterface
    public void setData() {
    }


    /**
     * 웹에서 설정에 필요한 데이터를 받는다.
     */
    @JavascriptInterface
    public void setSettings(String type, String id, String name, String addressBasic) {
        mMainActivity.addLog("필요한 데이터: " + type + ", " + id + ", " + name + ", " + addressBasic + ", ");

        //Bracket Removal
        String addressBasicRB = GeocodeUtil.removeBracket(addressBasic);
        mMainActivity.addLog("addressBasic removeBracket: " + addressBasicRB);

        // Stores the address after bracket removal, the same string that is geocoded below; apply
        // writes in the background.
        mContext.getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .edit()
                .putString("KEY_SHARED_PREF_USER_ID", id)
                .putString("KEY_SHARED_PREF_USER_NAME", name)
                .putString("KEY_SHARED_PREF_ADDRESS_BASIC", addressBasicRB)
                .apply();

        //위도 경도 변환
        GeocodeUtil geocodeUtil = new GeocodeUtil(mContext);
        // The -999 values stay as they are when geocoding returns no result, and radius becomes
        // 100 only when a location is found.
        double latitude = -999;
        double longitude = -999;
        float radius = -999;
        // With several matches the loop keeps the last one's coordinates.
        for (GeocodeUtil.GeoLocation geoLocation : geocodeUtil.getGeoLocationListUsingAddress(addressBasicRB)) {
            latitude = geoLocation.latitude;
            longitude = geoLocation.longitude;
            radius = 100.0f;
            mMainActivity.addLog("WebInterface 위경도: " + latitude + "," + longitude);
        }

        SimpleGeofenceStore simpleGeofenceStore = new SimpleGeofenceStore(mContext);
        SimpleGeofence simpleGeofence = simpleGeofenceStore.getGeofence("1");

        //지오펜스 관련된 디버그 코드
        mMainActivity.addLog("지오펜스 유무: " + ((simpleGeofence == null) ? "없음" : "있음"));
        mMainActivity.addLog("위도 경도 저장된것 비교");
        if (simpleGeofence != null) {
            mMainActivity.addLog("기존: " + simpleGeofence.getLatitude() + "," + simpleGeofence.getLongitude());
        }
        mMainActivity.addLog("현재: " + latitude + "," + longitude);

        if (type.equals("U")) {
            Log.i(TAG, "타입 대상자");
            // Checking first avoids starting a second alarm.
            if (!AlarmHelper.alarmRunningCheck(mContext)) {
                AlarmHelper.alarmStart(mContext);
            }

            if (simpleGeofence == null) {
                mCreateGeofence = new CreateGeofence(mContext,
                        latitude,
                        longitude,
                        radius,
                        true);
            } else {
                // Exact comparison: the geofence is rebuilt only when latitude or longitude
                // differs from the stored one.
                if ((latitude != simpleGeofence.getLatitude()) || (longitude != simpleGeofence.getLongitude())) {
                    mCreateGeofence = new CreateGeofence(mContext,
                            latitude,
                            longitude,
                            radius,
                            true);
                }
            }
        } else if (type.equals("F")) {
            Log.i(TAG, "타입 보호자");
            if (AlarmHelper.alarmRunningCheck(mContext)) {
                AlarmHelper.alarmCancel(mContext);
            }

            if (simpleGeofence != null) {
                // The instance is made with zero values here to reach its geofence storage, from
                // which id "1" is then removed.
                mCreateGeofence = new CreateGeofence(mContext, 0, 0, 0, false);

                mCreateGeofence.getGeofenceStorage().clearGeofence("1");

            }
        }
    }


    @JavascriptInterface
    public void setZipcodeData(String zipcode) {
    }

    @JavascriptInterface
    public void setAddressData(String address) {

    }
}
