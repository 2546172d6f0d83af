/*
 * Drives TestBridgeActivity, built from its own newIntent, and clicks each of its four buttons in
 * turn. The first three clicks must start MainActivity, MapsActivity and TestMobiusActivity, and
 * the fourth must start GetLocationService. Each getNextStartedActivity call takes its intent off
 * Robolectric's queue, so every check sees only the click just made.
 */
package kr.garsazo.smartaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestBridgeActivityTest {

    @Test
    public void eachButtonStartsItsScreenOrTheLocationService() {
        // setup() takes the activity through create, start and resume, so it is fully created
        // before its buttons are clicked.
        TestBridgeActivity bridge = Robolectric.buildActivity(TestBridgeActivity.class,
                TestBridgeActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication()))
                .setup().get();

        bridge.mWebviewButton.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(bridge).getNextStartedActivity().getComponent().getClassName());
        bridge.mMapButton.performClick();
        assertEquals(MapsActivity.class.getName(),
                shadowOf(bridge).getNextStartedActivity().getComponent().getClassName());
        bridge.mSleepButton.performClick();
        assertEquals(TestMobiusActivity.class.getName(),
                shadowOf(bridge).getNextStartedActivity().getComponent().getClassName());
        // This button starts a service rather than an activity, so its intent is read from the
        // started-service queue.
        bridge.mStartServiceButton.performClick();
        assertEquals(GetLocationService.class.getName(),
                shadowOf(bridge).getNextStartedService().getComponent().getClassName());
    }
}
