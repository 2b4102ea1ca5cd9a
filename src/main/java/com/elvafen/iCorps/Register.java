/*
 * Registers a new account from an e-mail, username and password. A tap checks the e-mail pattern
 * and blank fields locally, and only when all pass starts a background task. The task asks the
 * server whether the username and e-mail are free, and when the server answers with the success
 * code it POSTs the form as URL-encoded data. Every outcome ends as one message string that
 * onPostExecute shows in the error text view. Without a connection, onCreate starts Connect and
 * finishes this activity.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

	private BootstrapEditText emailField;
	private BootstrapEditText userField;
	private BootstrapEditText passField;
	private TextView error;
	Intent intent;
	SharedPreferences preferences;
	/**
	 * Holds the most recent registration task; each valid tap builds and runs a new one.
	 */
	private AsyncTask<String, Void, String> aRegisterTask;
	/**
	 * 1 only when the availability request got no response.
	 */
	int errorCode = 0;

	/**
	 * Whole-string match against the shared pattern in Constants.
	 */
	private boolean checkEmail(String email) {
		return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (!Constants.haveInternet(getBaseContext())) {
			Intent myIntent = new Intent(this, Connect.class);
			startActivity(myIntent);
			finish();
		}

		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.register);

		setAppBar(this, "Registration");

		error = (TextView) findViewById(R.id.textView1);
		userField = (BootstrapEditText) findViewById(R.id.rpass);
		passField = (BootstrapEditText) findViewById(R.id.EditText01);
		emailField = (BootstrapEditText) findViewById(R.id.luser);

		final BootstrapButton register = (BootstrapButton) findViewById(R.id.btnlogin);

		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				// Checks run in order and only the first failing one sets its message; the request
				// starts only when all pass.
				if (!checkEmail(emailField.getText().toString())) {

					error.setText("Email is invalid");

				} else if (userField.getText().toString().equals("")
						|| passField.getText().toString().equals("")
						|| emailField.getText().toString().equals("")) {

					error.setText("Fields are blank");

				} else if (userField.getText().toString().equals(""))

				{
					error.setText("Username is blank");

				} else if (passField.getText().toString().equals(""))

				{
					error.setText("Password is blank");

				} else if (emailField.getText().toString().equals(""))

				{
					error.setText("E-Mail is blank");

				} else {

					aRegisterTask = new AsyncTask<String, Void, String>() {

						final ProgressDialog pd = new ProgressDialog(
								Register.this);

						@Override
						protected void onPreExecute() {
							super.onPreExecute();

							pd.setCancelable(true);
							pd.setMessage("Validating Information...");

							if (!pd.isShowing()) {
								pd.show();
							}
						}

						@Override
						protected String doInBackground(final String... params) {
							// Starts empty, so a user_id code matching none of the branches shows
							// a blank message.
							String Error = "";

							String encodedEmail = null;
							String encodedUser = null;

							// UnsupportedEncodingException is an IOException, so the catch covers
							// a failed encoding.
							try {
								encodedEmail = URLEncoder.encode(emailField.getText()
										.toString(), "UTF-8");
								encodedUser = URLEncoder.encode(userField.getText()
										.toString(), "UTF-8");
							} catch (final IOException e) {
								e.printStackTrace();
							}

							// Ask the server whether the username and e-mail are available
							final JSONObject json = JSONfunctions
									.getJSONfromURL("https://app-server.example/device/forum.php?id=chechRegister&u="
											+ encodedUser + "&e=" + encodedEmail);

							if (json != null) {
								try {

									// Only the first entry of "checkusers" is read; its user_id
									// code chooses the message.
									final JSONObject jsonobject = json
											.getJSONArray("checkusers")
											.getJSONObject(0);

									if ((jsonobject.getString("user_id"))
											.equals("xNOGOODx")) {
										Error = ("Username/E-Mail already exists");
									} else if ((jsonobject.getString("user_id"))
											.equals("xBANIPx")) {
										Error = ("Your IP is Banned.");
									} else if ((jsonobject.getString("user_id"))
											.equals("xGOODx")) {
										// The success message is set first and replaced below if
										// the POST fails.
										Error = ("Account created. Please go back and login.");

										try {

											// Each user value is URL-encoded separately so '&' or
											// '=' in input cannot split the form fields.
											final String urlParameters = "id=postRegister&email="
													+ URLEncoder.encode(emailField.getText()
															.toString(), "UTF-8")
													+ "&username="
													+ URLEncoder.encode(userField.getText()
															.toString(), "UTF-8")
													+ "&password="
													+ URLEncoder.encode(passField.getText()
															.toString(), "UTF-8")
													+ "&phone=Droid&active=3&device=Droid&location=&fid=";

											// Content-Length must count bytes, not chars: "é" is
											// one char but two UTF-8 bytes.
											final byte[] postData = urlParameters
													.getBytes(StandardCharsets.UTF_8);
											final int postDataLength = postData.length;
											final String request = "https://app-server.example/device/forum.php";
											final URL url = new URL(request);
											final HttpURLConnection conn = (HttpURLConnection) url
													.openConnection();
											conn.setDoOutput(true);
											// A redirect is returned as its own status instead of
											// being followed, and any status other than 200 counts
											// as failure.
											conn.setInstanceFollowRedirects(false);
											conn.setRequestMethod("POST");
											conn.setRequestProperty(
													"Content-Type",
													"application/x-www-form-urlencoded");
											conn.setRequestProperty("charset",
													"utf-8");
											conn.setRequestProperty(
													"Content-Length",
													Integer.toString(postDataLength));
											conn.setUseCaches(false);
											final DataOutputStream wr = new DataOutputStream(
													conn.getOutputStream());
											wr.write(postData);
											wr.flush();
											wr.close();
											// Reading the response makes sure the request is sent
											if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
												Error = ("Something went wrong.");
											}
											conn.disconnect();

										} catch (final IOException ez) {
											ez.printStackTrace();
											// A network or stream failure in the POST replaces the
											// success message.
											Error = ("Something went wrong.");
										}

									} else if ((jsonobject.getString("user_id"))
											.equals("x1234x")) {
										Error = ("E-mail & Password combination incorrect.");
									} else if ((jsonobject.getString("user_id"))
											.equals("xNOEMAILx")) {
										Error = ("Incorrect E-Mail Format.");
									} else if ((jsonobject.getString("user_id"))
											.equals("xNOGOODUx")) {
										Error = ("Username already exists.");
									}

								} catch (final JSONException e) {
									// Also covers a missing "checkusers" array or an empty one.
									Error = ("Something went wrong.");
								}
								errorCode = 0;
							} else {
								Error = ("Something went wrong.");
								errorCode = 1;
							}
							return Error;
						}

						@Override
						protected void onPostExecute(final String result) {
							if (pd.isShowing()) {
								pd.dismiss();
							}

							// Same view as the error field, looked up again here on the UI thread.
							final TextView error = (TextView) findViewById(R.id.textView1);

							error.setText(result);

						}
					};

					aRegisterTask.execute();

				}
			}

		});

	}

	/**
	 * Titles the app bar with the activity's manifest label.
	 */
	public static StandardAppBar setAppBar(final Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * Returns null when there is no activity or no app bar view; otherwise sets a title-only bar
	 * with no progress action.
	 */
	private static StandardAppBar setAppBar(final Activity context,
			final String title) {
		if (context == null) {
			return null;
		}
		final StandardAppBar appBar = (StandardAppBar) context
				.findViewById(R.id.appbar);
		if (appBar == null) {
			return null;
		}
		final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		layout.setProgressAction(null);
		layout.endLayout();

		return appBar;
	}

	/**
	 * Returns null when the component is not found, and the class name when no label loads.
	 */
	private static String getActivityLabel(final Activity context) {
		if (context == null) {
			return null;
		}
		String label = null;
		try {
			final PackageManager pm = context.getPackageManager();
			final ActivityInfo info = context.getPackageManager()
					.getActivityInfo(context.getComponentName(), 0);
			final CharSequence label_c = info.loadLabel(pm);
			label = (label_c == null) ? info.name : label_c.toString();
		} catch (final PackageManager.NameNotFoundException e) {

		}

		return label;
	}

	/**
	 * Back only closes this screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
