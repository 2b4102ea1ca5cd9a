/*
 * Loads a list of aircraft entries from a remote JSON endpoint in a background task, stores each
 * entry as a string map in `rows`, and binds the names to this list screen. Tapping a row opens a
 * full-screen dialog with that entry's info and a remote image, and tapping the image opens
 * `ImagePagerActivity`. When online, the app bar offers an add action that opens a form dialog;
 * its submit button runs `SubmitAddForm`, which validates the e-mail and body, sends them as query
 * parameters and reports the outcome in a `SweetAlertDialog`. The form views, the form dialog and
 * the activity are kept in static fields so the static helpers and the static task can reach them.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aircraft extends ListActivity {

	/**
	 * Filled only by `JSONParse.onPostExecute`; each map holds the keys "mid", "info" and "name",
	 * and the list backs the `SimpleAdapter`.
	 */
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
	JSONArray      jsonArray = null;
	/**
	 * Shared scratch map: it is reassigned for each parsed entry and again with the tapped row on
	 * each item click.
	 */
	HashMap<String, String> map;

	private Intent myIntent;
	private JSONParse loading;
	String Storage;

	/**
	 * Set by `add()` and read by the field initializers of `SubmitAddForm`, so a submit task must
	 * only be created after `add()` has built the form.
	 */
	private static BootstrapEditText body,email;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_list);
		setAppBar(this,"Aircraft");
		// Must come before the `JSONParse` is created, because that task builds its
		// `ProgressDialog` from `mAct` when it is constructed.
		mAct = this;
		TextView text1 = (TextView) findViewById(R.id.text1);
		TextView text2 = (TextView) findViewById(R.id.text2);
		text1.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);
		(loading = new JSONParse()).execute();
	}
	private static boolean checkEmail(String email) {
		return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	private static Dialog addDialog;
	private static Activity mAct;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the load progress dialog in case the activity goes away while the fetch is still
		// running.
		loading.Dialog.dismiss();
		if (addDialog != null) {
			addDialog = null;
		}
	}

	/**
	 * Shows only the "name" value of each row, in `textView1`; called once parsing has filled
	 * `rows`.
	 */
	private void getData(){
		ListAdapter adapter = new SimpleAdapter(this, rows , R.layout.list_text2,
				new String[] { "name" }, new int[] { R.id.textView1});
		setListAdapter(adapter);
	}

	/**
	 * Builds a new form dialog on each call and overwrites the static references to it and its
	 * fields. The cancel button only closes it; the send button starts a submission, and the
	 * dialog stays open until the submission succeeds.
	 */
	private static void add() {
		addDialog = new Dialog(mAct, android.R.style.Theme_Light);
		addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addDialog.setContentView(R.layout.reply_popup3);
		addDialog.setCancelable(true);
		body        = (BootstrapEditText) addDialog.findViewById(R.id.editText1);
		email       = (BootstrapEditText) addDialog.findViewById(R.id.editText2);
		email.setHint("From: youremail@address.com");
		TextView title      = (TextView) addDialog.findViewById(R.id.textView1);
		title.setText("Add Form");
		BootstrapButton button2 = (BootstrapButton) addDialog.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		BootstrapButton button1 = (BootstrapButton) addDialog.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				new SubmitAddForm().execute();
			}
		});
		addDialog.show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// `SimpleAdapter` returns the row map from `rows` at this position.
		map = (HashMap<String, String >)getListAdapter().getItem(position);
		Long   itemId = getListAdapter().getItemId(position);
		// For `SimpleAdapter` the item id equals the position, so the image number is one-based:
		// the first row, position 0, gives "1".
		String imageid = (itemId + 1) + "";
		String title = map.get("name");
		String info = map.get("info");
		showItems(imageid,title,info);
	}

	private void showItems(final String id, final String name, final String info) {
		final Dialog dialog = new Dialog(this,  R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.popup_item);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView  title       = (TextView) dialog.findViewById(R.id.textView2);
		TextView  text        = (TextView) dialog.findViewById(R.id.textView1);
		ImageView image       = (ImageView) dialog.findViewById(R.id.imageView1);
		title.setText(name);
		text.setText(info);

		Picasso.with(this)
				.load("http://media-host.example/device/dimg/A"+id+".jpg")
				.into(image);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager is given a single-image array and starts at index 0.
				List<String> urls = new ArrayList<String>();
				urls.add("http://media-host.example/device/dimg/A"+id+".jpg");
				String[] imageUrls = urls.toArray(new String[urls.size()]);
				myIntent = new Intent(Aircraft.this, ImagePagerActivity.class);
				myIntent.putExtra(Extra.IMAGES, imageUrls);
				myIntent.putExtra("type", "no");
				myIntent.putExtra("title", name);
				myIntent.putExtra(Extra.IMAGE_POSITION, 0);
				startActivity(myIntent);
			}
		});

		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	/**
	 * Uses the activity's manifest label as the title.
	 */
	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}
	/**
	 * Returns null when there is no activity or the layout has no view with id `appbar`.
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

		// The add action is only offered while online
		if(Constants.haveInternet(context)) {
			// Connectivity is checked only while the bar is built, so the action stays or stays
			// absent until the bar is rebuilt.
			layout.addAction(
					new ActionInterfaces.Item.ActionItem()
							.setIcon(R.drawable.ic_action_new)
							.setOnActionListener(
									new ActionInterfaces.Item.ActionItem.OnActionListener() {
										@Override
										public void onAction(View v, ActionInterfaces.Item.ActionItem actionItem) {
											add();
										}
									}

							)
			);
		}
		layout.endLayout();

		return appBar;
	}

	/**
	 * Prefers the label loaded from the manifest and falls back to the activity class name;
	 * returns null if the component cannot be found.
	 */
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
	public void onBackPressed() {
		finish();
	}

	private class JSONParse extends AsyncTask<String, String, JSONObject> {

		final ProgressDialog Dialog = new ProgressDialog(mAct);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			// The request has a fixed query, so the task ignores its arguments.
			String url = "http://media-host.example/device/knowledge.php?id=Aircraft&os=android";
			return jParser.getJSONFromUrl(url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			Dialog.dismiss();
			// A null result leaves the list empty, with the progress dialog already dismissed.
			if (json == null) {
				return;
			}
			try {
				// Any missing key throws `JSONException`, which ends the loop; rows added before
				// that stay in `rows`, but `getData()` is skipped, so nothing is shown.
				jsonArray = json.getJSONArray("android");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					map         = new HashMap<String, String>();
					map.put("mid", c.getString("mid"));
					map.put("info", c.getString("info"));
					// The name is wrapped in line breaks to pad the list row above and below.
					map.put("name", "\n" + c.getString("name") + "\n");
					rows.add(map);
				}
				getData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	static String line;
	static EditText sub;


	/**
	 * The field initializers read the form's text when the task is constructed, that is, at the
	 * moment the send button is tapped.
	 */
	static final class SubmitAddForm extends AsyncTask<String, String, String> {

		final ProgressDialog Dialog = new ProgressDialog(mAct);
		final String message = body.getText().toString().trim();
		final String emailText = email.getText().toString().trim();
		/**
		 * The trimmed lengths are computed once and reused by both the background check and the
		 * result message.
		 */
		final int elength = emailText.length();
		final int mlength = message.length();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Submitting...");
			Dialog.setCancelable(false);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected String doInBackground(String... aurl) {
			// If validation fails, no request is made and null is returned; `onPostExecute`
			// repeats the checks to choose the error text.
			if(Aircraft.checkEmail(emailText) && mlength > 2 && elength > 2) {
				try {
					String email = URLEncoder.encode(emailText, "UTF-8");
					String body = URLEncoder.encode(message, "UTF-8");
					// Both values are UTF-8 URL-encoded and sent as the query parameters "sub" and
					// "body".
					URL oURL = new URL("https://media-host.example/device/postCadence.php?sub=" + email + "&body=" + body);
					URLConnection con = oURL.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
					// The response is only logged; any completed read counts as success.
					while ((line = in.readLine()) != null) {
						Log.e("Line", line);
					}
				}

				catch (Exception e) {
					e.printStackTrace();
					// A non-null return value marks a failed send.
					return e.toString();
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... progress) {
		}
		@Override
		protected void onPostExecute(String failure) {
			Dialog.dismiss();
			String text, title;
			// The checks run in order and the first failure wins. For example, a valid e-mail with
			// the body "ok" (length 2) reports "Body cannot be left blank."
			if(!Aircraft.checkEmail(emailText)){
				text = "Wrong E-Mail";
				title = "Error";
			}
			else if (mlength <= 2){
				text = "Body cannot be left blank.";
				title = "Error";
			}
			else if (elength <= 2){
				text = "E-Mail cannot be left blank.";
				title = "Error";
			}
			else if (failure != null){
				text = "Your request could not be sent.";
				title = "Error";
			}
			else {
				// The form is closed only on success, so after an error the user can edit it and
				// send again.
				addDialog.dismiss();
				text = "Your request has been successfully sent.";
				title = "Success";
			}
			new SweetAlertDialog(mAct)
					.setTitleText(title)
					.setContentText(text)
					.show();
		}
	}
}
