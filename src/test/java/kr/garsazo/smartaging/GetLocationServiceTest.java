/*
 * Drives the periodic location report end to end. The alarm's broadcast starts GetLocationService,
 * which listens for fixes, skips the inaccurate one, posts the third accurate fix for the stored
 * user id and then stops listening. A second test pins down that ControllerUtil accepts only
 * resultCode 0000.
 */
package kr.garsazo.smartaging;

import static kr.garsazo.smartaging.StandInBackend.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import kr.garsazo.smartaging.controller.AddLatLngController;
import kr.garsazo.smartaging.utils.AlarmHelper;
import kr.garsazo.smartaging.utils.ControllerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GetLocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInBackend.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The report is posted under this stored id, which server.points looks up.
        app.getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .edit().putString("KEY_SHARED_PREF_USER_ID", "14001").apply();
    }

    @Test
    public void alarmStartsTheReportThatPostsTheThirdAccurateFixAndStops() throws Exception {
        AlarmHelper.alarmStart(app);
        // Fires the scheduled alarm by hand; its action-less intent takes AlarmReceiver's else
        // branch.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        StandInBackend.idleUntil(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetLocationService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(GetLocationService.class, started).create().startCommand(0, 1);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // Fixes are sent only once the service has registered a listener, or they would reach
        // nobody.
        StandInBackend.idleUntil(() -> !locations.getLocationUpdateListeners().isEmpty());

        // Accuracy is in metres: 30 counts, 100 is skipped, 30 counts, so after three fixes only
        // two are accurate and nothing is posted yet.
        report(locations, 37.51, 30);
        report(locations, 37.52, 100);
        report(locations, 37.53, 30);
        assertTrue(server.points("14001").isEmpty());

        // The 60 m fix is the third accurate one, so its latitude is the one posted.
        report(locations, 37.54, 60);
        StandInBackend.idleUntil(() -> !server.points("14001").isEmpty());
        assertEquals("37.54", server.points("14001").get(0)[0]);
        // The longitude arrives in the same "127.0" form that String.valueOf gives the fix's
        // double.
        assertEquals("127.0", server.points("14001").get(0)[1]);
        // No listeners are left, because the service removed its updates after posting.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /** A fix every 5 s, the interval the service asks for. */
    private static void report(ShadowLocationManager locations, double latitude, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        locations.simulateLocation(fix(latitude, 127.0, accuracy));
        // Runs the listener callback that the fix queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyResultCode0000IsASuccess() throws Exception {
        AddLatLngController api = AddLatLngController.retrofit.create(AddLatLngController.class);
        assertTrue(ControllerUtil.responseHandle(
                api.addLatLng("14001", "37.5", "127.0", "20261217120000000").execute(), "add"));
        // An empty user id gets a non-0000 answer, showing that a successful HTTP call alone is
        // not counted as success.
        assertFalse(ControllerUtil.responseHandle(
                api.addLatLng("", "37.5", "127.0", "20261217120000000").execute(), "add"));
    }
}
