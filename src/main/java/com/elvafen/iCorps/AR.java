/*
 * Shows one screen of fixed explanatory text about a reserve program: onCreate inflates the ar
 * layout, titles the app bar with a literal string and puts a long string literal into TEXT_VIEW2.
 * The static app-bar helpers and label lookup match those in ABC line for line, so each activity
 * keeps its own copy and nothing ties the copies together.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

/**
 * A plain Activity rather than a list, so all content comes from the layout and the text set in
 * onCreate.
 */
public class AR extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ar layout must contain both an appbar view, which setAppBar casts to StandardAppBar,
		// and TEXT_VIEW2, because findViewById returns null otherwise and setText on it would
		// throw.
		setContentView(R.layout.ar);
		// With a literal title the manifest label is never consulted; the public one-argument
		// setAppBar would use that label instead.
		setAppBar(this, "Active Reserves (AR)");
		
		// This is where you enter in your string
		TextView tv2 = (TextView) findViewById(R.id.TEXT_VIEW2); tv2.setText("The Marine Corps Active Reserve (AR) Program is run by the Marine Forces Reserve. It falls under the Headquarters, Marine Corps Reserve Affairs office for purposes of overall direction. It is a method used by the Marine Corps to integrate Marine reserve and active duty forces into a seamless whole. Marines within it are part of the Marine Corps Full Time Support to the Reserve Program. Marines serving in it usually are reservists themselves.\n\nSignificance\nThe Marine Active Reserve Program is used to enhance Marine Corps Reserve readiness. Marines serving in the program come from active duty or the Marine Corps Reserve. They normally apply for selection. If accepted, they serve in the program for a predetermined length of time. Once known as Full-Time Support (FTS) Marines, their mission has been reconfigured over the last decade. This is in keeping with the focus on total force integration between the reserve and active duty Marine Corps.\n\nTypes\nThe Active Reserve Program solicits applications from Marine reservists annually. Both enlisted and officer personnel may apply if they hold needed job skills. There are more than 151 different military occupational specialties (MOSs) needed in the program. Examples of such skills include vehicle maintenance, infantry and administration. AR Marines can be found at almost every Marine reserve center in the US. Others can be found on major Marine Corps bases.\n\nFunction\nActive Reserve Program Marines help to support Marine Reserve units. Many serve as a part of Marine Inspector-Instructor (I&I) staff. The I&I staff is composed of Marines as well as certain Navy medical, dental and religious personnel. They are serving a duty tour with the Marine Forces Reserve. These staff members help their individual assigned units maintain maximum readiness. Some AR Marines are assigned to active duty units to assist in total force integration activities.\n\nFeatures\nAR Marines constitute about one-third of all active-duty support personnel assigned to the Marine Corps Reserve. AR Marines are at a unit to help it in between monthly drill periods. They also assist the unit during its two-week annual training event. As well, they're there to help the unit deploy if it's called to active duty. Between drill periods, they often perform the unit's tasks while its members are busy with their civilian careers.\n\nExpert Insight\nThe essence of the Marine Corps Active Reserve (AR) Program is its focus on enhancing reserve unit readiness. Marines who serve in the program all possess a high level of skill and dedication. These Marines can apply for permanent Active Reserve designation after being observed by their superiors for at least 18 months. Once accepted, they can serve a full career on active duty as long as they remain eligible for normal reenlistment.\n\nIn addition to reserve units, many AR Marines are stationed at Marine bases such as Camp Pendleton, Calif., and Camp Lejeune, N.C.\n\nThe AR program exists to provide full-time support for the reserves.\n\n The AR program offers duty assignments throughout the country.\n\nActive Reserve Marines are also eligible to serve in billets such as drill instructor and recruiting duty and they are deployable. They may deploy with their reserve units or as individual augments to active component units, according to Harlow.  To be eligible for the AR program, active component Marines must be within six months of their expiration of active service date, be eligible for reenlistment and be willing to serve in an MOS required by the AR program. \n\nMarines must also meet rank requirements to join the AR.  For Marine officers, new joins to the AR are normally lieutenants or captains. For enlisted Marines, only sergeants and below are considered for the AR Program. In addition to rank requirements, Marines must also meet age requirements. A list of maximum ages and corresponding ranks may be found in MCO 1001.52H.  In total, about 300 Marines per year are accessed into the AR.\n\nThe AR program currently needs administrators and various aviation fields in order to fill its ranks.  However, Marines of every MOS are eligible for the program, depending on availability.  Even if there are no openings in a particular job field, sergeants and below are eligible to be retrained into a different job that is available. Active Reserve openings are published semi-annually by a MARADMIN.\n\nIf you are interested in the AR program, contact your local prior service recruiter or call Marine Corps Recruiting Command at (703) 784-9426.\n\nInfo contained in this text provided by www.usmc.mil written by Lance Cpl. Sam Porter.");
	} 

	/**
	 * Derives the title with getActivityLabel, which may give null, then delegates, returning the
	 * app bar it updated, or null when the activity is null or lacks an appbar view.
	 */
	public static StandardAppBar setAppBar(Activity activity) {
		return setAppBar(activity, getActivityLabel(activity));
	}

	private static StandardAppBar setAppBar(Activity activity, String title) {
		// A null activity and an absent appbar both return null quietly, so callers get no error
		// and must check the result if they use it.
		if (activity == null) return null;
		StandardAppBar appbar = (StandardAppBar) activity.findViewById(R.id.appbar);
		if (appbar == null) return null;
		// beginLayout_2 opens an edit and endLayout closes it; the title item, with no icon, and a
		// null progress action are set in between.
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
		// Returns null for a null activity without touching the package manager.
		if (activity == null) return null;
		String label = null;
		try {
			PackageManager pm = activity.getPackageManager();
			ComponentName cn = activity.getComponentName();
			// Flags of 0 look up this component's manifest entry, and a component that is not
			// registered throws NameNotFoundException.
			ActivityInfo info = activity.getPackageManager().getActivityInfo(cn, 0);
			CharSequence seq = info.loadLabel(pm);
			// If loadLabel returns null, the label becomes info.name, the component's class name
			// from the manifest.
			label = (seq != null) ? seq.toString() : info.name;
		} catch (PackageManager.NameNotFoundException t) {}
		return label;
	}

	/** Use proper exit routine to exit activity */
	@Override
	public void onBackPressed() {
		// Ends the activity directly on back, whatever the superclass would otherwise do.
		finish();
	}

}
