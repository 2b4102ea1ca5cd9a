/*
 * Settings screen built from an XML preference resource, whose items clear the in-memory cache,
 * clear the ribbon database, delete the download folder or open the legal page. onCreate fills two
 * summaries and attaches each listener by preference key. Each clearing listener does its work and
 * then shows a one-button confirmation dialog, while the legal listener starts another activity;
 * every listener returns false.
 */
package com.elvafen.iCorps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

public class Preferences extends PreferenceActivity {

	/**
	 * Owned by this activity and cleared by clearCacheListener.
	 */
	private final MemoryCache memoryCache = new MemoryCache();

	private final Preference.OnPreferenceClickListener clearCacheListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference pref) {
			memoryCache.clear();
			AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
			builder.setMessage("The cache directory has been cleared.")
					.setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.dismiss();
						}
					});
			builder.show();
			// Returning false leaves the click unconsumed, so the preference's default handling
			// still runs.
			return false;
		}
	};

	private final Preference.OnPreferenceClickListener legalListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference pref) {
			Intent myIntent;
			// Without a connection the Connect screen opens instead of the legal page.
			if (!Constants.haveInternet(getBaseContext())) {
				myIntent = new Intent(Preferences.this, Connect.class);
			}
			else {

				myIntent = new Intent(Preferences.this, ShowDetails.class);

				// The page address and screen title go to ShowDetails as extras.
				myIntent.putExtra("keyLink", "http://service-host.example/device/html/legal.html");

				myIntent.putExtra("title", "Terms and Usage");

			}

			startActivity(myIntent);
			return false;

		}

	};

	private final Preference.OnPreferenceClickListener clearRibbonsListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference pref) {
			SQLiteDatabase sampleDB = null;

			try {
				sampleDB = openOrCreateDatabase("myribbons", MODE_PRIVATE, null);
				// A null where clause deletes every row; if the table is missing, the
				// SQLiteException is ignored and the dialog is still shown.
				sampleDB.delete("myribbons", null, null);
			}
			catch (SQLiteException e) {
			}
			finally {
				// Closed in finally so the database is released whether or not the delete
				// succeeded.
				if (sampleDB != null) {
					sampleDB.close();
				}
			}
			try {
				final DataBaseHelper mDatabase = new DataBaseHelper(Preferences.this);
				// The helper is opened after the table has been emptied; an IOException is only
				// logged.
				mDatabase.opendatabase();
			}
			catch (final IOException e) {
				Timber.e(e);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
			builder.setMessage("Your ribbon rack has been cleared.")
					.setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.dismiss();
						}
					});
			builder.show();
			return false;
		}

	};

	private final Preference.OnPreferenceClickListener deleteDataListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference pref) {

			try {
				// The folder is deleted with its contents and then created again empty at the same
				// path; mkdirs returns false when it creates nothing, so the log line appears only
				// on success.
				FileUtils.deleteDirectory(new File(Constants.DLpath()));
				File dataDirectory = new File(Constants.DLpath());
				if (dataDirectory.mkdirs()) Timber.i("Make DIr Complete");
			}
			catch (final IOException e) {
				// The confirmation dialog below is shown even when this exception occurs.
				Timber.e("Exception while deleting or making directories for wallpaper", e);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
			builder.setMessage("Your data folder has been cleared.")
					.setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.dismiss();
						}
					});
			builder.show();
			return false;
		}

	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and before the preferences are added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
		getListView().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_dark_noise));
		// Each key must exist in the preference XML, or findPreference returns null and the call
		// on it throws.
		findPreference("data").setSummary("The content that is downloaded, can be found on your SDCARD under " + Constants.DLpath());
		findPreference("version").setSummary("6.2.10");
		Preference deleteDataPref = findPreference("deldata");
		deleteDataPref.setOnPreferenceClickListener(deleteDataListener);
		Preference clearRibbonsPref = findPreference("delRIB");
		clearRibbonsPref.setOnPreferenceClickListener(clearRibbonsListener);
		Preference legalPref = findPreference("legal");
		legalPref.setOnPreferenceClickListener(legalListener);
		Preference cacheDataPref = findPreference("cachedata");
		cacheDataPref.setOnPreferenceClickListener(clearCacheListener);
	}

	@Override
	public void onBackPressed() {
		// Back simply closes the screen.
		finish();
	}

}
