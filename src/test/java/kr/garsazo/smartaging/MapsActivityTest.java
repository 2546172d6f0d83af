/*
 * Checks the map screen against the test backend and HostGeocoder. A served path is drawn with
 * start and end markers and centred. A failed request leaves the camera on the last fix. The
 * current-place menu lists geocoder answers or falls back to a default marker. The my-location
 * button follows the newest fix.
 */
package kr.garsazo.smartaging;

import static kr.garsazo.smartaging.StandInBackend.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import kr.garsazo.smartaging.controller.AddLatLngController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The shadow routes the app's Geocoder calls to HostGeocoder, so ANSWERS decides what place
 * lookups return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class MapsActivityTest {
    /**
     * The camera target used when no location permission is granted, as the last test checks.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(37.5483324, 127.04537260000006);

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;
    private MapsActivity activity;

    @Before
    public void setUp() {
        StandInBackend.server();
        // ANSWERS is static and outlives a test, so it is emptied before each one.
        HostGeocoder.ANSWERS.clear();
        locations = shadowOf(app.getSystemService(LocationManager.class));
        // walk() posts under 16001, so the screen must read that same id to get the path.
        setUserId("16001");
    }

    private void setUserId(String userId) {
        app.getSharedPreferences("kr.garsazo.smartaging.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .edit().putString("KEY_SHARED_PREF_USER_ID", userId).apply();
    }

    private void grantAndFix(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A 10 m fix that becomes the last known location the screen can use.
        locations.simulateLocation(fix(latitude, longitude, 10));
    }

    /** Posts six points 333 m apart for the user; the list comes back newest first. */
    private static List<LatLng> walk() throws Exception {
        AddLatLngController api = AddLatLngController.retrofit.create(AddLatLngController.class);
        List<LatLng> walked = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Latitudes run from 37.500 to 37.515 in steps of 0.003°, about 333 m each.
            LatLng point = new LatLng(37.5 + i * 0.003, 127.0);
            // Inserting at the front keeps the list newest first, the order the backend returns.
            walked.add(0, point);
            api.addLatLng("16001", String.valueOf(point.latitude), "127.0", "t" + i).execute();
        }
        return walked;
    }

    /** Opens the map and waits for it to draw (with markers, when a path is served). */
    private GoogleMap openMap(boolean served) throws InterruptedException {
        activity = Robolectric.buildActivity(MapsActivity.class, MapsActivity.newIntent(app, 0))
                .setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives in a callback, so a one-element array carries it out of the lambda.
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        // Markers appear only with a served path, while a polyline appears even without one, so
        // the flag picks what to wait for.
        StandInBackend.idleUntil(() -> map[0] != null
                && (served ? map[0].getMarkers().size() : map[0].getPolylines().size()) > 0);
        return map[0];
    }

    @Test
    public void servedPathIsDrawnWithFirstAndLastMarkers() throws Exception {
        grantAndFix(37.5, 127.0);
        List<LatLng> walked = walk();

        GoogleMap map = openMap(true);
        assertEquals(walked, map.getPolylines().get(0).getPoints());
        // 37.5075 is halfway between the first and last latitudes, 37.5 and 37.515.
        assertEquals(37.5075, map.getCameraPosition().target.latitude, 1e-9);
        // Drawn again (as when permission is granted): the old path and markers go.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, map.getPolylines().size());
        assertEquals(walked, map.getPolylines().get(0).getPoints());
        assertEquals(2, map.getMarkers().size());
        // The oldest point (walked index 5) gets the start marker, and the newest (index 0) gets
        // the end marker.
        Marker first = map.getMarkers().get(0);
        assertEquals("출발", first.getTitle());
        assertEquals(walked.get(5), first.getPosition());
        assertEquals("도착", map.getMarkers().get(1).getTitle());
        assertEquals(walked.get(0), map.getMarkers().get(1).getPosition());

        // The info window content comes from the screen's adapter and shows the marker's title.
        TextView title = map.getInfoWindowAdapter().getInfoContents(first)
                .findViewById(R.id.map_ilekly_title_text_view);
        assertEquals("출발", title.getText().toString());
    }

    @Test
    public void failedPathRequestLeavesTheCameraAtTheLastFix() throws Exception {
        // An empty id makes the backend answer with a failure code, as GetLocationServiceTest also
        // shows.
        setUserId("");
        grantAndFix(37.51, 127.01);
        GoogleMap map = openMap(false);
        // The sleep gives the path request time to answer off the main thread before its callback
        // is run.
        Thread.sleep(500);
        StandInBackend.idleUntil(() -> true);
        assertEquals(1, map.getPolylines().size());
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(new LatLng(37.51, 127.01), map.getCameraPosition().target);
        // Zoom 18 is the level the screen uses for the last fix.
        assertEquals(18, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void currentPlaceDialogListsTheLikelyPlacesAndMarksThePick() throws Exception {
        grantAndFix(37.5600, 127.0400);
        // Two geocoder answers, so the dialog should list two places.
        HostGeocoder.ANSWERS.add(HostGeocoder.address("왕십리역", 37.5612, 127.0371));
        HostGeocoder.ANSWERS.add(HostGeocoder.address("한양대학교", 37.5572, 127.0453));
        walk();
        GoogleMap map = openMap(true);

        shadowOf(activity).clickMenuItem(R.id.menu_get_place);
        StandInBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ListView places = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, places.getAdapter().getCount());
        // Position 1 picks the second answer.
        places.performItemClick(null, 1, 1);

        // The pick is added after the path markers, so it is the last marker.
        Marker picked = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals("한양대학교", picked.getTitle());
        assertEquals(new LatLng(37.5572, 127.0453), picked.getPosition());
        assertEquals(picked.getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void withoutPermissionCurrentPlaceAddsTheDefaultMarker() throws Exception {
        walk();
        GoogleMap map = openMap(true);
        // Without a grant there is no fix, so the camera goes to DEFAULT_LOCATION.
        assertEquals(DEFAULT_LOCATION, map.getCameraPosition().target);
        // A denial is not asked again.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        // assertSame passes only if no new request object was recorded.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Without location the menu skips the dialog and marks the default place at once.
        shadowOf(activity).clickMenuItem(R.id.menu_get_place);
        Marker marker = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals("현재 장소", marker.getTitle());
        assertEquals(DEFAULT_LOCATION, marker.getPosition());
    }

    @Test
    public void myLocationButtonMovesTheCameraToTheLastFix() throws Exception {
        grantAndFix(37.5, 127.0);
        walk();
        GoogleMap map = openMap(true);
        // A newer fix arrives after the map is drawn; the button must use it, not the one from
        // before opening.
        locations.simulateLocation(fix(37.55, 127.05, 10));

        assertTrue(map.clickMyLocationButton());
        assertEquals(new LatLng(37.55, 127.05), map.getCameraPosition().target);
    }
}
