/*
 * Exercises the dashboard WebView that MainActivity places as the first child of its container.
 * The tests cover the page it loads, the back key, which links stay inside it, the login reload,
 * script dialogs, pop-up windows, pause and resume, and font requests answered from assets. Setup
 * builds the activity with flag 0 and keeps the WebView and its Robolectric shadow, whose recorded
 * loads, clients and interface are what the tests inspect. The clients are taken from the shadow
 * and called directly, standing in for a page that would drive them.
 */
package kr.garsazo.smartaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * This is the first URL loaded. Back on this page finishes the activity instead of going back,
     * and links under it stay in the view.
     */
    private static final String DASHBOARD = "http://203.0.113.10:8023/dashboard/dashboard/";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FrameLayout container;
    private WebView webView;
    private ShadowWebView shadow;

    @Before
    public void startDashboard() {
        // setup() runs the activity through to resumed, so the WebView has been added to the
        // container and its onResume reached before any test starts.
        controller = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(
                RuntimeEnvironment.getApplication(), 0)).setup();
        activity = controller.get();
        container = activity.findViewById(R.id.webview_container);
        webView = (WebView) container.getChildAt(0);
        shadow = shadowOf(webView);
    }

    /** Hands back to the view's key listener, as View.dispatchKeyEvent would on a device. */
    private static boolean pressBack(WebView view) {
        // The listener set with setOnKeyListener sits in the view's private listener info. It is
        // read by reflection and called with a back key-down event.
        View.OnKeyListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        return listener.onKey(view, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsTheDashboardWithTheBridge() {
        // The bridge is registered under the name Android, which is the name the page's script
        // calls.
        assertEquals(DASHBOARD, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getJavascriptInterface("Android") instanceof WebAppInterface);

        // The main looper is idled before the log is read, so any main-thread work queued by
        // addLog has run.
        activity.addLog("log line");
        ShadowLooper.idleMainLooper();
        EditText log = activity.findViewById(R.id.main_log_edit_text);
        assertEquals("log line", log.getText().toString());
    }

    @Test
    public void backOnTheDashboardFinishesAndElsewhereGoesBack() {
        // On a page other than the dashboard, with history available, back goes back one step and
        // returns true while the activity stays open.
        webView.loadUrl("http://203.0.113.10:8023/notice");
        shadow.setCanGoBack(true);
        assertTrue(pressBack(webView));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // On the dashboard itself, back finishes the activity even though canGoBack is still true.
        webView.loadUrl(DASHBOARD);
        pressBack(webView);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherSitesOpenOutsideTheBridgedView() {
        // A link under the dashboard URL returns false, so the WebView loads it itself. Any other
        // site returns true and is handed to an activity intent carrying that URL as its data.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, DASHBOARD + "x"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://a.example/"));
        assertEquals("http://a.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginPageReloadsWithTheVersionCode() {
        // Starting the login page makes the client load it again with the VersionCode query
        // parameter added.
        shadow.getWebViewClient().onPageStarted(webView, "http://203.0.113.10:8023/login", null);
        assertEquals("http://203.0.113.10:8023/login?VersionCode=1", shadow.getLastLoadedUrl());
    }

    @Test
    public void alertToastsAndConfirmAsks() {
        boolean[] result = new boolean[1];
        // The receiver copies the result's outcome, so result[0] being true shows that the alert
        // was confirmed after its toast.
        JsResult alert = new JsResult(r -> result[0] = r.getResult());
        assertTrue(shadow.getWebChromeClient().onJsAlert(webView, DASHBOARD, "알림", alert));
        ShadowLooper.idleMainLooper();
        assertEquals("알림", ShadowToast.getTextOfLatestToast());
        assertTrue(result[0]);

        // A null receiver is enough here, because the result's shadow records the cancel.
        JsResult confirm = new JsResult(null);
        shadow.getWebChromeClient().onJsConfirm(webView, DASHBOARD, "삭제할까요?", confirm);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button carries this label. Clicking the negative one must cancel the
        // script's confirm.
        assertEquals("확인", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(confirm).wasCancelled());

        // Dismissed with back or a tap outside, it cancels too.
        JsResult dismissed = new JsResult(null);
        shadow.getWebChromeClient().onJsConfirm(webView, DASHBOARD, "삭제할까요?", dismissed);
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(dismissed).wasCancelled());
    }

    @Test
    public void newWindowOpensAnInnerViewThatBackRemoves() {
        // onCreateWindow puts the new WebView into this transport inside the message, where the
        // test reads it back.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadow.getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView inner = transport.getWebView();
        // The new window sits above the dashboard as a second child, and the dashboard is hidden
        // while it is open.
        assertEquals(2, container.getChildCount());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Back in the inner view closes it: the child is removed, the dashboard is shown again and
        // the inner view is destroyed.
        assertTrue(pressBack(inner));
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(inner).wasDestroyCalled());

        // A second window, this time closed from the script side through onCloseWindow, must be
        // undone the same way.
        shadow.getWebChromeClient().onCreateWindow(webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, webView.new WebViewTransport()));
        inner = (WebView) container.getChildAt(1);
        shadow.getWebChromeClient().onCloseWindow(inner);
        assertEquals(1, container.getChildCount());
        assertTrue(shadowOf(inner).wasDestroyCalled());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void timersPauseAndResume() {
        // The activity's resume and pause must reach the WebView's own onResume and onPause.
        assertTrue(shadow.wasOnResumeCalled());
        controller.pause();
        assertTrue(shadow.wasOnPauseCalled());
    }

    @Test
    public void fontRequestsAreAnsweredFromTheAssets() throws Exception {
        // The font is answered from the bundled asset with status 200, and the bytes must match
        // the asset file exactly.
        WebResourceResponse response = shadow.getWebViewClient().shouldInterceptRequest(webView,
                fontRequest("https://cdn.rawgit.com/spoqa/spoqa-han-sans/fonts/Spoqa%20Han%20Sans%20Bold.woff2"));
        assertEquals(200, response.getStatusCode());
        assertArrayEquals(readAll(activity.getAssets().open("spoqa_han_sans_bold.woff2")),
                readAll(response.getData()));

        // The Light variant is answered from its own asset rather than the Bold one.
        WebResourceResponse light = shadow.getWebViewClient().shouldInterceptRequest(webView,
                fontRequest("https://cdn.rawgit.com/spoqa/spoqa-han-sans/fonts/Spoqa%20Han%20Sans%20Light.woff"));
        assertArrayEquals(readAll(activity.getAssets().open("spoqa_han_sans_ligth.woff")),
                readAll(light.getData()));
        // Any other URL returns null, which leaves the WebView to load it normally.
        assertNull(shadow.getWebViewClient().shouldInterceptRequest(webView, fontRequest("data:,")));
    }

    /**
     * Reads the stream to its end and closes it, whichever stream the caller passes in.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /**
     * A minimal request for shouldInterceptRequest in which only the URL varies. It is a
     * sub-resource GET with no gesture, no redirect and an empty header map.
     */
    private static WebResourceRequest fontRequest(final String url) {
        return new WebResourceRequest() {
            private final Map<String, String> headers = new HashMap<>();

            @Override public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override public boolean isForMainFrame() {
                return false;
            }

            @Override public boolean isRedirect() {
                return false;
            }

            @Override public boolean hasGesture() {
                return false;
            }

            @Override public String getMethod() {
                return "GET";
            }

            @Override public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }
}
