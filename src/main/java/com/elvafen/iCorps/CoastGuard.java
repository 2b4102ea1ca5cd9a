/*
 * Shows the Coast Guard rank chart as a grid in which each cell pairs an insignia drawable with a
 * two-line rank caption, both taken from parallel arrays at the same index. onCreate loads the
 * grid layout, titles the app bar and attaches MyAdapter, which reads both arrays by position.
 * Pausing or destroying the screen starts a background task that asks the runtime for a garbage
 * collection.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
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

public class CoastGuard extends Activity {
	View grid;
	DisplayImageOptions options;
	Dialog dialog;
	final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Each caption is the rank name, a line break, then its pay grade. MyAdapter takes its item
	 * count from this array, so mThumbIdsCG must hold exactly as many entries, in the same order.
	 */
	private final String[] rankTexts = { "Seaman Recruit\nE-1",
			"Seaman Apprentice\nE-2", "Seaman\nE-3",
			"Petty Officer 3rd Class\nE-4", "Petty Officer 2nd Class\nE-5",
			"Petty Officer 1st Class\nE-6", "Chief\nE-7",
			"Senior Chief\nE-8", "Master Chief\nE-9",
			"Master Chief of Coast Guard\nE-9",
			"Chief Warrant Officer 2\nCWO-2",
			"Chief Warrant Officer 3\nCWO-3",
			"Chief Warrant Officer 4\nCWO-4", "Ensign\nO-1",
			"Lieutenant Junior Grade\nO-2", "Lieutenant\nO-3",
			"Lieutenant Commander\nO-4", "Commander\nO-5", "Captain\nO-6",
			"Rear Admiral Lower\nO-7", "Rear Admiral Upper\nO-8",
			"Vice Admiral\nO-9", "Admiral\nO-10" };
	/**
	 * Index 0 (norank) goes with the first caption, Seaman Recruit E-1, and cgN goes with the
	 * caption at position N, so cg22 goes with Admiral O-10 at position 22. Both arrays hold 23
	 * entries.
	 */
	private final Integer[] mThumbIdsCG = { R.drawable.norank, R.drawable.cg1,
			R.drawable.cg2, R.drawable.cg3, R.drawable.cg4, R.drawable.cg5,
			R.drawable.cg6, R.drawable.cg7, R.drawable.cg8, R.drawable.cg9,
			R.drawable.cg10, R.drawable.cg11, R.drawable.cg12,
			R.drawable.cg13, R.drawable.cg14, R.drawable.cg15,
			R.drawable.cg16, R.drawable.cg17, R.drawable.cg18,
			R.drawable.cg19, R.drawable.cg20, R.drawable.cg21,
			R.drawable.cg22, };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gridmain);
		// The title is passed in directly, so the label lookup of the one-argument overload is not
		// used here.
		setAppBar(this, "Coast Guard Rank Structure");
		final GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setBackgroundResource(R.color.white);
		gridview.setAdapter(new MyAdapter());
	}

	/**
	 * Titles the app bar with the activity's manifest label. Returns null when the activity is
	 * null or its layout has no app bar view.
	 */
	public static StandardAppBar setAppBar(final Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * beginLayout_2 opens an edit of the app bar and endLayout closes it, and the title item and
	 * the cleared progress action are set between those two calls. If the context or the
	 * R.id.appbar view is missing, it returns null without touching anything, so it must run after
	 * setContentView.
	 */
	private static StandardAppBar setAppBar(final Activity context,
			final String title) {
		if (context == null) {
			return null;
		}

		final StandardAppBar appBar = (StandardAppBar) context
				.findViewById(R.id.appbar);
		if (appBar == null) {
			return null;
		}

		final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar
				.beginLayout_2();

		// Set the app bar item
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem()
				.setIcon(null).setTitle(title));
		layout.setProgressAction(null);
		layout.endLayout();
		return appBar;
	}

	/**
	 * Reads the label declared for this activity through PackageManager and falls back to the
	 * activity class name when loadLabel yields null. A NameNotFoundException leaves the result
	 * null.
	 */
	private static String getActivityLabel(final Activity context) {
		if (context == null) {
			return null;
		}
		String label = null;

		try {
			PackageManager pm = context.getPackageManager();
			ActivityInfo activityInfo = context.getPackageManager()
					.getActivityInfo(context.getComponentName(), 0);

			final CharSequence activityLabel = activityInfo.loadLabel(pm);
			label = (activityLabel == null) ? activityInfo.name : activityLabel.toString();
		} catch (final PackageManager.NameNotFoundException e) {
		}

		return label;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onDestroy each start a new task, because an AsyncTask instance can run only
		// once.
		new Garbage().execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		new Garbage().execute();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	// Requests a garbage collection off the UI thread
	private class Garbage extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(Void... v) {
			System.gc();

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and item come from rankTexts, and getView indexes mThumbIdsCG with the same
			// position, which stays valid only while both arrays have equal length.
			return rankTexts.length;
		}

		@Override
		public Object getItem(final int position) {
			return rankTexts[position];
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A recycled convertView is reused as is, and only a null one leads to a fresh
			// inflation of the cell layout. The shared grid field just holds the view being
			// returned.
			if (convertView == null) {

				final LayoutInflater inflater = getLayoutInflater();
				grid = inflater.inflate(R.layout.mygrid, parent, false);

			} else {
				grid = convertView;
			}
			final ImageView imageView = (ImageView) grid
					.findViewById(R.id.imagepart);
			final TextView textView = (TextView) grid
					.findViewById(R.id.textpart);
			// Text colour, image and caption are reset on every call, because a recycled cell
			// still carries the values of the rank it last showed.
			textView.setTextColor(getResources().getColor(R.color.black));

			imageView.setImageDrawable(getResources().getDrawable(
					mThumbIdsCG[position]));

			textView.setText(rankTexts[position]);

			return grid;
		}

	}

}
