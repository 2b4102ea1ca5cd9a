// Stand-in for the com.bralavo widget library (not served): a date picker of year, month and day wheels.
package com.bralavo.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bralavo.interfaces.PickerInterfaces;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Opens on today; turning a wheel tells the listener the new date (month 0-based). */
public class DatePicker extends WheelContainer implements PickerInterfaces.Views.DatePickerInterface {

	private final WheelSpinner year;
	private final WheelSpinner month;
	private final WheelSpinner day;
	private PickerInterfaces.Listeners.OnDateChangedListener listener;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar today = Calendar.getInstance();
		year = new WheelSpinner(context, 1900, 2100, today.get(Calendar.YEAR), null);
		month = new WheelSpinner(context, 0, 11, today.get(Calendar.MONTH), new DateFormatSymbols().getShortMonths());
		day = new WheelSpinner(context, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH),
				today.get(Calendar.DAY_OF_MONTH), null);
		WheelSpinner.OnValueChangeListener turned = new WheelSpinner.OnValueChangeListener() {
			@Override
			public void onValueChange(WheelSpinner wheel, int value) {
				// A shorter month keeps the day inside it.
				day.setRange(1, new GregorianCalendar(year.getValue(), month.getValue(), 1)
						.getActualMaximum(Calendar.DAY_OF_MONTH));
				if (listener != null)
					listener.onDateChanged(DatePicker.this, year.getValue(), month.getValue(), day.getValue());
			}
		};
		for (WheelSpinner wheel : new WheelSpinner[] { year, month, day }) {
			wheel.setOnValueChangeListener(turned);
			addWheel(wheel, -1, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void setOnDateChangedListener(PickerInterfaces.Listeners.OnDateChangedListener listener) {
		this.listener = listener;
	}
}
