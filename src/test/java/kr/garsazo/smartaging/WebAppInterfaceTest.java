/*
 * Tests WebAppInterface, the object that MainActivity's WebView exposes to page script under the
 * name Android, by calling its methods directly as the page would. Setup starts StandInBackend's
 * server, gives HostGeocoder a single answer for the home address, grants fine location and builds
 * the activity. It then takes the bridge from the WebView's shadow. The settings tests follow a
 * patient setting through the stored preferences, the alarm, the home geofence and the SMS the
 * server records on arrival, and follow a guardian setting through their removal.
 */
package kr.garsazo.smartaging;

import static kr.garsazo.smartaging.StandInBackend.fix;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.garsazo.smartaging.geofence.SimpleGeofence;
import kr.garsazo.smartaging.geofence.SimpleGeofenceStore;
import kr.garsazo.smartaging.utils.AlarmHelper;
import kr.garsazo.smartaging.utils.GeocodeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandInServer;

/** The dashboard's bridge, called as the page's JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class WebAppInterfaceTest {
    /**
     * The bracketed tail is cut off before the address is stored, as the basic-address preference
     * and the removeBracket test show.
     */
    private static final String ADDRESS = "서울 성동구 왕십리로 222 (사근동)";
    /**
     * HostGeocoder answers with these coordinates, so the stored geofence must be centred exactly
     * here and a fix here lies inside it.
     */
    private static final double HOME_LAT = 37.5612;
    private static final double HOME_LNG = 127.0380;

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private MainActivity activity;
    private WebAppInterface bridge;
    private ShadowLocationManager locations;

    @Before
    public void openDashboard() {
        server = StandInBackend.server();
        // ANSWERS is static, so it is cleared first, or entries from an earlier test could be
        // returned.
        HostGeocoder.ANSWERS.clear();
        HostGeocoder.ANSWERS.add(HostGeocoder.address("왕십리로 222", HOME_LAT, HOME_LNG));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This shadow lets a test push a fix to the app, which is how the geofence test fires the
        // enter transition.
        locations = shadowOf(app.getSystemService(LocationManager.class));

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout container = activity.findViewById(R.id.webview_container);
        // The dashboard WebView is the container's first child, and the bridge is registered on it
        // under the name Android.
        bridge = (WebAppInterface) shadowOf((WebView) container.getChildAt(0))
                .getJavascriptInterface("Android");
    }

    /**
     * Idles the looper once so posted work runs, then takes the next started service off the
     * queue, or null if none was started.
     */
    private Intent nextStartedService() throws InterruptedException {
        StandInBackend.idleUntil(() -> true);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void mapNavigationOpensTheMap() {
        bridge.mapNavigationClicked();
        assertEquals(MapsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bandNavigationOpensTheBandWithTheJawboneReadingForFlag0() throws Exception {
        StandInBackend.postReading("/mobius-yt/jawbone/JAWBONE_USER_XID",
                "{\"steps\":\"777\",\"resting_heartrate\":\"58\"}");
        // With flag 0, the band screen built from the captured intent must show the reading posted
        // just above.
        bridge.bandNavigationClicked(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BandActivity band = Robolectric.buildActivity(BandActivity.class, intent).setup().get();

        TextView steps = band.findViewById(R.id.band_step_text_view);
        // The reading arrives through background work, so the test waits until the step text is
        // filled before comparing.
        StandInBackend.idleUntil(() -> steps.getText().length() > 0);
        assertEquals("777", steps.getText().toString());
        assertEquals("58", ((TextView) band.findViewById(R.id.band_hrt_text_view)).getText().toString());
    }

    @Test
    public void patientSettingsStoreScheduleAndRegisterTheHomeGeofenceOnce() throws Exception {
        SimpleGeofenceStore store = new SimpleGeofenceStore(app);
        // No geofence 1 exists beforehand, so the one read later was made by setSettings.
        assertNull(store.getGeofence("1"));

        // U marks a patient: the id, name and address are stored, an alarm is scheduled, and a 100
        // m home geofence is placed at the geocoded point.
        bridge.setSettings("U", "12001", "홍길동", ADDRESS);
        SharedPreferences prefs = app.getSharedPreferences(
                "kr.garsazo.smartaging.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        assertEquals("12001", prefs.getString("KEY_SHARED_PREF_USER_ID", null));
        assertEquals("홍길동", prefs.getString("KEY_SHARED_PREF_USER_NAME", null));
        assertEquals("서울 성동구 왕십리로 222", prefs.getString("KEY_SHARED_PREF_ADDRESS_BASIC", null));
        assertTrue(AlarmHelper.alarmRunningCheck(app));
        // Exactly one alarm is scheduled, and the repeated call below must leave the count at 1.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        SimpleGeofence home = store.getGeofence("1");
        assertEquals(HOME_LAT, home.getLatitude(), 0);
        assertEquals(HOME_LNG, home.getLongitude(), 0);
        assertEquals(100f, home.getRadius(), 0);

        // Registered: a fix at home fires the enter transition, which texts the guardian.
        StandInBackend.idleUntil(() -> true);
        // A fix at the centre with 10 m accuracy lies well inside the 100 m radius.
        locations.simulateLocation(fix(HOME_LAT, HOME_LNG, 10));
        Intent transition = nextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(),
                transition.getComponent().getClassName());
        // Robolectric records the service start but does not run it, so the transition service is
        // created and started by hand.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, transition).create()
                .startCommand(0, 1);
        StandInBackend.idleUntil(() -> !server.sms().isEmpty());
        // The server records each SMS as a recipient and message pair, and the recipient here is
        // the id passed to setSettings.
        assertArrayEquals(new String[] {"12001", "홍길동님이 집에 도착했습니다."}, server.sms().get(0));

        // The same place again registers nothing, so no initial trigger fires from the fix.
        bridge.setSettings("U", "12001", "홍길동", ADDRESS);
        assertNull(nextStartedService());
        // Saving identical settings again leaves a single alarm instead of adding a second one.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void guardianSettingsStopTheAlarmAndRemoveTheGeofence() throws Exception {
        // Patient settings come first, so that there is an alarm and a geofence for the guardian
        // settings to remove.
        bridge.setSettings("U", "12001", "홍길동", ADDRESS);
        StandInBackend.idleUntil(() -> true);

        // F marks a guardian: the alarm is cancelled and geofence 1 is removed from the store.
        bridge.setSettings("F", "12002", "보호자", ADDRESS);
        assertFalse(AlarmHelper.alarmRunningCheck(app));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertNull(new SimpleGeofenceStore(app).getGeofence("1"));

        StandInBackend.idleUntil(() -> true);
        // With the geofence gone, the same fix at home starts no transition service.
        locations.simulateLocation(fix(HOME_LAT, HOME_LNG, 10));
        assertNull(nextStartedService());
    }

    @Test
    public void removeBracketDropsTheBracketedPart() {
        // The second call shows that an address without brackets comes back unchanged.
        assertEquals("서울 성동구 왕십리로 222", GeocodeUtil.removeBracket(ADDRESS));
        assertEquals("서울 성동구 왕십리로 222", GeocodeUtil.removeBracket("서울 성동구 왕십리로 222"));
    }
}
