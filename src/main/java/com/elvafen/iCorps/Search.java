/*
 * Searches members by name on a tap. LoadDataTask fetches JSON in the background and turns each
 * member into a map of id, username, avatar URL and last-seen text. onPostExecute binds these maps
 * to the friends row layout, loading avatars through the image loader. A failed request shows a
 * retry alert that reruns the same query. Tapping a row opens Profile with that row's "id".
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds members by name; the rows are shown as Friends shows them and a row opens the Profile.
 */
public class Search extends ListActivity {
	/**
	 * Failure placeholder only, with no caching; RGB_565 halves memory per pixel compared with
	 * ARGB_8888.
	 */
	private DisplayImageOptions options;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private BootstrapEditText searchField;

	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_grid)
				.cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		setContentView(R.layout.search);
		setAppBar(this, "Search");

		searchField = (BootstrapEditText) findViewById(R.id.EditText01);
		BootstrapButton searchButton = (BootstrapButton) findViewById(R.id.Button01);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The query is trimmed, and each tap starts a new task.
				new LoadDataTask().execute(searchField.getText().toString().trim());
			}
		});

		final ListView lv = getListView();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are the maps built in doInBackground, so "id" is the member id from the
				// JSON.
				Map<String, String> data = (Map) lv.getItemAtPosition(position);
				Intent previewMessage = new Intent(Search.this, Profile.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", data.get("id"));

				previewMessage.putExtras(bundle);
				Search.this.startActivity(previewMessage);

			}
		});
	}

	@Override
	public void onBackPressed() {

		Search.this.finish();
	}

	/**
	 * Sets up the app bar.
	 */
	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	private static StandardAppBar setAppBar(Activity context, String title) {
		if (context == null) return null;

		StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (appBar == null) return null;

		ActionInterfaces.Layout.AppBarLayoutInterface lLayout = appBar.beginLayout_2();
		lLayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		lLayout.setProgressAction(null);
		lLayout.endLayout();

		return appBar;
	}

	private static String getActivityLabel(Activity context) {
		if (context == null) return null;

		try {
			PackageManager packageManager = context.getPackageManager();
			ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(
					context.getComponentName(), 0);

			CharSequence seq = activityInfo.loadLabel(packageManager);

			return seq != null ? seq.toString() : activityInfo.name;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Loads the members matching the query; a new list each time, null when the call failed.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * One dialog per task; a new task is created for every search and retry.
		 */
		final ProgressDialog Dialog = new ProgressDialog(Search.this);
		String query;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage("Searching...");
			Dialog.setCancelable(false);

			if (!Dialog.isShowing()) {
				Dialog.show();

			}

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {

			// Kept so the retry alert can rerun the same text.
			query = params[0];
			JSONObject json = null;
			try {
				// URLEncoder form-encodes the query, so "john smith" is sent as "john+smith".
				json = JSONfunctions
						.getJSONfromURL("http://service.example/device/forum.php?id=searchUsers&query="
								+ URLEncoder.encode(params[0], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// A null result shows the retry alert rather than an empty list.
			if (json == null) {
				return null;
			}
			final ArrayList<HashMap<String, String>> members = new ArrayList<HashMap<String, String>>();
			try {
				// Expects a "friends" array whose objects carry "bg", "rank", "id", "username" and
				// "last".
				JSONArray results = json.getJSONArray("friends");

				for (int i = 0; i < results.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					final JSONObject e = results
							.getJSONObject(i);
					String avatarUrl;
					// Avatar precedence: a bg starting with "icorps-" uses the store image;
					// otherwise a rank starting with a digit (for example "3.png") uses
					// Rank/3.png; otherwise the no-avatar image.
					if (e.getString("bg").startsWith("icorps-")) {
						avatarUrl = "http://service.example/device/store/"
								+ e.getString("bg");
					} else if (e.getString("rank").matches("[0-9].*")) {
						avatarUrl = "http://service.example/device/Rank/"
								+ e.getString("rank");
					} else {
						avatarUrl = "http://service.example/device/Rank/no_avatar.jpg";
					}

					map.put("id", e.getString("id"));
					map.put("Username", e.getString("username"));
					map.put("Rank", avatarUrl);
					map.put("Last", "Last Seen: " + e.getString("last"));
					members.add(map);
				}
			} catch (JSONException e) {

				// A parse error returns the members read so far, possibly none, which shows as a
				// list rather than the retry alert.
				Log.e("log_tag", "Error parsing data " + e.toString());

			}

			return members;
		}

		@Override
		protected void onPostExecute(final ArrayList<HashMap<String, String>> members) {

			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}
			if (members == null) {
				new SweetAlertDialog(Search.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Oops...").setContentText("Something went wrong!")
						.setConfirmText("Retry")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								// The retry builds a new task, because an AsyncTask instance
								// cannot be executed twice.
								new LoadDataTask().execute(query);
							}
						}).show();

			} else {
				// Maps the keys to the row views in order: title, subtitle and image.
				SimpleAdapter adapter = new SimpleAdapter(Search.this,

				members, R.layout.friends,

				new String[] { "Username", "Last", "Rank" }, new int[] { R.id.item_title,
						R.id.item_subtitle, R.id.item_image });

				// Returning true for the image view means the loader has fetched the URL; false
				// leaves the text views to SimpleAdapter's default binding.
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						if (view.getId() == R.id.item_image) {
							imageLoader.displayImage(data.toString(), (ImageView) view, options);
							return true;
						}
						return false;
					}
				});

				setListAdapter(adapter);
			}
		}
	}

}

