/*
 * Splash screen that makes sure fine location permission is granted and a user id is stored before
 * opening MainActivity. With the permission it posts gotoMain after 300 ms; otherwise it asks for
 * it and either posts gotoMain or shows a toast and closes. It also stores a random id in shared
 * preferences when none is saved yet.
 */
package kr.garsazo.smartaging;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class IntroActivity extends AppCompatActivity {

    Handler mHandler;
    /**
     * Opens MainActivity with data 0 and finishes this screen so Back does not return to it; the
     * fade animation replaces the default transition.
     */
    Runnable gotoMain = new Runnable() {
        @Override
        public void run() {
            Intent intent = MainActivity.newIntent(getApplicationContext(), 0);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        // Must exist before checkPermission, which posts to it.
        mHandler = new Handler();
        checkPermission();

        SharedPreferences sharedPreference
                = getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", MODE_PRIVATE);

        String shareUserId
                = sharedPreference.getString("KEY_SHARED_PREF_USER_ID","99999");

        // "99999" is the same fallback GetLocationService and MapsActivity read, so it marks a
        // missing id.
        if (shareUserId.equals("99999")) {
            //고유번호 부여
            shareUserId = String.valueOf((int)((Math.random()*10000)+10000));
            sharedPreference.edit().putString("KEY_SHARED_PREF_USER_ID", shareUserId).apply();
        }
    }

    private void checkPermission(){
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            mHandler.postDelayed(gotoMain, 300);
        } else {
            // Request code 1 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[] {  Manifest.permission.ACCESS_FINE_LOCATION  },
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] grants,
                                           @NonNull int[] grantResult) {
        switch (requestCode) {
            case 1:
                // An empty result array means the request was cancelled; that case closes the
                // screen just like a denial.
                if (grantResult.length > 0
                        && grantResult[0] == PackageManager.PERMISSION_GRANTED) {

                    mHandler.postDelayed(gotoMain, 300);
                }
                else {
                    Toast.makeText(this, "권한 확인을 부탁드립니다.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Drops a pending gotoMain so MainActivity is not started after the user left during the
        // 300 ms delay.
        mHandler.removeCallbacks(gotoMain);
    }
}
