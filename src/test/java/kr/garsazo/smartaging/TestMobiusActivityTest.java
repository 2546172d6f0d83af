/*
 * Checks that TestMobiusActivity shows the newest Jawbone reading from a Mobius container on
 * StandInBackend's server, and that each click of its recall button fetches again. Every step
 * posts a content instance first. It then waits on the main looper until the text view holds the
 * expected summary.
 */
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
        // server() sets the base URL and proxy properties and clears the server, so it must run
        // before any reading is posted or the activity is built.
        StandInBackend.server();
        StandInBackend.postReading(JAWBONE, "{\"steps\":\"4321\",\"resting_heartrate\":\"58\"}");
        TestMobiusActivity check = Robolectric.buildActivity(TestMobiusActivity.class).setup().get();
        StandInBackend.idleUntil(() -> check.mJsonTextView.getText().toString()
                .contains("steps=4321, restingHeartRate=58"));

        recall(check, "{\"steps\":\"5000\",\"resting_heartrate\":\"60\"}",
                "steps=5000, restingHeartRate=60");
        // Without steps, the goal less what remains; without either, no steps.
        recall(check, "{\"goal_steps\":\"10000\",\"move_steps_remaining\":\"2500\"}", "steps=7500,");
        recall(check, "{\"resting_heartrate\":\"62\"}", "steps=null, restingHeartRate=62");
    }

    /**
     * Posts a reading, clicks recall and polls until the expected fragment appears, since the
     * fetch finishes in background work rather than during the click.
     */
    private static void recall(TestMobiusActivity check, String con, String shown) throws Exception {
        StandInBackend.postReading(JAWBONE, con);
        check.mReCallButton.performClick();
        StandInBackend.idleUntil(() -> check.mJsonTextView.getText().toString().contains(shown));
    }
}
