/*
 * Runs as a single JUnit test so the app can start without a device. Nothing is asserted; the
 * printed lines are all it reports.
 */
package kr.garsazo.smartaging;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric plays the device. Starts the stand-in server, grants location
 * permission as the user would, launches the launcher activity, follows it and prints what is up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Prints the port the test server listens on.
        System.out.println("stand-in server: http://127.0.0.1:" + StandInBackend.server().port());
        // Granted before launch, so the intro goes straight to its timed hop instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        System.out.println("launched: " + intro.getComponentName().getClassName());
        // Runs the intro's 300 ms delayed hop to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Robolectric only records the started intent, so MainActivity is built from it here.
        Intent next = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The WebView is the container's first child, added in code rather than found by id.
        WebView webView = (WebView) ((FrameLayout) main.findViewById(R.id.webview_container))
                .getChildAt(0);
        System.out.println("up: " + main.getComponentName().getClassName()
                + ", its WebView loaded " + shadowOf(webView).getLastLoadedUrl());
    }
}
