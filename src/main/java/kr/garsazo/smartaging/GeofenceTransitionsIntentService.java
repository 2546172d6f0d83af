/*
 * Handles geofence transition intents on the IntentService worker thread. It vibrates the device,
 * builds a message from the transition type and the stored user name, and shows that message as a
 * toast. It then sends a synchronous request asking a server to send an SMS with the user id, the
 * message and a timestamp. The toasts are posted to the main looper, and both user values come
 * from the same private preferences file. The Google API callbacks have empty bodies.
 */
package kr.garsazo.smartaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.garsazo.smartaging.controller.SendSmsController;
import kr.garsazo.smartaging.domain.RequestApi;
import kr.garsazo.smartaging.utils.ControllerUtil;

import retrofit2.Call;

/**
 * 지오펜스 트랜지션 발생 시 진동과 토스트를 표시하고 보호자에게 SMS 전송을 요청
 */
public class GeofenceTransitionsIntentService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "SmartAging" + GeofenceTransitionsIntentService.class.getSimpleName();

    public GeofenceTransitionsIntentService() {
        // 작업 스레드 이름을 IntentService 에 넘겨줌.
        super(GeofenceTransitionsIntentService.class.getSimpleName());
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, GeofenceTransitionsIntentService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Location Services 에 제공된 geofence intent 를 파싱하기 위해 GeofencingEvent 객체 얻기
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        Log.i(TAG, "지오펜스 이벤트");

        // The pattern lists alternating off and on times in milliseconds: 1 s wait, 2 s buzz, 1 s
        // wait, 2 s buzz, about 6 s in all. The -1 plays it once. The vibration comes before the
        // error check, so it also runs for an event that carries an error.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // 1초 대기 후 2초 진동, 2번 반복
        long[] pattern = {1000, 2000, 1000, 2000};
        v.vibrate(pattern, -1);

        // On error only the code is logged; no toast or SMS follows.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            Log.e(TAG, "Location Services error: " + errorCode);
        } else {
            // 트랜지션 종류에 따라 메시지 생성
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // If no id is stored, the request is sent with "0".
            String userId = getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", MODE_PRIVATE).getString("KEY_SHARED_PREF_USER_ID", "0");
            // Gives 17 digits, from the year down to milliseconds, with no separators.
            String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA).format(new Date());

            String patientTxt;
            SharedPreferences sharedPreferences = getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", MODE_PRIVATE);
            patientTxt = sharedPreferences.getString("KEY_SHARED_PREF_USER_NAME", "대상자");

            String contents;
            // Only enter and exit produce text formatted with the user name; dwell and any other
            // transition send a literal marker as the SMS body.
            if (Geofence.GEOFENCE_TRANSITION_ENTER == geofenceTransition) {
                contents = String.format(getString(R.string.sms_message_geofence_enter), patientTxt);
                showToast(this, contents);
            } else if (Geofence.GEOFENCE_TRANSITION_EXIT == geofenceTransition) {
                contents = String.format(getString(R.string.sms_message_geofence_exit), patientTxt);
                showToast(this, contents);
            } else if (Geofence.GEOFENCE_TRANSITION_DWELL  == geofenceTransition) {
                contents = "DWELL";
                showToast(this, contents);
            } else {
                contents = "ELSE";
                showToast(this, contents);
            }

            // 보호자에 SMS 전송 요청
            SendSmsController service = SendSmsController.retrofit.create(SendSmsController.class);
            Call<RequestApi> request = service.sendSms(userId, contents, time);
            try {
                // execute() blocks until the server answers, which is acceptable because
                // onHandleIntent runs off the main thread. An IOException is logged and the intent
                // ends without a retry.
                boolean sendSmsResponse = ControllerUtil.responseHandle(request.execute(), "send SMS");
                Log.d(TAG, "sendSmsResponse : " + sendSmsResponse);
            } catch (IOException e) {
                Log.e(TAG, "sendSmsResponse io excep", e);
            }
        }
    }
    /**
     * Posts to the main looper so the toast is created on the UI thread instead of the worker
     * thread. The string resource is resolved only when the Runnable runs.
     */
    private void showToast(final Context context, final int resourceId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as the resource overload but shows the given text directly; every branch of
     * onHandleIntent uses this one.
     */
    private void showToast(final Context context, final String text) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true from 22:00 through 06:59 local time; for example, hour 23 or 3 gives true, and
     * 7 or 21 gives false.
     */
    private boolean isSendSmsTime() {
        Calendar cal = Calendar.getInstance();
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);
        Log.i(TAG, "isSendSmsTime: " + ((nowHour >= 22 || nowHour <= 6)));
        return (nowHour >= 22 || nowHour <= 6);
    }

    /**
     * Connection events cause no action in this service.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
