/*
 * A developer menu whose four buttons open the web view screen, the map screen or the Mobius test
 * screen, each with 0 as its int extra, or start GetLocationService. onCreate binds the buttons
 * with ButterKnife and gives them all one shared listener, which picks the action by view id.
 */
package kr.garsazo.smartaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

public class TestBridgeActivity extends AppCompatActivity {

    @BindView(R.id.bridge_webview_button)
    Button mWebviewButton;
    @BindView(R.id.bridge_map_button)
    Button mMapButton;
    @BindView(R.id.bridge_sleep_button)
    Button mSleepButton;
    @BindView(R.id.bridge_start_service_button)
    Button mStartServiceButton;

    /**
     * One listener serves every button; an id not listed in the switch does nothing.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bridge_webview_button:
                    Intent webviewIntent = MainActivity.newIntent(getApplicationContext(), 0);
                    startActivity(webviewIntent);
                    break;
                case R.id.bridge_map_button:
                    Intent mapIntent = MapsActivity.newIntent(getApplicationContext(), 0);
                    startActivity(mapIntent);
                    break;
                case R.id.bridge_sleep_button:
                    Intent sleepIntent = TestMobiusActivity.newIntent(getApplicationContext(), 0);
                    startActivity(sleepIntent);
                    break;
                case R.id.bridge_start_service_button:
                    // Only starts the background service; no new screen opens.
                    startService(GetLocationService.newIntent(getApplicationContext()));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Carries no extras.
     */
    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, TestBridgeActivity.class);
        return intent;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testbridge);
        // Must run after setContentView and before the listeners are set, because it fills the
        // button fields from the inflated layout.
        ButterKnife.bind(this);

        mWebviewButton.setOnClickListener(mOnClick);
        mMapButton.setOnClickListener(mOnClick);
        mSleepButton.setOnClickListener(mOnClick);
        mStartServiceButton.setOnClickListener(mOnClick);
    }
}
