/*
 * Hosts one full-screen WebView that shows the dashboard site inside a container layout, opens
 * other hosts outside the app and handles the page's JavaScript dialogs and pop-up windows. The
 * single setWebViewSettings method configures both the main view and every pop-up view, and the
 * view type it is given decides the link rule, the JavaScript bridge and the key listener. Pop-ups
 * are stacked in the same container and hide the view that opened them until they close. Lifecycle
 * callbacks pause and resume WebView timers, using a flag that keeps each pause matched with one
 * resume.
 */
package kr.garsazo.smartaging;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import kr.garsazo.smartaging.utils.Constants;

public class WebViewFragment extends Fragment {

  private static final String TAG = "SmartAging";
  private static final String ARG_DATA = "webviewfragment_data";
  /**
   * Host name whose font requests are answered from bundled assets instead of the network.
   */
  private static final String SPOQA_HAN_SANS_FONT_URL =
      "cdn.rawgit.com";
  private static final int MAIN_WEB_VIEW = 1;
  private static final int INNER_WEB_VIEW = 2;
  @BindView(R.id.webview_container)
  FrameLayout mContainer;
  private WebView mWebView;
  /**
   * Starts true so the first onResume resumes the timers; after that, onPause and onResume
   * alternate the flag.
   */
  private boolean mIsTimerPaused = true;

  /**
   * Back-key handler for the main view. At the dashboard address, or when there is no history,
   * back finishes the activity; otherwise it goes back one page.
   */
  View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Every event other than a key press is consumed, including key releases for any key;
      // presses of keys other than back return false.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:
            Log.d(TAG, "mOnKeyListenerMainView key back clicked()");
            if (mWebView.getUrl()
                .equals("http://203.0.113.10:8023/dashboard/dashboard/")
                || mWebView.getUrl()
                .equals(
                    "http://203.0.113.10:8023/dashboard/dashboard")) {
              getActivity().finish();
            } else {
              if (mWebView.canGoBack()) {
                mWebView.goBack();
              } else {
                getActivity().finish();
              }
            }
            return true;
        }
      } else {
        return true;
      }

      return false;
    }
  };

  /**
   * Back-key handler for pop-up views: removes and destroys the pop-up it is attached to and shows
   * the main view again, the same cleanup as onCloseWindow.
   */
  View.OnKeyListener mOnKeyListenerInnerView = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:
            Log.d(TAG, "mOnKeyListenerInnerView key back clicked()");
            WebView webView = (WebView) v;
            mContainer.removeView(webView);
            webView.destroy();
            mWebView.setVisibility(View.VISIBLE);
            return true;
        }
      } else {
        return true;
      }
      return false;
    }
  };

  /**
   * The int is stored in the arguments bundle under ARG_DATA.
   */
  static Fragment newInstance(int data) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_DATA, data);
    WebViewFragment fragment = new WebViewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume: " + mIsTimerPaused);
    // Only resumes when a matching pause happened, so repeated onResume calls do not resume twice.
    if (mIsTimerPaused) {
      // resumeTimers is process-wide and affects every WebView in the app, not just this one.
      mWebView.resumeTimers();
      mWebView.onResume();
      mIsTimerPaused = false;
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_webview, container, false);
    ButterKnife.bind(this, view);

    mWebView = new WebView(getActivity().getApplicationContext());

    // FrameLayout 에 mWebView 를 addView 한다.
    mContainer.addView(mWebView);

    // mWebView 의 setting 설정한다.
    setWebViewSettings(mWebView, MAIN_WEB_VIEW);

    // mWebView를 load 한다.
    // url 에 해당하는 웹사이트를 mWebView 에 띄어준다.
    mWebView.loadUrl("http://203.0.113.10:8023/dashboard/dashboard/");

    return view;
  }

  /**
   * Applies the shared setup to a WebView; webViewType is MAIN_WEB_VIEW or INNER_WEB_VIEW and
   * decides the link handling, the bridge and the key listener.
   */
  public void setWebViewSettings(final WebView webView, final int webViewType) {
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    // With multiple windows enabled, window.open and target=_blank links reach onCreateWindow
    // below instead of loading in place.
    webSettings.setSupportMultipleWindows(true);

    // 해당 웹 브라우저의 WebView 내부에서 보여지도록.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // Matches only the bare login address. The reload adds a VersionCode query parameter, for
        // example login becomes login?VersionCode=<value>, which no longer equals the address, so
        // it does not reload again.
        if (url.equals("http://203.0.113.10:8023/login")) {

          Uri uri = Uri.parse(url);
          uri = uri.buildUpon()
              .appendQueryParameter("VersionCode", Constants.VERSION_CODE)
              .build();
          view.loadUrl(uri.toString());
        }
      }

      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the dashboard's server is shown in the view with the Android bridge; other
        // addresses open outside it.
        if (webViewType == MAIN_WEB_VIEW
            && !"203.0.113.10:8023".equals(Uri.parse(url).getAuthority())) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          return true;
        }
        return false;
      }

      @Override public void onPageFinished(WebView view, String url) {
        Log.d(TAG, "onPageFinished" + url);
      }

      @TargetApi(21) @Override public WebResourceResponse shouldInterceptRequest(WebView view,
          WebResourceRequest request) {

        // Page loads are never intercepted; only sub-resources such as fonts from the font host
        // are.
        if (!request.isForMainFrame()) {
          if (SPOQA_HAN_SANS_FONT_URL.equals(request.getUrl().getHost())) {
            Log.d(TAG, "shouldInterceptRequest url: " + request.getUrl());
            // Construct an interceptor object and pass the response data that you have saved locally.
            InputStream is = setResponseData(request.getUrl().getPath());

            // A null stream, meaning no matching asset or a read error, returns null so the
            // WebView fetches the font from the network.
            if (is != null) {
              WebResourceResponse interceptor = new WebResourceResponse("font", "UTF-8", is);
              interceptor.setStatusCodeAndReasonPhrase(200, "OK");
              interceptor.setResponseHeaders(setResponseHeaders(request));
              return interceptor;
            } else {
              return null;
            }
          }
        }
        return null;
      }

      // Reuses the request's header map, clearing it first, as the response headers; the wildcard
      // Allow-Origin header lets pages on another origin use the font.
      @SuppressLint("NewApi") private Map<String, String> setResponseHeaders(
          WebResourceRequest request) {
        Map<String, String> responseHeaders = request.getRequestHeaders();
        responseHeaders.clear();
        responseHeaders.put("status", "200");
        responseHeaders.put("Access-Control-Allow-Origin", "*");
        return responseHeaders;
      }

      // Picks a bundled asset by file extension and then by weight suffix. Uri.getPath is decoded,
      // so the spaces in the font names match literally. Any other name leaves the stream null.
      private InputStream setResponseData(String path) {
        InputStream is = null;
        try {
          if (path.endsWith("woff2")) {
            if (path.endsWith("/Spoqa Han Sans Bold.woff2")) {
              is = getResources().getAssets().open("spoqa_han_sans_bold.woff2");
            } else if (path.endsWith("/Spoqa Han Sans Light.woff2")) {
              is = getResources().getAssets().open("spoqa_han_sans_light.woff2");
            } else if (path.endsWith("/Spoqa Han Sans Regular.woff2")) {
              is = getResources().getAssets().open("spoqa_han_sans_regular.woff2");
            }
          } else if (path.endsWith("woff")) {
            if (path.endsWith("/Spoqa Han Sans Bold.woff")) {
              is = getResources().getAssets().open("spoqa_han_sans_bold.woff");
            } else if (path.endsWith("/Spoqa Han Sans Light.woff")) {
              is = getResources().getAssets().open("spoqa_han_sans_ligth.woff");
            } else if (path.endsWith("/Spoqa Han Sans Regular.woff")) {
              is = getResources().getAssets().open("spoqa_han_sans_regular.woff");
            }
          } else if (path.endsWith("ttf")) {
            if (path.endsWith("/Spoqa Han Sans Bold.ttf")) {
              is = getResources().getAssets().open("spoqa_han_sans_bold.ttf");
            } else if (path.endsWith("/Spoqa Han Sans Light.ttf")) {
              is = getResources().getAssets().open("spoqa_han_sans_light.ttf");
            } else if (path.endsWith("/Spoqa Han Sans Regular.ttf")) {
              is = getResources().getAssets().open("spoqa_han_sans_regular.ttf");
            }
          }
        } catch (IOException e) {
          Log.d(TAG, "shouldInterceptRequest : ", e);
        }

        return is;
      }

      // The older string-based callback never intercepts, so bundled fonts are served only through
      // the API 21 callback.
      @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
      }
    });

    // javascript 의 alert 같은 것들을 적용하기 위해서.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
          Message resultMsg) {
        Log.d(TAG, "onCreateWindow()");

        // The new view gets the pop-up configuration, so it has no JavaScript bridge and uses the
        // pop-up back-key handler.
        WebView newWebView = new WebView(view.getContext());
        setWebViewSettings(newWebView, INNER_WEB_VIEW);
        mContainer.addView(newWebView);

        // The opener's request waits for this transport to be filled and the message sent; then
        // the new window's content loads in newWebView.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        // The opener is hidden, not removed, so it keeps its state and shows again when the pop-up
        // closes.
        view.setVisibility(View.INVISIBLE);
        return true;
      }

      @Override public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        mWebView.setVisibility(View.VISIBLE);
        mContainer.removeView(window);
        window.destroy();
      }

      @Override public boolean onJsAlert(WebView view, String url, String message,
          JsResult result) {
        Log.d(TAG, "onJsAlert message : " + message);
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
        // Confirming at once lets the script continue without waiting for the user while the toast
        // shows.
        result.confirm();
        return true;
      }

      @Override public boolean onJsConfirm(WebView view, String url, String message,
          final JsResult result) {
        Log.d(TAG, "onJsConfirm message : " + message);

        // Every outcome resolves the result, confirm or cancel; back or a touch outside also
        // cancels, so the script always receives an answer.
        new AlertDialog.Builder(getActivity()).setMessage(message)
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                result.confirm();
              }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                result.cancel();
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override public void onCancel(DialogInterface dialog) {
                result.cancel();
              }
            })
            .create()
            .show();
        return true;
      }
    });

    if (webViewType == MAIN_WEB_VIEW) {
      Log.d(TAG, "set MAIN_WEB_VIEW key listener");
      // Android Webview 객체와 Javascript 객체를 연결할 수 있다.
      webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
      webView.setOnKeyListener(mOnKeyListener);
    } else {
      Log.d(TAG, "set INNER_WEB_VIEW key listener");
      webView.setOnKeyListener(mOnKeyListenerInnerView);
    }

    // 크롬으로 디버깅 하기 위해서 활성화 해놓는다. 옵션.
    // Show web resources in Chrome DevTools.
    if (Build.VERSION.SDK_INT >= 19) {
      // This static switch enables remote debugging for every WebView in the process.
      WebView.setWebContentsDebuggingEnabled(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(TAG, "onPause: " + mIsTimerPaused);
    // Mirrors onResume; pauseTimers also stops timers in every WebView in the process.
    if (!mIsTimerPaused) {
      mWebView.pauseTimers();
      mWebView.onPause();
      mIsTimerPaused = true;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy: ");
    // Detaches the main view and any open pop-ups from the container before the main view is
    // destroyed.
    mContainer.removeAllViews();
    mWebView.destroy();
  }
}
