/*
 * Shows a read-only list of question-and-answer pairs fetched from the server. onCreate sets the
 * layout and the app bar title, hides the two placeholder text views and starts JSONParse. That
 * task fetches a JSON object off the UI thread. Back on the UI thread it turns each element of the
 * object's "android" array into a map with "Q" and "A" keys in rows, and getData then binds rows
 * to the list. rows is filled only by the task's onPostExecute and read only by getData, and both
 * run on the UI thread.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Faq extends ListActivity {

	// Create an array list
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	JSONArray jsonArray = null;
	HashMap<String, String> map;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_list);
		// Calls the private two-argument overload directly, so the bar shows this literal text
		// rather than the manifest label.
		setAppBar(this, "FAQs");

		TextView text1 = (TextView) findViewById(R.id.text1);
		TextView text2 = (TextView) findViewById(R.id.text2);

		text1.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);

		// Runs asynchronously, so onCreate returns before any rows exist and the list has no
		// adapter until onPostExecute calls getData.
		new JSONParse().execute();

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
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getData() {
		// Keys and view ids pair up by array position: Q goes to feedpubdate and A to feedtitle.
		// Both arrays must keep the same length and order.
		SimpleAdapter adapter = new SimpleAdapter(this, rows,
				R.layout.double_layout, new String[] { "Q", "A" }, new int[] {
						R.id.feedpubdate, R.id.feedtitle });
		setListAdapter(adapter);

	}

	/**
	 * Public entry point that takes the title from the activity's manifest label; it returns null
	 * when there is no context or no app bar view.
	 */
	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * Returns null and changes nothing when the context or the appbar view is missing. Otherwise
	 * it sets the title inside a beginLayout_2/endLayout pair.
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

		layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		layout.setProgressAction(null);
		layout.endLayout();

		return appbar;
	}

	/**
	 * Returns the label loaded from this activity's manifest entry, or the class name ai.name when
	 * that label is null, or null when the entry can't be found.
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

	// Async Task Class To Get Json By Making HTTP call
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog Dialog = new ProgressDialog(Faq.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before making http request
			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);

		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			String url = "http://app.example/device/knowledge.php?id=FAQ&os=android";
			// Runs on the background thread, because network access is not allowed on the UI
			// thread.
			JSONObject json = jParser.getJSONFromUrl(url);

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Dismiss the progress dialog after receiving data from API
			Dialog.dismiss();
			try {
				// Getting JSON Array
				jsonArray = json.getJSONArray("android");
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject c = jsonArray.getJSONObject(i);

					// Storing each json item in variable
					String Q = c.getString("Q");
					String A = c.getString("A");

					// Adding value HashMap key => value
					map = new HashMap<String, String>();

					map.put("Q", Q);
					map.put("A", A);
					rows.add(map);

				}
				getData();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Back simply ends this activity.
		finish();
	}

}
