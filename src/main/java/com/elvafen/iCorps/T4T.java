/*
 * Shows the static t4t layout under a fixed app bar title. The remaining helpers set an app bar
 * title from either a given string or the activity's manifest label.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

public class T4T extends Activity  {
	
	
	 
	public void onCreate(Bundle savedInstanceState) {
		
		
		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.t4t);
	        // The title is passed directly, so the manifest label is not used here.
	        setAppBar(this, "Toys for Tots");
	        
	        
	}
	
	  
	
	public static StandardAppBar setAppBar(Activity context) {
	 	// Public variant that takes its title from getActivityLabel.
	 	return setAppBar( context, getActivityLabel(context) );
	}
	
	/**
	 * Returns null when either the context or its appbar view is missing. Otherwise it sets a
	 * title action with no icon and clears the progress action.
	 */
	private static StandardAppBar setAppBar(Activity context, String title) {
		StandardAppBar appBar;
		
		if(context == null) {
			appBar = null;
		} else {
			appBar = (StandardAppBar)context.findViewById(R.id.appbar);
			if(appBar == null) {
				appBar = null;
			} else {
				ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();

				layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
				layout.setProgressAction(null);

				layout.endLayout();
			}
		}
		return appBar;
	}
	
	private static String getActivityLabel(Activity context) {
		String label;
		
		if(context == null) {
			label = null;
		} else {
			label = null;
			try {
				PackageManager pm = context.getPackageManager();
				ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
				CharSequence labelSeq = info.loadLabel(pm);
				// The manifest label is preferred, and info.name is the fallback. A failed lookup
				// leaves label null.
				label = labelSeq != null ? labelSeq.toString() : info.name;
			} catch (PackageManager.NameNotFoundException e) {}
		}
		return label;
	}
	
	public void onBackPressed() {				
		// Finishes directly.
		T4T.this.finish();
		
		
	}
	
}
