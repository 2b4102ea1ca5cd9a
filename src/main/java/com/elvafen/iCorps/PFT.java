/*
 * Computes a fitness test score from age, gender, a hybrid exercise count, crunches and a run or
 * row time, and shows the result in a dialog. ButterKnife binds the input views after the layout
 * is set, and length filters then cap what each field accepts. The spinner chooses whether the
 * hybrid count is scored as pull-ups or push-ups. On calculate the inputs are validated, parsed
 * and scored per gender through CalcUtil, and displayScore sums the three scores and derives the
 * class.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.elvafen.iCorps.utils.CalcUtil;

import timber.log.Timber;

public class PFT extends Activity {

    @BindView(R.id.ageField) BootstrapEditText ageField;
    @BindView(R.id.hybridField) BootstrapEditText hybridField;
    @BindView(R.id.crunchField) BootstrapEditText crunchField;
    @BindView(R.id.runMinField) BootstrapEditText runMinField;
    @BindView(R.id.runSecField) BootstrapEditText runSecField;
    @BindView(R.id.pmale) RadioButton rb_male;
    @BindView(R.id.pfemale) RadioButton rb_female;
    @BindView(R.id.btncalculate) BootstrapButton btnCalculate;
    @BindView(R.id.hybridSpinner) Spinner hybridSpinner;

    /**
     * Set by the calculate handler and read by displayScore. totalScore is also reset to 0 when
     * input is rejected.
     */
    private long hybridScore, crunchScore, runRowScore, totalScore;

    /**
     * FAIL after rejected input; otherwise the class CalcUtil derives from the three scores.
     */
    private CalcUtil.FTClass pftClass;
    /**
     * Pull-ups are assumed until the spinner reports a choice. Position 0 means pull-ups and any
     * other position means push-ups.
     */
    private boolean hybridPullups = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pft);
        setAppBar(PFT.this, "PFT Calculator");
        // Binding must follow setContentView, because the annotated views are looked up in the
        // layout just set.
        ButterKnife.bind(this);
        // Needs the bound fields, so it runs after ButterKnife.bind.
        filterInputFields();

        hybridSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hybridPullups = position == 0;
                Timber.d("selected pullups %s", hybridPullups);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parsing happens only after validation has confirmed that every field is filled
                // and a gender is checked.
                if (validateFieldsShowError()) {
                    int age = Integer.parseInt(ageField.getText().toString());

                    int hybridCount = Integer.parseInt(hybridField.getText().toString());
                    int crunches = Integer.parseInt(crunchField.getText().toString());
                    // The minute and second fields are combined by CalcUtil.timeToSec into one
                    // value for runScore.
                    long runRowTime =
                            (long) CalcUtil.timeToSec(Integer.parseInt(runMinField.getText().toString()), Integer.parseInt(runSecField.getText().toString()));

                    // Validation guarantees one of the two radio buttons is checked, so exactly
                    // one branch sets the scores.
                    if (rb_male.isChecked()) {
                        hybridScore = hybridPullups ? CalcUtil.hybridPullupScore(CalcUtil.Gender.MALE, age, hybridCount) : CalcUtil.hybridPushupScore(CalcUtil.Gender.MALE, age, hybridCount);
                        Timber.d("HybridScore: %s", hybridScore);

                        crunchScore = CalcUtil.crunchScore(CalcUtil.Gender.MALE, age, crunches);
                        Timber.d("CrunchScore: %s", crunchScore);

                        runRowScore = CalcUtil.runScore(CalcUtil.Gender.MALE, age, runRowTime);
                        Timber.d("RunRowScore: %s", runRowScore);
                    } else if (rb_female.isChecked()) {
                        hybridScore = hybridPullups ? CalcUtil.hybridPullupScore(CalcUtil.Gender.FEMALE, age, hybridCount) : CalcUtil
                                .hybridPushupScore(CalcUtil.Gender.FEMALE, age, hybridCount);
                        Timber.d("HybridScore: %s", hybridScore);

                        crunchScore = CalcUtil.crunchScore(CalcUtil.Gender.FEMALE, age, crunches);
                        Timber.d("CrunchScore: %s", crunchScore);

                        runRowScore = CalcUtil.runScore(CalcUtil.Gender.FEMALE, age, runRowTime);
                        Timber.d("RunRowScore: %s", runRowScore);
                    }

                    displayScore();
                }

            }
        });


    }

    /**
     * LengthFilter caps the number of characters typed. With two characters the age is at most 99,
     * and crunches get three characters, so up to 999.
     */
    private void filterInputFields() {
        ageField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(2)
        });
        hybridField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(2)
        });
        crunchField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(3)
        });
        runMinField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(2)
        });
        runSecField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(2)
        });
    }

    /**
     * Rejects input when no gender is checked or any field is empty, then rejects ages under 17.
     * For example "16" shows the age message and returns false, so no score is computed.
     */
    private boolean validateFieldsShowError() {
        if ((!rb_male.isChecked() && !rb_female.isChecked()) || ageField.getText().toString().isEmpty()
                || hybridField.getText().toString().isEmpty() || crunchField.getText()
                .toString().isEmpty() ||
                runMinField.getText().toString().isEmpty() || runSecField.getText().toString().isEmpty()) {
            displayInvalidFields("Please input all the data in the fields.");
            return false;
        }

        // Safe to parse here because the empty check above has already returned for a blank age.
        if (Integer.parseInt(ageField.getText().toString()) < 17) {
            displayInvalidFields("Age field needs to be 17 or above.");
            return false;
        }

        return true;
    }

    private void displayInvalidFields(String message) {
        // A rejected input resets the class to FAIL and the total to 0 before the error dialog is
        // shown.
        pftClass = CalcUtil.FTClass.FAIL;
        totalScore = 0;
        new SweetAlertDialog(PFT.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText(message)
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .show();
    }

    private void displayScore() {
        // The class comes from the three part scores and the total is their plain sum; for example
        // hybrid 100, crunch 90 and run 80 give a total of 270.
        pftClass = CalcUtil.calculatePFTClass(hybridScore, crunchScore, runRowScore);
        totalScore = (hybridScore + crunchScore + runRowScore);

        String scoreString = "PFT Class: " + pftClass.name() + "\n" + "Hybrid Score: " + hybridScore + "\n" + "Crunch " +
                "Score: " + crunchScore + "\n"
                + "Run/Row Score: " + runRowScore + "\n" + "PFT Total Score: " + totalScore;

        new SweetAlertDialog(this)
                .setTitleText("Per MCBul 6100")
                .setContentText(scoreString)
                .show();
    }

    /**
     * This method sets the app bar for this activity.
     *
     * @param context
     *     This is the context for the current activity.
     *
     * @return The function will return the standard app bar.
     */
    public static StandardAppBar setAppBar(Activity context) {
        // Uses this activity's package-manager label as the bar title.
        return setAppBar(context, getActivityLabel(context));
    }


    /**
     * This method sets the app bar for this activity.
     *
     * @param context
     *     This is the context for the current activity.
     * @param path
     *     This is the Title that will be set for the action bar.
     *
     * @return The function will return the standard app bar.
     */
    private static StandardAppBar setAppBar(Activity context, String title) {
        // Returns null for a null context or a layout with no appbar view. Otherwise it sets only
        // the title item and finishes the layout.
        StandardAppBar appbar = null;
        if (context == null) {
            appbar = null;
        } else {
            appbar = (StandardAppBar) context.findViewById(R.id.appbar);
            if (appbar == null) {
                appbar = null;
            } else {
                // Action Bar Layout Interface
                ActionInterfaces.Layout.AppBarLayoutInterface ablayout = appbar
                        .beginLayout_2();
                // Set the title action item
                ablayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null)
                        .setTitle(title));

                // Compile the layout
                ablayout.endLayout();
            }
        }
        return appbar;
    }

    /**
     * This function returns the title of an activity.
     *
     * @param context
     *     This is the context for the current activity.
     *
     * @return This function will return the title/label of the Activity
     * parameter sent.
     */
    private static String getActivityLabel(Activity context) {
        // Gives the loaded label, falls back to the activity's class name, and returns null if the
        // component cannot be found.
        String label = null;
        if (context == null) {
            label = null;
        } else {
            // Get Label
            label = null;
            try {
                PackageManager pm = context.getPackageManager();
                ActivityInfo info = context.getPackageManager().getActivityInfo(
                        context.getComponentName(), 0);
                CharSequence temp = info.loadLabel(pm);
                label = (temp != null) ? temp.toString() : info.name;
            } catch (PackageManager.NameNotFoundException ex) {
                label = null;
            }
        }
        return label;
    }


}
