/*
 * Shows a list of update posts fetched from a web service. onCreate hides the layout's two header
 * text views, sets the app bar title, builds the image options and starts JSONParse. That task
 * downloads JSON off the UI thread under a progress dialog. Back on the UI thread, it turns each
 * entry into a map in the updates list and calls showUpdates, which binds the list to rows through
 * a SimpleAdapter. Photo URLs in those rows are loaded by the shared ImageLoader singleton with
 * the options built in onCreate.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICorpsUpdates extends ListActivity {

	/**
	 * Row data for the adapter, one map per JSON entry; filled only by JSONParse and read by
	 * showUpdates, both on the UI thread.
	 */
	private final ArrayList<HashMap<String, String>> updates = new ArrayList<HashMap<String, String>>();
	String URL;
	String Storage;
	JSONArray jsonArray = null;
	HashMap<String, String> map;
	Dialog dialog;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.plain_list);
		setAppBar(this, "Gunny's Corner");

		final TextView top = findViewById(R.id.text1);
		final TextView bottom = findViewById(R.id.text2);

		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		// Images are cached neither in memory nor on disk, so each bind loads again; one
		// placeholder drawable covers loading, empty and failed URIs.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_grid)
				.showImageForEmptyUri(R.drawable.image_grid)
				.showImageOnFail(R.drawable.image_grid).cacheInMemory(false)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		// options must already be set here, because rows bound when the task finishes read it.
		new JSONParse().execute();

	}

	private DisplayImageOptions options;
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog progressDialog = new ProgressDialog(ICorpsUpdates.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts and dismissed first in onPostExecute, whatever the
			// result.
			progressDialog.show();
			progressDialog.setMessage("Getting Data...");
			progressDialog.setCancelable(true);
			progressDialog.setContentView(R.layout.custom_progressdialog);

		}

		@Override
		protected JSONObject doInBackground(final String... args) {
			final JSONParser jParser = new JSONParser();

			final String url = "http://updates.example/device/knowledge.php?id=Updates&os=android";

			return jParser.getJSONFromUrl(url);
		}

		@Override
		protected void onPostExecute(final JSONObject json) {
			progressDialog.dismiss();
			try {
				// The response must hold an "android" array whose entries each have mid, message,
				// time, timestamp and photo. A missing key throws here, leaving earlier entries in
				// updates without calling showUpdates(), so nothing is shown.
				jsonArray = json.getJSONArray("android");
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject c = jsonArray.getJSONObject(i);

					map = new HashMap<String, String>();
					map.put("Id", c.getString("mid"));
					map.put("Text", c.getString("message"));
					// The leading newline starts the time on a second line of its row view.
					map.put("Time", "\n" + c.getString("time"));
					// Id and TimeStamp are stored in the map but showUpdates maps no row view to
					// them.
					map.put("TimeStamp", c.getString("timestamp"));
					map.put("Photo", c.getString("photo"));

					updates.add(map);
				}
				showUpdates();
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the Text, Time and Photo keys of each row map, by position, to the feedpubdate,
	 * feeddate and feedimage views of the updates row layout.
	 */
	private void showUpdates() {

		final SimpleAdapter adapter = new SimpleAdapter(this,
				updates,// Input
				R.layout.updates,// row layout
				new String[] { "Text", "Time", "Photo" }, // Input
				// HashMap
				// keys
				new int[] { R.id.feedpubdate, R.id.feeddate, R.id.feedimage });

		setListAdapter(adapter);

		// Photo values are URLs, so they are loaded into the ImageView by the image loader
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(final View view, final Object data,
					final String textRepresentation) {
				// Returning false in every case leaves SimpleAdapter to apply its own binding to
				// the view after this call.
				if (view.getId() == R.id.feedimage) {
					final ImageView photo = (ImageView) view;
					imageLoader.displayImage(data.toString(), photo, options);
				} else if (view.getId() == R.id.feedpubdate) {
					Log.e("", "");
				}
				return false;
			}
		});

	}

	/**
	 * Uses the activity's manifest label as the title; returns null if the activity or its app bar
	 * view is absent.
	 */
	public static StandardAppBar setAppBar(final Activity activity) {
		return setAppBar(activity, getActivityLabel(activity));
	}

	private static StandardAppBar setAppBar(final Activity activity, final String actionTitle) {
		if (activity == null) {
			return null;
		}
		final StandardAppBar actionbar = activity.findViewById(R.id.appbar);
		if (actionbar == null) {
			return null;
		}
		
		// The title and progress actions are set between beginLayout_2 and endLayout, which
		// completes the layout.
		final ActionInterfaces.Layout.AppBarLayoutInterface layout = actionbar.beginLayout_2();
		
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(
				actionTitle));
		layout.setProgressAction(null);
		
		layout.endLayout();
		
		return actionbar;
	}

	/**
	 * Asks the package manager for this activity's label, falls back to ActivityInfo.name when
	 * loadLabel gives null, and returns null if the component is not found.
	 */
	private static String getActivityLabel(final Activity activity) {
		if (activity == null) {
			return null;
		}
		String ret = null;
		try {
			final PackageManager pm = activity.getPackageManager();
			final ActivityInfo ai = activity.getPackageManager().getActivityInfo(
					activity.getComponentName(), 0);
			final CharSequence retV = ai.loadLabel(pm);
			ret = (retV != null) ? retV.toString() : ai.name;
		} catch (final PackageManager.NameNotFoundException e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Ends the activity directly rather than through the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	static EditText sub;
	static EditText body;

}
