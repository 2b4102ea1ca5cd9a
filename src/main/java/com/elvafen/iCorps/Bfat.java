package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.elvafen.iCorps.utils.CalcUtil;

/**
 * Body fat % by the taping measurements (neck and waist, plus hips for women), told against the
 * maximum for the age and gender.
 */
public class Bfat extends Activity {

	private BootstrapEditText ageField, heightField, neckField, waistField, hipsField;
	private RadioButton male, female;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bfat);
		setAppBar(Bfat.this, "Body Fat Calculator");

		ageField = (BootstrapEditText) findViewById(R.id.bfatAge);
		heightField = (BootstrapEditText) findViewById(R.id.bfatHeight);
		neckField = (BootstrapEditText) findViewById(R.id.bfatNeck);
		waistField = (BootstrapEditText) findViewById(R.id.bfatWaist);
		hipsField = (BootstrapEditText) findViewById(R.id.bfatHips);
		male = (RadioButton) findViewById(R.id.bmale);
		female = (RadioButton) findViewById(R.id.bfemale);

		ageField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		heightField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		neckField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		waistField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		hipsField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		// Hips are taped for women only.
		RadioGroup gender = (RadioGroup) findViewById(R.id.bfatGender);
		gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hipsField.setVisibility(female.isChecked() ? View.VISIBLE : View.GONE);
			}
		});

		BootstrapButton calculate = (BootstrapButton) findViewById(R.id.btncalculate);
		calculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validateFieldsShowError()) {
					boolean isMale = male.isChecked();
					int age = Integer.parseInt(ageField.getText().toString());
					double hips = isMale ? 0 : Double.parseDouble(hipsField.getText().toString());
					int fat = CalcUtil.bodyFat(isMale,
							Double.parseDouble(heightField.getText().toString()),
							Double.parseDouble(neckField.getText().toString()),
							Double.parseDouble(waistField.getText().toString()), hips);
					int max = CalcUtil.maxBodyFat(isMale, age);

					new SweetAlertDialog(Bfat.this)
					.setTitleText("Body Fat: " + fat + "%")
					.setContentText("Max Body Fat: " + max + "%\n"
							+ (fat <= max ? "Within Standards" : "Exceeds Standards"))
					.show();
				}
			}
		});
	}

	private boolean validateFieldsShowError() {
		if ((!male.isChecked() && !female.isChecked()) || ageField.getText().toString().isEmpty()
				|| heightField.getText().toString().isEmpty() || neckField.getText().toString().isEmpty()
				|| waistField.getText().toString().isEmpty()
				|| (female.isChecked() && hipsField.getText().toString().isEmpty())) {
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
		new SweetAlertDialog(Bfat.this, SweetAlertDialog.ERROR_TYPE)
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

	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	private static StandardAppBar setAppBar(Activity context, String title) {
		if (context != null) {
			final StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
			if (appBar != null) {
				final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
				layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
				layout.setProgressAction(null);
				layout.endLayout();
				return appBar;
			}
		}
		return null;
	}

	private static String getActivityLabel(Activity context) {
		if (context != null) {
			try {
				final PackageManager pm = context.getPackageManager();
				final ActivityInfo ainfo = context.getPackageManager()
						.getActivityInfo(context.getComponentName(), 0);
				final CharSequence label = ainfo.loadLabel(pm);
				return (label != null) ? label.toString() : ainfo.name;
			} catch (final PackageManager.NameNotFoundException e) {
			}
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
