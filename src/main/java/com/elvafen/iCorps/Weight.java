/*
 * Shows a height-to-weight lookup screen. The user types a height of up to three characters and
 * picks a gender. Tapping calculate either shows an error dialog or picks a fixed minimum and
 * maximum weight string for heights 58 to 80 and shows them in a dialog. Changing the gender
 * separately rewrites four age lines and the window title. Two static helpers set the app bar
 * title, falling back to the activity's label from the package manager, and back press finishes
 * the activity.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

public class Weight extends Activity {

	/**
	 * Four label views that only the gender listener rewrites, with one age band each.
	 */
	private TextView ageText1, ageText2, ageText3, ageText4;
	private BootstrapEditText heightField;
	private RadioButton male, female;
	/**
	 * Display lines from the last lookup. Each tap overwrites both, because every parsed height
	 * matches exactly one branch of the chain for the checked gender.
	 */
	private String min, max;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weight);
		// This must run after setContentView, because setAppBar finds the app bar view in this
		// activity's layout and does nothing when that view is absent.
		setAppBar(Weight.this, "Weight Calculator"); 
		
		// Keeps the soft keyboard hidden when the screen opens, until the user taps the field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ageText1 = (TextView) findViewById(R.id.widget35);
		ageText2 = (TextView) findViewById(R.id.widget36);
		ageText3 = (TextView) findViewById(R.id.widget37);
		ageText4 = (TextView) findViewById(R.id.widget4); 

		heightField = (BootstrapEditText) findViewById(R.id.widget31);
		// Limits the field to three characters, so a typed height such as 999 still parses and
		// lands in the above-80 branch.
		heightField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

		male = (RadioButton) findViewById(R.id.cmale);
		female = (RadioButton) findViewById(R.id.cfemale);

		BootstrapButton calculate = (BootstrapButton) findViewById(R.id.widget38);
		calculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field or no gender selection is rejected here.
				if (heightField.getText().toString().equals("") || (!male.isChecked() && !female.isChecked())) {
					 // The error dialog's confirm button only dismisses it, so no lookup runs and
					 // min and max keep their old values.
					 new SweetAlertDialog(Weight.this, SweetAlertDialog.ERROR_TYPE)
				     .setTitleText("Oops...")
				     .setContentText("Please input all the data in the fields.")
				     .setConfirmText("Ok")
				     .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				       @Override
				        public void onClick(SweetAlertDialog sDialog) {
				            sDialog.dismiss();
				       }
				     })
				     .show();
				} else {
					// The empty check above guarantees some text here, so this parses whatever the
					// field holds.
					int height = Integer.parseInt(heightField.getText().toString());
					
					// One of the two buttons is checked here, so min and max are set below.
					if(female.isChecked()) {
						// Heights below the first table row show zero for both bounds rather than
						// an extrapolated value.
						if(height < 58){
							min = "Min Weight: 0lbs";
							max = "Max Weight: 0lbs";
						}else if(height == 58){
							min = "Min Weight: 91lbs";
							max = "Max Weight: 120lbs";
						}else if(height == 59){
							min = "Min Weight: 94lbs";
							max = "Max Weight: 124lbs";
						}else if(height == 60){
							min = "Min Weight: 97lbs";
							max = "Max Weight: 128lbs";
						}else if(height == 61){
							min = "Min Weight: 100lbs";
							max = "Max Weight: 132lbs";
						}else if(height == 62){
							min = "Min Weight: 104lbs";
							max = "Max Weight: 137lbs";
						}else if(height == 63){
							min = "Min Weight: 107lbs";
							max = "Max Weight: 141lbs";
						}else if(height == 64){
							min = "Min Weight: 110lbs";
							max = "Max Weight: 146lbs";
						}else if(height == 65){
							min = "Min Weight: 114lbs";
							max = "Max Weight: 150lbs";
						}else if(height == 66){
							min = "Min Weight: 117lbs";
							max = "Max Weight: 155lbs";
						}else if(height == 67){
							min = "Min Weight: 121lbs";
							max = "Max Weight: 160lbs";
						}else if(height == 68){
							min = "Min Weight: 125lbs";
							max = "Max Weight: 164lbs";
						}else if(height == 69){
							min = "Min Weight: 128lbs";
							max = "Max Weight: 169lbs";
						}else if(height == 70){
							min = "Min Weight: 132lbs";
							max = "Max Weight: 174lbs";
						}else if(height == 71){
							min = "Min Weight: 135lbs";
							max = "Max Weight: 179lbs";
						}else if(height == 72){
							min = "Min Weight: 140lbs";
							max = "Max Weight: 184lbs";
						}else if(height == 73){
							min = "Min Weight: 144lbs";
							max = "Max Weight: 189lbs";
						}else if(height == 74){
							min = "Min Weight: 148lbs";
							max = "Max Weight: 195lbs";
						}else if(height == 75){
							min = "Min Weight: 152lbs";
							max = "Max Weight: 200lbs";
						}else if(height == 76){
							min = "Min Weight: 156lbs";
							max = "Max Weight: 205lbs";
						}else if(height == 77){
							min = "Min Weight: 160lbs";
							max = "Max Weight: 211lbs";
						}else if(height == 78){
							min = "Min Weight: 164lbs";
							max = "Max Weight: 216lbs";
						}else if(height == 79){
							min = "Min Weight: 168lbs";
							max = "Max Weight: 222lbs";
						}else if(height == 80){
							min = "Min Weight: 173lbs";
							max = "Max Weight: 228lbs";
						}else if(height > 80){
							min = "Min Weight: 0lbs";
							max = "Max Weight: 0lbs";
						}
					}else if(male.isChecked()) {
						if(height < 58){
							min = "Min Weight: 0lbs";
							max = "Max Weight: 0lbs";
						}else if(height == 58){
							min = "Min Weight: 91lbs";
							max = "Max Weight: 131lbs";
						}else if(height == 59){
							min = "Min Weight: 94lbs";
							max = "Max Weight: 136lbs";
						}else if(height == 60){
							min = "Min Weight: 97lbs";
							max = "Max Weight: 141lbs";
						}else if(height == 61){
							min = "Min Weight: 100lbs";
							max = "Max Weight: 145lbs";
						}else if(height == 62){
							min = "Min Weight: 104lbs";
							max = "Max Weight: 150lbs";
						}else if(height == 63){
							min = "Min Weight: 107lbs";
							max = "Max Weight: 155lbs";
						}else if(height == 64){
							min = "Min Weight: 110lbs";
							max = "Max Weight: 160lbs";
						}else if(height == 65){
							min = "Min Weight: 114lbs";
							max = "Max Weight: 165lbs";
						}else if(height == 66){
							min = "Min Weight: 117lbs";
							max = "Max Weight: 170lbs";
						}else if(height == 67){
							min = "Min Weight: 121lbs";
							max = "Max Weight: 175lbs";
						}else if(height == 68){
							min = "Min Weight: 125lbs";
							max = "Max Weight: 180lbs";
						}else if(height == 69){
							min = "Min Weight: 128lbs";
							max = "Max Weight: 186lbs";
						}else if(height == 70){
							min = "Min Weight: 132lbs";
							max = "Max Weight: 191lbs";
						}else if(height == 71){
							min = "Min Weight: 136lbs";
							max = "Max Weight: 197lbs";
						}else if(height == 72){
							min = "Min Weight: 140lbs";
							max = "Max Weight: 202lbs";
						}else if(height == 73){
							min = "Min Weight: 144lbs";
							max = "Max Weight: 208lbs";
						}else if(height == 74){
							min = "Min Weight: 148lbs";
							max = "Max Weight: 214lbs";
						}else if(height == 75){
							min = "Min Weight: 152lbs";
							max = "Max Weight: 220lbs";
						}else if(height == 76){
							min = "Min Weight: 156lbs";
							max = "Max Weight: 225lbs";
						}else if(height == 77){
							min = "Min Weight: 160lbs";
							max = "Max Weight: 231lbs";
						}else if(height == 78){
							min = "Min Weight: 164lbs";
							max = "Max Weight: 237lbs";
						}else if(height == 79){
							min = "Min Weight: 168lbs";
							max = "Max Weight: 244lbs";
						}else if(height == 80){
							min = "Min Weight: 173lbs";
							max = "Max Weight: 250lbs";
						}else if(height > 80){
							min = "Min Weight: 0lbs";
							max = "Max Weight: 0lbs";
						}
					}
					
					// For input 64 with female checked, this shows the title "Weight for 64in"
					// with "Min Weight: 110lbs" and "Max Weight: 146lbs" on two lines.
					new SweetAlertDialog(Weight.this)
				     .setTitleText("Weight for " + height + "in") 
				     .setContentText(min + "\n" + max)
				     .show();
				}
			}
		});

		// This listener works independently of the calculate button and runs whenever the checked
		// radio button changes.
		RadioGroup gender = (RadioGroup) findViewById(R.id.QueGroup1);
		gender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// It reads the two buttons' states instead of checkedId. If neither is
						// checked, no branch runs and the labels keep their current text.
						if (female.isChecked()) {
							ageText1.setText("Age 17-26: 26%");
							ageText2.setText("Age 27-39: 27%");
							ageText3.setText("Age 40-45: 28%");
							ageText4.setText("Age 46+: 29%");
							// This sets the activity's window title, which is separate from the
							// app bar title set in onCreate.
							setTitle("Female Height & Weight");
						} else if (male.isChecked()) {
							ageText1.setText("Age 17-26: 18%");
							ageText2.setText("Age 27-39: 19%");
							ageText3.setText("Age 40-45: 20%");
							ageText4.setText("Age 46+: 21%");
							setTitle("Male Height & Weight");
						}
					}
				});
	}
	
	
	/**
	 * Uses the activity's own label as the title, looked up by getActivityLabel, which may return
	 * null.
	 */
	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}
 
	/**
	 * Sets the AppBar Title
	 * 
	 * @param context
	 *            The Activity to set the AppBar
	 * @param title
	 *            The title of the Activity
	 * @return The AppBar
	 */
	private static StandardAppBar setAppBar(Activity context, String title) {
		// A null activity, or a layout without the appbar view, makes this return null without
		// changing anything.
		if (context != null) {
			final StandardAppBar appBar = (StandardAppBar) context
					.findViewById(R.id.appbar);
			if (appBar != null) {
				// Title and progress changes are made between beginLayout_2 and endLayout on the
				// same layout object.
				final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar
						.beginLayout_2();
 
				// The title item has no icon and carries only the given text.
				layout.setTitleAction(new ActionInterfaces.Item.ActionItem()
						.setIcon(null).setTitle(title));
 
				// Passing null here leaves the app bar without a progress item.
				layout.setProgressAction(null);
 
				// endLayout closes the layout begun by beginLayout_2 and must come after both
				// setters.
				layout.endLayout();
 
				return appBar;
			}
		}
 
		return null;
	}
 
	/**
	 * Gets the Activity name of the activity
	 * 
	 * @param context
	 *            The Activity to get the name
	 * @return The Name of the Activity / Title
	 */
	private static String getActivityLabel(Activity context) {
		// Reads this activity's entry from the package manager. A NameNotFoundException is
		// swallowed, and execution falls through to return null.
		if (context != null) {
			try {
				final PackageManager pm = context.getPackageManager();
 
				final ActivityInfo ainfo = context.getPackageManager()
						.getActivityInfo(context.getComponentName(), 0);
 
				final CharSequence label = ainfo.loadLabel(pm);
 
				// Falls back to the ActivityInfo name when loadLabel yields null.
				return (label != null) ? label.toString() : ainfo.name;
			} catch (final PackageManager.NameNotFoundException e) {
			}
		}
 
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// Back press ends this activity directly through finish.
		finish();
	}

}
