/*
 * Shows an info screen built from the info preferences XML, where four entries open web pages or
 * an email chooser. onCreate inflates the preferences and attaches one click listener to each of
 * the twit, face, email and gplus keys. Each listener acts only when the clicked preference's
 * title exactly matches its expected text, and returns false in every case.
 */
package com.elvafen.iCorps;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Info extends PreferenceActivity {
    /**
     * Opens a web profile through an ACTION_VIEW intent, only when the clicked title is exactly
     * "Twitter".
     */
    private final Preference.OnPreferenceClickListener twitterClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference pref) {
            if (pref.getTitle().equals("Twitter")) {
                final Uri uri = Uri.parse("http://mobile.twitter.com/sampleuser");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            // Returning false reports the click as not handled, so the preference's default click
            // handling still runs.
            return false;
        }
    };

    private final Preference.OnPreferenceClickListener gplusClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference pref) {
            if (pref.getTitle().equals("Google+")) {
                final Uri uri = Uri.parse("http://gplus.to/iCorps");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return false;
        }
    };

    private final Preference.OnPreferenceClickListener facebookClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference pref) {
            if (pref.getTitle().equals("Facebook")) {
                final Uri uri = Uri.parse("http://m.facebook.com/sampleuser");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return false;
        }
    };

    /**
     * Set on each email click; if the package lookup has never succeeded it stays null, and the
     * subject then ends in "null".
     */
    private String versionName;
    private final Preference.OnPreferenceClickListener emailClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference pref) {

            try {
                // The package name is fixed here, so the version is found only when it matches an
                // installed package.
                final PackageInfo info = getPackageManager().getPackageInfo("com.elvafen.iCorps", 0);
                versionName = info.versionName;

            } catch (final PackageManager.NameNotFoundException e) {
            }
            if (pref.getTitle().equals("E-Mail")) {
                // Sends plain text to one fixed recipient with the app name and version as
                // subject, letting the user pick the client from a chooser.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  "iCorps: Android Reference Guide "  + versionName );
                emailIntent.setType("text/plain");
                startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
            }
            return false;
        }
    };

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The background is set on the list view before the preferences are added; the deprecated
        // calls are suppressed above.
        getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dark_noise));
        addPreferencesFromResource(R.xml.info);


        // Each key must exist in R.xml.info, because the result of findPreference is used without
        // a null check.
        final Preference twitterPref = findPreference("twit");
        twitterPref.setOnPreferenceClickListener(twitterClick);

        final Preference facebookPref = findPreference("face");
        facebookPref.setOnPreferenceClickListener(facebookClick);

        final Preference emailPref = findPreference("email");
        emailPref.setOnPreferenceClickListener(emailClick);

        final Preference gplusPref = findPreference("gplus");
        gplusPref.setOnPreferenceClickListener(gplusClick);

    }

    /**
     * Ends the activity directly rather than through the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
