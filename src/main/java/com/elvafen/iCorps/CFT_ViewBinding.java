/*
 * Binds each view field of CFT by finding its id under a source view and casting it to the
 * declared type; unbind later sets every field back to null. The one-argument constructor uses the
 * window's decor view as the source, so the layout must already be set. Each instance can be
 * unbound once.
 */
package com.elvafen.iCorps;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;

public class CFT_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses this to detect a second call.
   */
  private CFT target;

  @UiThread
  public CFT_ViewBinding(CFT target) {
    // The decor view only contains the form after setContentView, so this constructor must run
    // after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CFT_ViewBinding(CFT target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name if the id is absent or the view has
    // a different type, so a layout mismatch fails right here rather than later.
    target.ageField = Utils.findRequiredViewAsType(source, R.id.age, "field 'ageField'", EditText.class);
    target.mtcMinField = Utils.findRequiredViewAsType(source, R.id.mtc_min, "field 'mtcMinField'", BootstrapEditText.class);
    target.mtcSecField = Utils.findRequiredViewAsType(source, R.id.mtc_sec, "field 'mtcSecField'", BootstrapEditText.class);
    target.aclField = Utils.findRequiredViewAsType(source, R.id.lift_count, "field 'aclField'", BootstrapEditText.class);
    target.maufMinField = Utils.findRequiredViewAsType(source, R.id.mauf_min, "field 'maufMinField'", BootstrapEditText.class);
    target.maufSecField = Utils.findRequiredViewAsType(source, R.id.mauf_sec, "field 'maufSecField'", BootstrapEditText.class);
    target.rb_male = Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'rb_male'", RadioButton.class);
    target.rb_female = Utils.findRequiredViewAsType(source, R.id.rb_female, "field 'rb_female'", RadioButton.class);
    target.btnCalculate = Utils.findRequiredViewAsType(source, R.id.btncalculate, "field 'btnCalculate'", BootstrapButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CFT target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated call hits the IllegalStateException
    // above.
    this.target = null;

    target.ageField = null;
    target.mtcMinField = null;
    target.mtcSecField = null;
    target.aclField = null;
    target.maufMinField = null;
    target.maufSecField = null;
    target.rb_male = null;
    target.rb_female = null;
    target.btnCalculate = null;
  }
}
