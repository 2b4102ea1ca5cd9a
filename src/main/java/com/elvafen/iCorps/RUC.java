/*
 * Shows a list of unit records, each drawn as a UIC and MCC line followed by name and
 * installation. Records are loaded 20 at a time as JSON from a server and appended to the shared
 * items list that every SimpleAdapter here is built on. Startup and pull-to-refresh run JSONParse
 * for page 1, and the footer button then runs JSONParseMore for each next browse page. Submitting
 * the search box runs SearchListView for page 1 of that query and rebinds the footer to
 * loadMoreSearchListView, until a later JSONParse rebinds it back. Browse and search keep separate
 * page and scroll-anchor counters.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RUC extends ListActivity {
	private PullToRefreshListView pullToRefreshView;
	/**
	 * After onCreate this holds the footer's button, so search() and JSONParse swap the footer's
	 * listener between search paging and browse paging through it.
	 */
	private BootstrapButton forward;
	private BootstrapEditText search;
	/**
	 * Latest URL-encoded search text; the Retry button in loadMoreSearchListView reads this field
	 * rather than a captured value.
	 */
	private String encodedQuery;
	/**
	 * Number of the last browse page loaded; JSONParse resets it to 1 and JSONParseMore moves it
	 * up or back.
	 */
	private int page = 1;
	/**
	 * Grows by 10 per extra browse page in getDataMore and picks the row to scroll to after
	 * appending.
	 */
	private int scrollAnchor = 10;
	/**
	 * Search counterpart of page, reset to 1 by SearchListView.
	 */
	private int searchPage = 1;
	private int searchScrollAnchor = 10;
	/**
	 * Set by the search tasks in the background: 1 when no response arrived, 0 otherwise, even if
	 * parsing then failed.
	 */
	private int errorCode = 0;

	/**
	 * Single backing list for every adapter; tasks either clear it for a fresh page 1 or append to
	 * it.
	 */
	private final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	// Entries of the last response
	JSONArray jsonArray = null;
	/**
	 * Reused holder for the row being built; each loop step assigns a new map before adding it.
	 */
	HashMap<String, String> map;

	/**
	 * Binds a fresh adapter over items, showing Title in feedtitle and Number, always empty here,
	 * in feedpubdate.
	 */
	private void getData() {

		SimpleAdapter adapter = new SimpleAdapter(RUC.this, items,
				R.layout.rsslayout, new String[] { "Title", "Number" },
				new int[] { R.id.feedtitle, R.id.feedpubdate });
		adapter.notifyDataSetChanged();
		setListAdapter(adapter);

	}

	/**
	 * Starts a new search: page 1 replaces the list, and footer taps then fetch further pages of
	 * this query.
	 */
	private void search(final String query) {
		try {
			// UTF-8 is always supported, so encoding succeeds and encodedQuery matches the current
			// query.
			encodedQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		items.clear();
		// The footer button now loads further pages of this search
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					// Re-encodes the captured query at tap time, so a later footer tap keeps
					// asking for this query even after encodedQuery changes.
					encodedQuery = URLEncoder.encode(query, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				new loadMoreSearchListView().execute(encodedQuery);

			}
		});

		// Runs after the footer is rebound, so the first footer tap already loads page 2 of this
		// search.
		new SearchListView().execute(encodedQuery);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maradmin_list);
		setAppBar(this, "RUC/MCC Search");
		search = (BootstrapEditText) findViewById(R.id.EditText01);
		search.setHint("Search by RUC or MCC");
		// Here forward still refers to the top search button; it keeps this search listener after
		// forward is reassigned below.
		forward = (BootstrapButton) findViewById(R.id.Button01);
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				items.clear();

				final String text = search.getText().toString();

				// Leading and trailing spaces are dropped before encoding, so "  1234 " searches
				// for "1234".
				final String query = text.trim();

				search(query);

			}
		});

		// *** BEGIN PULL TO REFRESH
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// A refresh reloads browse page 1, which also resets paging and drops any
						// search results.
						new JSONParse().execute();

					}

					public void onBeforeRefresh() {

					}

					public void refreshInBackground() {

					}

					public void onAfterRefresh() {

					}

				});
		// *** END PULL TO REFRESH

		// *** BEGIN FOOTER

		final View footerView = View.inflate(this, R.layout.footer, null);

		// Reassigns forward to the footer's button; every later setOnClickListener call on forward
		// affects only the footer.
		forward = (BootstrapButton) footerView.findViewById(R.id.Button01);
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				new JSONParseMore().execute();
			}

		});

		// The footer sits below the rows; adapter.getCount() in the paging code counts only rows,
		// not this footer.
		getListView().addFooterView(footerView);

		// *** END FOOTER

		new JSONParse().execute();

	}

	/**
	 * Opens a full-screen cancelable dialog that shows descr in its single text view.
	 */
	private void showDescription(String descr, String title) {
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_text);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		final TextView descriptionView = (TextView) dialog
				.findViewById(R.id.textView1);

		dialog.setTitle(title);
		descriptionView.setText(descr);
		dialog.show();

	}

	/**
	 * Loads page 1 of a search, collecting rows on the background thread and appending them to
	 * items on the UI thread.
	 */
	private class SearchListView extends AsyncTask<String, Void, String[]> {
		// Progress dialog shown while the list loads
		ProgressDialog Dialog = new ProgressDialog(RUC.this);
		/**
		 * Filled in doInBackground and handed to items only in onPostExecute, so the shared list
		 * is not appended to off the UI thread.
		 */
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Empties the list and detaches the adapter before the request, so old rows vanish
			// while loading.
			items.clear();
			setListAdapter(null);

			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);

		}

		@Override
		protected String[] doInBackground(final String... params) {
			// Resets search paging here, so a loadMoreSearchListView after this asks for page 2.
			searchPage = 1; searchScrollAnchor = 10;

			// params[0] is already URL-encoded by search(), so it is placed in the query string as
			// is.
			JSONObject json = JSONfunctions
					.getJSONfromURL("http://app-server.example/device/knowledge.php?os=android&query="
							+ params[0]
							+ "&rpp=20&page=" + 1 + "&id=MCC");

			if (json != null) {
				try {

					jsonArray = json.getJSONArray("android");

					// Each entry yields a four-part text with line breaks; a missing field throws
					// and keeps only the rows parsed before it.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);

						map = new HashMap<String, String>();

						map.put("Title",
								"UIC: " + c.getString("uic") + "  MCC: "
										+ c.getString("mcc") + "\n"
										+ c.getString("name") + "\n"
										+ c.getString("installation") + "\n\n");
						map.put("Number", "");
						rows.add(map);

					}

				} catch (JSONException e) {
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
			// On a failed request rows stays empty, so the list is simply left empty.
			items.addAll(rows);
			SimpleAdapter adapter = new SimpleAdapter(RUC.this, items,
					R.layout.rsslayout, new String[] { "Title", "Number" },
					new int[] { R.id.feedtitle, R.id.feedpubdate });

			if (Dialog.isShowing()) {
				Dialog.dismiss();
				Dialog = null;

			}
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);

			super.onPostExecute(result);
		}
	}

	/**
	 * Loads browse page 1 with no query; used at startup and by pull-to-refresh.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog Dialog = new ProgressDialog(RUC.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected JSONObject doInBackground(final String... args) {
			JSONParser jParser = new JSONParser();

			String url = "http://app-server.example/device/knowledge.php?os=android&rpp=20&page=1&id=MCC";
			JSONObject json = jParser.getJSONFromUrl(url);
			return json;
		}

		@Override
		protected void onPostExecute(final JSONObject json) {

			Dialog.dismiss();

			// Stops the refresh spinner before the null check, so it also stops when the request
			// failed.
			pullToRefreshView.onRefreshComplete();
			if (json == null) {
				return;
			}

			try {

				// items is cleared only after the array is found, so a response without "android"
				// leaves the old list in place.
				jsonArray = json.getJSONArray("android");
				items.clear(); page = 1; scrollAnchor = 10;
				// Restores browse paging on the footer, undoing any rebinding done by search().
				forward.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new JSONParseMore().execute();
					}
				});

				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject c = jsonArray.getJSONObject(i);

					map = new HashMap<String, String>();

					map.put("Title",
							"UIC: " + c.getString("uic") + "  MCC: "
									+ c.getString("mcc") + "\n"
									+ c.getString("name") + "\n"
									+ c.getString("installation") + "\n\n");
					map.put("Number", "");
					items.add(map);
				}

				getData();
			} catch (final JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads the next search page and appends it; on a failed request it offers a Retry that
	 * repeats the same page.
	 */
	private class loadMoreSearchListView extends
			AsyncTask<String, Void, String[]> {
		// Progress dialog shown while the list loads
		ProgressDialog Dialog = new ProgressDialog(RUC.this);
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);

		}

		@Override
		protected String[] doInBackground(final String... params) {
			// Advanced before the request; the failure branch in onPostExecute undoes it.
			searchPage = searchPage + 1;

			JSONObject json = JSONfunctions
					.getJSONfromURL("http://app-server.example/device/knowledge.php?os=android&id=MCC&query="
							+ params[0] + "&rpp=20&page=" + searchPage);

			if (json != null) {
				try {

					jsonArray = json.getJSONArray("android");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);

						map = new HashMap<String, String>();

						map.put("Title",
								"UIC: " + c.getString("uic") + "  MCC: "
										+ c.getString("mcc") + "\n"
										+ c.getString("name") + "\n"
										+ c.getString("installation") + "\n\n");
						map.put("Number", "");
						rows.add(map);

					}

				} catch (JSONException e) {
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
			// Only a missing response counts as failure; a parse error leaves errorCode 0 and
			// appends whatever rows were read.
			if (errorCode == 1) {
				// Retry, or the next tap, asks for the same search page again.
				Dialog.dismiss();
				searchPage = searchPage - 1;
				new SweetAlertDialog(RUC.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Oops...")
						.setContentText("Something went wrong!")
						.setConfirmText("Retry")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
										new loadMoreSearchListView().execute(encodedQuery);
									}
								}).show();
			} else {
				items.addAll(rows);
				SimpleAdapter adapter = new SimpleAdapter(RUC.this, items,
						R.layout.rsslayout, new String[] { "Title", "Number" },
						new int[] { R.id.feedtitle, R.id.feedpubdate });

				if (Dialog.isShowing()) {
					Dialog.dismiss();
					Dialog = null;

				}

				// Scroll target follows the same rule as getDataMore, with searchScrollAnchor in
				// place of scrollAnchor.
				searchScrollAnchor = searchScrollAnchor + 10;

				adapter.notifyDataSetChanged();

				setListAdapter(adapter);

				// E.g. 40 rows with anchor raised to 20 gives 40 - 20 - 1 = 19, so row 29 is
				// selected; with 20 rows the result is -1 and row 9 is selected.
				int number = adapter.getCount() - searchScrollAnchor - 1;

				if (number == -1) {
					getListView().setSelection(9);
				} else {
					getListView().setSelection(searchScrollAnchor + 9);
				}

				Log.e("log_tag", "Error parsing data " + number);

				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Rebinds the adapter after JSONParseMore appended rows, then scrolls to a row derived from
	 * scrollAnchor.
	 */
	private void getDataMore() {
		SimpleAdapter adapter = new SimpleAdapter(RUC.this, items,
				R.layout.rsslayout, new String[] { "Title", "Number" },
				new int[] { R.id.feedtitle, R.id.feedpubdate });

		scrollAnchor = scrollAnchor + 10;

		adapter.notifyDataSetChanged();

		setListAdapter(adapter);

		// E.g. after page 2, 40 rows and anchor 20 give 19, so setSelection(29); if count equals
		// the anchor the result is -1 and row 9 is selected.
		int number = adapter.getCount() - scrollAnchor - 1;

		if (number == -1) {
			getListView().setSelection(9);
		} else {
			getListView().setSelection(scrollAnchor + 9);
		}

		Log.e("log_tag", "Error parsing data " + number);

	}

	/**
	 * Loads the next browse page and appends its rows to items.
	 */
	private class JSONParseMore extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog Dialog = new ProgressDialog(RUC.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected JSONObject doInBackground(final String... args) {
			// Moved up before the request; onPostExecute moves it back when the response is null.
			page = page + 1;

			JSONParser jParser = new JSONParser();

			String url = "http://app-server.example/device/knowledge.php?&id=MCC&os=android&rpp=20&page="
					+ page;

			JSONObject json = jParser.getJSONFromUrl(url);
			return json;
		}

		@Override
		protected void onPostExecute(final JSONObject json) {

			Dialog.dismiss();
			if (json == null) {
				// The page did not load: the next tap asks for it again.
				page = page - 1;
				return;
			}
			try {
				jsonArray = json.getJSONArray("android");

				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject c = jsonArray.getJSONObject(i);

					map = new HashMap<String, String>();

					map.put("Title",
							"UIC: " + c.getString("uic") + "  MCC: "
									+ c.getString("mcc") + "\n"
									+ c.getString("name") + "\n"
									+ c.getString("installation") + "\n\n");
					map.put("Number", "");
					// Appends on the UI thread, after the rows already shown, without clearing.
					items.add(map);

				}

				getDataMore();

			} catch (final JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Titles the app bar with the activity's label from the package manager.
	 */
	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * Returns null when there is no activity or no app bar view; otherwise sets a title-only bar
	 * with no progress action.
	 */
	private static StandardAppBar setAppBar(Activity context, String title) {
		if (context == null)
			return null;
		StandardAppBar appBar = (StandardAppBar) context
				.findViewById(R.id.appbar);
		if (appBar == null)
			return null;
		// The title and progress settings take effect between beginLayout_2 and endLayout.
		ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar
				.beginLayout_2();
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem()
				.setIcon(null).setTitle(title));
		layout.setProgressAction(null);
		layout.endLayout();

		return appBar;
	}

	/**
	 * Reads the activity's manifest label; returns null when the component is not found.
	 */
	private static String getActivityLabel(Activity context) {
		if (context == null)
			return null;
		String label = null;
		try {
			final PackageManager pm = context.getPackageManager();
			final ActivityInfo info = context.getPackageManager()
					.getActivityInfo(context.getComponentName(), 0);
			final CharSequence label_c = info.loadLabel(pm);
			// Uses the class name from ActivityInfo when no label loads.
			label = (label_c == null) ? info.name : label_c.toString();
		} catch (final PackageManager.NameNotFoundException e) {

		}

		return label;
	}

}
