/*
 * Computes a composite score from the form when the calculate button is pressed, and shows it in a
 * dialog. onCreate finds each input view and wires the button. The click handler checks that every
 * text field is filled, maps the rifle, PFT and CFT scores through fixed bracket tables to values
 * from 0.0 to 5.0, and averages them. It then adds points from the remaining fields and stores the
 * total in score before calling updateDisplay. The static app-bar helpers title the bar from a
 * given string or from the activity's label.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

public class CompScore extends Activity {
	/**
	 * Bracket results for the last calculation, kept as decimal text such as "4.8" and parsed to
	 * double only when averaging.
	 */
	private String pftNumber;
	private String cftNumber;
	private String rifleNumber;
	/**
	 * Total from the last calculation; it is set just before updateDisplay reads it, so it holds a
	 * value only after a successful click.
	 */
	private String score;
	private String dutyText;
	private BootstrapEditText conWhole;
	private BootstrapEditText conTenths;
	private BootstrapEditText tig;
	private BootstrapEditText tis;

	private BootstrapEditText mci;
	private BootstrapEditText rec;
	private CheckBox dutyBox;
	private BootstrapEditText proTenths;
	private BootstrapEditText proWhole;
	private BootstrapEditText rifle, pft, cft;

	/**
	 * When checked, the PFT table gains a 3.0 bracket for 110 to 134 instead of dropping straight
	 * to 0.0 below 135.
	 */
	private ToggleButton alternatePft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comp);
		setAppBar(this,"Composite Score");
		

		// Get a reference to the TextViews
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rifle = (BootstrapEditText)findViewById(R.id.rs);
		pft = (BootstrapEditText)findViewById(R.id.pft);
		cft = (BootstrapEditText)findViewById(R.id.cft);
		proWhole = (BootstrapEditText)findViewById(R.id.p1);
		proTenths = (BootstrapEditText)findViewById(R.id.p2);
		conWhole = (BootstrapEditText)findViewById(R.id.c1);
		alternatePft = (ToggleButton)findViewById(R.id.alt);
		conTenths = (BootstrapEditText)findViewById(R.id.c2);
		tis = (BootstrapEditText)findViewById(R.id.tis);
		tig = (BootstrapEditText)findViewById(R.id.tig);
		rec = (BootstrapEditText)findViewById(R.id.recp);
		mci = (BootstrapEditText)findViewById(R.id.mci);
		dutyBox = (CheckBox)findViewById(R.id.di);

		final BootstrapButton calculate = (BootstrapButton)findViewById(R.id.btncalculate);

		calculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All eleven text fields must be non-empty; the duty checkbox and the alternate
				// toggle need no input. Only emptiness is checked, so the parses below still
				// expect whole-number text.
				if(!rifle.getText().toString().equals("") && !pft.getText().toString().equals("") && !cft.getText().toString().equals("")
					&& !proWhole.getText().toString().equals("") && !proTenths.getText().toString().equals("") && !conWhole.getText().toString().equals("")
					&& !conTenths.getText().toString().equals("") && !tis.getText().toString().equals("") && !tig.getText().toString().equals("")
					&& !rec.getText().toString().equals("") && !mci.getText().toString().equals("")) {
					
					int rifleScore = Integer.parseInt(rifle.getText().toString());
					int pftScore = Integer.parseInt(pft.getText().toString());
					int cftScore = Integer.parseInt(cft.getText().toString());
					// Brackets are tested from the top down and together cover every int, so
					// rifleNumber is always set. For example, 300 fails each test until 292 to 304
					// and gives 4.4, while 249 or any negative value gives 0.0.
					if (rifleScore >= 336) {
						rifleNumber = "5.0";
					} else if (rifleScore <= 335 && rifleScore >= 328) {
						rifleNumber = "4.9";
					} else if (rifleScore <= 327 && rifleScore >= 320) {
						rifleNumber = "4.8";
					} else if (rifleScore <= 319 && rifleScore >= 312) {
						rifleNumber = "4.7";
					} else if (rifleScore <= 311 && rifleScore >= 305) {
						rifleNumber = "4.6";
					} else if (rifleScore <= 304 && rifleScore >= 292) {
						rifleNumber = "4.4";
					} else if (rifleScore <= 291 && rifleScore >= 280) {
						rifleNumber = "4.2";
					} else if (rifleScore <= 279 && rifleScore >= 272) {
						rifleNumber = "3.8";
					} else if (rifleScore <= 271 && rifleScore >= 264) {
						rifleNumber = "3.6";
					} else if (rifleScore <= 263 && rifleScore >= 257) {
						rifleNumber = "3.4";
					} else if (rifleScore <= 256 && rifleScore >= 250) {
						rifleNumber = "3.0";
					} else if (rifleScore <= 249) {
						rifleNumber = "0.0";
					}

					// The two PFT tables agree from 135 up and differ only below that, where the
					// standard table gives 0.0 and the alternate gives 3.0 for 110 to 134. For
					// example, 120 gives 0.0 or 3.0 depending on the toggle.
					if (alternatePft.isChecked() == false) {
						if (pftScore >= 300) {
							pftNumber = "5.0";
						} else if (pftScore <= 299 && pftScore >= 285) {
							pftNumber = "4.9";
						} else if (pftScore <= 284 && pftScore >= 270) {
							pftNumber = "4.8";
						} else if (pftScore <= 269 && pftScore >= 255) {
							pftNumber = "4.7";
						} else if (pftScore <= 254 && pftScore >= 240) {
							pftNumber = "4.6";
						} else if (pftScore <= 239 && pftScore >= 225) {
							pftNumber = "4.5";
						} else if (pftScore <= 224 && pftScore >= 215) {
							pftNumber = "4.4";
						} else if (pftScore <= 214 && pftScore >= 205) {
							pftNumber = "4.3";
						} else if (pftScore <= 204 && pftScore >= 195) {
							pftNumber = "4.2";
						} else if (pftScore <= 194 && pftScore >= 185) {
							pftNumber = "4.1";
						} else if (pftScore <= 184 && pftScore >= 175) {
							pftNumber = "4.0";
						} else if (pftScore <= 174 && pftScore >= 167) {
							pftNumber = "3.9";
						} else if (pftScore <= 166 && pftScore >= 159) {
							pftNumber = "3.8";
						} else if (pftScore <= 158 && pftScore >= 150) {
							pftNumber = "3.7";
						} else if (pftScore <= 149 && pftScore >= 143) {
							pftNumber = "3.6";
						} else if (pftScore <= 142 && pftScore >= 135) {
							pftNumber = "3.5";
						} else if (pftScore <= 134) {
							pftNumber = "0.0";
						}
					} else {
						if (pftScore >= 300) {
							pftNumber = "5.0";
						} else if (pftScore <= 299 && pftScore >= 285) {
							pftNumber = "4.9";
						} else if (pftScore <= 284 && pftScore >= 270) {
							pftNumber = "4.8";
						} else if (pftScore <= 269 && pftScore >= 255) {
							pftNumber = "4.7";
						} else if (pftScore <= 254 && pftScore >= 240) {
							pftNumber = "4.6";
						} else if (pftScore <= 239 && pftScore >= 225) {
							pftNumber = "4.5";
						} else if (pftScore <= 224 && pftScore >= 215) {
							pftNumber = "4.4";
						} else if (pftScore <= 214 && pftScore >= 205) {
							pftNumber = "4.3";
						} else if (pftScore <= 204 && pftScore >= 195) {
							pftNumber = "4.2";
						} else if (pftScore <= 194 && pftScore >= 185) {
							pftNumber = "4.1";
						} else if (pftScore <= 184 && pftScore >= 175) {
							pftNumber = "4.0";
						} else if (pftScore <= 174 && pftScore >= 167) {
							pftNumber = "3.9";
						} else if (pftScore <= 166 && pftScore >= 159) {
							pftNumber = "3.8";
						} else if (pftScore <= 158 && pftScore >= 150) {
							pftNumber = "3.7";
						} else if (pftScore <= 149 && pftScore >= 143) {
							pftNumber = "3.6";
						} else if (pftScore <= 142 && pftScore >= 135) {
							pftNumber = "3.5";
						} else if (pftScore <= 134 && pftScore >= 110) {
							pftNumber = "3.0";
						} else if (pftScore <= 109) {
							pftNumber = "0.0";
						}
					}
					// CFT brackets are six or nine points wide. For example, 250 falls in 243 to
					// 251 and gives 4.2, and anything at or below 189 gives 0.0.
					if (cftScore >= 300) {
						cftNumber = "5.0";
					} else if (cftScore <= 299 && cftScore >= 294) {
						cftNumber = "4.9";
					} else if (cftScore <= 293 && cftScore >= 288) {
						cftNumber = "4.8";
					} else if (cftScore <= 287 && cftScore >= 282) {
						cftNumber = "4.7";
					} else if (cftScore <= 281 && cftScore >= 276) {
						cftNumber = "4.6";
					} else if (cftScore <= 275 && cftScore >= 270) {
						cftNumber = "4.5";
					} else if (cftScore <= 269 && cftScore >= 261) {
						cftNumber = "4.4";
					} else if (cftScore <= 260 && cftScore >= 252) {
						cftNumber = "4.3";
					} else if (cftScore <= 251 && cftScore >= 243) {
						cftNumber = "4.2";
					} else if (cftScore <= 242 && cftScore >= 234) {
						cftNumber = "4.1";
					} else if (cftScore <= 233 && cftScore >= 225) {
						cftNumber = "4.0";
					} else if (cftScore <= 224 && cftScore >= 218) {
						cftNumber = "3.9";
					} else if (cftScore <= 217 && cftScore >= 211) {
						cftNumber = "3.8";
					} else if (cftScore <= 210 && cftScore >= 204) {
						cftNumber = "3.7";
					} else if (cftScore <= 203 && cftScore >= 197) {
						cftNumber = "3.6";
					} else if (cftScore <= 196 && cftScore >= 190) {
						cftNumber = "3.5";
					} else if (cftScore <= 189) {
						cftNumber = "0.0";
					}

					// A checked duty box adds a flat 60 points; otherwise it adds none.
					if(dutyBox.isChecked()){
						dutyText = "60";
					}else{
						dutyText = "0";
					}

					String recText;
					if(rec.getText().equals("")){
						recText = "0";
					}else{
						recText = rec.getText().toString();
					}

					// Zero courses give 0, each count from 1 to 7 is worth 15 points, capped at 100
					// at 7. Any other non-empty text also gives 100.
					String mciText;
					if(mci.getText().toString().equals("") || mci.getText().toString().equals("0")){
						mciText = "0";
					}else if(mci.getText().toString().equals("1")){
						mciText = "15";
					}else if(mci.getText().toString().equals("2")){
						mciText = "30";
					}else if(mci.getText().toString().equals("3")){
						mciText = "45";
					}else if(mci.getText().toString().equals("4")){
						mciText = "60";
					}else if(mci.getText().toString().equals("5")){
						mciText = "75";
					}else if(mci.getText().toString().equals("6")){
						mciText = "90";
					}else if(mci.getText().toString().equals("7")){
						mciText = "100";
					}else{
						mciText = "100";
					}
					
					
				  // Each table above covers all int values, so these three strings are set by this
				  // point and parse as doubles.
				  double pftValue = Double.valueOf(pftNumber);  
				  double cftValue = Double.valueOf(cftNumber);  
				  double rifleValue = Double.valueOf(rifleNumber);  
				  // Scales the sum by 100 and rounds it, then divides as ints, which drops any
				  // remainder. For example, 4.6 + 4.5 + 4.8 = 13.9 gives 1390 / 3 = 463.
				  int avarage = (int) Math.round((pftValue+cftValue+rifleValue)*100) / 3; 
				  // Builds the points as text from the whole part, the tenths digit and a trailing
				  // zero, so 4 and 5 become "450". That equals the mark times 100 when the tenths
				  // field holds a single digit.
				  String proPoints = proWhole.getText().toString() + proTenths.getText().toString() + "0";
				  String conPoints = conWhole.getText().toString() + conTenths.getText().toString() + "0";
				  // Each unit entered in tig earns 2 points and each unit in tis earns 5; for
				  // example, 24 and 36 give 48 and 180.
				  Integer tigPoints = Integer.parseInt(tig.getText().toString()) * 2;
				  Integer tisPoints = Integer.parseInt(tis.getText().toString()) * 5;
				  Integer mciPoints = Integer.parseInt(mciText);
				  // The rec field's number is added as points unchanged.
				  Integer recPoints = Integer.parseInt(recText);
				  Integer dutyPoints = Integer.parseInt(dutyText);
				  // Sums all parts. For example, pro 450, average 463, con 450, tig 48, tis 180,
				  // duty 60, mci 45 and rec 20 give 1716.
				  Integer overalScore = Integer.parseInt(proPoints) + avarage + Integer.parseInt(conPoints)
						  + tigPoints + tisPoints + dutyPoints + mciPoints + recPoints;
				  
				  score = overalScore.toString();
				  // updateDisplay reads the score field, so score must be assigned first.
				  updateDisplay();
				        
				}else{
					// Shown when any required field is empty; nothing is computed and the fields
					// keep their text.
					new SweetAlertDialog(CompScore.this, SweetAlertDialog.ERROR_TYPE)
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
				    }
			 }
		 });

}
	
/**
 * Shows the score from the last calculation as the title of a plain dialog.
 */
private void updateDisplay() {
		
	    new SweetAlertDialog(this)
	            .setTitleText("Composite Score: " + score)
	            .show();

	}


/**
 * Titles the app bar with the activity's label; getActivityLabel describes what that label can be,
 * including null.
 */
public static StandardAppBar setAppBar(final Activity context) {

	return setAppBar(context,  getActivityLabel(context)); 
}



/**
 * Looks up the bar by id in the activity's current layout, so setContentView must already have
 * run. Returns null if the activity is null or no bar is found; otherwise it returns the bar after
 * its title item is replaced. The title change is made between beginLayout_2 and endLayout.
 */
private static StandardAppBar setAppBar(final Activity context, final String title) {

	StandardAppBar startBar = null; 
	if (context != null) { 

		final StandardAppBar appBar = (StandardAppBar)context.findViewById(R.id.appbar);
		if (appBar != null) {
			startBar = appBar;
			final ActionInterfaces.Layout.AppBarLayoutInterface barLayout = appBar.beginLayout_2(); 
			barLayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
 			barLayout.endLayout();


		} 
	} 
	return startBar;
} 


/**
 * Returns the label declared for this activity in its package, or the activity class name if that
 * label is null. Returns null for a null activity, or when the package manager cannot find the
 * component, because that exception is caught and ignored.
 */
private static String getActivityLabel(final Activity context) {

	String label = null;
	if (context != null) {
		label = null;
		ActivityInfo actInfo;
		try
		{
			PackageManager pm = context.getPackageManager();
			actInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
			CharSequence csLabel = actInfo.loadLabel(pm);
			if (csLabel != null) {
				label = csLabel.toString();
			}
			else {
				label = actInfo.name;
			}
		}
		catch (PackageManager.NameNotFoundException e) {}
	}
	return label;
}

/**
 * Back only finishes this screen, so the activity below it in the back stack shows again.
 */
@Override
public void onBackPressed() {
this.finish(); 
}
}
