/*
 * Shows one forum's topics as a pull-to-refresh list and lets the user post text or photo topics,
 * add a like, open profiles and posts, and delete topics when the stored userID is "6".
 * LoadDataTask rebuilds the shared topicList from page 1 of the forum endpoint, and
 * loadMoreListView appends the next page; both then build a new SimpleAdapter over that list. Both
 * tasks write page and errorCode on the background thread and read them back in onPostExecute.
 * Posting goes from writeTopic, or from writeImageTopic via onActivityResult, to a compose dialog
 * whose Send button runs PostTopicTask or PostImageTopicTask, and each of these reloads the list
 * on success. The forum id comes from the launching intent's "id" extra and is kept in a static
 * field that the app bar's edit action also reads.
 */
package com.elvafen.iCorps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topics extends ListActivity implements ActionInterfaces.Item.ActionItem.OnActionListener {
    private Dialog dialog;
    private Intent myIntent;
    private PullToRefreshListView pullToRefreshView;
    private SharedPreferences preferences;
    /**
     * Absolute file path of the picked or captured image. onActivityResult sets it, and the image
     * Send button passes it to PostImageTopicTask.
     */
    private String selectedPath = "";
    /**
     * Static, so it outlives any one Topics instance and can be read from the static app bar code.
     * It is refilled from the intent's "id" extra by LoadDataTask, loadMoreListView,
     * PostImageTopicTask and row clicks. Until one of these has run, the edit action passes
     * whatever value it last held, which can be null.
     */
    private static String forumId;
    /**
     * Result flag shared between a load task's background step and its onPostExecute: 0 means a
     * JSON object came back, 1 means the fetch returned null. A JSON parse error still leaves it
     * at 0, so a partial list is shown instead of the retry alert.
     */
    private int errorCode = 0;
    /**
     * Message field of the current compose dialog. Both post tasks read it in their field
     * initializers, so writeTopic or writeImageTopic must have run before a post task is
     * constructed, or construction fails on null.
     */
    private EditText body;
    EditText sub;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Backing list of row maps for every adapter built here. LoadDataTask clears it and
     * loadMoreListView only appends, so it holds all pages loaded since the last full reload.
     */
    private final ArrayList<HashMap<String, String>> topicList = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the in-flight like request so it can be reached from the anonymous click listener.
     * onPostExecute sets it back to null. A second tap before that simply replaces the reference
     * with a new task.
     */
    private static AsyncTask<Void, String, String> likeTask;
    /**
     * Context menu item ids. They are also used as the menu order values, so "Delete Topic" (0) is
     * listed above "Cancel" (1).
     */
    private static final int cancel = 1;
    private static final int deletes = 0;
    /**
     * Request codes that onActivityResult switches on: 1 for a gallery pick and 2 for a camera
     * capture.
     */
    private static final int SELECT_IMAGE = 1;
    private static final int CAMERA_PIC_REQUEST = 2;
    /**
     * Name of the camera output file inside the public Pictures directory. It is static so the
     * path can be rebuilt in onActivityResult and in the cleanup code after the camera activity
     * returns.
     */
    private static String fileName;
    /**
     * Last page fetched, at 10 rows per page. LoadDataTask resets it to 1, loadMoreListView
     * increments it before fetching and decrements it again if the fetch fails.
     */
    private int page = 1;

    /**
     * Turns a Unix time in seconds into a relative label by walking the units table from smallest
     * to largest and picking the first unit whose limit is above the age. For example, an age of
     * 7200 s fails the 60 and 3600 limits, stops at the hour unit (limit 86400), and 7200 / 3600
     * gives "2 hours ago".
     */
    private String timeAgo(int int_date) {
        // Each entry is a label, an exclusive upper bound on the age in seconds, and the length of
        // one unit in seconds. Month and year lengths use average day counts and are truncated to
        // int, giving 2629743 s per month and 31556926 s per year. The final limit of 0 marks the
        // catch-all years unit.
        Unit[] units = {
                new Unit(" seconds ago", 60, 1),                                // 1 minute
                new Unit(" minutes ago", 60 * 60, 60),                          // 1 hour
                new Unit(" hours ago", 60 * 60 * 24, 60 * 60),                  // 1 day
                new Unit(" days ago", 60 * 60 * 24 * 7, 60 * 60 * 24),          // 1 week
                new Unit(" weeks ago", (int) (60 * 60 * 24 * 30.43685), 60 * 60 * 24 * 7),         // 1 month
                new Unit(" months ago", (int) (60 * 60 * 24 * 365.2422), (int) (60 * 60 * 24 * 30.43685)),        // 1 year
                new Unit(" years ago", 0, (int) (60 * 60 * 24 * 365.2422))
        };                  // the rest
        // Age in seconds, computed as the current epoch second minus the given time. A time in the
        // future gives a negative value, which falls into the "Just now" branch.
        int difference = (int) ((System.currentTimeMillis() / 1000) - int_date);
        // Ages under 5 seconds, including negative ones, skip the table and return "Just now". An
        // age of exactly 5 returns "5 seconds ago".
        if (difference >= 5) {
            int i = 0;
            Unit unit;
            while (true) {
                unit = units[i++];
                if (unit == null) return "";
                // Stops at the first unit whose limit exceeds the age. The years unit, with limit
                // 0, always stops the loop, so the index never runs past the array.
                if (difference < unit.limit || unit.limit == 0) break;
            }
            // Both operands are ints, so this is integer division and the result is truncated. For
            // example, 119 s gives 1 minute.
            int newDiff = (int) Math.floor(difference / unit.inSeconds);
            return newDiff + unit.name;
        } else {
            return "Just now";
        }

    }

    /**
     * One row of the timeAgo table. A limit of 0 means the unit has no upper bound.
     */
    public class Unit {
        public final String name;
        public final int limit;
        public final int inSeconds;

        public Unit(String name, int limit, int inSeconds) {
            this.name = name;
            this.limit = limit;
            this.inSeconds = inSeconds;
        }
    }

    public boolean isCoded(String s) {
        return s.matches(".*%[0-9a-fA-F]+|\\.\\.");
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shared image options for avatars, post images and the upload preview. No memory or disk
        // caching is used, and RGB_565 decoding takes 2 bytes per pixel. The no_avatar drawable is
        // shown when a URI is empty or the load fails.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_avatar)
                .showImageOnFail(R.drawable.no_avatar)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        setContentView(R.layout.listplaceholder2);
        // Must follow setContentView, because setAppBar looks up R.id.appbar in the inflated
        // layout and returns null if it is not found.
        setAppBar(this, "");
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Each pull starts a full LoadDataTask, which resets paging to page 1. The other three
        // methods are no-op extras beyond onRefresh.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadDataTask().execute();
            }

            public void onBeforeRefresh(){}
            public void refreshInBackground(){}
            public void onAfterRefresh(){}
        });
        // First load of page 1. The list and footer set up below are in place before its
        // onPostExecute runs on the main thread.
        new LoadDataTask().execute();
        final ListView lv = getListView();
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        // The footer's button fetches the next page. It is added as a list footer, so it sits
        // below the last row and is not part of topicList.
        View footerView = View.inflate(this, R.layout.footer, null);
        final BootstrapButton forward = (BootstrapButton) footerView.findViewById(R.id.Button01);
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new loadMoreListView().execute();
            }
        });

        getListView().addFooterView(footerView);
        // Makes a long press on a row call onCreateContextMenu. The menu has items only for the
        // user id checked there.
        registerForContextMenu(getListView());
        lv.setTextFilterEnabled(true);
        lv.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                v.showContextMenu();
                return true;
            }
        });
        // The handlers for the comment, like, name and avatar views inside a row are attached
        // here, when the row itself is clicked. Until a row has been clicked once, taps on those
        // inner views do nothing. Each listener looks the row's map up again by position when it
        // fires.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
                // Refreshes the static forum id from the intent so the Post screen gets the forum
                // of this list as "fid".
                forumId = Topics.this.getIntent().getExtras().getString("id");
                v.requestFocus();
                final TextView comment = (TextView) v.findViewById(R.id.textView9);
                comment.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> data = (Map<String, String>) lv.getItemAtPosition(position);
                        Intent previewMessage = new Intent(Topics.this, Post.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", data.get("id"));
                        bundle.putString("fid", forumId);
                        previewMessage.putExtras(bundle);
                        startActivity(previewMessage);
                    }
                });
                final TextView replies = (TextView) v.findViewById(R.id.textView4);
                TextView likes = (TextView) v.findViewById(R.id.textView6);
                // Like button. It shows an incremented count at once and then sends the like to
                // the server in the background, ignoring the server's response.
                likes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        @SuppressWarnings("unchecked")
                        final Map<String, String> data = (Map<String, String>) lv.getItemAtPosition(position);
                        // The count comes from the row map, which this tap does not update, so
                        // every tap on a row whose stored value is "4" shows 5. If the value is
                        // not an integer, parseInt throws on the main thread.
                        String Likes = data.get("numerical_likes");
                        int likeCount = Integer.parseInt(Likes);
                        likeCount += 1;
                        // Writes into textView4, the same view the adapter fills from "replies",
                        // rebuilding the "comments … ooh-rahs" text with the new count.
                        replies.setText(data.get("reply") + " comments " + Integer.toString(likeCount) + " ooh-rahs");
                        likeTask = new AsyncTask<Void, String, String>() {
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            protected String doInBackground(Void... params) {
                                try {
                                    // GET request carrying the topic id and add=1. The topic id is
                                    // placed in the query string without URL-encoding.
                                    URL oURL = new URL("http://community.example/device/forum.php?id=oorahtopics" + "&topic=" + data.get("id") + "&add=1");
                                    URLConnection con = oURL.openConnection();
                                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                                    String line;
                                    // Reads the response to the end and discards it, so the
                                    // request completes. Any failure is only printed, and the
                                    // optimistic count stays on screen.
                                    do {
                                        line = in.readLine();
                                    } while (line != null);
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            protected void onPostExecute(String result) {
                                likeTask = null;
                            }
                        };
                        likeTask.execute();
                    }
                });
                // The user name and the avatar below both open Profile with the row's user_id.
                TextView item = (TextView) v.findViewById(R.id.textView1);
                item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> data = (Map<String, String>) lv.getItemAtPosition(position);
                        Intent previewMessage = new Intent(Topics.this, Profile.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", data.get("user_id"));
                        previewMessage.putExtras(bundle);
                        startActivity(previewMessage);
                    }
                });
                ImageView image = (ImageView) v.findViewById(R.id.imageView1);
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> data = (Map<String, String>) lv.getItemAtPosition(position);
                        Intent previewMessage = new Intent(Topics.this, Profile.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", data.get("user_id"));
                        previewMessage.putExtras(bundle);
                        startActivity(previewMessage);
                    }
                });
            }
        });
    }
    /**
     * Adds "Delete Topic" and "Cancel" only when the stored userID equals "6". For any other user
     * the menu is empty, so nothing is shown.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if ("6".equals(preferences.getString("userID", null))) {
            menu.add(Menu.NONE, deletes, deletes, "Delete Topic");
            menu.add(Menu.NONE, cancel, cancel, "Cancel");
            menu.setHeaderTitle("Options");
        }
    }

    /**
     * The position comes from the AdapterContextMenuInfo of the long-pressed row. It is resolved
     * to the row map before the switch so the delete task can read its id.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result = false;
        int id = item.getItemId();
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) getListView().getItemAtPosition(info.position);
        switch (id) {
            case deletes:
                // Fire-and-forget GET that deletes by topic id. The list is not reloaded here, so
                // the row stays visible until the next refresh or reload.
                new AsyncTask<Void, String, String>() {
                    protected String doInBackground(Void... params) {
                        try {
                            final URL oURL = new URL("http://community.example/device/delete_topic.php?id=" + data.get("id"));
                            URLConnection con = oURL.openConnection();
                            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                            String line;
                            do {
                                line = in.readLine();
                            } while (line != null);
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute();
                // Returning true marks the menu selection as handled. Ids not listed return false,
                // so the framework keeps looking for a handler.
                result = true;
                break;
            case cancel:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Builds a new full-screen compose dialog on each call and stores it in the shared dialog
     * field. PostTopicTask dismisses it on success. Cancel closes it without posting.
     */
    private void writeTopic(final String forumId) {
        dialog = new Dialog(Topics.this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reply_popup);
        dialog.setCancelable(true);
        // Stored in the shared body field so that PostTopicTask can read the text when Send
        // creates it.
        body = (EditText) dialog.findViewById(R.id.editText1);
        TextView headerView;
        headerView = (TextView) dialog.findViewById(R.id.textView1);
        headerView.setText("Post Topic");
        BootstrapButton cancelButton = (BootstrapButton) dialog.findViewById(R.id.button2);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });
        BootstrapButton sendButton = (BootstrapButton) dialog.findViewById(R.id.button1);
        // A new task is created on each tap, so it captures the text at that moment. Repeated taps
        // before the dialog closes send separate posts.
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new PostTopicTask().execute(new String[]{forumId});
            }
        });
        // The dialog was just created, so it is not showing yet and this always calls show.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Same compose flow as writeTopic, with a preview of the chosen image and cleanup of the
     * camera file whenever the dialog is abandoned.
     */
    private void writeImageTopic(final String imagePath) {
        dialog = new Dialog(Topics.this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reply_popup2);
        dialog.setCancelable(true);
        body = (EditText) dialog.findViewById(R.id.editText1);
        ImageView preview = (ImageView) dialog.findViewById(R.id.imageView1);
        // The local path is turned into a file URI for the image loader. It uses the shared
        // options, so it falls back to no_avatar if the file cannot be read.
        imageLoader.displayImage("file:///" + imagePath, preview, options);
        TextView headerView;

        headerView = (TextView) dialog.findViewById(R.id.textView1);
        headerView.setText("Post Topic");
        // Back or an outside tap cancels the dialog and deletes the file named by fileName in
        // Pictures. This happens even when the image came from the gallery, in which case that
        // path refers to the last camera name, or to "null" if no photo was taken.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + fileName);
                file.delete();
            }
        });
        BootstrapButton cancelButton = (BootstrapButton) dialog.findViewById(R.id.button2);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + fileName);
                file.delete();
            }
        });
        BootstrapButton sendButton = (BootstrapButton) dialog.findViewById(R.id.button1);
        // Passes the selectedPath current at tap time. PostImageTopicTask decodes and uploads that
        // file.
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new PostImageTopicTask().execute(new String[]{selectedPath});
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker does nothing. Both branches end
     * by opening the image compose dialog on the resolved file path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_IMAGE:
                    Uri selectedImageUri = data.getData();
                    // Gallery picks return a content URI, which getPath turns into a file path
                    // through MediaStore.
                    selectedPath = getPath(selectedImageUri);
                    writeImageTopic(selectedPath);
                    break;
                case CAMERA_PIC_REQUEST:
                    // The camera was told to write to Pictures/fileName, so the path is rebuilt
                    // from the static name and not read from the result intent.
                    selectedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + fileName;
                    writeImageTopic(selectedPath);
                    break;
            }
        }
    }

    /**
     * Looks up the DATA column of the picked media row and returns the first row's file path. The
     * query must return a cursor with at least one row, or the column lookup or getString fails.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery lets the activity manage the cursor's lifecycle, so the cursor is not
        // closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onAction(View v, ActionInterfaces.Item.ActionItem action) {
    }

    /**
     * Public entry point that titles the bar with the activity's manifest label. Inside Topics,
     * onCreate calls the two-argument version directly.
     */
    public static StandardAppBar setAppBar(Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }

    /**
     * Fills the StandardAppBar in the given activity with a "Topics" title and three actions:
     * compose, photo source and navigation. It returns null when the activity or its appbar view
     * is missing. The compose action casts the context to Topics, so only a Topics activity can
     * use it.
     */
    private static StandardAppBar setAppBar(final Activity context, String title) {
        if (context == null) return null;

        StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
        if (appBar == null) return null;

        // The bar is filled between beginLayout_2 and endLayout, and the actions appear in the
        // order they are added.
        ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
        layout.setTitleAction(
                new ActionInterfaces.Item.ActionItem()
                        .setIcon(null)
                        .setTitle("Topics")
        );
        layout.setProgressAction(null);
        // Compose action. It opens writeTopic with the static forumId, which LoadDataTask fills
        // from the intent.
        layout.addAction(new ActionInterfaces.Item.ActionItem()
                .setIcon(R.drawable.ic_action_edit)
                .setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
                    public void onAction(View v, ActionInterfaces.Item.ActionItem action) {
                        ((Topics) context).writeTopic(forumId);
                    }
                }));

        layout.addAction(new ActionInterfaces.Item.ActionItem()
                .setIcon(R.drawable.ic_action_camera)
                .setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
                    public void onAction(View v, ActionInterfaces.Item.ActionItem action) {
                        final Dialog d = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("Select Source")
                                .setNegativeButton("Cancel", null)
                                .setItems(new String[]{"Camera", "Gallery"},
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dlg, int position) {
                                                if (position == 0) {
                                                    // A fresh name based on the current time is made
                                                    // before the camera starts. The static field lets
                                                    // onActivityResult and the cleanup code rebuild the
                                                    // same path later.
                                                    fileName = "icorps_" + System.currentTimeMillis() + ".jpg";
                                                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                                    // EXTRA_OUTPUT tells the camera app to save the
                                                    // full-size photo at this file URI, so the result
                                                    // intent is not needed to find the picture.
                                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName)));
                                                    context.startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
                                                }
                                                if (position == 1) {
                                                    // Gallery pick over external image media. The result
                                                    // arrives in onActivityResult as SELECT_IMAGE.
                                                    context.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
                                                }
                                            }
                                        }
                                )
                                .create();
                        d.show();
                    }
                }));
        layout.addAction(new ActionInterfaces.Item.ActionItem()
                .setIcon(R.drawable.ic_action_overflow)
                .setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
                    public void onAction(View v, ActionInterfaces.Item.ActionItem action) {
                        // Navigation menu. Positions 0–4 map, in order, to Forum, PMS, Search,
                        // Profile and ICorpsActivity.
                        final Dialog d = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("Community Navigation")
                                .setNegativeButton("Cancel", null)
                                .setItems(new String[]{"News Feed", "Messages", "Search", "Profile", "Exit"},
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dlg, int position) {
                                                // Profile opens the current user, with "n/a" used
                                                // when no userID is stored.
                                                String userid = PreferenceManager.getDefaultSharedPreferences(context).getString("userID", "n/a");
                                                Intent myIntent;
                                                if (position == 3) {
                                                    myIntent = new Intent(context, Profile.class);
                                                    myIntent.putExtra("id", userid);
                                                    context.startActivity(myIntent);
                                                } else if (position == 1) {
                                                    myIntent = new Intent(context, PMS.class);
                                                    context.startActivity(myIntent);
                                                } else if (position == 2) {
                                                    context.startActivity(new Intent(context, Search.class));
                                                } else if (position == 0) {
                                                    myIntent = new Intent(context, Forum.class);
                                                    context.startActivity(myIntent);
                                                } else if (position == 4) {
                                                    myIntent = new Intent(context, ICorpsActivity.class);
                                                    context.startActivity(myIntent);

                                                }
                                            }
                                        }
                                )
                                .create();
                        d.show();
                    }
                }));
        layout.endLayout();

        return appBar;
    }

    /**
     * Reads the activity's label from the manifest through PackageManager. It falls back to the
     * class name when the label is null, and returns null when the component is not found or the
     * context is null.
     */
    private static String getActivityLabel(Activity context) {
        if (context == null) return null;

        String name = null;
        try {
            PackageManager pm = context.getPackageManager();

            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    context.getComponentName(),
                    0
            );

            CharSequence seq = info.loadLabel(pm);

            if (seq != null) name = seq.toString();
            else name = info.name;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return name;
    }

    /**
     * Closes this screen directly instead of using the default back handling.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Posts a text topic to the forum endpoint as a form-encoded POST. A null result means
     * success. A non-null result is the exception text from a failed request.
     */
    class PostTopicTask extends AsyncTask<String, String, String> {
        ProgressDialog Dialog = new ProgressDialog(Topics.this);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Topics.this);
        /**
         * Field initializers run on the main thread when the task is constructed, so the text is
         * captured at Send time. The message is trimmed, but the length check below uses the
         * untrimmed body, so "  a" has length 3 and passes.
         */
        final String message = body.getText().toString().trim();

        final int slength = body.length();

        /**
         * Shows a non-cancellable progress dialog with a custom layout for the duration of the
         * post.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.show();
            Dialog.setMessage("Posting...");
            Dialog.setCancelable(false);
            Dialog.setContentView(R.layout.custom_progressdialog);
        }

        /**
         * Blank input with fewer than 2 characters skips the network entirely and returns null.
         * onPostExecute tells the two cases apart by checking slength again.
         */
        protected String doInBackground(String... forumIds) {
            String user_id = preferences.getString("userID", "n/a");
            if (slength >= 2) {
                try {
                    URL url;

                    // The message is URL-encoded as UTF-8. The forum id and user id are placed in
                    // the body as they are, so the server receives fields named forumid, message,
                    // user and id=postTopic.
                    String encodedMessage = URLEncoder.encode(message, "UTF-8");
                    String urlParameters = "forumid=" + forumIds[0] + "&message=" + encodedMessage + "&user=" + user_id + "&id=postTopic";
                    byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
                    int postDataLength = postData.length;
                    String request = "http://community.example/device/forum.php";
                    url = new URL(request);
                    HttpURLConnection conn3 = (HttpURLConnection) url.openConnection();
                    conn3.setDoOutput(true);
                    // Redirects are not followed. Content-Length is set from the byte count of the
                    // UTF-8 body, not from its character count.
                    conn3.setInstanceFollowRedirects(false);
                    conn3.setRequestMethod("POST");
                    conn3.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn3.setRequestProperty("charset", "utf-8");
                    conn3.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn3.setUseCaches(false);
                    DataOutputStream wr = new DataOutputStream(conn3.getOutputStream());
                    wr.write(postData);
                    // Reading the response code sends the request and waits for the reply, but the
                    // status is not checked. Only a thrown IOException counts as a failure.
                    conn3.getResponseCode();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return e.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    return e.toString();
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        /**
         * On blank input or failure, the progress dialog is closed and an error alert is shown,
         * while the compose dialog stays open so the text can be edited. On success, the list is
         * reloaded from page 1 and both dialogs are closed.
         */
        protected void onPostExecute(String failure) {
            if (slength < 2 || failure != null) {
                if (Dialog.isShowing()) {
                    Dialog.dismiss();
                    Dialog = null;
                }
                // Blank input takes precedence in the message, because a blank post never sets
                // failure.
                String alertText = slength < 2 ? "Topic message cannot be left blank." : "Your topic could not be posted.";
                String alertTitle = "Error";
                builder.setMessage(alertText).setTitle(alertTitle).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                new LoadDataTask().execute();
                if (Dialog.isShowing()) {
                    Dialog.dismiss();
                    Dialog = null;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
    }

    /**
     * Uploads a photo topic: the image is scaled to 400 px wide, compressed to JPEG, encoded as
     * Base64 and sent in the same form POST as a text topic. Success and failure are reported as
     * in PostTopicTask, and the camera file is removed after a successful post.
     */
    class PostImageTopicTask extends AsyncTask<String, String, String> {
        ProgressDialog Dialog = new ProgressDialog(Topics.this);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Topics.this);
        final String message = body.getText().toString().trim();

        /**
         * Uses the same capture at construction time and the same 2-character untrimmed length
         * rule as PostTopicTask.
         */
        final int slength = body.length();

        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Uploading...");
            Dialog.setCancelable(false);
            Dialog.setContentView(R.layout.custom_progressdialog);
            if (!Dialog.isShowing()) {
                Dialog.show();
            }
        }

        protected String doInBackground(String... imagePaths) {
            String user_id = preferences.getString("userID", "n/a");
            // Reads the forum id from the intent here, not from the task arguments. The single
            // argument is the image path.
            forumId = Topics.this.getIntent().getExtras().getString("id");
            if (slength >= 2) {
                try {
                    URL url;
                    // decodeFile returns null for a missing or non-image file. That case is
                    // returned as a failure string, which shows the "could not be posted" alert.
                    Bitmap bitmapOrg = BitmapFactory.decodeFile(imagePaths[0]);
                    if (bitmapOrg == null) {
                        return "unreadable image " + imagePaths[0];
                    }
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    double width = bitmapOrg.getWidth();
                    double height = bitmapOrg.getHeight();
                    // The width is scaled to 400 px and the height is kept in proportion. For
                    // example, a 1600×1200 photo gives ratio 0.25 and a new height of 300. Smaller
                    // images are scaled up the same way.
                    double ratio = 400 / width;
                    int newheight = (int) (ratio * height);

                    System.out.println("———-width" + width);
                    System.out.println("———-height" + height);
                    // Scale the bitmap to 400 px wide, keeping the aspect ratio
                    bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 400, newheight, true);
                    // JPEG quality 95, written into an in-memory buffer. The whole encoded image
                    // is held in memory before upload.
                    bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 95, bao);
                    byte[] ba = bao.toByteArray();
                    // Base64.DEFAULT inserts line breaks. Those, together with any + and /
                    // characters, are escaped by the URL-encoding step below.
                    String imageBase64 = Base64.encodeToString(ba, Base64.DEFAULT);
                    long time = System.currentTimeMillis();
                    String encodedMessage = URLEncoder.encode(message, "UTF-8");
                    // The photo goes in the "event" field, "image" carries the current epoch
                    // milliseconds and "device" is fixed to droid. The other fields match a text
                    // post.
                    String urlParameters = "forumid=" + forumId + "&message=" + encodedMessage + "&user=" + user_id + "&id=postTopic&image=" + time + "&device=droid&event=" + URLEncoder.encode(imageBase64, "UTF-8");
                    byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
                    int postDataLength = postData.length;
                    String request = "http://community.example/device/forum.php";
                    url = new URL(request);
                    HttpURLConnection conn3 = (HttpURLConnection) url.openConnection();
                    conn3.setDoOutput(true);
                    conn3.setInstanceFollowRedirects(false);
                    conn3.setRequestMethod("POST");
                    conn3.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn3.setRequestProperty("charset", "utf-8");
                    conn3.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn3.setUseCaches(false);
                    DataOutputStream wr = new DataOutputStream(conn3.getOutputStream());
                    wr.write(postData);
                    // As in PostTopicTask, the request is sent but the HTTP status is not checked.
                    conn3.getResponseCode();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return e.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    return e.toString();
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        /**
         * On blank input or failure, only the progress dialog closes and the compose dialog and
         * camera file are kept, so Send can be retried.
         */
        protected void onPostExecute(String failure) {
            if (slength < 2 || failure != null) {
                Dialog.dismiss();
                builder.setMessage(slength < 2 ? "Topic message cannot be left blank." : "Your topic could not be posted.").setTitle("Error").setNegativeButton("OK", null);
                builder.show();
                return;
            }
            new LoadDataTask().execute();
            if (Dialog.isShowing()) {
                Dialog.dismiss();
                Dialog = null;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // Removes the camera output after a successful upload. For gallery picks this path
            // uses fileName, not the picked file, so the picked file itself is never deleted.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Full reload: clears the list, fetches page 1 with 10 rows per page, and binds a fresh
     * adapter. On a null response it shows a retry alert that starts another full reload.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, String[]> {
        ProgressDialog Dialog = new ProgressDialog(Topics.this);

        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the list and detaching the adapter on the main thread before the fetch
            // keeps the list view from reading topicList while the background thread refills it.
            topicList.clear();
            setListAdapter(null);
            // Resets paging so the next "load more" asks for page 2.
            page = 1;
            Dialog.show();
            Dialog.setMessage("Loading...");
            Dialog.setCancelable(false);
            Dialog.setContentView(R.layout.custom_progressdialog);
        }

        protected String[] doInBackground(Void... params) {
            preferences = PreferenceManager.getDefaultSharedPreferences(Topics.this);
            String userID = preferences.getString("userID", "n/a");
            forumId = Topics.this.getIntent().getExtras().getString("id");
            // The user id and forum id go into the query unencoded. A null result from the fetch
            // helper means the request or parse failed, and that sets errorCode to 1.
            JSONObject json = JSONfunctions.getJSONfromURL("http://community.example/device/forum.php?user=" + userID + "&forumID=" + forumId + "&rpp=10&page=1&id=topics");
            if (json != null) {

                try {
                    JSONArray messages = json.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> map = new HashMap();
                        JSONObject e = messages.getJSONObject(i);
                        int resID = 0;
                        String newIcon = null;
                        // Rows flagged "new" get the resource id of the newitem drawable,
                        // formatted as a string. Other rows keep null.
                        if (e.getString("new").equals("new")) {
                            resID = getResources().getIdentifier("newitem", "drawable", "com.elvafen.iCorps");
                            newIcon = Integer.toString(resID);
                        }
                        String avatarUrl;
                        // Avatar choice in order: a stored upload whose name starts with
                        // "icorps-", then a rank image when the rank starts with a digit, then the
                        // default no-avatar image.
                        if (e.getString("user_profile").startsWith("icorps-")) {
                            avatarUrl = "http://community.example/device/store/" + e.getString("user_profile");
                        } else if (e.getString("rank").matches("\\d.*")) {
                            avatarUrl = "http://community.example/device/Rank/" + e.getString("rank");
                        } else {
                            avatarUrl = "http://community.example/device/Rank/" + "no_avatar.jpg";
                        }
                        // The "time" field must be in JDBC timestamp format (yyyy-mm-dd hh:mm:ss).
                        // Timestamp.valueOf throws IllegalArgumentException otherwise, and the
                        // JSONException handler below does not catch it. The timestamp is read in
                        // the device's time zone and cut down to epoch seconds for timeAgo.
                        Timestamp ts = Timestamp.valueOf(e.getString("time"));
                        long parsedDate = ts.getTime() / 1000;
                        int ago = (int) parsedDate;

                        map.put("id", e.getString("id"));
                        map.put("time", "Last Reply " + timeAgo(ago));
                        map.put("username", "@" + e.getString("username"));
                        map.put("new", e.getString("new"));
                        map.put("user_id", e.getString("user_id"));
                        map.put("user_image", e.getString("user_image"));
                        String string = e.getString("user_message").trim();
                        // Undoes URL encoding, then turns escaped quotes into plain ones. Any
                        // percent sign left after decoding becomes " percent", so "50%25 off"
                        // decodes to "50% off" and is shown as "50 percent off".
                        string = URLDecoder.decode(string);
                        string = string.replace("\\'", "'");
                        string = string.replace("%", " percent");
                        map.put("user_message", string);
                        map.put("is_image", e.getString("is_image"));
                        map.put("replies", e.getString("replies") + " comments " + e.getString("likes") + " ooh-rahs");
                        map.put("user_profile", avatarUrl);
                        map.put("reply", e.getString("replies"));
                        map.put("rank", e.getString("rank"));
                        // This second put to "new" replaces the raw flag stored earlier, so the
                        // adapter binds the drawable id string, or null, to imageView2.
                        map.put("new", newIcon);
                        map.put("comment", "Comments");
                        map.put("numerical_likes", e.getString("likes"));
                        topicList.add(map);
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
                // Set to 0 even if JSON parsing threw partway through, so whatever rows were added
                // before the error are still shown.
                errorCode = 0;
            } else {
                errorCode = 1;
            }
            return null;
        }

        /**
         * Runs on the main thread. It ends the pull-to-refresh animation in both branches, then
         * shows either the retry alert or a new adapter over topicList.
         */
        protected void onPostExecute(String[] result) {
            pullToRefreshView.onRefreshComplete();
            if (errorCode == 1) {
                Dialog.dismiss();
                new SweetAlertDialog(Topics.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Something went wrong!")
                        .setConfirmText("Retry")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.dismiss();
                                new LoadDataTask().execute();
                            }
                        })
                        .show();
            } else {
                // The from and to arrays are matched by position: username goes to textView1, time
                // to textView2, the avatar URL to imageView1, the new-icon id to imageView2, the
                // message to textView3, the counts to textView4, user_id to textView5 and the post
                // image to imageView3.
                SimpleAdapter adapter = new SimpleAdapter(Topics.this, topicList, R.layout.main, new String[]{"username", "time", "user_profile", "new", "user_message", "replies", "user_id", "user_image"}, new int[]{R.id.textView1, R.id.textView2, R.id.imageView1, R.id.imageView2, R.id.textView3, R.id.textView4, R.id.textView5,
                        R.id.imageView3});
                adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    public boolean setViewValue(final View view, final Object data,
                                                String textRepresentation) {
                        // Post image: a value starting with "http" is loaded and tapping it opens
                        // a single-image pager. Any other value hides the view. This branch then
                        // falls through and returns false, so SimpleAdapter still applies its own
                        // binding to this view afterwards.
                        if (view.getId() == R.id.imageView3) {
                            String thedata = data.toString().trim();
                            Log.e("The DATA", thedata);
                            ImageView picture = (ImageView) view;
                            if (thedata.startsWith("http")) {
                                view.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(data.toString(), picture, options);
                                picture.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        final List<String> urls = new ArrayList<>();
                                        urls.add(data.toString());
                                        String[] imageUrls = urls.toArray(new String[urls.size()]);
                                        myIntent = new Intent(Topics.this, ImagePagerActivity.class);
                                        myIntent.putExtra(Extra.IMAGES, imageUrls);
                                        myIntent.putExtra("type", "no");
                                        myIntent.putExtra("title", "Image Viewer");
                                        myIntent.putExtra(Extra.IMAGE_POSITION, 0);
                                        startActivity(myIntent);
                                    }
                                });
                            } else {
                                view.setVisibility(View.GONE);
                            }
                        }
                        // Avatar: the URL is loaded through the image loader, and returning true
                        // stops SimpleAdapter from binding the view itself.
                        if (view.getId() == R.id.imageView1) {
                            ImageView photo = (ImageView) view;
                            imageLoader.displayImage(data.toString(), photo, options);
                            return true;
                        }
                        return false;
                    }
                });
                adapter.notifyDataSetChanged();
                // The adapter is rebuilt on every load instead of updating the previous one, which
                // scrolls the list back to the top.
                setListAdapter(adapter);
                if (Dialog.isShowing()) {
                    Dialog.dismiss();
                    Dialog = null;
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Appends the next page to topicList and rebinds the list. On failure it rolls the page
     * counter back and offers a retry of the same page.
     */
    private class loadMoreListView extends AsyncTask<Void, Void, String[]> {
        ProgressDialog Dialog = new ProgressDialog(Topics.this);
        /**
         * Starts at 10 for each new task, so after the += 10 below it is always 20 when used.
         */
        int scrollAnchor = 10;

        protected void onPreExecute() {
            super.onPreExecute();
            // The adapter is detached before the background thread appends to topicList, then
            // reattached in onPostExecute.
            setListAdapter(null);
            Dialog.show();
            Dialog.setMessage("Loading...");
            Dialog.setCancelable(false);
            Dialog.setContentView(R.layout.custom_progressdialog);
        }

        protected String[] doInBackground(Void... params) {
            // Incremented on the worker thread before the request. If the request fails,
            // onPostExecute undoes the increment so a retry asks for the same page.
            page = page + 1;
            preferences = PreferenceManager.getDefaultSharedPreferences(Topics.this);
            String userID = preferences.getString("userID", "n/a");
            forumId = Topics.this.getIntent().getExtras().getString("id");
            JSONObject json = JSONfunctions.getJSONfromURL("http://community.example/device/forum.php?user=" + userID + "&forumID=" + forumId + "&rpp=10&page=" + page + "&id=topics");
            if (json != null) {

                try {
                    JSONArray messages = json.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> map = new HashMap();
                        JSONObject e = messages.getJSONObject(i);
                        int resID = 0;
                        String newIcon = null;
                        if (e.getString("new").equals("new")) {
                            resID = getResources().getIdentifier("newitem", "drawable", "com.elvafen.iCorps");
                            newIcon = Integer.toString(resID);
                        }
                        String avatarUrl;
                        if (e.getString("user_profile").startsWith("icorps-")) {
                            avatarUrl = "http://community.example/device/store/" + e.getString("user_profile");
                        } else if (e.getString("rank").matches("\\d.*")) {
                            avatarUrl = "http://community.example/device/Rank/" + e.getString("rank");
                        } else {
                            avatarUrl = "http://community.example/device/Rank/" + "no_avatar.jpg";
                        }
                        Timestamp ts = Timestamp.valueOf(e.getString("time"));
                        long parsedDate = ts.getTime() / 1000;
                        int ago = (int) parsedDate;

                        map.put("id", e.getString("id"));
                        map.put("time", "Last Reply " + timeAgo(ago));
                        map.put("username", "@" + e.getString("username"));
                        map.put("new", e.getString("new"));
                        map.put("user_id", e.getString("user_id"));
                        map.put("user_image", e.getString("user_image"));
                        String string = e.getString("user_message").trim();
                        string = URLDecoder.decode(string);
                        string = string.replace("\\'", "'");
                        string = string.replace("%", " percent");
                        map.put("user_message", string);
                        map.put("is_image", e.getString("is_image"));
                        map.put("replies", e.getString("replies") + " comments " + e.getString("likes") + " ooh-rahs");
                        map.put("user_profile", avatarUrl);
                        map.put("reply", e.getString("replies"));
                        map.put("rank", e.getString("rank"));
                        map.put("new", newIcon);
                        map.put("comment", "Comments");
                        map.put("numerical_likes", e.getString("likes"));
                        topicList.add(map);
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
                errorCode = 0;
            } else {
                errorCode = 1;
            }
            return null;
        }

        /**
         * Same two outcomes as a full reload, except that the pull-to-refresh view is not reset
         * here.
         */
        protected void onPostExecute(String[] result) {
            if (errorCode == 1) {
                Dialog.dismiss();
                // Undoes the increment from doInBackground, so after a failed request for page 3,
                // page goes back to 2 and Retry asks for page 3 again.
                page = page - 1;
                new SweetAlertDialog(Topics.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Something went wrong!")
                        .setConfirmText("Retry")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                new loadMoreListView().execute();
                            }
                        })
                        .show();
            } else {
                // Same column-to-view mapping as LoadDataTask. In this binder, imageView3 is made
                // visible only for http values and is not hidden otherwise.
                SimpleAdapter adapter = new SimpleAdapter(Topics.this, topicList, R.layout.main, new String[]{"username", "time", "user_profile", "new", "user_message", "replies", "user_id", "user_image"}, new int[]{R.id.textView1, R.id.textView2, R.id.imageView1, R.id.imageView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.imageView3});
                adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    public boolean setViewValue(final View view, final Object data,
                                                String textRepresentation) {
                        if (view.getId() == R.id.imageView3) {
                            String thedata = data.toString().trim();
                            ImageView picture = (ImageView) view;
                            if (thedata.startsWith("http")) {
                                view.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(data.toString(), picture, options);
                                picture.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        final List<String> urls = new ArrayList<>();
                                        urls.add(data.toString());
                                        String[] imageUrls = urls.toArray(new String[urls.size()]);
                                        myIntent = new Intent(Topics.this, ImagePagerActivity.class);
                                        myIntent.putExtra(Extra.IMAGES, imageUrls);
                                        myIntent.putExtra("type", "no");
                                        myIntent.putExtra("title", "Image Viewer");
                                        myIntent.putExtra(Extra.IMAGE_POSITION, 0);
                                        startActivity(myIntent);
                                    }
                                });
                            }
                        }
                        if (view.getId() == R.id.imageView1) {
                            ImageView photo = (ImageView) view;
                            imageLoader.displayImage(data.toString(), photo, options);
                            return true;
                        }
                        return false;
                    }
                });
                setListAdapter(adapter);
                if (Dialog.isShowing()) {
                    Dialog.dismiss();
                    Dialog = null;
                }
                // With scrollAnchor at 20: if the list now holds exactly 20 rows (count − 20 − 1 =
                // −1), the selection goes to row 9. Otherwise it goes to row 29. For example, a
                // second page of 10 rows gives 20 rows and selection 9, while a third page gives
                // 30 rows and selection 29.
                scrollAnchor += 10;
                adapter.notifyDataSetChanged();
                if ((adapter.getCount() - scrollAnchor) - 1 == -1) {
                    getListView().setSelection(9);
                } else {
                    getListView().setSelection(scrollAnchor + 9);
                }
                super.onPostExecute(result);
            }
        }
    }
}
