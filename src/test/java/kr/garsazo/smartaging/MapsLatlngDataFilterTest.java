package kr.garsazo.smartaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kr.garsazo.smartaging.domain.LatidueLongitude;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The path rules: S2 drops a point within 10 m of the one two before it (with the one between),
 * S1 drops a point within 100 m of the one before it, S3 drops a point over 7 km from the ones on
 * both sides and keeps a jump that the next point confirms; the last point kept is the first
 * marker, the first point kept is the last marker.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsLatlngDataFilterTest {
    private static final double METERS_PER_DEGREE = 60 * 1.1515 * 1.609344 * 1000;

    /** Points north of one spot, each given in meters from it; null stands for a zero latitude. */
    private static MapsLatlngDataFilter filter(Integer... meters) {
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (Integer m : meters) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"latitude\":\"").append(m == null ? "0" : String.valueOf(lat(m)))
                    .append("\",\"longitude\":\"127.0\"}");
        }
        return new MapsLatlngDataFilter(new Gson().fromJson(json + "]}", LatidueLongitude.class));
    }

    private static double lat(int meters) {
        return 37.5 + meters / METERS_PER_DEGREE;
    }

    private static List<LatLng> path(int... meters) {
        List<LatLng> path = new ArrayList<>();
        for (int m : meters) {
            path.add(new LatLng(lat(m), 127.0));
        }
        return path;
    }

    private static List<LatLng> kept(MapsLatlngDataFilter filter) {
        List<LatLng> kept = new ArrayList<>();
        filter.getPolylineLatlngList().forEach(kept::add);
        return kept;
    }

    @Test
    public void pointWithin100mOfThePreviousIsDroppedAndMarkersAreTheEnds() {
        MapsLatlngDataFilter filter = filter(0, 50, 300, 600, 900);
        assertEquals(path(0, 300, 600, 900), kept(filter));
        assertEquals(path(900).get(0), filter.getFirstMarkerLatlng());
        assertEquals(path(0).get(0), filter.getLastMarkerLatlng());
        // The same spot twice, where the cosine rounds above 1.
        assertEquals(path(0, 300, 1200, 1800), kept(filter(0, 300, 1200, 1200, 1800)));
    }

    @Test
    public void pointWithin10mOfTheOneTwoBackIsDroppedWithTheOneBetween() {
        assertEquals(path(0, 600, 900, 1200), kept(filter(0, 300, 5, 600, 900, 1200)));
    }

    @Test
    public void farPointIsDroppedAndAConfirmedJumpKept() {
        assertEquals(path(0, 300, 600, 900, 1200), kept(filter(0, 300, 600, 20000, 900, 1200)));
        assertEquals(path(0, 300, 600, 20000, 20300, 20600),
                kept(filter(0, 300, 600, 20000, 20300, 20600)));
    }

    @Test
    public void zeroLatitudesAreSkipped() {
        assertEquals(path(0, 300, 600, 900), kept(filter(0, null, 50, 300, 600, null, 900)));
    }

    @Test
    public void fewerThanTwoPointsKeptGiveNoMarkers() {
        MapsLatlngDataFilter filter = filter(0);
        assertEquals(path(0), kept(filter));
        assertNull(filter.getFirstMarkerLatlng());
        assertNull(filter.getLastMarkerLatlng());
        assertEquals(0, kept(new MapsLatlngDataFilter()).size());
    }

    @Test
    public void testDataKeepsEveryPair() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);
        new MapsLatlngDataFilter().setTestLatLngData(prefs);
        assertEquals(127.045440f, prefs.getFloat("getlocationservice_longitude_test14", 0), 0);
    }
}
