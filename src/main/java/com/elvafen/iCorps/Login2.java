/*
 * Lets a user sign in to the forum service, or skips the form when a user ID is already stored.
 * onCreate first starts a background check of the stored ID and then inflates the login form at
 * once, so the form is already in place if the check ends in an error. A passed check or a
 * successful login opens Forum, finishes this activity and sends a DateCheck update, while
 * failures write a message into the login_error view. The tasks share the preferences, userID,
 * theError and isGood fields, and a recovery dialog sends an e-mail address to a separate
 * endpoint.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login2 extends Activity {
    /**
     * Default shared preferences; after a successful login they hold username, password, admin and
     * userID, and the stored userID decides whether onCreate runs the stored-login check.
     */
    private SharedPreferences preferences;
    private AsyncTask<String, Void, String> loginTask;
    private BootstrapEditText userField, passField;
    /**
     * ID of the signed-in user, re-read from preferences by several tasks before they build a
     * request; null means no login is stored.
     */
    private String userID;
    /**
     * Last line of the recovery endpoint's reply, or "0" when that request throws.
     */
    private String recoveryReply = null;
    private EditText recoveryEmail;
    private TextView error;
    /**
     * Message passed from a task's background step to its UI step; for the stored-login check,
     * staying null is the signal that the check passed.
     */
    private String theError;
    private int errorCode = 0;
    /**
     * Set in the login task's background step and read in its onPostExecute to choose between
     * opening Forum and showing theError.
     */
    private boolean isGood = false;

    /**
     * Id passed to showDialog by the forgot button and matched in onCreateDialog to build the
     * recovery dialog.
     */
    private static final int DIALOG_TEXT_ENTRY = 7;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(Login2.this);
        // A null ID skips the check below, so only the login form is shown.
        userID = preferences.getString("userID", null);


        // Verifies the stored user with the server before going straight to Forum; theError stays
        // null unless the server marks the account or the request or parsing fails.
        AsyncTask<String, Void, String> checkLoginTask = new AsyncTask<String, Void, String>() {
            final ProgressDialog pd = new ProgressDialog(Login2.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
                pd.setMessage("Loading...");
                // Not cancelable, so the user cannot dismiss the progress dialog while the request
                // runs.
                pd.setCancelable(false);
                pd.setContentView(R.layout.custom_progressdialog);
            }

            @Override
            protected String doInBackground(String... params) {

                // Asks the checkLogin action about the stored userID; a null result is treated as
                // a failed request.
                JSONObject json = JSONfunctions
                        .getJSONfromURL("http://app-server.example/device/forum.php?u=" + userID + "&id=checkLogin");

                if (json != null) {
                    try {
                        // Only the first entry of the users array is read; a missing array, entry
                        // or field throws JSONException and becomes the generic error.
                        JSONObject uCheck = json.getJSONArray("users").getJSONObject(0);
                        // An active value of "99" clears the stored credentials and ID, so the
                        // next launch finds no userID and shows only the form.
                        if (uCheck.getString("active").equals("99")) {
                            //User is Blocked
                            preferences = PreferenceManager.getDefaultSharedPreferences(Login2.this);
                            SharedPreferences.Editor prefEditor2 = preferences.edit();
                            prefEditor2.putString("username", null);
                            prefEditor2.putString("password", null);
                            prefEditor2.putString("userID", null);
                            prefEditor2.putString("Admin", null);
                            prefEditor2.apply();

                            theError = "Your account has been deactivated.";
                        } else {
                            // User Good Do Date Update
                            beginDateCheck();
                        }
                    } catch (JSONException e) {
                        theError = "Something went wrong.";
                    }
                    errorCode = 0;
                } else {
                    theError = "Something went wrong.";
                    errorCode = 1;
                }


                return null;

            }

            @Override
            protected void onPostExecute(String result) {

                // null theError means the check passed: Forum opens, finish() keeps Back from
                // returning here, and the date update is sent.
                if (theError == null) {
                    Intent myIntent = new Intent(Login2.this, Forum.class);
                    Login2.this.startActivity(myIntent);
                    finish();
                    new DateCheck().execute(userID);
                } else {
                    // The check failed: the login form below shows why
                    error = (TextView) findViewById(R.id.login_error);
                    setErrorText(theError);
                }

                if (pd.isShowing()) pd.dismiss();

            }
        };

        // The check runs only when an ID is stored; a throw from execute() leads to the connection
        // hint.
        if (userID != null) {
            try {
                checkLoginTask.execute();

            } catch (Exception e) {
                error = (TextView) findViewById(R.id.login_error);
                error.setText("Please check your 3/4G/WiFi connection.");
            }
        }
        // The login form, also behind a stored user's check for when that check fails
        {
            // Runs whether or not a check was started, so the form sits behind the progress dialog
            // and is ready if the check fails.
            setContentView(R.layout.login);

            setAppBar(this, "Community Login");

            // The error view of the form just inflated, used by the handlers below to show
            // messages.
            error = (TextView) findViewById(R.id.login_error);


            userField = (BootstrapEditText) findViewById(R.id.luser);
            passField = (BootstrapEditText) findViewById(R.id.lpass);

            BootstrapButton forgot = (BootstrapButton) findViewById(R.id.btnforgot);
            forgot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Activity-managed dialog: onCreateDialog builds it on first use and the same
                    // instance is reused on later clicks.
                    showDialog(DIALOG_TEXT_ENTRY);
                }
            });

            BootstrapButton register = (BootstrapButton) findViewById(R.id.btnreg);
            register.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent myIntent = new Intent(Login2.this, Register.class);
                    Login2.this.startActivity(myIntent);
                }
            });

            BootstrapButton login = (BootstrapButton) findViewById(R.id.btnlogin);
            login.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // A fresh task is built on each click because an AsyncTask instance can be
                    // executed only once.
                    loginTask = new AsyncTask<String, Void, String>() {
                        final ProgressDialog Dialog = new ProgressDialog(Login2.this);

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            Dialog.show();
                            Dialog.setMessage("Loading...");
                            Dialog.setCancelable(false);
                            Dialog.setContentView(R.layout.custom_progressdialog);
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            String encodedPass = null;
                            String encodedUser = null;

                            // Blank fields set theError without any request; the order means a
                            // blank username is reported even when the password is blank too.
                            if(userField.getText().toString().isEmpty()) {
                                theError = "Username is blank.";
                                isGood = false;
                            } else if(passField.getText().toString().isEmpty()) {
                                theError = "Password is blank.";
                                isGood = false;
                            } else {
                                try {
                                    // URL-encoding keeps characters such as & or spaces from
                                    // breaking the query, for example "a&b" becomes "a%26b"; the
                                    // catch covers UnsupportedEncodingException, a subclass of
                                    // IOException.
                                    encodedPass = URLEncoder.encode(passField.getText().toString(), "UTF-8");
                                    encodedUser = URLEncoder.encode(userField.getText().toString(), "UTF-8");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // The doLogin request carries the encoded username and password; a
                                // null result counts as a failed request.
                                JSONObject json = JSONfunctions
                                        .getJSONfromURL("https://app-server.example/device/forum.php"
                                                + "?id=doLogin&u=" + encodedUser + "&p=" + encodedPass +
                                                "&device=Droid&location=");

                                if (json != null) {
                                    try {
                                        JSONObject user = json.getJSONArray("users").getJSONObject(0);
                                        // Four fixed values of active each map to their own
                                        // message; any other value is treated as a successful
                                        // login.
                                        if (user.getString("active").equals("x1234x")) {
                                            theError = "E-Mail or Password incorrect";
                                            isGood = false;
                                        } else if (user.getString("active").equals("xdeactivex")) {
                                            theError = "Your account has been deactivated.";
                                            isGood = false;
                                        } else if (user.getString("active").equals("xvalidatex")) {
                                            theError = "Validate E-Mail.";
                                            isGood = false;
                                        } else if (user.getString("active").equals("xBANIPx")) {
                                            theError = "Username is banned.";
                                            isGood = false;
                                        } else {
                                            // Set to an empty string, not null; onPostExecute
                                            // decides success from isGood, not from theError.
                                            theError = "";
                                            isGood = true;
                                            //Store the user's login details
                                            SharedPreferences.Editor prefEditor = preferences.edit();
                                            prefEditor.putString("username", userField.getText().toString());
                                            prefEditor.putString("password", passField.getText().toString());
                                            prefEditor.putString("admin", user.getString("admin"));
                                            prefEditor.putString("userID", user.getString("id"));
                                            // commit() writes before returning, so onPostExecute,
                                            // which reads userID back from preferences, sees the
                                            // ID just stored.
                                            prefEditor.commit();
                                        }
                                    } catch (JSONException e) {
                                        theError = "Something went wrong.";
                                        isGood = false;
                                    }
                                    errorCode = 0;
                                } else {
                                    theError = "Something went wrong.";
                                    isGood = false;
                                    errorCode = 1;
                                }
                            }


                            return null;

                        }

                        @Override
                        protected void onPostExecute(String result) {

                            super.onPostExecute(result);

                            // On success userID is taken from preferences, where the background
                            // step stored the server's id, and DateCheck then reports that user.
                            if (isGood) {
                                preferences = PreferenceManager.getDefaultSharedPreferences(Login2.this);
                                userID = preferences.getString("userID", null);
                                Intent myIntent = new Intent(Login2.this, Forum.class);
                                Login2.this.startActivity(myIntent);
                                finish();
                                new DateCheck().execute(userID);
                            } else {
                                error = (TextView) findViewById(R.id.login_error);
                                error.setText(theError);
                            }

                            // Dismissed only if still showing, after the error text or the
                            // activity switch.
                            if (Dialog.isShowing()) Dialog.dismiss();

                        }


                    };

                    try {
                        // If starting the task throws, the connection hint is shown instead of a
                        // login result.
                        loginTask.execute();
                    } catch (Exception e) {
                        error = (TextView) findViewById(R.id.login_error);
                        error.setText("Please check your 3/4G/WiFi connection.");
                    }
                }
            });
        }

    }


    /**
     * Builds the dialog for a showDialog id; only DIALOG_TEXT_ENTRY is handled.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_TEXT_ENTRY:
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
                // Kept in a field so the Send handler can read the typed address.
                recoveryEmail = (EditText) textEntryView.findViewById(R.id.number_edit);
                dialog = new AlertDialog.Builder(Login2.this)
                        .setTitle("Account Recovery")
                        .setView(textEntryView)
                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The address is read on the UI thread into a final local before
                                // the background task starts.
                                final String email = recoveryEmail.getText().toString();
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {

                                            preferences = PreferenceManager.getDefaultSharedPreferences(Login2.this);
                                            userID = preferences.getString("userID", null);

                                            // The address is URL-encoded before it is added to the
                                            // lost.php query.
                                            URL oURL = new URL("http://app-server.example/device/lost.php?e="
                                                    + URLEncoder.encode(email, "UTF-8"));

                                            URLConnection con = oURL.openConnection();

                                            BufferedReader in = new BufferedReader(new
                                                    InputStreamReader(con.getInputStream(), "UTF-8"));

                                            String line;

                                            // Each line overwrites the previous one, so only the
                                            // last line of the reply is kept.
                                            while ((line = in.readLine()) != null) {
                                                recoveryReply = line;
                                            }


                                            in.close();
                                        } catch (Exception e) {
                                            // Any failure, from the URL to reading the reply,
                                            // stores "0" as the reply.
                                            recoveryReply = "0";
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                }.execute();
                                // Runs right after execute(), before the request has finished.
                                Log.e("Debug", "File is written lost.php?e=" + recoveryEmail.getText());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Nothing to do: AlertDialog dismisses itself when a button is
                            // clicked.
                            public void onClick(DialogInterface dialog, int whichButton) {


                            }
                        })
                        .create();
                break;
        }

        // null for any id other than DIALOG_TEXT_ENTRY.
        return dialog;
    }

    /**
     * Writes into the error field, which must already point at the form's login_error view.
     */
    private void setErrorText(String newText) {
        error.setText(newText);
    }

    /**
     * Sends the online-status update for the current user in the background.
     */
    private void beginDateCheck() {
        new DateCheck().execute(userID);
    }

    /**
     * Fire-and-forget status update: it reads userID from preferences instead of its argument,
     * reads the reply to the end and ignores it.
     */
    private class DateCheck extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {

                preferences = PreferenceManager.getDefaultSharedPreferences(Login2.this);
                userID = preferences.getString("userID", null);

                // userID is inserted into the query as read from preferences, together with the
                // device and online values.
                URL oURL = new URL("http://app-server.example/device/updateUID.php?uid=&u=" + userID
                        + "&device=Droid&online=2&geo=");

                URLConnection con = oURL.openConnection();

                BufferedReader in = new BufferedReader(new
                        InputStreamReader(con.getInputStream(), "UTF-8"));

                String line;

                // Read the response to the end, its content is not used
                while ((line = in.readLine()) != null) {
                }


                in.close();
            } catch (Exception e) {
                // Failures are only printed; callers get no result either way.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            //Do Nothing
        }
    }

    /**
     * Looks up this activity's label and hands it to the two-argument overload.
     */
    public static StandardAppBar setAppBar(Activity c) {
        return setAppBar(c, getActivityLabel(c));
    }

    /**
     * Returns null if the activity is null or has no R.id.appbar view; otherwise sets up the bar
     * and returns it.
     */
    private static StandardAppBar setAppBar(Activity c, String label) {
        if (c == null) return null;

        // Resolve the action bar
        final StandardAppBar appBar = (StandardAppBar) c.findViewById(R.id.appbar);
        if (appBar == null) return null;


        // Set the title
        final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
        // The title is the fixed text given here; the layout changes are made between
        // beginLayout_2 and endLayout.
        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null)
                .setTitle("Community Login"));
        layout.setProgressAction(null);
        layout.endLayout();

        return appBar;
    }

    /**
     * Returns the activity's label from the package manager, or null if the activity is null or
     * cannot be found.
     */
    private static String getActivityLabel(Activity c) {
        if (c == null) return null;
        String label = null;

        try {
            // Try loading the package info
            final PackageManager pm = c.getPackageManager();
            final ActivityInfo ai = c.getPackageManager().getActivityInfo(c.getComponentName(), 0);

            // If success, get the label
            final CharSequence cs = ai.loadLabel(pm);
            // Falls back to the activity's class name when loadLabel gives null.
            label = (cs == null) ? ai.name : cs.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }

        return label;
    }

    /**
     * Back opens ICorpsActivity and finishes this one, instead of returning to whatever screen
     * started it.
     */
    public void onBackPressed() {
        Intent home = new Intent(this, ICorpsActivity.class);
        startActivity(home);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
