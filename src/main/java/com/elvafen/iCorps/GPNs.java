/*
 * Lists reference documents fetched as JSON and opens the chosen one in OrderView. onCreate hides
 * the layout's two header texts and starts JSONParse. Its onPostExecute fills rows with a fixed
 * note row followed by one row per entry in the "android" array, and only then calls getData to
 * attach the adapter. Row clicks below the note build a file URL from the entry's link.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPNs extends ListActivity {

	HashMap<String, String> map;
	/**
	 * Each row holds Name (the display text, padded with newlines) and Link (a file name relative
	 * to the files path, empty for the note row).
	 */
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	JSONArray jsonArray = null;
	Dialog dialog;
	static EditText sub;
	String URL;
	String s;
	String Storage;

	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.plain_list);
		setAppBar(this, "GCSS GPNs");
		TextView top = (TextView) findViewById(R.id.text1);
		TextView bottom = (TextView) findViewById(R.id.text2);
		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		new JSONParse().execute();

	}

	/**
	 * Must run after rows is filled; SimpleAdapter shows only the Name key.
	 */
	private void getData() {
		ListAdapter adapter = new SimpleAdapter(this, rows, R.layout.list_text2,
				new String[] { "Name" }, new int[] { R.id.textView1 });
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		HashMap<String, String> item = (HashMap<String, String>) l.getItemAtPosition(position);

		// Position 0 is the informational note with an empty Link, so tapping it does nothing.
		if (position != 0) {
			Intent myIntent = new Intent(this, OrderView.class);
			// The stored link is relative; for example, link "a.pdf" becomes the files path
			// followed by "a.pdf".
			myIntent.putExtra("keyLink", "http://service.example/device/files/" + item.get("Link"));
			myIntent.putExtra("title", item.get("Name"));
			myIntent.putExtra("type", "Common File");
			startActivity(myIntent);
		}
	}

	@Override
	public void onBackPressed() {

		GPNs.this.finish();
	}

	/**
	 * Sets up the app bar titled with the activity label.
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

	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog Dialog = new ProgressDialog(GPNs.this);

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// show() runs first so the dialog has built its own layout; setContentView afterwards
			// replaces it with the custom progress layout.
			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);

		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONParser jParser = new JSONParser();

			String url = "http://service.example/device/knowledge.php?id=GPNS&os=android";
			return jParser.getJSONFromUrl(url);

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			Dialog.dismiss();
			try {

				// The entries are read from the "android" array in the response.
				jsonArray = json.getJSONArray("android");

				// The note row is added first, so every fetched entry sits at position 1 or later.
				map = new HashMap<String, String>();
				map.put("Name",
						"\nEven though some GPNs are obsolete, they are still a good reference too to refer when looking for answers.\n");
				map.put("Link", "");

				rows.add(map);

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject c = jsonArray.getJSONObject(i);

					// Storing each json item in variable

					map = new HashMap<String, String>();

					// The surrounding newlines give each row vertical padding in the single text
					// view.
					map.put("Name", "\n" + c.getString("name") + "\n");
					map.put("Link", c.getString("link"));
					rows.add(map);

				}
				getData();

			} catch (JSONException e) {

				// If parsing fails, getData is never called, so no adapter is set and the list
				// stays blank.
				e.printStackTrace();
			}

		}

	}
}
