/*
 * Shows the Air Force enlisted rank structure as a grid of fixed titles and badge drawables under
 * an app bar that carries only a title. `MyAdapter` reads two parallel arrays by position to build
 * each cell. Each time the activity pauses or is destroyed, it starts a background task that
 * requests garbage collection.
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

@SuppressWarnings("DeprecatedIsStillUsed")
public class Airforce extends Activity {
	View grid;
	Dialog dialog;
	/**
	 * Parallel to `mThumbIdsAirforce`, with 14 entries each, so index i pairs a title with its
	 * badge. Each entry puts the rank name and its grade on separate lines of one `TextView`.
	 */
	private final String[] TtextAirforce = {
			"Airman Basic\nE-1",
			"Airman\nE-2",
			"Airman First Class\nE-3",
			"Senior Airman\nE-4",
			"Staff Sergeant\nE-5",
			"Technical Sergeant\nE-6",
			"Master Sergeant\nE-7",
			"*Master Sergeant\nE-7",
			"Senior Master Sergeant\nE-8",
			"*Senior Master Sergeant\nE-8",
			"Chief Master Sergeant\nE-9",
			"*Chief Master Sergeant\nE-9",
			"Command Chief Master Sergeant\nE-9",
			"Chief Master Sergeant of the Airforce\nE-9",
	};

	/**
	 * Must stay the same length as `TtextAirforce`, since `getCount` uses the title array's length
	 * and `getView` indexes this array with the same position.
	 */
	private final Integer[] mThumbIdsAirforce = { R.drawable.norank,
			R.drawable.afe2, R.drawable.afe3,
			R.drawable.afe4, R.drawable.afe5,
			R.drawable.afe6, R.drawable.afe7a,
			R.drawable.afe7b, R.drawable.afe8a,
			R.drawable.afe8b, R.drawable.afe9a,
			R.drawable.afe9b, R.drawable.afe9c,
			R.drawable.afe9d
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridmain);
		setAppBar(this,"Airforce Rank Structure");
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setBackgroundResource(R.color.white);
		gridview.setAdapter(new MyAdapter());
	}

	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}
	/**
	 * Sets only the title and clears the progress action; no other actions are added.
	 */
	private static StandardAppBar setAppBar(Activity context, String title) {
		if (context == null)
			return null;

		StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);

		if(appBar == null)
			return null;

		ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
		layout.setTitleAction(
				new ActionInterfaces.Item.ActionItem()
						.setIcon(null)
						.setTitle(title)
		);
		layout.setProgressAction(
				null
		);
		layout.endLayout();
		return appBar;
	}
	private static String getActivityLabel(Activity context){
		if(context == null)
			return null;
		String name = null;
		PackageManager pm = context.getPackageManager();
		ActivityInfo activityInfo;
		try{
			activityInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
			CharSequence title;
			title = activityInfo.loadLabel(pm);
			if(title != null)
				name = title.toString();
			else
				name = activityInfo.name;
		}catch(PackageManager.NameNotFoundException e){
			return null;
		}
		return name;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// A new `Garbage` task is started on every pause and again on destroy.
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
		finish();
	}
	public class MyAdapter extends BaseAdapter {


		public int getCount() {
			return TtextAirforce.length;

		}

		public Object getItem(int position) {
			return TtextAirforce[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled cell when one is given, and otherwise inflates `mygrid`. The shared
		 * `grid` field only holds the most recently bound cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				grid = inflater.inflate(R.layout.mygrid, parent, false);
			} else {
				grid = convertView;
			}
			ImageView imageView = (ImageView) grid.findViewById(R.id.imagepart);
			TextView textView = (TextView) grid.findViewById(R.id.textpart);
			// The colour and image are set on every bind, because a recycled cell keeps whatever
			// its previous position set.
			textView.setTextColor(getResources().getColor(R.color.black));
			imageView.setImageDrawable(getResources().getDrawable(mThumbIdsAirforce[position]));
			textView.setText(TtextAirforce[position]);
			return grid;
		}
	}
	/**
	 * Its only work is calling `System.gc()` off the main thread; it returns null and does nothing
	 * with the result.
	 */
	private class Garbage extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String[] doInBackground(Void... params) {
			System.gc();
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}
}
