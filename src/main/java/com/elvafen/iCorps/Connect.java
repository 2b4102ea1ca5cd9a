/*
 * Shows a connection error screen whose app bar is titled with a fixed string. Back always returns
 * to ICorpsActivity rather than to whatever screen came before.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

public class Connect extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect);
        setAppBar(this, "Connection Error");

		
        }
    
    public static StandardAppBar setAppBar(final Activity context) {

        return setAppBar(context,  getActivityLabel(context)); 
}



/**
 * Returns null for a null activity or when no bar with that id is in the current layout. Otherwise
 * it sets the title and clears the progress action, then returns the bar.
 */
private static StandardAppBar setAppBar(final Activity context, final String title) {

        StandardAppBar startBar = null; 
        if (context != null) { 

                final StandardAppBar appBar = (StandardAppBar)context.findViewById(R.id.appbar);
                if (appBar != null) {
                        startBar = appBar;
                        final ActionInterfaces.Layout.AppBarLayoutInterface barLayout = appBar.beginLayout_2(); 
                        barLayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
                        // Besides the title, sets the progress action to null before endLayout
                        // applies the changes.
                        barLayout.setProgressAction(null);
                        barLayout.endLayout();

                        
                } 
        } 
        return startBar;
} 


/**
 * Gives the activity's declared label, or its class name if that label is null. It yields null for
 * a null activity or a component the package manager cannot find.
 */
private static String getActivityLabel(final Activity context) {

        String label = null;
        if (context != null) {
                label = null;
                ActivityInfo actInfo;
                try
                {
                        PackageManager pm = context.getPackageManager();
                        actInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
                        CharSequence csLabel = actInfo.loadLabel(pm);
                        if (csLabel != null) {
                                label = csLabel.toString();
                        }
                        else {
                                label = actInfo.name;
                        }
                }
                catch (PackageManager.NameNotFoundException e) {}
        }
        return label;
}

   @Override  
    public void onBackPressed() {
	   // With FLAG_ACTIVITY_CLEAR_TOP, if an ICorpsActivity is already in the task, every activity
	   // above it is closed. The finish call then removes this screen in either case.
	   Intent intent = new Intent(this, ICorpsActivity.class);
	   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   startActivity(intent);
	   this.finish();
     } 
}
