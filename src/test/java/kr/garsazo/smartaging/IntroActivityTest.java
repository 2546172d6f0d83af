/*
 * Checks the launcher screen. With location permission it stores a user id once and moves to
 * MainActivity after 300 ms. Back cancels that hop, and a refused permission request ends with a
 * toast and a finish.
 */
package kr.garsazo.smartaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private IntroActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the permission check and the delayed hop are
        // already in place when this returns.
        return Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
    }

    private String userId() {
        return app.getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getString("KEY_SHARED_PREF_USER_ID", null);
    }

    @Test
    public void withPermissionGoesToMainAfter300msAndKeepsTheUserId() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IntroActivity intro = launch();
        String id = userId();
        // The stored id is a five-digit number from 10000 to 19999.
        assertTrue(Integer.parseInt(id) >= 10000 && Integer.parseInt(id) <= 19999);

        // Advancing the clock by exactly the 300 ms delay is enough to run the hop.
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A second launch must reuse the stored id rather than draw a new one.
        launch();
        assertEquals(id, userId());
    }

    @Test
    public void backCancelsTheHop() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IntroActivity intro = launch();
        intro.onBackPressed();
        // One second is well past the 300 ms delay, so a pending hop would have run by now.
        shadowOf(intro.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void refusalToastsAndFinishes() {
        IntroActivity intro = launch();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);

        // Delivers the user's refusal directly, as the system would after its dialog.
        intro.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("권한 확인을 부탁드립니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
    }
}
