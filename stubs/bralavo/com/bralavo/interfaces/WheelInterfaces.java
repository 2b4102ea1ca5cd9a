// Stand-in for the com.bralavo widget library (not served): the wheel container's and wheel spinner's types.
package com.bralavo.interfaces;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface WheelInterfaces {

	interface Views {
		interface WheelContainerInterface {
			void setCasingDrawable(int resId);

			void setCasingDrawable(Drawable drawable);
		}

		interface WheelSpinnerInterface {
			View asView();
		}
	}
}
