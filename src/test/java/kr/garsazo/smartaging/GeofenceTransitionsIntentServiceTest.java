/*
 * Follows a home geofence from registration to alert. The device starts inside a 100 m circle and
 * then moves out. The service, run with the exit intent, texts the user id, shows a toast and
 * vibrates.
 */
package kr.garsazo.smartaging;

import static kr.garsazo.smartaging.StandInBackend.fix;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void leavingHomeVibratesToastsAndTextsTheGuardianWithTheDefaultName() throws Exception {
        StandInServer server = StandInBackend.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the user id is stored, no name, so the message uses the default name.
        app.getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .edit().putString("KEY_SHARED_PREF_USER_ID", "15001").apply();
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.simulateLocation(fix(37.5612, 127.0380, 10));

        // Registers a 100 m fence centred on the current fix, so the first transition delivered is
        // the entry.
        new CreateGeofence(app, 37.5612, 127.0380, 100f, true);
        // idleUntil(() -> true) just runs what is queued, letting the transition reach a service
        // start.
        StandInBackend.idleUntil(() -> true);
        Intent enter = shadowOf(app).getNextStartedService();
        // 0.0088° of latitude is about 980 m north, well outside the 100 m radius.
        locations.simulateLocation(fix(37.5700, 127.0380, 10));
        StandInBackend.idleUntil(() -> true);
        Intent exit = shadowOf(app).getNextStartedService();
        // Entry and exit both arrive as starts of the same service component.
        assertEquals(enter.getComponent(), exit.getComponent());

        Robolectric.buildService(GeofenceTransitionsIntentService.class, exit).create()
                .startCommand(0, 1);
        StandInBackend.idleUntil(() -> !server.sms().isEmpty());
        assertArrayEquals(new String[] {"15001", "대상자님이 집을 나섰습니다."}, server.sms().get(0));
        assertEquals("대상자님이 집을 나섰습니다.", ShadowToast.getTextOfLatestToast());
        // Vibrator patterns begin with a wait and then alternate on and off: 1 s wait, 2 s on, 1 s
        // off, 2 s on.
        assertArrayEquals(new long[] {1000, 2000, 1000, 2000},
                shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }
}
