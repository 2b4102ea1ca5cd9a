/*
 * Lists history entries fetched as JSON and, on a tap, shows an entry's info text in a full-screen
 * dialog. When the device has internet, the app bar gets an add action that opens a form for a
 * message body and an email address. SubmitAddForm checks the form, sends it as an encoded GET
 * request and reports the result in a SweetAlertDialog. The static fields mAct, addDialog, body
 * and email connect the static add() with the static task, so onCreate must set mAct before the
 * add action is used.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends ListActivity {

	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	/**
	 * Kept so onDestroy can dismiss this load's progress dialog; it is assigned in onCreate before
	 * onDestroy can run.
	 */
	private JSONParse loading;
	JSONArray jsonArray = null;
	/**
	 * Static reference to the current activity, used as the context for the add dialog, the submit
	 * task's progress dialog and its alert.
	 */
	static Activity mAct;
	private static Dialog addDialog;
	static EditText sub;
	private static EditText body;
	private static EditText email;
	static String line;
	HashMap<String, String> map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		setContentView(R.layout.plain_list);
		TextView top = (TextView) findViewById(R.id.text1);
		TextView bottom = (TextView) findViewById(R.id.text2);
		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		setAppBar(this, "History");

		(loading = new JSONParse()).execute();
	}

	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress dialog's window from outliving the activity if it is
		// destroyed mid-load.
		loading.Dialog.dismiss();

	}

	/**
	 * Binds the "name" key to the row text; "info" is kept only for showItems.
	 */
	private void getData() {
		ListAdapter adapter = new SimpleAdapter(this, rows, R.layout.list_text2,
				new String[] { "name" }, new int[] { R.id.textView1 });
		setListAdapter(adapter);
	}

	/**
	 * Builds a new form dialog on each call and stores its body and email fields in the static
	 * fields that SubmitAddForm reads.
	 */
	private static void add() {

		addDialog = new Dialog(mAct, android.R.style.Theme_Light);
		addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addDialog.setContentView(R.layout.reply_popup3);
		addDialog.setCancelable(true);
		body = (BootstrapEditText) addDialog.findViewById(R.id.editText1);
		email = (BootstrapEditText) addDialog.findViewById(R.id.editText2);
		email.setHint("From: youremail@address.com");

		TextView textView1 = (TextView) addDialog.findViewById(R.id.textView1);
		textView1.setText("Add Form");

		BootstrapButton cancel = (BootstrapButton) addDialog.findViewById(R.id.button2);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		BootstrapButton submit = (BootstrapButton) addDialog.findViewById(R.id.button1);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new task is made on every click, so its field initializers read the text as
				// typed at that moment.
				new SubmitAddForm().execute();
			}
		});

		addDialog.show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The item is the row map, so "name" keeps its newline padding when used as the title.
		map = (HashMap<String, String>) getListAdapter().getItem(position);
		showItems(map.get("name"), map.get("info"));
	}

	private void showItems(String title, String info) {
		Dialog dialog = new Dialog(this, R.style.CustomDialogTheme2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_text);
		dialog.setCancelable(true);
		// Sizes the dialog to fill the screen in both directions.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		TextView infoView = (TextView) dialog.findViewById(R.id.textView1);
		dialog.setTitle(title);
		infoView.setText(info);
		dialog.show();
	}

	private static boolean checkEmail(String email) {
		// matches() requires the whole string to fit the pattern, not just a part of it.
		return (Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches());
	}

	/**
	 * The fields below are captured once, when the task is constructed on the UI thread, and are
	 * shared by doInBackground and onPostExecute.
	 */
	static class SubmitAddForm extends AsyncTask<String, String, String> {
		final String message = body.getText().toString().trim();
		final String emailText = email.getText().toString().trim();
		final int elength = emailText.length();
		final int mlength = message.length();
		final ProgressDialog Dialog = new ProgressDialog(mAct);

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

			// The request is sent only when all three checks pass; otherwise nothing is sent and
			// null is returned, and onPostExecute reports which check failed.
			if (checkEmail(emailText) && mlength > 2 && elength > 2) {
				try {
					// Both values are URL-encoded as UTF-8 so spaces, ampersands and similar
					// characters survive in the query string.
					String encodedEmail = URLEncoder.encode(emailText, "UTF-8");
					String encodedBody = URLEncoder.encode(message, "UTF-8");

					URL oURL = new URL("https://service.example/device/postCadence.php?sub="
							+ encodedEmail + "&body=" + encodedBody);

					URLConnection con = oURL.openConnection();

					BufferedReader in = new BufferedReader(new InputStreamReader(
							con.getInputStream(), "UTF-8"));

					// The response body is only logged line by line; it does not affect the
					// outcome.
					while ((line = in.readLine()) != null) {
						Log.e("Line", line);

					}
				} catch (Exception e) {
					e.printStackTrace();
					// A non-null return marks a failed send, and onPostExecute shows the "could
					// not be sent" message for it.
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
			String text = "";
			String title = "";

			// Checks run in the same order as the send condition; for example, a valid email with
			// the body "ok" has mlength 2, so it shows "Body cannot be left blank."
			if (!checkEmail(emailText)) {
				text = "Wrong E-Mail";
				title = "Error";
			} else if (mlength <= 2) {
				text = "Body cannot be left blank.";
				title = "Error";
			} else if (elength <= 2) {
				text = "E-Mail cannot be left blank.";
				title = "Error";
			} else if (failure != null) {
				text = "Your request could not be sent.";
				title = "Error";
			} else {
				// The form closes only on success, so after an error the typed text stays in place
				// for correction.
				addDialog.dismiss();
				text = "Your request has been successfully sent.";
				title = "Success";
			}
			new SweetAlertDialog(mAct).setTitleText(title).setContentText(text).show();
		}

	}

	@Override
	public void onBackPressed() {

		finish();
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
		// The add action is added only when Constants.haveInternet reports a connection at setup
		// time.
		if (Constants.haveInternet(context))
			lLayout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_new)
								.setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
									@Override
									public void onAction(View v, ActionInterfaces.Item.ActionItem action) {
										add();
									}
								}));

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
		final ProgressDialog Dialog = new ProgressDialog(History.this);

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

			String url = "http://service.example/device/knowledge.php?id=History&os=android";
			return jParser.getJSONFromUrl(url);

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			Dialog.dismiss();
			// A null response leaves the list empty with no message shown.
			if (json == null) {
				return;
			}
			try {

				jsonArray = json.getJSONArray("android");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject c = jsonArray.getJSONObject(i);

					// Storing each json item in variable

					map = new HashMap<String, String>();
					map.put("info", c.getString("info"));
					// "info" is stored raw for the dialog body, while "name" gets newline padding
					// for the list row.
					map.put("name", "\n" + c.getString("name") + "\n");
					rows.add(map);

				}
				getData();
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

}
