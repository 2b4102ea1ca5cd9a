// Stand-in for Google's GCM token service (com.google.android.gms.iid, not served): hands out this install's token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * This install's identity. The token is made once, kept in preferences of its own, and given for
 * every sender and scope until the app's data is cleared.
 */
public class InstanceID {

	private static final String PREFS = "com.google.android.gms.iid.stand-in";
	private static final String KEY_TOKEN = "token";

	private final SharedPreferences prefs;

	private InstanceID(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		synchronized (InstanceID.class) {
			String token = prefs.getString(KEY_TOKEN, null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
					throw new IOException("Could not store the token");
				}
			}
			return token;
		}
	}
}
