// Stand-in for the com.bralavo widget library (not served): only the dialog type and its dismiss().
package com.bralavo.widget.color;

import android.app.AlertDialog;
import android.content.Context;

public class ColorPickerAlertDialog extends AlertDialog {

	public ColorPickerAlertDialog(Context context) {
		super(context);
	}
}
