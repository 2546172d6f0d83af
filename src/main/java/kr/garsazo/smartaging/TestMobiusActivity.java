/*
 * A test screen that fetches the latest jawbone record through MobiusFetchr on an AsyncTask and
 * shows the resulting Mobius text. A button fetches again. Each fetch first shows a failure
 * message, which onPostExecute replaces with the result.
 */
package kr.garsazo.smartaging;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.garsazo.smartaging.model.Mobius;

public class TestMobiusActivity extends AppCompatActivity {
    /**
     * Key for the int that newIntent stores; onCreate does not read it.
     */
    private static final String EXTRA_DATA = "kr.forsee.smartaging.testmobiusactivity.data";


    @BindView(R.id.test_mobius_text_view)
    TextView mJsonTextView;
    @BindView(R.id.test_mobius_recall_button)
    Button mReCallButton;

    Mobius mMobiusData;


    public static Intent newIntent(Context packageContext, int intData) {
        Intent intent = new Intent(packageContext, TestMobiusActivity.class);
        intent.putExtra(EXTRA_DATA, intData);
        return intent;
    }

    /**
     * This activity is for checking the mobius sever via fetch data
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testmobius);
        ButterKnife.bind(this);

        // Replaced by the task result once a fetch completes.
        mMobiusData = new Mobius();
        fetchItem();

        mReCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchItem();
            }
        });


    }

    private void fetchItem() {
        // Shown until the task's result replaces it.
        mJsonTextView.setText("Mobius fecth failed");
        new FetchItemTask().execute("jawbone", "JAWBONE_USER_XID" );
    }


    private class FetchItemTask extends AsyncTask<String,Void,Mobius> {

        @Override
        protected Mobius doInBackground(String... params) {
            // Runs off the UI thread for the network call. fetchItems logs its own errors and
            // still returns its Mobius object, which may be only partly filled.
            return new MobiusFetchr().fetchItems(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Mobius result) {
            // onPostExecute runs on the UI thread, so the text view can be updated here.
            mMobiusData = result;
            mJsonTextView.setText(result.toString());
        }

    }

}
