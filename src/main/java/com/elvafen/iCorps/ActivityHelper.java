/*
 * Sets an activity's app bar title from its manifest label, keeping only the text after the last
 * "/", or falls back to the activity class name when the label is null.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

class ActivityHelper {
	public static StandardAppBar setAppBar(Activity activity) {
		return setAppBar(activity, getActivityLabel(activity));
	}
	private static StandardAppBar setAppBar(Activity activity, String title) {
		// Returns null when there is no activity or no R.id.appbar in its layout.
		if(activity==null) return null;

		final StandardAppBar appBar = (StandardAppBar) activity.findViewById(R.id.appbar);
		if (appBar == null) {
			return null;
		}

		final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
		// A null or empty title leaves the title action unset, but the progress action is still
		// cleared.
		if(!TextUtils.isEmpty(title)) {
			// Use only the last segment of a "/"-separated label
			title = title.split("/")[title.split("/").length-1];
			layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		}
		layout.setProgressAction(null);
		layout.endLayout();

		return appBar;
	}

	private static String getActivityLabel(Activity activity) {
		if(activity==null) return null;

		String title = null;
		try {
			final PackageManager packageManager = activity.getPackageManager();
			final ActivityInfo ai = activity.getPackageManager().getActivityInfo(
					activity.getComponentName(), 0);
			final CharSequence label = ai.loadLabel(packageManager);
			// Falls back to the activity class name, and the method returns null if the component
			// is not found.
			title = label!=null?label.toString():ai.name;
		} catch (final PackageManager.NameNotFoundException e) {
			// Do nothing
		}

		return title;
	}
}
