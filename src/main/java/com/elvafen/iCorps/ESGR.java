/*
 * Shows the esgr layout under an app bar titled "ESGR"; back simply finishes the activity.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

public class ESGR extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esgr);
        setAppBar(this, "ESGR");

    }

    /**
     * Uses the activity's label from the package manager as the title.
     */
    public static StandardAppBar setAppBar(Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }

    /**
     * Returns null without an activity or appbar view; otherwise sets a title with no icon and no
     * progress action between beginLayout_2 and endLayout.
     */
    private static StandardAppBar setAppBar(final Activity context, String title) {
        if (context == null)
            return null;

        ActionInterfaces.Layout.AppBarLayoutInterface layout;
        final StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);

        if (appBar == null)
            return null;

        layout = appBar.beginLayout_2();

        layout.setTitleAction(new ActionInterfaces.Item.ActionItem()
                .setIcon(null)
                .setTitle(title));
        layout.setProgressAction(null);
        layout.endLayout();
        return appBar;
    }

    /**
     * Uses info.name when loadLabel gives null, and null when the activity cannot be found.
     */
    private static String getActivityLabel(Activity context) {
        if (context == null)
            return null;

        String label = null;
        try {
            final ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
            final CharSequence label_cs = info.loadLabel(context.getPackageManager());

            label = (label_cs != null) ? label_cs.toString() : info.name;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return label;
    }

    @Override
    public void onBackPressed() {
        finish();
    }


}
