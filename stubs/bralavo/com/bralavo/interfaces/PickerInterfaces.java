// Stand-in for the com.bralavo widget library (not served): the date picker's view and listener types.
package com.bralavo.interfaces;

public interface PickerInterfaces {

	interface Views {
		interface DatePickerInterface {
			void setOnDateChangedListener(Listeners.OnDateChangedListener listener);
		}
	}

	interface Listeners {
		/** Called when the user turns a wheel; monthOfYear is 0-based, as in Calendar. */
		interface OnDateChangedListener {
			void onDateChanged(Views.DatePickerInterface view, int year, int monthOfYear, int dayOfMonth);
		}
	}
}
