package kr.garsazo.smartaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server once and points the app at it: the backend's base URL setting, and
 * the JVM's proxy for MobiusFetchr's fixed Mobius addresses.
 */
final class StandInBackend {
    private static StandInServer sServer;

    static synchronized StandInServer server() {
        if (sServer == null) {
            sServer = StandInServer.start(0);
        }
        // Set each time: a Robolectric sandbox of its own loads this class and its server anew.
        String port = String.valueOf(sServer.port());
        System.setProperty("smartaging.api.url", "http://127.0.0.1:" + port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        sServer.clear();
        return sServer;
    }

    /** Posts a oneM2M content instance to a Mobius container of the stand-in server. */
    static void postReading(String container, String conJson) throws IOException {
        URL url = new URL("http://127.0.0.1:" + sServer.port() + container);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("{\"m2m:cin\":{\"con\":" + conJson + "}}").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(conn.getResponseCode() < 300);
        conn.disconnect();
    }

    /** A GPS fix with the given accuracy in meters. */
    static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
