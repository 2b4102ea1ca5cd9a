/*
 * Lists downloadable common files fetched as JSON and lets the user send a request form made of an
 * e-mail address and a body. JSONParse loads the entries into rows and getData shows their names,
 * and tapping a row opens OrderView with that file's link. When the device has internet at app bar
 * setup, an add action opens a form dialog, and submitting it runs SubmitAddForm, which validates
 * the fields, sends them as URL query parameters and reports the outcome in an alert. The form
 * code is static and reaches the current activity and dialog views through static fields set in
 * onCreate and add.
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
import android.view.Window;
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

public class CommonFiles extends ListActivity {
	/**
	 * Starts as a ProgressDialog from onCreate and is replaced by the form dialog each time add
	 * runs. SubmitAddForm dismisses it only on success.
	 */
	private static Dialog addDialog;
	static String line;
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	private JSONParse loading;
	JSONArray jsonArray = null;
	HashMap<String, String> map;
	String Storage;
	String s;
	String URL;
	/**
	 * Set to the most recently created CommonFiles instance in onCreate. The static form code uses
	 * it as the context for its dialogs.
	 */
	private static Activity mAct;
	Dialog dialog;
	private static BootstrapEditText body;
	private static BootstrapEditText email;
	static EditText sub;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.plain_list);
				setAppBar(this, "Common Files");
		addDialog = new ProgressDialog(this);
		// mAct must be set before the add action can be used, because add and SubmitAddForm build
		// their dialogs with it. The download task is kept in loading so that onDestroy can
		// dismiss its progress dialog.
		mAct = this;
		(loading = new JSONParse()).execute();
	
		
		final TextView top = (TextView) findViewById(R.id.text1);
		final TextView bottom = (TextView) findViewById(R.id.text2);
		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
	}
	
	/**
	 * Only the Name key is shown, and Link stays in the row map for onListItemClick.
	 */
	private void getData() {
		final ListAdapter adapter = new SimpleAdapter(this, rows,
				R.layout.list_text2, new String[] { "Name" },
				new int[] { R.id.textView1 });
		this.setListAdapter(adapter);		
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		// The clicked row map supplies the link appended to the base files path and the name
		// passed to OrderView as the title.
		final HashMap<String, String> item = ((HashMap<String, String>) l
				.getItemAtPosition(position));
		final Intent myIntent = new Intent(this,
				OrderView.class);
		myIntent.putExtra("keyLink", "http://rankdata.example/device/files/"
				+ item.get("Link"));
		myIntent.putExtra("title", item.get("Name"));
		myIntent.putExtra("type","Common File");		
		startActivity(myIntent);

	}

	/**
	 * Builds a fresh form dialog on each call and rebinds the static body and email fields to its
	 * edit texts, so SubmitAddForm reads the form that is currently open.
	 */
	static private void add() {
		addDialog = new Dialog(mAct, android.R.style.Theme_Light);
		addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addDialog.setContentView(R.layout.reply_popup3);
		addDialog.setCancelable(true);
		body = (BootstrapEditText) addDialog.findViewById(R.id.editText1);
		email = (BootstrapEditText) addDialog.findViewById(R.id.editText2);
		email.setHint("From: youremail@address.com");
		final TextView title = (TextView) addDialog.findViewById(R.id.textView1);
		title.setText("Add Form");
		final BootstrapButton cancel = (BootstrapButton) addDialog
				.findViewById(R.id.button2);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog.dismiss();

			}
		});
		final BootstrapButton submit = (BootstrapButton) addDialog
				.findViewById(R.id.button1);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created per click, because an AsyncTask runs only once. The task's
				// field initializers read the form text at this moment.
				new SubmitAddForm().execute();
				
			}
		});
		addDialog.show();
	}

	private static boolean checkEmail(final String email) {
		return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * The field initializers run when the task is constructed on the UI thread, capturing the
	 * trimmed body and e-mail text and their lengths before any background work starts.
	 */
	static class SubmitAddForm extends AsyncTask<String, String, String> {
		final ProgressDialog Dialog = new ProgressDialog(mAct);
		final String message = body.getText().toString().trim();
		final String emailText = email.getText().toString().trim();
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
		protected String doInBackground(final String... aurl) {
			// The request is sent only when the e-mail matches Constants.EMAIL_ADDRESS_PATTERN and
			// both trimmed texts have at least 2 characters. Otherwise nothing is sent and null is
			// returned, leaving onPostExecute to report which check failed.
			if (checkEmail(emailText) && mlength >= 2 && elength >= 2) {
				try {
					// Both values are URL-encoded as UTF-8, so spaces, ampersands and other
					// reserved characters survive in the query string.
					final String encodedEmail = URLEncoder.encode(emailText, "UTF-8");
					final String encodedBody = URLEncoder.encode(message, "UTF-8");
					final URL postUrl = new URL(
							"https://rankdata.example/device/postCadence.php?sub="
									+ encodedEmail + "&body=" + encodedBody);

					final URLConnection connection = postUrl.openConnection();

					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream(),
									"UTF-8"));

					// The response is only read and logged line by line, and its content does not
					// affect the result. Any exception returns its text, which onPostExecute
					// treats as a failed send.
					while ((line = reader.readLine()) != null) {
						Log.e("Line", line);
					}

				} catch (final Exception e) {
					e.printStackTrace();
					return e.toString();
				}
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(final String... progress) {
		}

		@Override
		protected void onPostExecute(final String failure) {
			Dialog.dismiss();
			String msg, status;
			// The checks run in the same order as the guard in doInBackground, so the first
			// failing rule sets the message. For example, a valid address with the body x gives
			// mlength 1, so nothing is sent and the alert reads Body cannot be left blank. Only
			// the success branch closes the form, leaving it open for correction after an error.
			if (!checkEmail(emailText)){
				status="Error";
				msg="Wrong E-Mail";
			}else if (mlength<2){
				status="Error";
				msg="Body cannot be left blank.";
			}else if (elength<2){
				status="Error";				
				msg="E-Mail cannot be left blank.";
			}else if (failure!=null){
				status="Error";
				msg="Your request could not be sent.";
			}else{
				status="Success";
				msg="Your request has been successfully sent.";
				addDialog.dismiss();
			}
			final SweetAlertDialog pDialog = new SweetAlertDialog(mAct);					
			 pDialog.setTitleText(status).setContentText(msg).show();

		}

	}
	
	   public static StandardAppBar setAppBar(final Activity context){
		      return setAppBar(context, getActivityLabel(context));
		   }
		   

		   private static StandardAppBar setAppBar(final Activity context, final String title){
		      if (context == null){
		         return null;
		      }

		      final StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		      if (appBar == null){
		         return null;
		      }
		      
		      final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();

		      // Set the app bar item
		    	 layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		    	 layout.setProgressAction(null);
		    	 		      
		    	 // The add action is added only if a connection exists when the app bar is set up,
		    	 // and it is not added later if the connection returns.
		    	 if(Constants.haveInternet(context)){
		        	 layout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_new).setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
						@Override
						public void onAction(View v,
								ActionInterfaces.Item.ActionItem action) {
							add();
						}
					}));
		    	 }
		      layout.endLayout();
		      return appBar;
		   }

		   private static String getActivityLabel(final Activity context){
		      if (context == null){
		         return null;
		      }
		      String label = null;

		      try {
		         PackageManager pm = context.getPackageManager();
		         ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);

		         final CharSequence l = activityInfo.loadLabel(pm);
		         label = (l == null) ? activityInfo.name : l.toString();
		      } catch (final PackageManager.NameNotFoundException e){
		         // not important
		      }

		      return label;
		   }
		   
		   @Override
		   protected void onDestroy() {
		      super.onDestroy();
		      // loading is assigned in onCreate, so if the activity closes during the download,
		      // its progress dialog is dismissed here.
		      loading.Dialog.dismiss();
		   }

		   @Override
		     public void onBackPressed() {
		    		 this.finish();
		     }
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog Dialog = new ProgressDialog(
				CommonFiles.this);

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
			final JSONParser jParser = new JSONParser();
			final String url = "http://rankdata.example/device/knowledge.php?id=Files&os=android";
			final JSONObject json = jParser.getJSONFromUrl(url);
			return json;
		}

		@Override
		protected void onPostExecute(final JSONObject json) {
			Dialog.dismiss();
			// A null result only closes the progress dialog and leaves the list empty.
			if (json == null) {
				return;
			}
			try {
				jsonArray = json.getJSONArray("android");

				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject c = jsonArray.getJSONObject(i);
					map = new HashMap<String, String>();

					// The name is wrapped in line breaks, which pads each row with an empty line
					// above and below the text.
					map.put("Name", "\n" + c.getString("name") + "\n");
					// Link holds only the relative part, and onListItemClick prefixes the base
					// path.
					map.put("Link", c.getString("link"));

					rows.add(map);
				}
				// The adapter is built once, after all entries are parsed. A JSONException on any
				// entry skips this call, so no list is shown.
				getData();
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
