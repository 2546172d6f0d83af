/*
 * Fills the four button fields of TestBridgeActivity from a view tree by resource id. unbind
 * clears them again so the activity no longer holds the views.
 */
package kr.garsazo.smartaging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TestBridgeActivity_ViewBinding implements Unbinder {
  private TestBridgeActivity target;

  @UiThread
  public TestBridgeActivity_ViewBinding(TestBridgeActivity target) {
    // Looks the buttons up under the window's decor view, which contains the layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestBridgeActivity_ViewBinding(TestBridgeActivity target, View source) {
    this.target = target;

    // Throws if the id is missing from the tree or the view is not a Button.
    target.mWebviewButton = Utils.findRequiredViewAsType(source, R.id.bridge_webview_button, "field 'mWebviewButton'", Button.class);
    target.mMapButton = Utils.findRequiredViewAsType(source, R.id.bridge_map_button, "field 'mMapButton'", Button.class);
    target.mSleepButton = Utils.findRequiredViewAsType(source, R.id.bridge_sleep_button, "field 'mSleepButton'", Button.class);
    target.mStartServiceButton = Utils.findRequiredViewAsType(source, R.id.bridge_start_service_button, "field 'mStartServiceButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestBridgeActivity target = this.target;
    // A second unbind call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebviewButton = null;
    target.mMapButton = null;
    target.mSleepButton = null;
    target.mStartServiceButton = null;
  }
}
