/*
 * Collects age, gender, two minute/second times and a lift count, validates them, scores the three
 * events through CalcUtil for the chosen gender, and shows the class and total in a dialog.
 * ButterKnife binds the view fields in onCreate, and the calculate button's listener drives the
 * whole flow. The listener writes the three score fields, and displayScore reads them afterwards,
 * so they must be set first. On invalid input, displayInvalidFields resets the stored class and
 * total instead. The app-bar helpers look up R.id.appbar in the inflated layout and set its title.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.elvafen.iCorps.utils.CalcUtil;

import timber.log.Timber;

public class CFT extends Activity {

  /**
   * These view fields stay null until ButterKnife.bind runs in onCreate, so no method may touch
   * them before that.
   */
  @BindView(R.id.age)
  EditText ageField;
  @BindView(R.id.mtc_min)
  BootstrapEditText mtcMinField;
  @BindView(R.id.mtc_sec)
  BootstrapEditText mtcSecField;
  @BindView(R.id.lift_count)
  BootstrapEditText aclField;
  @BindView(R.id.mauf_min)
  BootstrapEditText maufMinField;
  @BindView(R.id.mauf_sec)
  BootstrapEditText maufSecField;
  @BindView(R.id.rb_male)
  RadioButton rb_male;
  @BindView(R.id.rb_female)
  RadioButton rb_female;
  @BindView(R.id.btncalculate)
  BootstrapButton btnCalculate;

  /**
   * Holds the last result: FAIL and zero after a rejected input, or the computed class and sum
   * after a successful calculation.
   */
  private CalcUtil.FTClass cftClass;
  /**
   * The three event scores are kept between clicks and overwritten on each valid calculation
   * before displayScore reads them.
   */
  private long mtcScore;
  private long aclScore;
  private long maufScore;
  private long totalScore;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be inflated first, because both setAppBar and ButterKnife.bind look up views
    // in it; without it setAppBar would return null and binding would fail.
    setContentView(R.layout.cft);
    this.setAppBar(this, "CFT Calculator");
    ButterKnife.bind(this);

    // Runs after bind, because it needs the view fields to be non-null.
    filterInputFields();

    btnCalculate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Validation guarantees every field is non-empty and age is at least 17, so the parseInt
        // calls below never see an empty string.
        if (validateFieldsShowError()) {
          int age = Integer.parseInt(ageField.getText().toString());
          // CalcUtil.timeToSec turns the minutes and seconds fields into one time value, which is
          // then cast to long for the scoring calls.
          long mtcTime = (long) CalcUtil.timeToSec(Integer.parseInt(mtcMinField.getText().toString()),
              Integer.parseInt(mtcSecField.getText().toString()));
          int lifts = Integer.parseInt(aclField.getText().toString());
          long maufTime = (long) CalcUtil.timeToSec(Integer.parseInt(maufMinField.getText().toString()),
              Integer.parseInt(maufSecField.getText().toString()));
          // Validation has already rejected the case where neither button is checked, so exactly
          // one branch runs and all three scores are fresh.
          if (rb_female.isChecked()) {
            mtcScore = CalcUtil.mtcScore(CalcUtil.Gender.FEMALE, age, mtcTime);
            Timber.d("MTC Score: %s", mtcScore);
            aclScore = CalcUtil.aclScore(CalcUtil.Gender.FEMALE, age, lifts);
            Timber.d("ACL Score : %s", aclScore);
            maufScore = CalcUtil.maufScore(CalcUtil.Gender.FEMALE, age, maufTime);
            Timber.d("MAUF Score: %s", maufScore);
          } else if (rb_male.isChecked()) {
            mtcScore = CalcUtil.mtcScore(CalcUtil.Gender.MALE, age, mtcTime);
            Timber.d("MTC Score: %s", mtcScore);
            aclScore = CalcUtil.aclScore(CalcUtil.Gender.MALE, age, lifts);
            Timber.d("ACL Score : %s", aclScore);
            maufScore = CalcUtil.maufScore(CalcUtil.Gender.MALE, age, maufTime);
            Timber.d("MAUF Score: %s", maufScore);
          }
          displayScore();
        }
      }
    });
  }

  /**
   * LengthFilter caps characters, not values: age allows up to two digits (at most 99), each
   * minutes field one digit (0 to 9), each seconds field two digits, and the lift count three
   * digits (at most 999).
   */
  private void filterInputFields() {
    ageField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
    mtcMinField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
    mtcSecField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
    aclField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
    maufMinField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
    maufSecField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
  }

  /**
   * Stops at the first failing check and shows its message. The emptiness test comes before
   * parseInt, so parsing only happens on filled text; for example, age "16" is rejected and "17"
   * passes.
   */
  private boolean validateFieldsShowError() {
    if ((!rb_male.isChecked() && !rb_female.isChecked()) || ageField.getText().toString().isEmpty()
        || mtcMinField.getText().toString().isEmpty()
        || mtcSecField.getText().toString().isEmpty() || aclField.getText().toString().isEmpty()
        || maufMinField.getText().toString().isEmpty() || maufSecField.getText().toString()
        .isEmpty()) {
      displayInvalidFields("Please input all the data in the fields.");
      return false;
    }

    if (Integer.parseInt(ageField.getText().toString()) < 17) {
      displayInvalidFields("Age field needs to be 17 or above.");
      return false;
    }
    return true;
  }

  private void displayInvalidFields(String message) {
    // Resetting here means a rejected attempt never leaves the previous successful class and total
    // in the fields.
    cftClass = CalcUtil.FTClass.FAIL;
    totalScore = 0l;
    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Oops...")
        .setContentText(message).setConfirmText("Ok")
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismiss();
          }
        }).show();
  }

  private void displayScore() {
    // The class comes from CalcUtil using the three separate scores, while the total is a plain
    // sum; for example, scores 90, 80 and 70 give a total of 240.
    cftClass = CalcUtil.calculateCFTClass(mtcScore, aclScore, maufScore);
    totalScore = mtcScore + aclScore + maufScore;
    String scoreString =
        "CFT Class: " + cftClass.name() + "\n" +
        "MTC Score: " + mtcScore + "\n" +
        "ACL Score: " + aclScore + "\n" +
        "MAUF Score: " + maufScore + "\n" +
        "CFT Total Score: " + totalScore;

    new SweetAlertDialog(this).setTitleText("Per MCBul 6100").setContentText(scoreString).show();
  }

  /**
   * Public variant that takes the title from the activity's manifest label.
   */
  public static StandardAppBar setAppBar(Activity context) {
    return setAppBar(context, getActivityLabel(context));
  }

  /**
   * Returns null when there is no activity or no app bar in its layout. The changes sit between
   * beginLayout_2 and endLayout: a title with no icon, and the progress action cleared.
   */
  private static StandardAppBar setAppBar(Activity context, String title) {
    if (context == null) {
      return null;
    }
    StandardAppBar bar = (StandardAppBar) context.findViewById(R.id.appbar);
    if (bar == null) {
      return null;
    }
    ActionInterfaces.Layout.AppBarLayoutInterface layout = bar.beginLayout_2();
    layout.setTitleAction(
        new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));

    layout.setProgressAction(null);

    layout.endLayout();

    return bar;
  }

  /**
   * Prefers the loaded label and falls back to the activity class name when loadLabel returns
   * null; if the component is not found, the exception is swallowed and null is returned.
   */
  private static String getActivityLabel(Activity context) {
    if (context == null) {
      return null;
    }
    String label = null;
    try {
      PackageManager pm = context.getPackageManager();
      ActivityInfo ai = context.getPackageManager()
          .getActivityInfo(context.getComponentName(), 0);
      CharSequence title = ai.loadLabel(pm);
      if (title != null) {
        label = title.toString();
      } else {
        label = ai.name;
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    return label;
  }

}
