/*
 * Lists the topics2 string array under a "MOS RoadMaps" app bar. Tapping a row opens RMView with
 * that row's zero-based position passed as the "id" string extra. The app bar helpers set only a
 * title and add no actions.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

/**
 * RM Listview
 */
public class RM extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Set Layout */
        setContentView(R.layout.rm);
        /** Set AppBar*/
        setAppBar(this, "MOS RoadMaps");
        // The row order of this resource array decides which id each topic sends to RMView.
        String[] topics2 = getResources().getStringArray(R.array.topics2);
        final ListView list = (ListView) findViewById(R.id.list2);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.list_text2, topics2);
        list.setAdapter(adapter);
        // Set the ListView item click listener to handle list item selection
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> parent, final View v, final int position,
                                    final long id) {
                // When an item is selected, open its roadmap view
                final Intent intent = new Intent(RM.this,
                        RMView.class);
                // The position travels as text, so the third row sends "2".
                final String positionText = Long.toString(position);
                intent.putExtra("id", positionText);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the activity's manifest label as the title.
     */
    public static StandardAppBar setAppBar(final Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }

    /**
     * Sets up the app bar with the given title.
     */
    private static StandardAppBar setAppBar(final Activity context, final String title) {
        // A null context, or a layout without R.id.appbar, returns null and builds no bar.
        if (context == null)
            return null;
        final StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
        if (appBar == null)
            return null;

        final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();

        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
        layout.setProgressAction(null);
        layout.endLayout();

        return appBar;
    }

    /**
     * Returns the manifest label, or the class name when the label is null, or null when the
     * component is not found.
     */
    private static String getActivityLabel(final Activity context) {
        if (context == null)
            return null;
        try {
            final PackageManager pm = context.getPackageManager();
            final ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
            final CharSequence str = info.loadLabel(pm);
            return str != null ? str.toString() : info.name;
        } catch (final PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Closes only this screen.
        finish();
    }
}
