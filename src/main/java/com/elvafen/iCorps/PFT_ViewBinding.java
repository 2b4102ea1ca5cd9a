/*
 * Wires the views of a PFT screen into that object's fields and releases them again. The
 * constructor looks up each view by resource id under a source view and stores it in the matching
 * field. By default the source view is the window's decor view. unbind() drops the held target and
 * then nulls every field, so it can succeed only once per binding.
 */
package com.elvafen.iCorps;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;

public class PFT_ViewBinding implements Unbinder {
  private PFT target;

  @UiThread
  public PFT_ViewBinding(PFT target) {
    // Uses the whole window content as the search root, so the activity's layout must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PFT_ViewBinding(PFT target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field in that error.
    target.ageField = Utils.findRequiredViewAsType(source, R.id.ageField, "field 'ageField'", BootstrapEditText.class);
    target.hybridSpinner = Utils.findRequiredViewAsType(source, R.id.hybridSpinner, "field 'hybridSpinner'", Spinner.class);
    target.hybridField = Utils.findRequiredViewAsType(source, R.id.hybridField, "field 'hybridField'", BootstrapEditText.class);
    target.crunchField = Utils.findRequiredViewAsType(source, R.id.crunchField, "field 'crunchField'", BootstrapEditText.class);
    target.runMinField = Utils.findRequiredViewAsType(source, R.id.runMinField, "field 'runMinField'", BootstrapEditText.class);
    target.runSecField = Utils.findRequiredViewAsType(source, R.id.runSecField, "field 'runSecField'", BootstrapEditText.class);
    target.rb_male = Utils.findRequiredViewAsType(source, R.id.pmale, "field 'rb_male'", RadioButton.class);
    target.rb_female = Utils.findRequiredViewAsType(source, R.id.pfemale, "field 'rb_female'", RadioButton.class);
    target.btnCalculate = Utils.findRequiredViewAsType(source, R.id.btncalculate, "field 'btnCalculate'", BootstrapButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PFT target = this.target;
    // Clearing target first makes a second unbind fail here rather than nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ageField = null;
    target.hybridSpinner = null;
    target.hybridField = null;
    target.crunchField = null;
    target.runMinField = null;
    target.runSecField = null;
    target.rb_male = null;
    target.rb_female = null;
    target.btnCalculate = null;
  }
}
