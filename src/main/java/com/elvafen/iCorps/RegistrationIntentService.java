package com.elvafen.iCorps;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gets this device's GCM token, sends it to the app server with the stored user id, records
 * whether that worked and tells the launcher it is done.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";
	/** GCM's token scope. */
	private static final String SCOPE = "GCM";
	/** The sender the token is asked for. */
	private static final String SENDER_ID = "iCorps";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(SENDER_ID, SCOPE);
			Log.i(TAG, "GCM Registration Token: " + token);

			sendRegistrationToServer(token, preferences.getString("userID", "n/a"));

			preferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			preferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
		}

		Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	/**
	 * Stores the token as this user's uid on the app server; throws when the server cannot be
	 * reached or answers with an error.
	 */
	private void sendRegistrationToServer(String token, String userID) throws Exception {
		URL oURL = new URL("http://app-server.example/device/updateUID.php?uid=" + URLEncoder.encode(token, "UTF-8")
				+ "&u=" + userID + "&device=Droid&online=2&geo=");

		HttpURLConnection con = (HttpURLConnection) oURL.openConnection();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

			// Read the response to the end, its content is not used
			while (in.readLine() != null) {
			}
			in.close();
		} finally {
			con.disconnect();
		}
	}
}
