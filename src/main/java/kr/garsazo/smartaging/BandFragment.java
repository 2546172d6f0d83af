/*
 * Shows a wearable's step count and resting heart rate. The flag given to newInstance is kept in
 * the fragment arguments and copied into a static field in onCreate. Each onCreateView binds the
 * views and starts a background fetch, and the result fills the text views on the UI thread. A
 * flag of 0 queries "jawbone"; any other value queries "fitbit".
 */
package kr.garsazo.smartaging;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;

import kr.garsazo.smartaging.model.Mobius;

public class BandFragment extends Fragment {
    private static final String ARG_DATA = "bandfragment_data";
    /**
     * Static, so every BandFragment instance shares it, and the most recent onCreate decides which
     * source fetchItem uses.
     */
    private static int bandFlag;

    @BindView(R.id.band_step_text_view)
    TextView mStepTextView;

    @BindView(R.id.band_step_exp_text_view)
    TextView mStepExpTextView;

    @BindView(R.id.band_hrt_text_view)
    TextView mHrtTextView;

    @BindView(R.id.band_hrt_exp_text_view)
    TextView mHrtExpTextView;

    @BindView(R.id.band_toolbar)
    Toolbar mToolbar;

    static Fragment newInstance(int data) {
        Bundle args = new Bundle();
        // Stored as an autoboxed Integer, which onCreate reads back with getInt.
        args.putSerializable(ARG_DATA, data);

        Fragment fragment = new BandFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            bandFlag = getArguments().getInt(ARG_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_band, container, false);
        ButterKnife.bind(this, v);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Called on every view creation, so each rebuilt view sends a new request.
        fetchItem();

        return v;
    }

    private void fetchItem() {
        if(bandFlag == 0) {
            new FetchItemTask().execute("jawbone", "JAWBONE_USER_ID");
        }else {
            new FetchItemTask().execute("fitbit", "FITBIT_USER_ID");
        }
    }

    private class FetchItemTask extends AsyncTask<String, Void, Mobius> {

        @Override
        protected Mobius doInBackground(String... params) {
            // Runs on the worker thread; params[0] names the source and params[1] is the second
            // string passed by fetchItem.
            return new MobiusFetchr().fetchItems(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Mobius item) {
            // A null value shows a placeholder and hides the explanatory label; a non-null value
            // is shown and the label made visible.
            if(item.getSteps() == null) {
                mStepTextView.setText("미수신");
                mStepExpTextView.setVisibility(View.INVISIBLE);
            } else {
                // Steps must be an integer string or parseInt throws; for example "12345" is shown
                // as "12,345".
                String formattedSteps = new DecimalFormat("#,###").format(Integer.parseInt(item.getSteps()));
                mStepTextView.setText(formattedSteps);
                mStepExpTextView.setVisibility(View.VISIBLE);
            }

            if(item.getRestingHeartRate() == null) {
                mHrtTextView.setText("미수신");
                mHrtExpTextView.setVisibility(View.INVISIBLE);
            } else {
                mHrtTextView.setText(item.getRestingHeartRate());
                mHrtExpTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
