package com.elvafen.iCorps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.util.ArrayList;

/**
 * The user's ribbon rack: the ribbons stored in table myribbons, in id (plist) order, three to a
 * row.
 */
public class MyRibbons extends Activity {

	/** Image file names of the ribbons in the rack, in rack order. */
	private final ArrayList<String> ribbonImages = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myribbons);

		setAppBar(this, "My Ribbons");

		loadRack();

		final GridView gridview = (GridView) findViewById(R.id.rack);
		gridview.setEmptyView(findViewById(R.id.empty));
		gridview.setAdapter(new RackAdapter(this));
	}

	/**
	 * Reads the rack; a missing database or table leaves it empty.
	 */
	private void loadRack() {
		SQLiteDatabase sampleDB = null;
		Cursor cs = null;
		try {
			sampleDB = openOrCreateDatabase("myribbons", MODE_PRIVATE, null);
			// ids are the ribbons' plist positions stored as text, so they are ordered as numbers
			cs = sampleDB.rawQuery("SELECT id, name FROM myribbons ORDER BY CAST(id AS INTEGER)", null);
			while (cs.moveToNext()) {
				ribbonImages.add(cs.getString(1));
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not read the ribbon rack", e);
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (sampleDB != null) {
				sampleDB.close();
			}
		}
	}

	/**
	 * One ribbon image per cell, found by its image name as Ribbons finds it.
	 */
	public class RackAdapter extends BaseAdapter {
		private final Context mContext;

		public RackAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return ribbonImages.size();
		}

		public Object getItem(int position) {
			return ribbonImages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				float density = getResources().getDisplayMetrics().density;
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) (32 * density)));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = (ImageView) convertView;
			}

			String imageName = Constants.removeExtension("" + ribbonImages.get(position));
			int drawableId = getResources().getIdentifier(imageName, "drawable", "com.elvafen.iCorps");
			imageView.setContentDescription(imageName);
			// A name with no drawable leaves the cell blank.
			if (drawableId != 0) {
				imageView.setImageResource(drawableId);
			} else {
				imageView.setImageDrawable(null);
			}
			return imageView;
		}
	}

	/**
	 * Titles the bar with the activity's manifest label.
	 */
	public static StandardAppBar setAppBar(final Activity context)
	{
		return setAppBar(context, getActivityLabel(context));
	}

	private static StandardAppBar setAppBar(final Activity context, final String title)
	{
		if (null == context)
			return null;

		StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (null == appBar)
			return null;

		ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
		layout.setProgressAction(null);
		layout.setTitleAction(
		new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title)
		);
		layout.endLayout();
		return appBar;
	}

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
}
