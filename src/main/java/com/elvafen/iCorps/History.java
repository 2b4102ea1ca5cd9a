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

	private final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	private JSONParse loading;
	JSONArray jsonArray = null;
	static Activity mAct;
	private static Dialog ddialog;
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
		loading.Dialog.dismiss();

	}

	private void getData() {
		ListAdapter adapter = new SimpleAdapter(this, mylist, R.layout.list_text2,
				new String[] { "name" }, new int[] { R.id.textView1 });
		setListAdapter(adapter);
	}

	private static void add() {

		ddialog = new Dialog(mAct, android.R.style.Theme_Light);
		ddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ddialog.setContentView(R.layout.reply_popup3);
		ddialog.setCancelable(true);
		body = (BootstrapEditText) ddialog.findViewById(R.id.editText1);
		email = (BootstrapEditText) ddialog.findViewById(R.id.editText2);
		email.setHint("From: youremail@address.com");

		TextView textView1 = (TextView) ddialog.findViewById(R.id.textView1);
		textView1.setText("Add Form");

		BootstrapButton dialogButton1 = (BootstrapButton) ddialog.findViewById(R.id.button2);
		dialogButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ddialog.dismiss();
			}
		});
		BootstrapButton dialogButton = (BootstrapButton) ddialog.findViewById(R.id.button1);

		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AddDownloadFileAsync().execute();
			}
		});

		ddialog.show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		map = (HashMap<String, String>) getListAdapter().getItem(position);
		showItems(map.get("name"), map.get("info"));
	}

	private void showItems(String title, String info) {
		Dialog dialog = new Dialog(this, R.style.CustomDialogTheme2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_text);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		TextView rankInfo = (TextView) dialog.findViewById(R.id.textView1);
		dialog.setTitle(title);
		rankInfo.setText(info);
		dialog.show();
	}

	private static boolean checkEmail(String email) {
		return (Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches());
	}

	static class AddDownloadFileAsync extends AsyncTask<String, String, String> {
		final String message = body.getText().toString().trim();
		final String email1 = email.getText().toString().trim();
		final int elength = email1.length();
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

			if (checkEmail(email1) && mlength > 2 && elength > 2) {
				try {
					String email2 = URLEncoder.encode(email1, "UTF-8");
					String message2 = URLEncoder.encode(message, "UTF-8");

					URL oURL = new URL("https://service.example/device/postCadence.php?sub="
							+ email2 + "&body=" + message2);

					URLConnection con = oURL.openConnection();

					BufferedReader in = new BufferedReader(new InputStreamReader(
							con.getInputStream(), "UTF-8"));

					while ((line = in.readLine()) != null) {
						Log.e("Line", line);

					}
				} catch (Exception e) {
					e.printStackTrace();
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
			String Mess = "";
			String Mess1 = "";

			if (!checkEmail(email1)) {
				Mess = "Wrong E-Mail";
				Mess1 = "Error";
			} else if (mlength <= 2) {
				Mess = "Body cannot be left blank.";
				Mess1 = "Error";
			} else if (elength <= 2) {
				Mess = "E-Mail cannot be left blank.";
				Mess1 = "Error";
			} else if (failure != null) {
				Mess = "Your request could not be sent.";
				Mess1 = "Error";
			} else {
				ddialog.dismiss();
				Mess = "Your request has been successfully sent.";
				Mess1 = "Success";
			}
			new SweetAlertDialog(mAct).setTitleText(Mess1).setContentText(Mess).show();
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

	private static StandardAppBar setAppBar(Activity context, String path) {
		if (context == null) return null;

		StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (appBar == null) return null;
	
		ActionInterfaces.Layout.AppBarLayoutInterface lLayout = appBar.beginLayout_2();

		lLayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(path));

		lLayout.setProgressAction(null);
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
					map.put("name", "\n" + c.getString("name") + "\n");
					mylist.add(map);

				}
				getData();
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

}
