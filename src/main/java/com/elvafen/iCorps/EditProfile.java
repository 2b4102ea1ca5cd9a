/*
 * Loads one profile as JSON from a forum URL and shows its eight values in text fields. LoadTask
 * fills the fields and SaveTask posts them back. KEYS, the view ids and the fields array share one
 * index order. Saving first checks the e-mail field, then posts a form-encoded update. Only a
 * reply whose "profile" array is not empty counts as saved; the user then goes back to Profile.
 * Each failure shows an error dialog, and a failed load offers a retry.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the fields of my profile that Profile shows, then goes back to a reloaded Profile.
 */
public class EditProfile extends Activity {

    /** Profile keys, in the order of the fields below. */
    private static final String[] KEYS = {"signature", "phone", "user_mos", "user_unit", "user_plt",
            "facebook", "twitter", "user_email"};
    /**
     * fields[i] edits the value of KEYS[i], so fields[7] is "user_email".
     */
    private final BootstrapEditText[] fields = new BootstrapEditText[KEYS.length];
    private String user_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.editprofile);
        setAppBar(this, "Edit Profile");

        // The starting intent must carry a "user_id" extra; with no extras at all, getExtras() is
        // null and this line throws NullPointerException.
        user_id = getIntent().getExtras().getString("user_id");
        // The ids follow the order of KEYS, so the loop below puts each view at its key's index.
        int[] ids = {R.id.epSignature, R.id.epPhone, R.id.epMos, R.id.epUnit, R.id.epPlatoon,
                R.id.epFacebook, R.id.epTwitter, R.id.epEmail};
        for (int i = 0; i < ids.length; i++) {
            fields[i] = (BootstrapEditText) findViewById(ids[i]);
        }

        BootstrapButton save = (BootstrapButton) findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Checks the trimmed e-mail, the same trimmed value SaveTask sends; nothing is
                // posted while it fails.
                if (!Constants.EMAIL_ADDRESS_PATTERN.matcher(fields[7].getText().toString().trim()).matches()) {
                    showError("Wrong E-Mail");
                } else {
                    new SaveTask().execute();
                }
            }
        });

        new LoadTask().execute();
    }

    private void showError(final String message) {
        new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText(message)
                .setConfirmText("Ok")
                .show();
    }

    /**
     * Fills the fields from the profile call.
     */
    private class LoadTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Each task has its own non-cancelable progress dialog, built when the task is constructed
         * on the UI thread.
         */
        final ProgressDialog Dialog = new ProgressDialog(EditProfile.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Loading Profile...");
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected JSONObject doInBackground(final Void... params) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EditProfile.this);
            // The viewer's own id, from preferences, is sent as "me", next to the profile's user
            // id.
            String userid = preferences.getString("userID", "n/a");
            return JSONfunctions.getJSONfromURL("http://forum.example/device/forum.php?user=" + user_id + "&id=profile&me=" + userid);
        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
            // With no JSON, a retry dialog is shown and the fields stay as they were.
            if (json == null) {
                new SweetAlertDialog(EditProfile.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Something went wrong!")
                        .setConfirmText("Retry")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // A new task is needed, since an AsyncTask instance runs only
                                // once.
                                new LoadTask().execute();
                            }
                        })
                        .show();
                return;
            }
            try {
                // Expects the first entry of "profile" to hold every key. A missing key throws at
                // getString, leaving that field and the later fields unfilled, while the earlier
                // ones are already set.
                JSONObject e = json.getJSONArray("profile").getJSONObject(0);
                for (int i = 0; i < KEYS.length; i++) {
                    fields[i].setText(e.getString(KEYS[i]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the fields to the profile update, then returns to Profile, which reloads.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        final ProgressDialog Dialog = new ProgressDialog(EditProfile.this);
        /**
         * Values are copied on the UI thread in onPreExecute, because doInBackground must not read
         * views.
         */
        final String[] values = new String[KEYS.length];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            for (int i = 0; i < KEYS.length; i++) {
                values[i] = fields[i].getText().toString().trim();
            }
            Dialog.setMessage("Saving Profile...");
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                // Builds e.g. "id=updateProfile&user=42&signature=A+Co&...". URLEncoder turns
                // spaces into "+" and other reserved characters into %XX.
                StringBuilder urlParameters = new StringBuilder("id=updateProfile&user=" + URLEncoder.encode(user_id, "UTF-8"));
                for (int i = 0; i < KEYS.length; i++) {
                    urlParameters.append('&').append(KEYS[i]).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
                }
                // URLEncoder output is ASCII, so the UTF-8 byte count sent as Content-Length
                // equals the number of characters.
                final byte[] postData = urlParameters.toString().getBytes(StandardCharsets.UTF_8);
                final HttpURLConnection conn = (HttpURLConnection) new URL("http://forum.example/device/forum.php").openConnection();
                conn.setDoOutput(true);
                // Redirects are not followed, so the reply read below comes from this URL itself.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
                conn.setUseCaches(false);
                final DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();
                // Reading the response makes sure the request is sent; a refused update answers no profile
                final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                final StringBuilder reply = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    reply.append(line);
                }
                in.close();
                conn.disconnect();
                // Succeeds only when the reply parses as a JSON object with a non-empty "profile"
                // array; a missing key or bad JSON throws JSONException and gives false.
                return new JSONObject(reply.toString()).getJSONArray("profile").length() > 0;
            } catch (final IOException | JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean saved) {
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
            // Never null, since doInBackground returns only true or false.
            if (saved) {
                // Profile loads only in onCreate: clear back to it so a new one loads the changes.
                Intent myIntent = new Intent(EditProfile.this, Profile.class);
                // Profile takes the user under the extra key "id", not "user_id" as used here.
                myIntent.putExtra("id", user_id);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            } else {
                showError("Something went wrong!");
            }
        }
    }

    public static StandardAppBar setAppBar(final Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }

    /**
     * Returns null without an activity or appbar view; otherwise sets only a title, with no icon
     * and no progress action.
     */
    private static StandardAppBar setAppBar(final Activity context, final String title) {
        if (context == null)
            return null;
        final StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
        if (appBar == null)
            return null;

        final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
        layout.setProgressAction(null);
        layout.endLayout();

        return appBar;
    }

    /**
     * Label, else info.name when loadLabel gives null; null when the activity cannot be found.
     */
    private static String getActivityLabel(final Activity context) {
        if (context == null)
            return null;
        try {
            final PackageManager pm = context.getPackageManager();
            final ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
            final CharSequence str = info.loadLabel(pm);
            return str != null ? str.toString() : info.name;
        } catch (final PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
