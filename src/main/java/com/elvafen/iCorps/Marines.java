/*
 * Shows a list of entries fetched as JSON from a remote endpoint, each row with a name, dates,
 * rank and photo, and opens a full-screen popup with the entry's biography when a row is tapped.
 * onCreate builds the image options and app bar, then starts JSONParse, whose onPostExecute fills
 * the shared rows list and calls getData to bind it through a SimpleAdapter. When the device has
 * internet, the app bar gets an action that opens a form dialog through the static add(); its
 * submit button runs SubmitAddForm, which checks the inputs, sends them as query parameters and
 * reports the outcome in an alert. The static fields mAct, body, email and addDialog carry state
 * between the activity and those static members, so add() relies on onCreate having set mAct
 * first.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Marines extends ListActivity {

    /**
     * Receives each response line read by SubmitAddForm; it is static so the static nested class
     * can write it.
     */
    static String line;
    private static BootstrapEditText body;
    private static BootstrapEditText email;
    /**
     * Set in onCreate and used as the context by add(), SubmitAddForm and its result alert.
     */
    private static Activity mAct;
    /**
     * Starts as the ProgressDialog created in onCreate and is replaced by a new form dialog on
     * each add() call; SubmitAddForm's success branch dismisses whichever one is current.
     */
    private static Dialog addDialog;
    JSONArray jsonArray = null;
    HashMap<String, String> map;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One map per entry with keys First, Date, Nome, Bio and Image, filled by JSONParse and bound
     * by the adapter in getData.
     */
    private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    static ImageView image;
    /**
     * Becomes true once onSaveInstanceState runs and is never reset in this class; while it is
     * false the lifecycle callbacks stop the image loader.
     */
    private boolean instanceStateSaved;
    private DisplayImageOptions options;
    private Intent myIntent;
    private JSONParse loading;
    /**
     * Only records that state was saved; nothing is written to outState.
     */
    public void onSaveInstanceState(Bundle outState) {

        instanceStateSaved = true;
    }

    @Override
    protected void onPause() {
        if (instanceStateSaved == false) {
            imageLoader.stop();

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (instanceStateSaved == false) {
            imageLoader.stop();

        }
        super.onResume();
    }

    @Override
protected void onDestroy() {
    super.onDestroy();
    // loading is the task started in onCreate, so its progress dialog is dismissed here rather
    // than left attached to a finishing activity.
    loading.Dialog.dismiss();
    if (instanceStateSaved == false) {
        imageLoader.stop();

    }
    // ImageLoader is a shared singleton, so this frees its memory cache for the whole app, not
    // just this screen.
    imageLoader.clearMemoryCache();
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.plain_list);


        // The same placeholder is shown while loading, for an empty URI and on failure; with both
        // caches off each bind downloads again, and RGB_565 uses two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_grid)
                .showImageForEmptyUri(R.drawable.image_grid)
                .showImageOnFail(R.drawable.image_grid)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        final TextView top = (TextView) findViewById(R.id.text1);
        final TextView bottom = (TextView) findViewById(R.id.text2);
        // The two header text views of the shared list layout are not used on this screen.
        top.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);

        // The add action's listener calls add(), which reads mAct; it only fires on a later tap,
        // after mAct has been assigned below.
        setAppBar(this, "Notable Marines");

        // call AsynTask to perform network operation on separate thread
        (loading = new JSONParse()).execute();

        mAct = this;

        final ListView lv = getListView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // SimpleAdapter returns the map from rows for a position, so the cast yields the
                // same entry that was built in JSONParse.
                @SuppressWarnings({"unchecked", "rawtypes"})
                final HashMap<String, String> item = (HashMap) lv
                        .getItemAtPosition(position);

                showItems(item.get("Bio"));


            }
        });

        addDialog = new ProgressDialog(Marines.this);

    }

    private void getData() {

        // Keys bind to views by array position: First to textView1, Date to TextView01, Nome to
        // textView2 and Image to imageView1.
        final SimpleAdapter adapter = new SimpleAdapter(this, rows,
                R.layout.image_text, new String[]{"First", "Date", "Nome",
                "Image"}, new int[]{R.id.textView1,
                R.id.TextView01, R.id.textView2, R.id.imageView1});

        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, final Object data,
                                        String textRepresentation) {

                // Only the photo gets custom handling: its URL is loaded through the image loader
                // and a click opens the pager on that single image.
                if (view.getId() == R.id.imageView1) {

                    final ImageView photo = (ImageView) view;
                    imageLoader.displayImage(data.toString(), photo, options);
                    photo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The pager takes an array, so the one URL is wrapped in a one-element
                            // array and shown at position 0.
                            List<String> urls = new ArrayList<String>();
                            urls.add(data.toString());
                            final String[] imageUrls = urls
                                    .toArray(new String[urls.size()]);

                            myIntent = new Intent(Marines.this, ImagePagerActivity.class);
                            myIntent.putExtra(Extra.IMAGES, imageUrls);
                            myIntent.putExtra("type", "no");
                            myIntent.putExtra("title", "");
                            myIntent.putExtra(Extra.IMAGE_POSITION, 0);
                            startActivity(myIntent);

                        }
                    });

                }
                // Returning false lets SimpleAdapter apply its default binding, which is how the
                // three text views receive their strings.
                return false;
            }

        });

        adapter.notifyDataSetChanged();

        setListAdapter(adapter);

    }

    /**
     * Builds a fresh full-screen form on each call and rebinds the static body and email fields,
     * which SubmitAddForm reads when it is constructed; each submit tap creates a new task.
     */
    private static void add() {
        addDialog = new Dialog(mAct, android.R.style.Theme_Light);
        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addDialog.setContentView(R.layout.reply_popup3);
        addDialog.setCancelable(true);

        body = (BootstrapEditText) addDialog.findViewById(R.id.editText1);
        email = (BootstrapEditText) addDialog.findViewById(R.id.editText2);

        email.setHint("From: youremail@address.com");

        final TextView title = (TextView) addDialog.findViewById(R.id.textView1);
        title.setText("Add Form");

        BootstrapButton cancel = (BootstrapButton) addDialog.findViewById(R.id.button2);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                addDialog.dismiss();

            }
        });

        BootstrapButton submit = (BootstrapButton) addDialog.findViewById(R.id.button1);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                new SubmitAddForm().execute();

            }
        });

        addDialog.show();

    }

    /***
     * Background Async Task that submits the add form by making an HTTP Request
     */
    static class SubmitAddForm extends AsyncTask<String, String, String> {
        /**
         * These initializers run when submit is tapped, on the UI thread, so the trimmed inputs
         * and their lengths are captured then and later edits do not affect a running task.
         */
        final ProgressDialog Dialog = new ProgressDialog(mAct);
        final String message = body.getText().toString().trim();
        final String emailText = email.getText().toString().trim();
        final int elength = emailText.length();
        final int mlength = message.length();

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Dialog.show();
            Dialog.setMessage("Submitting...");
            // Not cancelable, so the user cannot dismiss it while the request is in flight.
            Dialog.setCancelable(false);
            Dialog.setContentView(R.layout.custom_progressdialog);


        }

        /**
         * Sending the form in background thread
         */
        @Override
        protected String doInBackground(final String... aurl) {

            // The request is sent only if the email matches the pattern and both trimmed values
            // have at least two characters; a one-character message such as "a" skips the network
            // and returns null, and onPostExecute then reports the validation error.
            if (checkEmail(emailText) && mlength >= 2 && elength >= 2) {
                try {
                    // Encoding keeps spaces and ampersands from breaking the query; for example "a
                    // b&c" becomes "a+b%26c".
                    final String encodedEmail = URLEncoder.encode(emailText, "UTF-8");
                    final String encodedBody = URLEncoder.encode(message, "UTF-8");
                    final URL oURL = new URL(
                            "https://app.example/device/postCadence.php?sub="
                                    + encodedEmail + "&body=" + encodedBody);

                    final URLConnection con = oURL.openConnection();

                    final BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "UTF-8"));
                    // The response is read to the end only to log it; its content is never
                    // inspected, so success means only that no exception was thrown.
                    while ((line = in.readLine()) != null) {
                        Log.e("Line", line);
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    // The exception text serves only as a failure marker; onPostExecute checks
                    // just whether it is null.
                    return e.toString();
                }
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(final String... progress) {
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(final String failure) {
            Dialog.dismiss();

            final String text, title;
            // The checks mirror the guard in doInBackground and come first, so a null result from
            // a skipped request is not taken as success; on any error the form stays open for
            // correction, and only success dismisses it.
            if (!checkEmail(emailText)) {
                text = "Wrong E-Mail";
                title = "Error";

            } else if (mlength < 2) {
                text = "Body cannot be left blank.";
                title = "Error";
            } else if (elength < 2) {
                text = "E-Mail cannot be left blank.";
                title = "Error";
            } else if (failure != null) {
                text = "Your request could not be sent.";
                title = "Error";
            } else {
                addDialog.dismiss();
                text = "Your request has been successfully sent.";
                title = "Success";
            }

            new SweetAlertDialog(mAct).setTitleText(title)
                    .setContentText(text).show();
        }
    }

    /**
     * Every row map has a Bio key, so the text comes from the tapped entry; the dialog fills the
     * screen and can be dismissed with back.
     */
    private void showItems(final String text) {

        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.popup_marine);
        dialog.setCancelable(true);

        final Window window = dialog.getWindow();
        window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.MATCH_PARENT);

        final TextView bioView = (TextView) dialog.findViewById(R.id.textView3);

        bioView.setText(text);

        dialog.show();

    }

    /**
     * An inner class rather than static, so onPostExecute can write rows and call getData on this
     * activity.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog Dialog = new ProgressDialog(Marines.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Dialog.show();
            Dialog.setMessage("Getting Data...");
            // Cancelable, so the user can dismiss the spinner while the fetch continues in the
            // background.
            Dialog.setCancelable(true);
            Dialog.setContentView(R.layout.custom_progressdialog);

        }

        @Override
        protected JSONObject doInBackground(final String... args) {
            // Getting JSON from URL
            final JSONParser jParser = new JSONParser();

            final String url = "http://app.example/device/knowledge.php?id=Marines&os=android";

            final JSONObject json = jParser.getJSONFromUrl(url);
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject json) {
            Dialog.dismiss();
            // With no JSON the list stays empty and no message is shown.
            if (json == null) {
                return;
            }
            try {

                // Getting JSON Array from URL
                jsonArray = json.getJSONArray("android");

                // looping through all entries
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject c = jsonArray.getJSONObject(i);

                    map = new HashMap<String, String>();

                    // The full name joins the two parts with one space; fname "A" and lname "B"
                    // give "A B".
                    map.put("First", c.getString("fname") + " " + c.getString("lname"));
                    map.put("Date", c.getString("dates"));

                    byte[] nome = c.getString("rank").getBytes(
                            "UTF-8"); // Save Bytes
                    final String nomeText = new String(nome, "UTF-8"); // Decode using UTF-8
                    map.put("Nome", nomeText);

                    byte[] bio = c.getString("bio").getBytes(
                            "UTF-8"); // Save Bytes
                    final String bioText = new String(bio, "UTF-8");
                    map.put("Bio", bioText);

                    // The photo path ends in the entry's mid followed by "_.jpg"; mid 12 gives
                    // 12_.jpg.
                    map.put("Image", "http://app.example/device/dimg/"
                            + c.getString("mid") + "_.jpg");
                    rows.add(map);

                }
                getData();

            } catch (final JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * matches() requires the whole string to fit Constants.EMAIL_ADDRESS_PATTERN; the method is
     * called both from the background thread and from the UI thread.
     */
    private static boolean checkEmail(String email) {
        return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
    /**
     * Uses the activity's manifest label as the title, which is null when the lookup fails.
     */
    public static StandardAppBar setAppBar(final Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }


    /**
     * Returns null when there is no context or no app bar view; the add action is only added if
     * Constants.haveInternet is true at this moment, and the check is not repeated later.
     */
    private static StandardAppBar setAppBar(final Activity context,
                                            final String title) {

        if (context == null)
            return null;

        final StandardAppBar appBar = (StandardAppBar) context
                .findViewById(R.id.appbar);
        if (appBar == null)
            return null;

        final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
        layout.setTitleAction(new ActionInterfaces.Item.ActionItem()
                .setIcon(null)
                .setTitle(title));

        // Disable progress animation
        layout.setProgressAction(null);

        if (Constants.haveInternet(context)) {
            layout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_new)
            .setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
                @Override
                public void onAction(View actionView, ActionInterfaces.Item.ActionItem action) {

                    add();
                }
            }));
        }


        layout.endLayout();

        return appBar;
    }


    /**
     * Falls back to the activity's class name when loadLabel returns null, and returns null if the
     * package manager cannot find the component.
     */
    private static String getActivityLabel(final Activity context) {
        if (context == null)
            return null;

        String retVal = null;
        try {
            final PackageManager pm = context.getPackageManager();
            final ActivityInfo activityInfo = context.getPackageManager()
                    .getActivityInfo(context.getComponentName(), 0);
            final CharSequence cs = activityInfo.loadLabel(pm);
            retVal = null != cs ? cs.toString() : activityInfo.name;
        } catch (final PackageManager.NameNotFoundException ignore) {
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
