/*
 * Shows a date picker and, on each date change, shows the chosen date in a long locale format and
 * as a short Julian-style code. The code is the last digit of the year followed by the three-digit
 * day of the year. onCreate attaches a listener to the picker that sets a Calendar it captures and
 * then reads fields back from it. The app bar title comes from the private setAppBar helper, which
 * finds the bar by id and sets a text-only title.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.interfaces.PickerInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.bralavo.widget.color.ColorPickerAlertDialog;
import com.bralavo.widget.wheel.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Julian extends Activity {

	private ColorPickerAlertDialog mColorPicker;
	private DateFormat formatter;
	private TextView julianText;
	private TextView gregorianText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datepickertest);
		setAppBar(this,"Julian Date");

		// initialize to current date
		final Calendar c = Calendar.getInstance();

		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		gregorianText = (TextView) findViewById(R.id.text2);
		julianText = (TextView) findViewById(R.id.text);
		formatter = DateFormat.getDateInstance(DateFormat.LONG);
		datePicker
				.setOnDateChangedListener(new PickerInterfaces.Listeners.OnDateChangedListener() {

					@Override
					public void onDateChanged(
							PickerInterfaces.Views.DatePickerInterface view,
							int year, int monthOfYear,
							int dayOfMonth) {
						c.set(year, monthOfYear, dayOfMonth);
						// note that Calendar months are 0 indexed
						int jYear = c.get(Calendar.YEAR);
						int jMonth = c.get(Calendar.MONTH);
						int jDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
						// DAY_OF_YEAR counts from 1, so January 1 gives 1 and December 31 gives
						// 365 or 366.
						int jDay = c.get(Calendar.DAY_OF_YEAR);

						String jD=String.format(Locale.US,"%03d", jDay);   //for Julian date part
						// Example: 14 February 2024 is day 45, so jD is "045", jYearDigit is 4 and
						// the text reads "Julian Date: 4045"; years ten apart yield the same first
						// digit.
						int jYearDigit=jYear % 10;     //last digit of the year
						
						gregorianText.setText("Gregorian Date: "+formatter.format(c
								.getTime()));
						julianText.setText("Julian Date: "+ jYearDigit + jD);
					}

				});

	}

	@Override
	protected  void onDestroy() {
		super.onDestroy();
		if(mColorPicker != null) {
			mColorPicker.dismiss();
			mColorPicker = null;
		}
	}

	public static StandardAppBar setAppBar(Activity activity) {
		// Titles the bar with the activity's manifest label; a null activity or an absent app bar
		// gives null.
		return activity == null ? null : setAppBar(activity, getActivityLabel(activity));
	}

	private static StandardAppBar setAppBar(Activity activity,String label) {
		if(activity == null) return null;
		StandardAppBar appBar_ = (StandardAppBar) activity.findViewById(R.id.appbar);
		if(appBar_ == null) {
			return null;
		}
		ActionInterfaces.Layout.AppBarLayoutInterface appBarLayout = appBar_.beginLayout_2();
		appBarLayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(label));
		appBarLayout.setProgressAction(null);
		appBarLayout.endLayout();
		return appBar_;
	}

	private static String getActivityLabel(Activity activity) {
		if(activity == null) return null;
		String activityLable = null;
		try {
			PackageManager pm = activity.getPackageManager();
			ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
			CharSequence lable = activityInfo.loadLabel(pm);
			// Falls back to the activity class name when loadLabel gives null; if the component
			// cannot be found, the exception is swallowed and null is returned.
			activityLable =  lable != null ? lable.toString() : activityInfo.name;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return activityLable;
	}
	@Override
	public void onBackPressed() {
	finish();
	        }



}
