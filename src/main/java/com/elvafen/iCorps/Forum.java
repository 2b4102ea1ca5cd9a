/*
 * Shows the community forums for the stored user and opens Topics for the forum tapped. onCreate
 * starts LoadTask. That task reads userID from the default shared preferences and fetches a JSON
 * object, then stores each forum's id, badge drawable id, name, last-post info and admin flag as a
 * map in forumList. Back on the UI thread, it binds the list with a SimpleAdapter or shows an
 * error alert that offers a retry. Pulling the list down runs refreshForums, which clears the list
 * and repeats the same fetch in an anonymous task kept in the static refreshTask so that onDestroy
 * can cancel it. errorCode carries each fetch's outcome from the background step to onPostExecute.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forum extends ListActivity {
	Intent myIntent;
	/**
	 * Static, so it is shared by every Forum instance. It is set by refreshForums, cleared when
	 * that task finishes, and cancelled in onDestroy.
	 */
	private static AsyncTask<Void, Void, Void> refreshTask;
	private SharedPreferences preferences;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * 1 when the fetch returned null, 0 after any non-null response, even one that failed to
	 * parse. It is written in doInBackground and read in onPostExecute.
	 */
	private int errorCode = 0;

	/**
	 * Backing list for both tasks' adapters. It is cleared on the UI thread in onPreExecute, then
	 * refilled by the background thread.
	 */
	private final ArrayList<HashMap<String, String>> forumList = new ArrayList<HashMap<String, String>>();

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listplaceholder);
		setAppBar(this, "");

		final ListView lv = getListView();

		// Starts the first load before the pull-to-refresh listener is attached; both tasks write
		// to the same forumList.
		new LoadTask().execute();

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshForums();
			}

			public void onBeforeRefresh() {

			}

			public void refreshInBackground() {

			}

			public void onAfterRefresh() {

			}

		});
		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each item is one of forumList's maps, so "id" and "Name" read exactly what
				// doInBackground stored.
				@SuppressWarnings("unchecked")
				HashMap<String, String> o = (HashMap<String, String>) lv
						.getItemAtPosition(position);

				String forumId = o.get("id");
				String name = o.get("Name");

				Intent previewMessage = new Intent(Forum.this,
						Topics.class);

				// Topics receives the forum id under "id" and its display name under "name".
				Bundle bundle_ID = new Bundle();
				bundle_ID.putString("id", forumId);
				bundle_ID.putString("name", name);
				previewMessage.putExtras(bundle_ID);

				startActivity(previewMessage);

			}
		});
	}

	/*
	 * Reloads the forum list from the server and refreshes the adapter when
	 * the list is pulled down.
	 */
	private void refreshForums() {

		refreshTask = new AsyncTask<Void, Void, Void>() {

			ProgressDialog Dialog = new ProgressDialog(Forum.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Clears the data and detaches the adapter before the background thread appends,
				// so no adapter is reading forumList while it changes.
				forumList.clear();
				setListAdapter(null);

				// Showing progress dialog before sending http request
				Dialog.show();
				Dialog.setMessage("Loading...");
				// The dialog can't be dismissed by the user while the refresh runs.
				Dialog.setCancelable(false);
				Dialog.setContentView(R.layout.custom_progressdialog);

			}

			@Override
			protected Void doInBackground(Void... params) {

				// Fetch the forum list from the server

				preferences = PreferenceManager
						.getDefaultSharedPreferences(Forum.this);
				// "n/a" is sent as the u parameter when no user id has been saved.
				final String userId = preferences.getString("userID", "n/a");

				JSONObject json = JSONfunctions
						.getJSONfromURL("http://app.example/device/forum.php?id=forum&u="
								+ userId);

				// A null result means the fetch failed; it is reported through errorCode instead
				// of an exception.
				if (json != null) {
					try {

						JSONArray forums = json.getJSONArray("forums");

						// looping through All data
						for (int i = 0; i < forums.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject e = forums.getJSONObject(i);

							int badgeId;
							String badge;
							// Only the exact text "badge.png" selects drawable "badge"; any other
							// value selects "badge2". The id is resolved at run time and stored as
							// a decimal string, because SimpleAdapter sets an ImageView from a
							// numeric string as a resource id.
							if (e.getString("badge").equals("badge.png")) {
								badgeId = getResources()
										.getIdentifier(
												"badge",
												"drawable",
												"com.elvafen.iCorps");
								badge = Integer.toString(badgeId);
							} else {
								badgeId = getResources()
										.getIdentifier(
												"badge2",
												"drawable",
												"com.elvafen.iCorps");
								badge = Integer.toString(badgeId);
							}

							// A missing key in any element throws JSONException, which ends the
							// loop. Earlier forums stay in the list and errorCode still becomes 0.
							map.put("id", e.getString("id"));
							map.put("Badge", badge);
							map.put("Name", e.getString("name"));
							map.put("Info", e.getString("last"));
							map.put("admin", e.getString("admin"));

							forumList.add(map);

						}
					} catch (JSONException p) {

					}

					errorCode = 0;

				} else {
					errorCode = 1;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Keys and view ids pair up by position: Name goes to the title, Info to the
				// subtitle and Badge to the image.
				SimpleAdapter adapters = new SimpleAdapter(Forum.this, forumList,
						R.layout.main5, new String[] { "Name", "Info", "Badge" },
						new int[] { R.id.item_title,
								R.id.item_subtitle, R.id.item_image });

				adapters.notifyDataSetChanged();

				setListAdapter(adapters);

				// The dialog is nulled after dismissal, so it is dismissed at most once.
				if (Dialog.isShowing()) {
					Dialog.dismiss();
					Dialog = null;
				}
				// Tells the pull-to-refresh view that loading is over so it can hide its
				// indicator.
				pullToRefreshView.onRefreshComplete();
				// On error an empty list has already been bound. Retry starts a LoadTask rather
				// than another refresh.
				if (errorCode == 1) {
					new SweetAlertDialog(Forum.this,
							SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Oops...")
							.setContentText("Something went wrong!")
							.setConfirmText("Retry")
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.dismiss();
											new LoadTask().execute();
										}
									}).show();
				}
				// execute After HTTP request
				refreshTask = null;
			}
		};
		refreshTask.execute((Void) null);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Each LoadTask owns its own dialog, so a retry builds a new task with a new dialog.
		 */
		final ProgressDialog Dialog = new ProgressDialog(Forum.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Any exception while clearing or showing the dialog is ignored, so the background
			// fetch still runs.
			try {
				forumList.clear();
				// Showing progress dialog before sending http request
				Dialog.show();
				Dialog.setMessage("Loading...");
				Dialog.setCancelable(false);
				Dialog.setContentView(R.layout.custom_progressdialog);
			} catch (Exception r) {

			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Fetch the forum list from the server

			preferences = PreferenceManager
					.getDefaultSharedPreferences(Forum.this);
			final String userId = preferences.getString("userID", "n/a");

			JSONObject json = JSONfunctions
					.getJSONfromURL("http://app.example/device/forum.php?id=forum&u="
							+ userId);

			if (json != null) {
				try {

					JSONArray forums = json.getJSONArray("forums");

					// looping through All data
					for (int i = 0; i < forums.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject e = forums.getJSONObject(i);

						int badgeId;
						String badge;
						if (e.getString("badge").equals("badge.png")) {
							badgeId = getResources().getIdentifier("badge",
									"drawable", "com.elvafen.iCorps");
							badge = Integer.toString(badgeId);
						} else {
							badgeId = getResources().getIdentifier("badge2",
									"drawable", "com.elvafen.iCorps");
							badge = Integer.toString(badgeId);
						}

						map.put("id", e.getString("id"));
						map.put("Badge", badge);
						map.put("Name", e.getString("name"));
						map.put("Info", e.getString("last"));
						map.put("admin", e.getString("admin"));

						forumList.add(map);

					}
				} catch (JSONException p) {

				}

				errorCode = 0;

			} else {
				errorCode = 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// On error the list keeps whatever adapter it had, the dialog is dismissed, and Retry
			// starts a new LoadTask.
			if (errorCode == 1) {
				Dialog.dismiss();
				new SweetAlertDialog(Forum.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Oops...")
						.setContentText("Something went wrong!")
						.setConfirmText("Retry")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
										new LoadTask().execute();
									}
								}).show();
			} else {

				SimpleAdapter adapters = new SimpleAdapter(Forum.this, forumList,
						R.layout.main5, new String[] { "Name", "Info", "Badge" },
						new int[] { R.id.item_title,
								R.id.item_subtitle, R.id.item_image });

				adapters.notifyDataSetChanged();

				setListAdapter(adapters);

				// execute After HTTP request
				Dialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the refresh task is tracked. cancel(true) may interrupt its background thread,
		// while a running LoadTask is left to finish.
		if (refreshTask != null)
			refreshTask.cancel(true);
	}

	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * Rebuilds the bar with the fixed title "Community", no progress action, and one overflow
	 * action.
	 */
	private static StandardAppBar setAppBar(final Activity context, String title) {
		if (context == null) {
			return null;
		}
		final StandardAppBar appbar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (appbar == null) {
			return null;
		}

		final ActionInterfaces.Layout.AppBarLayoutInterface layout = appbar.beginLayout_2();
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle("Community"));
		layout.setProgressAction(null);
	
		// The overflow icon opens a light-themed dialog listing five community destinations, with
		// Cancel to close it.
		layout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_overflow).setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
			public void onAction(View v, ActionInterfaces.Item.ActionItem action) {
				Dialog d = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("Community Navigation")
							.setNegativeButton("Cancel",null).setItems(new String[] { "News Feed", "Messages", "Search", "Profile", "Exit" }, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dlg,int position) {
												
												// The user id is read when an item is tapped, so the
												// Profile screen gets the value saved at that
												// moment.
												final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
												final String userid = preferences.getString("userID",
														"n/a");
												
												// Branches match the item array by index: 0 is News
												// Feed (Forum), 1 Messages (PMS), 2 Search, 3
												// Profile with the user id, and 4 Exit
												// (ICorpsActivity). Reordering the array needs
												// matching changes here.
												if (position == 3) {												
													Intent myIntent = new Intent(context, Profile.class);
													myIntent.putExtra("id", userid);
													context.startActivity(myIntent);
												}	
												else if (position == 1) {												
													Intent myIntent = new Intent(context, PMS.class);
													context.startActivity(myIntent);
												}
												else if (position == 2) {												
													context.startActivity(new Intent(context, Search.class));
												}
												else if (position == 0) {												
													Intent myIntent = new Intent(context, Forum.class);
													context.startActivity(myIntent);
												}
												else if (position == 4) {												
													Intent myIntent = new Intent(context, ICorpsActivity.class);
													context.startActivity(myIntent);
												}
											}}).create();
					d.show();
				
			}
		
		}));

		layout.endLayout();

		return appbar;
	}

	/**
	 * Returns the manifest label, or the class name when the label is null, or null when the
	 * activity isn't registered.
	 */
	private static String getActivityLabel(final Activity context) {
		if (context == null) {
			return null;
		}
		try {
			final PackageManager pm = context.getPackageManager();
			final ActivityInfo ai = pm.getActivityInfo(context.getComponentName(), 0);
			final CharSequence label = ai.loadLabel(pm);
			return (label == null ? ai.name : label.toString());
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
