/*
 * Connects the fragment's container field to the inflated layout and clears it again on unbind.
 * The target reference is dropped on unbind, so a second unbind call throws IllegalStateException.
 */
package kr.garsazo.smartaging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id, or if that view is not a FrameLayout.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'mContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
  }
}
