/*
 * Shows a grid of 28 captioned images on a white background, with "Devices" in the app bar.
 * MyAdapter builds cell n from entry n of both the caption array and the drawable array. The two
 * arrays are therefore paired by index and must keep the same length and order. Cells are inflated
 * from mygrid, or reused when the grid hands back an older view.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Device extends Activity {

    final ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options;
    View grid;
    Dialog dialog;

    /**
     * Captions in grid order. Entry i goes with mThumbIdsDevice[i], e.g. "Military Corrections"
     * with R.drawable.corrections and "Pistol Sharpshooter" with d26.
     */
    private final String[] TtextDevice =
            {
                    "Vice Presidential Service", "Joint Chiefs of Staff", "Office of the SECDEF",
                    "Presidential Service", "Military Police", "Military Corrections",
                    "Rifle Expert", "Rifle Sharpshooter", "Rifle Marksman",
                    "Pistol Expert", "Pistol Sharpshooter", "Pistol Marksman",
                    "Distinguished International Shooter", "Distinguished Marksman", "Distinguished Pistol Shot",
                    "Basic EOD", "Senior EOD", "Master EOD",
                    "Basic Parachutist", "Naval Parachutist", "Scuba Diver",
                    "Combatant Diver", "Naval Aviator", "Naval Flight Officer",
                    "Marine Aerial Navigator", "Naval Aviation Observer",
                    "Navy Aircrew", "Marine Corps Combat Aircrew"
            };

    /**
     * The drawable names are not in list order (d26 follows d9, d17 comes before d16), so each id
     * is matched to its caption only by its position.
     */
    private final Integer[] mThumbIdsDevice =
            {
                    R.drawable.d1, R.drawable.d2, R.drawable.d3,
                    R.drawable.d4, R.drawable.d5, R.drawable.corrections,
                    R.drawable.d6, R.drawable.d7, R.drawable.d8,
                    R.drawable.d9, R.drawable.d26, R.drawable.d27,
                    R.drawable.d10, R.drawable.d11, R.drawable.d12,
                    R.drawable.d13, R.drawable.d14, R.drawable.d15,
                    R.drawable.d17, R.drawable.d16, R.drawable.d18,
                    R.drawable.d19, R.drawable.d20, R.drawable.d21,
                    R.drawable.d22, R.drawable.d23, R.drawable.d24, R.drawable.d25
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridmain);
        setAppBar(this, "Devices");

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setBackgroundResource(R.color.white);
        gridview.setAdapter(new MyAdapter());
    }

    public static StandardAppBar setAppBar(Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }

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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class MyAdapter extends BaseAdapter {


        public int getCount() {
            // The count comes from the captions, and getView indexes the drawables with the same
            // position, so a shorter drawable array would throw ArrayIndexOutOfBoundsException.
            return TtextDevice.length;
        }

        public Object getItem(int position) {
            // The item is the caption string, and the item id is simply the position.
            return TtextDevice[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates only when the grid has no view to recycle. attachToRoot is false because
            // the GridView adds the returned view itself.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                grid = inflater.inflate(R.layout.mygrid, parent, false);
            } else {
                grid = convertView;
            }
            ImageView img = (ImageView) grid.findViewById(R.id.imagepart);
            TextView txt = (TextView) grid.findViewById(R.id.textpart);
            // Colour, image and caption are set on every call, since a reused view still shows
            // another position's content.
            txt.setTextColor(getResources().getColor(R.color.black));
            img.setImageDrawable(getResources().getDrawable(mThumbIdsDevice[position]));
            txt.setText(TtextDevice[position]);
            return grid;
        }

    }
}
