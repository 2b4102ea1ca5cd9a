/*
 * Shows a fixed list of strings from the pabc string-array resource in a list screen, under an app
 * bar titled with a literal string. The two static helpers fill the app bar's title, either from a
 * given string or from the activity's manifest label, and a back press simply finishes the
 * activity.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

public class ABC extends ListActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_list);
		// The title is passed in directly, so the manifest label lookup in getActivityLabel is not
		// used here.
		setAppBar(this, "Phonetic Alphabet");

		// list headers in xml
		TextView firstHeader = (TextView) findViewById(R.id.text1); // no headers
		TextView secondHeader = (TextView) findViewById(R.id.text2); // no headers
		// plain_list must define both ids, since findViewById gives null for a missing one and
		// setVisibility would then throw.
		firstHeader.setVisibility(android.view.View.GONE);
		secondHeader.setVisibility(android.view.View.GONE);

		// get string array from resources
		String[] alphabet = getResources().getStringArray(R.array.pabc);

		// --- LIST VIEW --- //

		// Context of current activity, Which list item layout to use, data
		// source
		ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.list_text, alphabet);
		setListAdapter(adapter);
	}

	/**
	 * Returns null when the activity is null or has no appbar view; if the label lookup fails, the
	 * title passed on is null.
	 */
	public static StandardAppBar setAppBar(Activity activity) {
		return setAppBar(activity, getActivityLabel(activity));
	}

	private static StandardAppBar setAppBar(Activity activity, String title) {
		if (activity == null)
			return null;
		StandardAppBar appbar = (StandardAppBar) activity.findViewById(R.id.appbar);
		if (appbar == null)
			return null;
		// The title and progress actions are set inside the beginLayout_2 and endLayout pair.
		ActionInterfaces.Layout.AppBarLayoutInterface abli = appbar.beginLayout_2();
		ActionInterfaces.Item.ActionItem titleItem = new ActionInterfaces.Item.ActionItem();
		titleItem.setIcon(null).setTitle(title);
		abli.setTitleAction(titleItem);
		abli.setProgressAction(null);
		abli.endLayout();
		return appbar;
	}

	/** Get the Activity Title */
	private static String getActivityLabel(Activity activity) {
		if (activity == null)
			return null;
		String label = null;
		try {
			PackageManager pm = activity.getPackageManager();
			ComponentName cn = activity.getComponentName();
			ActivityInfo info = activity.getPackageManager().getActivityInfo(cn, 0);
			CharSequence seq = info.loadLabel(pm);
			// A null loadLabel result falls back to info.name, and a NameNotFoundException below
			// leaves label null.
			label = (seq != null) ? seq.toString() : info.name;
		} catch (PackageManager.NameNotFoundException t) {
		}
		return label;
	}

	/** Use proper exit routine to exit activity */
	@Override
	public void onBackPressed() {
		finish();
	}

}
