/*
 * Loads one member's profile from the forum server on a background task, then fills in a header,
 * three count buttons, an avatar and a twelve-row detail list. The member id comes from the "id"
 * intent extra and the viewer's id from the "userID" default preference. Comparing the two decides
 * whether the screen offers Edit Profile and Logout, or follow/unfollow and Quick PM. The load
 * task's background step writes fields that onPostExecute and the click handlers read later, so
 * those handlers only see real values once the load has finished. followUser and unfollowUser swap
 * the text and listener of the textView3 link after each server call, and notDone restores the
 * text when a call fails.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a member's profile with follow, following and posts counts.
 */
public class Profile extends Activity implements AdapterView.OnItemClickListener {

    static Activity mAct;
    /**
     * Static holder for the profile load task. It is cleared only after a successful load, and
     * onDestroy cancels whatever task it still holds.
     */
    private static AsyncTask<Void, Void, Void> loadTask;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    List<Map<String, Object>> data = new ArrayList<>();
    private SharedPreferences preferences;
    private ListView lv;
    private DisplayImageOptions options;
    /**
     * Either 0 or 1. It is written on the worker thread in doInBackground and read in
     * onPostExecute to choose between the error dialog and the filled screen.
     */
    private int errorCode = 0;
    /**
     * Drawable ids chosen in onPostExecute for list row 7 (rank) and row 11 (Logout or Quick PM).
     */
    private int rankIcon, actionIcon;
    private String username, regdate, rankname, rank, id;
    private String role, phone, posts, status, isFriend, online, lastlogin;
    private String user_to, user_from, user_mos, user_unit, user_plt;
    private String user_id, useraction, signature;
    private String facebook, twitter, user_email, followers, following;
    private String avatarUrl, userid;

    private TextView editProfile = null;

    /**
     * Keeps only the part after the last platform file separator, then cuts from the last dot. For
     * example "r7.gif" becomes "r7" and "r3.1" becomes "r3".
     */
    private static String removeExtension(String str) {

        String filename;

        // Remove the path upto the filename.
        int lastSeparatorIndex = str.lastIndexOf(System.getProperty("file.separator"));
        // With no separator the whole input is taken as the file name.
        if (lastSeparatorIndex == -1) {
            filename = str;
        } else {
            filename = str.substring(lastSeparatorIndex + 1);
        }

        // Remove the extension.
        int extensionIndex = filename.lastIndexOf(".");
        // With no dot the name is returned unchanged, so "r12" stays "r12".
        if (extensionIndex == -1)
            return filename;

        return filename.substring(0, extensionIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which Android enforces at
        // runtime.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.profile);
        // Runs after setContentView because setAppBar looks up R.id.appbar in the inflated layout
        // and returns null without building anything if the view is absent.
        setAppBar(this, "");
        // Failed avatar loads show image_grid. Memory and disc caching are off, so each visit
        // fetches the avatar again, and RGB_565 uses two bytes per pixel.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_grid)
                .cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        loadTask = new AsyncTask<Void, Void, Void>() {

            // One progress dialog per task. It is shown in onPreExecute and dismissed on both the
            // error and the success path of onPostExecute.
            final ProgressDialog Dialog = new ProgressDialog(Profile.this);

            // Can use UI thread here
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Dialog.setMessage("Loading Profile...");
                Dialog.setCancelable(false);
                // Shows the dialog if it is hidden and dismisses it if it is already showing.
                if (!Dialog.isShowing()) {
                    Dialog.show();
                } else {
                    Dialog.dismiss();
                }
            }

            // Automatically done on worker thread (separate from UI thread)
            @Override
            protected Void doInBackground(final Void... params) {
                preferences = PreferenceManager.getDefaultSharedPreferences(Profile.this);
                // The viewer's id, or "n/a" when nobody is stored as logged in.
                userid = preferences.getString("userID", "n/a");
                JSONArray profiles;
                // The starting intent must carry extras with an "id". getExtras() returns null
                // when there are none, and this line would then throw on the worker thread.
                user_id = getIntent().getExtras().getString("id");
                // The query carries the profiled member's id and the viewer's id, inserted without
                // URL encoding.
                String url = "http://forum.example/device/forum.php?user=" + user_id + "&id=profile&me=" + userid;
                JSONObject json = JSONfunctions.getJSONfromURL(url);
                // A null result from the fetch counts as a failed load.
                if (json == null) {
                    errorCode = 1;
                } else {
                    try {
                        profiles = json.getJSONArray("profile");
                        // Every entry writes the same fields, so when the array holds several
                        // profiles the last one wins. An empty array sets nothing and still counts
                        // as success.
                        for (int i = 0; i < profiles.length(); i++) {
                            JSONObject e = profiles.getJSONObject(i);
                            // A user_bg value starting with "icorps-" is treated as a stored file
                            // name; any other value falls back to the default avatar file.
                            if (e.getString("user_bg").startsWith("icorps-")) {
                                avatarUrl = "http://forum.example/device/store/" + e.getString("user_bg");
                            } else {
                                avatarUrl = "http://forum.example/device/store/no_avatar.jpg";
                            }
                            // Each getString throws JSONException when its key is missing, so a
                            // single absent field makes the whole load fail.
                            id = e.getString("id");
                            rank = e.getString("rank");
                            signature = e.getString("signature");
                            rankname = e.getString("rankname");
                            username = e.getString("name");
                            regdate = e.getString("regdate");
                            role = e.getString("role");
                            phone = e.getString("phone");
                            posts = e.getString("posts");
                            status = e.getString("status");
                            user_to = e.getString("user_to");
                            user_from = e.getString("user_from");
                            user_mos = e.getString("user_mos");
                            user_unit = e.getString ("user_unit");
                            user_plt = e.getString("user_plt");
                            isFriend = e.getString("isFriend");
                            twitter = e.getString("twitter");
                            facebook = e.getString("facebook");
                            lastlogin = e.getString("lastlogin");
                            online = e.getString("online");
                            user_email = e.getString("user_email");
                            followers = e.getString("followers");
                            following = e.getString("following");
                        }
                    } catch (JSONException e) {
                        errorCode = 1;
                        return null;
                    }
                    // Reached only when every entry parsed, marking the load as successful.
                    errorCode = 0;
                }
                return null;
            }

            // Can use UI thread here
            @Override
            protected void onPostExecute(final Void result) {
                if (errorCode == 1) {
                    if (Dialog.isShowing()) {
                        Dialog.dismiss();
                    }
                    new SweetAlertDialog(Profile.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Something went wrong!")
                            .setConfirmText("Retry")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(final SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    // A task runs once: the screen starts again with a new one
                                    recreate();
                                }
                            })
                            .show();
                } else {
                    TextView header = (TextView) findViewById(R.id.textView1);
                    // Shows the member name with an "@" prefix, e.g. "@alex".
                    header.setText("@" + username);
                    TextView sig = (TextView) findViewById(R.id.textView2);
                    sig.setText(signature);
                    Button follow = (Button) findViewById(R.id.button2);
                    Button followings = (Button) findViewById(R.id.button1);
                    Button postings = (Button) findViewById(R.id.button3);
                    // The count goes on the first line and the label on the second, e.g.
                    // "12\nFollowers".
                    follow.setText(followers + "\nFollowers");
                    // Opens Friends for the profiled member with action "followers". The Following
                    // button below passes "following" to the same screen.
                    follow.setOnClickListener(new View.OnClickListener() {

                        public void onClick(final View v) {
                            Intent myIntent = new Intent(Profile.this,
                                    Friends.class);
                            myIntent.putExtra("id", user_id);
                            myIntent.putExtra("action", "followers");
                            myIntent.putExtra(Extra.IMAGE_POSITION, 0);
                            startActivity(myIntent);
                        }

                    });
                    followings.setText(following + "\nFollowing");
                    followings.setOnClickListener(new View.OnClickListener() {

                        public void onClick(final View v) {
                            Intent myIntent = new Intent(Profile.this,
                                    Friends.class);
                            myIntent.putExtra("id", user_id);
                            myIntent.putExtra("action", "following");
                            myIntent.putExtra(Extra.IMAGE_POSITION, 0);
                            startActivity(myIntent);
                        }

                    });
                    postings.setText(posts + "\nPosts");
                    // Opens AllPosts for the profiled member.
                    postings.setOnClickListener(new View.OnClickListener() {

                        public void onClick(final View v) {
                            Intent myIntent = new Intent(Profile.this, AllPosts.class);
                            myIntent.putExtra("id", user_id);
                            startActivity(myIntent);
                        }

                    });
                    // On one's own profile row 11 becomes Logout, otherwise Quick PM. onItemClick
                    // makes the same comparison to decide what that row does.
                    if (user_id.equals(userid)) {
                        useraction = "Logout";
                        actionIcon = R.drawable.exit;
                    } else {
                        useraction = "Quick PM";
                        actionIcon = R.drawable.quote;
                    }
                    // A rank starting with a digit maps to a drawable named "r" plus the rank,
                    // with any extension removed, e.g. "7" becomes r7. getIdentifier returns 0
                    // when no drawable has that name. Non-numeric ranks use no_avatar.
                    if (rank.matches("\\d.*")) {
                        String nameRank = "r" + rank;
                        nameRank = removeExtension(nameRank);
                        rankIcon = getResources().getIdentifier(nameRank, "drawable",
                                "com.elvafen.iCorps");
                    } else {
                        rankIcon = R.drawable.no_avatar;
                    }
                    final ImageView profile = (ImageView) findViewById(R.id.imageView3);
                    imageLoader.displayImage(avatarUrl, profile, options);
                    // A tap opens ImagePagerActivity on a one-element array holding the avatar
                    // URL, at position 0.
                    profile.setOnClickListener(new View.OnClickListener() {

                        public void onClick(final View v) {
                            final List<String> urls = new ArrayList<>();
                            urls.add(avatarUrl);
                            final String[] imageUrls = urls.toArray(new String[urls.size()]);
                            final Intent myIntent = new Intent(Profile.this, ImagePagerActivity.class);
                            myIntent.putExtra(Extra.IMAGES, imageUrls);
                            myIntent.putExtra("type", "no");
                            myIntent.putExtra("title", "Image Viewer");
                            myIntent.putExtra(Extra.IMAGE_POSITION, 0);
                            startActivity(myIntent);
                        }
                    });

                    // The link has four cases: Edit Profile on one's own page, Unfollow when
                    // isFriend is "1", and Follow for "2" or any other value. Follow and unfollow
                    // taps change the text at once, before the request finishes, and notDone puts
                    // the earlier text back if the request fails.
                    editProfile = (TextView) findViewById(R.id.textView3);
                    if (user_id.equals(userid)) {
                        editProfile.setText("Edit Profile");
                        editProfile.setOnClickListener(new View.OnClickListener() {

                            public void onClick(final View v) {
                                // Reads the member id from the intent again before handing it to
                                // EditProfile.
                                user_id = getIntent().getExtras().getString("id");
                                Intent myIntent = new Intent(Profile.this,
                                        EditProfile.class);
                                myIntent.putExtra("user_id", user_id);
                                startActivity(myIntent);
                            }

                        });
                    } else if (isFriend.equals("1")) {
                        editProfile.setText("Unfollow Me");
                        editProfile.setOnClickListener(new View.OnClickListener() {

                            public void onClick(final View v) {
                                editProfile.setText("Follow Me");
                                // isFriend is updated here, before the server call starts.
                                isFriend = "2";
                                new unfollowUser().execute();
                            }

                        });
                    } else if (isFriend.equals("2")) {
                        editProfile.setText("Follow Me");
                        editProfile.setOnClickListener(new View.OnClickListener() {

                            public void onClick(final View v) {
                                editProfile.setText("Unfollow Me");
                                isFriend = "2";
                                new followUser().execute();
                            }

                        });
                    } else {
                        editProfile.setText("Follow Me");
                        editProfile.setOnClickListener(new View.OnClickListener() {

                            public void onClick(final View v) {
                                editProfile.setText("Unfollow Me");
                                new followUser().execute();
                            }

                        });
                    }

                    // The row order in the two arrays below is fixed. onItemClick relies on it:
                    // row 4 is facebook, 5 twitter, 11 the Logout/Quick PM action and 12 Images.
                    lv = (ListView) findViewById(R.id.listView1);

                    final String text[] = {lastlogin, phone, role, facebook, twitter, user_email, rankname, user_mos, user_unit, user_plt, useraction, "Images"};
                    // Must stay the same length as text, and index-aligned with it, because the
                    // loop reads both arrays with the same i.
                    final int[] thumbnail = {R.drawable.month_view, R.drawable.android, R.drawable.tie, R.drawable.facebook, R.drawable.twitter, R.drawable.email, rankIcon, R.drawable.roadmap, R.drawable.units, R.drawable.active_directory, actionIcon, R.drawable.image_file};
                    // This local list shadows the data field, and the adapter receives the local
                    // one.
                    List<Map<String, Object>> data = new ArrayList<>();
                    for (int i = 0; i < text.length; i++) {
                        final Map<String, Object> datum = new HashMap<>(2);
                        datum.put("thumbnail", thumbnail[i]);
                        datum.put("name", text[i]);
                        data.add(datum);
                    }

                    // SimpleAdapter binds the int under "thumbnail" to item_image as a drawable
                    // and the String under "name" to item_title.
                    lv.setAdapter(new SimpleAdapter(Profile.this, data, R.layout.profile_tables,
                            new String[]{"thumbnail", "name"}, new int[]{R.id.item_image,
                            R.id.item_title}));
                    lv.setOnItemClickListener(Profile.this);
                    if (Dialog.isShowing()) {
                        Dialog.dismiss();
                    }
                    loadTask = null;
                }
            }
        };

        // Starts the load. The screen stays unfilled until onPostExecute runs.
        loadTask.execute();
        setAppBar(this, "");
    }

    /**
     * onItem CLick Listener
     */
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        // Makes the row index one-based: position 3 (index 4) is facebook, 4 twitter, 10 the
        // action row and 11 Images.
        final int index = position + 1;

        if (index == 4) {
            // An empty handle does nothing. Otherwise the handle is appended to the site address
            // and opened with ACTION_VIEW.
            if (!facebook.equals("")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://facebook.com/" + facebook));
                startActivity(intent);
            }
        } else if (index == 5) {
            if (!twitter.equals("")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://twitter.com/" + twitter));
                startActivity(intent);
            }
        } else if (index == 11) {
            // Logout clears the stored login keys with apply(), which writes asynchronously. It
            // then starts Login2 with CLEAR_TOP and finishes this screen.
            if (user_id.equals(userid)) {
                preferences = PreferenceManager
                        .getDefaultSharedPreferences(Profile.this);
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putString("username", null);
                prefEditor.putString("password", null);
                prefEditor.putString("userID", null);
                prefEditor.putString("Admin", null);
                prefEditor.apply();
                Intent myIntent = new Intent(Profile.this, Login2.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            } else {
                quickPm();
            }
        } else if (index == 12) {
            Intent myIntent = new Intent(Profile.this, Allphotos.class);
            myIntent.putExtra("id", user_id);
            startActivity(myIntent);
        }
    }

    /**
     * Quick PM popup, as Post's: sends the text to this member.
     */
    private void quickPm() {
        // A full-screen light-themed popup built from reply_popup: button2 closes it and button1
        // sends the message.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reply_popup);
        dialog.setCancelable(true);
        final EditText body = (EditText) dialog.findViewById(R.id.editText1);
        ((TextView) dialog.findViewById(R.id.textView1)).setText("Quick PM");
        dialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The text is trimmed and sent even when empty.
                final String message = body.getText().toString().trim();
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(final Void... params) {
                        try {
                            // The body is URL-encoded as UTF-8. "to" is the profiled member and
                            // "from" is the viewer.
                            URL oURL = new URL("https://forum.example/device/forum.php?id=quickPM&to=" + user_id
                                    + "&body=" + URLEncoder.encode(message, "UTF-8") + "&from=" + userid);
                            BufferedReader in = new BufferedReader(new InputStreamReader(oURL.openConnection()
                                    .getInputStream(), "UTF-8"));
                            // The response is read to the end and discarded. Only an exception
                            // marks the send as failed, and the exception text is returned as the
                            // failure marker.
                            while (in.readLine() != null) {
                            }
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(final String failure) {
                        if (failure != null) {
                            // Not sent: the popup stays with the text
                            new SweetAlertDialog(Profile.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText("Your message was not sent.")
                                    .show();
                            return;
                        }
                        // The popup closes only after a successful send.
                        dialog.dismiss();
                    }
                }.execute();
            }
        });
        dialog.show();
    }

    /**
     * A follow or unfollow that did not reach the server: the link shows again what it showed before the tap.
     */
    private void notDone(final String link) {
        // Restores only the link text. The listener set before the failed tap stays in place.
        editProfile.setText(link);
        new SweetAlertDialog(Profile.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText("Something went wrong!")
                .show();
    }

    /**
     * On back press()
     */
    @Override
    public void onBackPressed() {
        // Closes only this screen.
        finish();
    }

    /**
     * Called when the activity is being destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the worker thread if the load is still running.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Sets up the app bar using the activity's label as title.
     */
    public static StandardAppBar setAppBar(final Activity context) {
        // Uses the activity's manifest label as the title.
        return setAppBar(context, getActivityLabel(context));
    }

    /**
     * Sets up the app bar with the given title and a community navigation menu.
     */
    private static StandardAppBar setAppBar(final Activity context, final String title) {
        // A null context, or a layout without R.id.appbar, returns null and builds no bar.
        if (context == null)
            return null;
        final StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
        if (appBar == null)
            return null;

        // Title and actions are configured between beginLayout_2 and endLayout.
        final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();

        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
        layout.setProgressAction(null);
        // The overflow icon opens a "Community Navigation" list dialog with a Cancel button.
        layout.addAction(new ActionInterfaces.Item.ActionItem()
                .setIcon(R.drawable.ic_action_overflow)
                .setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {

                    @Override
                    public void onAction(final View v, final ActionInterfaces.Item.ActionItem item) {
                        final Dialog d = new AlertDialog.Builder(context,
                                AlertDialog.THEME_HOLO_LIGHT).setTitle("Community Navigation")
                                .setNegativeButton("Cancel", null).setItems(
                                        new String[]{"News Feed", "Messages", "Search", "Profile", "Exit"},
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(final DialogInterface dlg,
                                                                final int position) {
                                                final SharedPreferences preferences = PreferenceManager
                                                        .getDefaultSharedPreferences(context);
                                                // The viewer id is read when the item is tapped, not
                                                // when the bar is built.
                                                String userid = preferences.getString("userID", "n/a");
                                                // Branches match the item array order: 0 News Feed
                                                // opens Forum, 1 Messages opens PMS, 2 Search, 3
                                                // Profile on the viewer's own id, and 4 Exit opens
                                                // ICorpsActivity.
                                                if (position == 3) {
                                                    final Intent myIntent = new Intent(context,
                                                            Profile.class);
                                                    myIntent.putExtra("id", userid);
                                                    context.startActivity(myIntent);
                                                } else if (position == 1) {
                                                    final Intent myIntent = new Intent(context,
                                                            PMS.class);
                                                    context.startActivity(myIntent);
                                                } else if (position == 2) {
                                                    context.startActivity(new Intent(context, Search.class));
                                                } else if (position == 0) {
                                                    final Intent myIntent = new Intent(context,
                                                            Forum.class);
                                                    context.startActivity(myIntent);
                                                } else if (position == 4) {
                                                    final Intent myIntent = new Intent(context,
                                                            ICorpsActivity.class);
                                                    context.startActivity(myIntent);
                                                }
                                            }

                                        }).create();
                        d.show();
                    }

                }));
        layout.endLayout();

        return appBar;
    }

    /**
     * Returns the activity's manifest label. It falls back to the class name when loadLabel gives
     * null, and returns null when the component is not found.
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

    /**
     * followUser() sends a follow request to the server in background
     */
    class followUser extends AsyncTask<String, String, String> {
        /**
         * These fields are initialised when the task is constructed on the UI thread, reading the
         * profiled id from the intent and the viewer id from preferences.
         */
        final ProgressDialog Dialog = new ProgressDialog(Profile.this);
        final String user_id = getIntent().getExtras().getString("id");
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Profile.this);
        final String userid = preferences.getString("userID", "n/a");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown first and then given its message and the custom_progressdialog
            // layout.
            Dialog.show();
            Dialog.setMessage("Following...");
            Dialog.setCancelable(false);
            Dialog.setContentView(R.layout.custom_progressdialog);
        }

        @Override
        protected String doInBackground(final String... aurl) {
            try {
                // Asks the server to make the viewer follow the profiled member. The response body
                // is read and ignored.
                URL oURL = new URL("http://forum.example/device/forum.php?user=" + user_id + "&id=follow&me=" + userid);
                URLConnection con = oURL.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(con
                        .getInputStream(), "UTF-8"));
                String str;
                while ((str = in.readLine()) != null) {
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final String... progress) {
        }

        @Override
        protected void onPostExecute(final String failure) {
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
            // On failure the link goes back to "Follow Me". On success isFriend becomes "1" and
            // the next tap starts an unfollow.
            if (failure != null) {
                notDone("Follow Me");
                return;
            }
            isFriend = "1";
            editProfile = (TextView) findViewById(R.id.textView3);
            editProfile.setText("Unfollow Me");
            editProfile.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    new unfollowUser().execute();
                }

            });
        }
    }

    /**
     * unfollowUser() sends an unfollow request to the server in background
     */
    class unfollowUser extends AsyncTask<String, String, String> {
        final ProgressDialog Dialog = new ProgressDialog(Profile.this);
        final String user_id = getIntent().getExtras().getString("id");
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Profile.this);
        final String userid = preferences.getString("userID", "n/a");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.show();
            Dialog.setMessage("Unfollowing...");
            Dialog.setCancelable(false);
            Dialog.setContentView(R.layout.custom_progressdialog);
        }

        @Override
        protected String doInBackground(final String... aurl) {
            try {
                // Same request as followUser with id=unfollow.
                URL oURL = new URL("http://forum.example/device/forum.php?user=" + user_id + "&id=unfollow&me=" + userid);
                URLConnection con = oURL.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(con
                        .getInputStream(), "UTF-8"));
                String str;
                while ((str = in.readLine()) != null) {
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final String... progress) {
        }

        @Override
        protected void onPostExecute(final String failure) {
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
            // On failure the link goes back to "Unfollow Me". On success isFriend becomes "2" and
            // the next tap starts a follow.
            if (failure != null) {
                notDone("Unfollow Me");
                return;
            }
            isFriend = "2";
            editProfile = (TextView) findViewById(R.id.textView3);
            editProfile.setText("Follow Me");
            editProfile.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    new followUser().execute();
                }

            });
        }
    }
}
