/*
 * Connects BandFragment's annotated fields to views in its inflated layout, and later clears them.
 * ButterKnife.bind in BandFragment creates this object: the constructor looks up each id under the
 * given root view and assigns the field, and unbind nulls the same fields.
 */
package kr.garsazo.smartaging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BandFragment_ViewBinding implements Unbinder {
  private BandFragment target;

  @UiThread
  public BandFragment_ViewBinding(BandFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // requested class, so a layout that drops one of these ids fails here.
    target.mStepTextView = Utils.findRequiredViewAsType(source, R.id.band_step_text_view, "field 'mStepTextView'", TextView.class);
    target.mStepExpTextView = Utils.findRequiredViewAsType(source, R.id.band_step_exp_text_view, "field 'mStepExpTextView'", TextView.class);
    target.mHrtTextView = Utils.findRequiredViewAsType(source, R.id.band_hrt_text_view, "field 'mHrtTextView'", TextView.class);
    target.mHrtExpTextView = Utils.findRequiredViewAsType(source, R.id.band_hrt_exp_text_view, "field 'mHrtExpTextView'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.band_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BandFragment target = this.target;
    // The first unbind nulls target, so a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepTextView = null;
    target.mStepExpTextView = null;
    target.mHrtTextView = null;
    target.mHrtExpTextView = null;
    target.mToolbar = null;
  }
}
