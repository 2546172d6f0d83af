/*
 * Opens the band screen against the test backend and checks the Fitbit reading. A posted reading
 * appears formatted, with its captions shown. No reading gives placeholder text with the captions
 * hidden. The toolbar's up button finishes the screen.
 */
package kr.garsazo.smartaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BandActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BandActivity band;

    @Before
    public void setUp() {
        // The backend has to be up before the screen's fetch starts.
        StandInBackend.server();
    }

    private TextView text(int id) {
        return band.findViewById(id);
    }

    private void openFitbitBand() throws InterruptedException {
        // The 1 opens the Fitbit band, the reading path the first test posts to.
        band = Robolectric.buildActivity(BandActivity.class, BandActivity.newIntent(app, 1))
                .setup().get();
        // The step text becomes non-empty once the fetch ends either way, with a value or with the
        // placeholder.
        StandInBackend.idleUntil(() -> text(R.id.band_step_text_view).getText().length() > 0);
    }

    @Test
    public void fitbitReadingShowsStepsAndHeartRateAndBackFinishes() throws Exception {
        StandInBackend.postReading("/Mobius/smart_aging/fitbit",
                "{\"steps\":\"12345\",\"restingHeartRate\":\"61\"}");
        openFitbitBand();
        // "12345" is shown with a grouping comma, while the heart rate is shown as sent.
        assertEquals("12,345", text(R.id.band_step_text_view).getText().toString());
        assertEquals("61", text(R.id.band_hrt_text_view).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.band_step_exp_text_view).getVisibility());
        assertEquals(View.VISIBLE, text(R.id.band_hrt_exp_text_view).getVisibility());

        Toolbar toolbar = band.findViewById(R.id.band_toolbar);
        // The navigation button is reached as an ImageButton child of the toolbar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(band.isFinishing());
    }

    @Test
    public void nothingReceivedShowsPlaceholdersAndHidesTheCaptions() throws Exception {
        openFitbitBand();
        assertEquals("미수신", text(R.id.band_step_text_view).getText().toString());
        assertEquals("미수신", text(R.id.band_hrt_text_view).getText().toString());
        // INVISIBLE rather than GONE, so hiding the captions leaves the layout's spacing
        // unchanged.
        assertEquals(View.INVISIBLE, text(R.id.band_step_exp_text_view).getVisibility());
        assertEquals(View.INVISIBLE, text(R.id.band_hrt_exp_text_view).getVisibility());
    }
}
