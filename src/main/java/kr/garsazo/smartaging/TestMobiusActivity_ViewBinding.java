/*
 * Fills the text view and button fields of TestMobiusActivity by resource id, and unbind sets them
 * back to null.
 */
package kr.garsazo.smartaging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TestMobiusActivity_ViewBinding implements Unbinder {
  private TestMobiusActivity target;

  @UiThread
  public TestMobiusActivity_ViewBinding(TestMobiusActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestMobiusActivity_ViewBinding(TestMobiusActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type.
    target.mJsonTextView = Utils.findRequiredViewAsType(source, R.id.test_mobius_text_view, "field 'mJsonTextView'", TextView.class);
    target.mReCallButton = Utils.findRequiredViewAsType(source, R.id.test_mobius_recall_button, "field 'mReCallButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestMobiusActivity target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mJsonTextView = null;
    target.mReCallButton = null;
  }
}
