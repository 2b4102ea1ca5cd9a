/*
 * Shows the static smcr layout under an app bar titled "Reserves SMCR", with no other behaviour.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

public class SMCR extends Activity {
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
              
        setContentView(R.layout.smcr);
        setAppBar(this, "Reserves SMCR");
        
    }
    
    /**
     * Uses the activity's manifest label as the title.
     */
    public static StandardAppBar setAppBar(final Activity context)
	{
		return setAppBar(context, getActivityLabel(context));
	}

	
	/**
	 * Returns null when the context or the R.id.appbar view is absent, so it must run after
	 * setContentView.
	 */
	private static StandardAppBar setAppBar(final Activity context, final String title)
	{
		if (null == context)
			return null;
		
		StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (null == appBar)
			return null;
		
		ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
		layout.setTitleAction(
		new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title)
		);
		layout.setProgressAction(null);
		layout.endLayout();
		return appBar;
	}
	
	/**
	 * Falls back to info.name when loadLabel is null, and returns null if the component is not
	 * found.
	 */
	private static String getActivityLabel(final Activity context)
	{
		if (null == context)
			return null;

		try {
			PackageManager pm = context.getPackageManager();
			ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
			CharSequence label = info.loadLabel(pm);
			return (null != label) ? label.toString() : info.name;
		}catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		
		}
	

   
    /**
     * Back finishes the activity directly.
     */
    public void onBackPressed() {
    	finish();

    }
    
    
}
