/*
 * Hosts a BandFragment and passes it an integer read from the launching Intent, which picks the
 * wearable data source the fragment queries; if the extra is absent the value is 0.
 */
package kr.garsazo.smartaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BandActivity extends SingleFragmentActivity {
    private static final String EXTRA_DATA = "kr.garsazo.smartaging.bandactivity.data";

    private int flag = 0;

    @Override
    protected Fragment createFragment() {
        return BandFragment.newInstance(flag);
    }

    public static Intent newIntent(Context packageContext, int data){
        Intent intent = new Intent(packageContext, BandActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Assigned before super.onCreate so that createFragment, if the base class calls it during
        // onCreate, already sees the Intent's value instead of the default 0.
        if(intent != null)
            flag = intent.getIntExtra(EXTRA_DATA, 0);

        super.onCreate(savedInstanceState);
    }
}
