/*
 * Shows a list of users fetched as JSON for the profile id and relationship type passed in the
 * launching intent's "id" and "action" extras. Pull-to-refresh and the error dialog's Retry button
 * each start a new LoadDataTask. The task clears and refills the shared friendList, then binds it
 * through a SimpleAdapter whose binder loads avatars with the image loader. Tapping a row opens
 * Profile with that row's "id".
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends extends ListActivity {
	EditText sub;
	EditText body;
	Dialog dialog;
	Intent myIntent;
	/**
	 * Image options for avatars: failed loads show the image_grid drawable, nothing is cached in
	 * memory or on disk, and bitmaps are decoded as RGB_565.
	 */
	private DisplayImageOptions options;
	private PullToRefreshListView pullToRefreshView;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Written by LoadDataTask.doInBackground and read by onPostExecute: 1 means no JSON came back,
	 * 0 means a response arrived, even if parsing it failed.
	 */
	private int errorCode = 0;

	/**
	 * One map per user with keys id, Username, Rank (avatar URL), BG and Last; each load clears it
	 * and refills it on the background thread before the adapter reads it.
	 */
	private final ArrayList<HashMap<String, String>> friendList = new ArrayList<HashMap<String, String>>();

	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_grid)
				.cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		setContentView(R.layout.listplaceholder4);
		setAppBar(this, "");
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// A pull gesture starts a fresh load; onPostExecute calls onRefreshComplete to reset the
		// pull indicator.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadDataTask().execute();
			}
		});

		// First load; the list stays empty until the task's onPostExecute sets the adapter.
		new LoadDataTask().execute();
		final ListView lv = getListView();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the HashMap built in doInBackground, so "id" is the user id from the
				// JSON.
				Map<String, String> data = (Map) lv.getItemAtPosition(position);
				Intent previewMessage = new Intent(Friends.this, Profile.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", data.get("id"));

				previewMessage.putExtras(bundle);
				Friends.this.startActivity(previewMessage);

			}
		});
	}

	@Override
	public void onBackPressed() {

		Friends.this.finish();
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sets up the app bar.
	 */
	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * Takes the title from the intent's "action" extra: "following" and "followers" map to display
	 * titles; any other value leaves the title null.
	 */
	private static StandardAppBar setAppBar(Activity context, String path) {
		if (context == null) return null;

		StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (appBar == null) return null;
	
		ActionInterfaces.Layout.AppBarLayoutInterface lLayout = appBar.beginLayout_2();
		// Requires the launching intent to carry extras with an "action" string.
		String action = context.getIntent().getExtras().getString("action");
		String title = null;
		if (action.equals("following")){
			title = "Following";
		}else if (action.equals("followers")){
			title = "Followers";
		}
		lLayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		lLayout.setProgressAction(null);
		lLayout.endLayout();

		return appBar;
	}

	/**
	 * Returns the activity's manifest label, falls back to its class name when no label loads, and
	 * returns null for a null context or an unknown component.
	 */
	private static String getActivityLabel(Activity context) {
		if (context == null) return null;
		
		try {
			String label = null;

			PackageManager packageManager = context.getPackageManager();
			ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(
					context.getComponentName(), 0);
			
			CharSequence seq = activityInfo.loadLabel(packageManager);
			
			if (seq != null) {
				label = seq.toString();
			} else {
				label = activityInfo.name;
			}

			return label;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Each execution owns its own progress dialog, which is shown in onPreExecute and dismissed in
	 * onPostExecute on both the error and success paths.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, String[]> {
		final ProgressDialog Dialog = new ProgressDialog(Friends.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing the data and detaching the adapter first means rows from a previous load
			// never mix with the new ones.
			friendList.clear();
			setListAdapter(null);
			Dialog.setMessage("Loading Friends...");
			Dialog.setCancelable(false);

			if (!Dialog.isShowing()) {
				Dialog.show();

			}

		}

		@Override
		protected String[] doInBackground(Void... params) {

			PreferenceManager.getDefaultSharedPreferences(Friends.this);

			// The request URL joins the same two extras used by the app bar, the user id and the
			// action.
			String id = getIntent().getExtras().getString("id");
			String action = getIntent().getExtras().getString("action");

			JSONObject json = JSONfunctions
					.getJSONfromURL("http://service.example/device/forum.php?u=" + id
							+ "&id=friends&action=" + action);

			if (json != null) {
				try {
					JSONArray friends = json.getJSONArray("friends");

					for (int i = 0; i < friends.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						final JSONObject e = friends
								.getJSONObject(i);
						String avatarUrl;
						// Avatar choice, for example: bg "icorps-a.png" uses the store path plus
						// bg; bg "x" with rank "3.png" uses the Rank path plus "3.png"; rank
						// "none" falls back to no_avatar.jpg.
						if (e.getString("bg").startsWith("icorps-")) {
							avatarUrl = "http://service.example/device/store/"
									+ e.getString("bg");
						} else if (e.getString("rank").matches("\\d.*")) {
							avatarUrl = "http://service.example/device/Rank/"
									+ e.getString("rank");
						} else {
							avatarUrl = "http://service.example/device/Rank/no_avatar.jpg";
						}

						map.put("id", e.getString("id"));
						map.put("Username", e.getString("username"));
						map.put("Rank", avatarUrl);
						map.put("BG", e.getString("bg"));
						map.put("Last", "Last Seen: " + e.getString("last"));
						friendList.add(map);
					}
				} catch (JSONException e) {

					// A parse error stops the loop, but rows added before it stay in friendList
					// and errorCode is still set to 0, so a partial list is shown.
					Log.e("log_tag", "Error parsing data " + e.toString());

				}
				errorCode = 0;
			} else {
				errorCode = 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on both paths so the pull-to-refresh spinner always stops.
			pullToRefreshView.onRefreshComplete();
			if (errorCode == 1) {
				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}
				new SweetAlertDialog(Friends.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Oops...").setContentText("Something went wrong!")
						.setConfirmText("Retry")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								// Retry starts a new task, which clears the list and shows its own
								// progress dialog again.
								new LoadDataTask().execute();
							}
						}).show();

			} else {
				// Username and Last fill the two text views; Rank, the avatar URL, goes to the
				// image view.
				SimpleAdapter adapter = new SimpleAdapter(Friends.this,

				friendList, R.layout.friends,

				new String[] { "Username", "Last", "Rank" }, new int[] { R.id.item_title,
						R.id.item_subtitle, R.id.item_image });

				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						boolean isBound = false;

						switch (view.getId()) {
							case R.id.item_image:
								ImageView photo = (ImageView) view;
								// data is the row's "Rank" value, so the loader fetches the URL
								// chosen in doInBackground.
								imageLoader.displayImage(data.toString(), photo, options);
								isBound = true;
								break;
							default:
								break;
						}
						// Returning false for the text views lets SimpleAdapter do its default
						// text binding.
						return isBound;
					}
				});

				adapter.notifyDataSetChanged();
				setListAdapter(adapter);
				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}

			}

			super.onPostExecute(result);
		}
	}

}
