/*
 * Hosts a WebViewFragment through SingleFragmentActivity and offers addLog, which appends text to
 * an on-screen log field from any thread and also writes it to the system log.
 */
package kr.garsazo.smartaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.EditText;

public class MainActivity
        extends SingleFragmentActivity {

    private static final String TAG = "SmartAging" + MainActivity.class.getSimpleName();
    private static final String EXTRA_DATA = "kr.garsazo.smartaging.mainactivity.data";

    /**
     * The int is stored under EXTRA_DATA; IntroActivity passes 0.
     */
    public static Intent newIntent(Context packageContext, int data) {
        Intent intent = new Intent(packageContext, MainActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return WebViewFragment.newInstance(0);
    }

    EditText mLogEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLogEditText = (EditText) findViewById(R.id.main_log_edit_text);
    }

    public void addLog(final String logMsg) {
        // The append is posted to the UI thread because views may only be changed there, so worker
        // threads can call addLog; the system log line is written at once, before the append runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLogEditText.append(logMsg);
            }
        });

        Log.i(TAG, "addLog: " + logMsg);
    }
}
