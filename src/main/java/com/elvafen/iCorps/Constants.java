package com.elvafen.iCorps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: the network check, the download folder, the e-mail pattern and
 * file names without their extension.
 */
public class Constants {

	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"[a-zA-Z0-9+._%\\-]{1,256}" +
			"@" +
			"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
			"(" +
			"\\." +
			"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
			")+"
	);

	/**
	 * True when the active network is connected.
	 */
	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The download folder on external storage, "iCorps/" under its root, ending in "/"; it is
	 * created when missing.
	 */
	public static String DLpath() {
		File folder = new File(Environment.getExternalStorageDirectory(), "iCorps");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath() + "/";
	}

	/**
	 * The file name without its path and without its extension, e.g. "a/b/rib_x.png" gives
	 * "rib_x".
	 */
	public static String removeExtension(String str) {

		String filename;

		// Remove the path upto the filename.
		int lastSeparatorIndex = str.lastIndexOf(System.getProperty("file.separator"));
		if (lastSeparatorIndex == -1) {
			filename = str;
		} else {
			filename = str.substring(lastSeparatorIndex + 1);
		}

		// Remove the extension.
		int extensionIndex = filename.lastIndexOf(".");
		if (extensionIndex == -1)
			return filename;

		return filename.substring(0, extensionIndex);
	}
}
