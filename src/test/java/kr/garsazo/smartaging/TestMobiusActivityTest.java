package kr.garsazo.smartaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestMobiusActivityTest {
    private static final String JAWBONE = "/mobius-yt/jawbone/JAWBONE_USER_XID";

    @Test
    public void showsTheLatestJawboneReadingAndRecallFetchesANewerOne() throws Exception {
        StandInBackend.server();
        StandInBackend.postReading(JAWBONE, "{\"steps\":\"4321\",\"resting_heartrate\":\"58\"}");
        TestMobiusActivity check = Robolectric.buildActivity(TestMobiusActivity.class).setup().get();
        StandInBackend.idleUntil(() -> check.mJsonTextView.getText().toString()
                .contains("steps=4321, restingHeartRate=58"));

        StandInBackend.postReading(JAWBONE, "{\"steps\":\"5000\",\"resting_heartrate\":\"60\"}");
        check.mReCallButton.performClick();
        StandInBackend.idleUntil(() -> check.mJsonTextView.getText().toString()
                .contains("steps=5000, restingHeartRate=60"));
    }
}
