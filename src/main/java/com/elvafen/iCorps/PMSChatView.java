/*
 * Shows a private-message conversation with one user as a list of chat bubbles and lets the user
 * reply. onCreate reads the intent extras, titles the app bar, binds the adapter to the shared
 * messages list and starts LoadDataTask, which fetches and decodes the conversation off the UI
 * thread. sendMessage adds the new bubble at once, then SendMessage posts it; on failure that
 * bubble is removed and its text put back in the box. The messages list and adapter are changed
 * only in UI-thread callbacks, while the background tasks write the string fields.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMSChatView extends ListActivity {

	private BootstrapEditText text;
	private ArrayList<Message> messages;
	private AwesomeAdapter adapter;
	/**
	 * newMessage holds the trimmed text from the latest sendMessage call and is read later, on the
	 * background thread, by SendMessage.
	 */
	private String to_user_id, username, newMessage, PMID;
	private SharedPreferences preferences;
	/**
	 * Set by LoadDataTask in the background: 1 when the conversation request returned no JSON, 0
	 * otherwise; onPostExecute reads it to decide on the retry dialog.
	 */
	private int errorCode = 0;

	public boolean isCoded(String txt) {
		// matches() must cover the whole string, so this is true for text ending in a percent sign
		// plus hex digits, such as "50%20", or for exactly "..", but not for "abc%zz".
		return txt.matches(".*%[0-9a-fA-F]+|\\.\\.");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sms);
		// getExtras() is used without a null check, so the starting intent must carry extras.
		username = getIntent().getExtras().getString("username");
		setAppBar(this, "PM'ing with " + username);
		text = (BootstrapEditText) findViewById(R.id.text);
		setTitle(username);
		messages = new ArrayList<Message>();
		adapter = new AwesomeAdapter(this, messages);
		setListAdapter(adapter);
		new LoadDataTask().execute();
	}

	public void sendMessage(View v) {
		newMessage = text.getText().toString().trim();
		// Input that is empty after trimming is ignored: no bubble and no request.
		if (newMessage.length() > 0) {
			text.setText("");
			// The bubble must be added before the task is constructed, because SendMessage's field
			// initializer captures the last element of the list.
			addNewMessage(new Message(newMessage, true));
			new SendMessage().execute();
		}
	}

	private class SendMessage extends AsyncTask<Void, String, String> {

		// The bubble that sendMessage has just added for this message
		private final Message sent = messages.get(messages.size() - 1);

		protected String doInBackground(Void... arg0) {
			preferences = PreferenceManager.getDefaultSharedPreferences(PMSChatView.this);
			String user_id = preferences.getString("userID", "n/a");
			to_user_id = getIntent().getExtras().getString("user_id");
			PMID = getIntent().getExtras().getString("id");

			try {
				String encodedMessage = URLEncoder.encode(newMessage, "UTF-8");
				// Only the body is URL-encoded; the ids go into the query as they are, and conID
				// is the conversation id from the "id" extra.
				URL oURL = new URL("https://service-host.example/device/forum.php?id=sendPM&to=" + to_user_id + "&from=" + user_id + "&sub=blank" + "&body=" + encodedMessage + "&conID=" + PMID);
				URLConnection con = oURL.openConnection();

				// Read the whole response; its content is not used
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String inputLine;
				do {
					inputLine = in.readLine();
				} while (inputLine != null);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A non-null result tells onPostExecute that sending failed; null means success.
				return e.toString();
			}
			return null;
		}

		public void onProgressUpdate(String... value) {

		}

		protected void onPostExecute(String output) {
			// Removing the captured bubble still works when messages sent later were appended
			// after it.
			if (output != null) {
				// Not sent: the bubble goes and the text is back in the box
				messages.remove(sent);
				adapter.notifyDataSetChanged();
				text.setText(sent.getMessage());
				new SweetAlertDialog(PMSChatView.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Oops...")
						.setContentText("Your message was not sent.")
						.show();
			}
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, String> {

		// Filled in the background, shown in onPostExecute ahead of any message sent meanwhile
		private final ArrayList<Message> loaded = new ArrayList<Message>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... arg0) {

			preferences = PreferenceManager.getDefaultSharedPreferences(PMSChatView.this);

			PMID = getIntent().getExtras().getString("id");
			getIntent().getExtras().getString("photo");
			username = getIntent().getExtras().getString("username");
			to_user_id = getIntent().getExtras().getString("user_id");
			String uid = preferences.getString("userID", "n/a");
			// The conversation is requested by the "id" extra; the stored userID is not sent and
			// only decides each message's side.
			JSONObject json = JSONfunctions.getJSONfromURL("https://service-host.example/device/forum.php?id=pmread&uid=" + PMID);

			if (json != null) {
				try {
					JSONArray conversation = json.getJSONArray("messages");

					for (int i = 0; i < conversation.length(); i++) {
						JSONObject e = conversation.getJSONObject(i);
						String decodedMessage = URLDecoder.decode(e.getString("message").trim().replaceAll("%(?![0-9a-fA-F]{2})", "%25"));
						decodedMessage = decodedMessage.replace("\\'", "'");
						decodedMessage = decodedMessage.replace("%", " percent");


						// Messages addressed to the current user are shown as incoming (false);
						// all others as the user's own.
						if (e.getString("to_id").equals(uid)) {
							loaded.add(new Message(decodedMessage, false));
						} else {
							loaded.add(new Message(decodedMessage, true));
						}
					}

				} catch (JSONException e) {
					// On a parse error the messages read before it are kept, and errorCode stays
					// 0, so no retry dialog appears.
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
				errorCode = 0;
			} else {
				errorCode = 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Loaded messages go in at index 0 so bubbles sent while loading stay at the end.
			messages.addAll(0, loaded);
			// The field is replaced, so later notifyDataSetChanged calls from addNewMessage and
			// SendMessage reach this new adapter.
			adapter = new AwesomeAdapter(PMSChatView.this, messages);
			setListAdapter(adapter);

			super.onPostExecute(result);

			if (errorCode == 1) {
				(new SweetAlertDialog(PMSChatView.this, SweetAlertDialog.ERROR_TYPE)).
						setTitleText("Oops...")
						.setContentText("Something went wrong!")
						.setConfirmText("Retry")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								// Each retry is a new task with its own empty loaded list.
								new LoadDataTask().execute();
							}
						}).show();
			}
		}
	}

	private void addNewMessage(Message m) {
		messages.add(m);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest bubble.
		getListView().setSelection(messages.size() - 1);
	}

	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * Returns null when the activity is null or has no view with the app bar id; otherwise it sets
	 * a title item with no icon and clears the progress action between beginLayout_2 and
	 * endLayout.
	 */
	private static StandardAppBar setAppBar(Activity context, String title) {
		if (context == null)    return null;
		// ---
		StandardAppBar abar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (abar == null)    return null;
		// ---
		ActionInterfaces.Layout.AppBarLayoutInterface layout = abar.beginLayout_2();
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem()
				.setIcon(null)
				.setTitle(title)
		);
		layout.setProgressAction(null);
		layout.endLayout();
		return abar;
	}

	/**
	 * Falls back to the activity's class name when it has no label, and returns null when the
	 * package manager cannot find the activity.
	 */
	private static String getActivityLabel(Activity context) {
		if (context == null) return null;
		String label = null;
		try {
			PackageManager pm = context.getPackageManager();
			ActivityInfo info = context.getPackageManager().getActivityInfo(
					context.getComponentName(), 0
			);
			CharSequence activityLabel = info.loadLabel(pm);
			label = (activityLabel != null) ? activityLabel.toString() : info.name;
		} catch (PackageManager.NameNotFoundException e) {}
		return label;
	}
}
