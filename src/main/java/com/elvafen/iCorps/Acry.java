/*
 * Shows a list of acronyms and their meanings, fetched as JSON pages of 20 rows. The first page
 * loads on create and on pull-to-refresh through JSONParse, and the footer button appends later
 * pages through JSONParseMore. The search button switches to search mode: SearchListView loads the
 * first page of matches, and the footer button is rebound so that it appends further match pages
 * through loadMoreSearchListView. Every task writes into the shared items list and then installs a
 * new SimpleAdapter over it. Browsing keeps its own counters in page and scrollAnchor, and
 * searching keeps its own in searchPage and searchScrollAnchor.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Acry extends ListActivity {
    /**
     * After onCreate this refers to the footer button, not the search button. Later
     * setOnClickListener calls on it change what the footer does.
     */
    private BootstrapButton forward;
    private BootstrapEditText search;
    /**
     * Number of the last browse page loaded. JSONParseMore raises it before each request, and
     * JSONParse sets it back to 1.
     */
    private int page = 1;
    /**
     * Grows by 10 for each extra browse page and decides which row getDataMore scrolls to.
     * JSONParse resets it to 10.
     */
    private int scrollAnchor = 10;
    /**
     * Same counter as page, but for paging through search results.
     */
    private int searchPage = 1;
    private int searchScrollAnchor = 10;
    /**
     * URL-encoded form of the current search term, reused when the user taps Retry after a failed
     * search page.
     */
    private String encodedQuery;
    /**
     * Set in doInBackground by the search tasks and read in onPostExecute. A value of 1 means no
     * JSON came back.
     */
    private int errorCode = 0;
    /**
     * Backing list for every adapter this class creates. Each row maps "Number" to the acronym and
     * "Title" to its meaning.
     */
    private final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    /**
     * Scratch reference for the row being built. Each loop assigns a fresh map, so rows never
     * share one.
     */
    HashMap<String, String> map;
    private PullToRefreshListView pullToRefreshView;

    JSONArray jsonArray = null;

    /**
     * Called when the Activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maradmin_list);
        // Sets the app bar title to a fixed label rather than the manifest label.
        setAppBar(this, "Acronyms");


        // Get our Search Edittext Field and set its hint text
        search = (BootstrapEditText) findViewById(R.id.EditText01);
        search.setHint("Search by Name or Acronym");


        // The header button starts a new search.
        forward = (BootstrapButton) findViewById(R.id.Button01);
        forward.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                items.clear();
                String query = search.getText().toString();
                // Surrounding spaces are dropped so they are not sent as part of the query.
                String altered_string = query.trim(); //removes all leading and trailing white spaces
                search(altered_string);
            }
        });

        // Pulling the list reloads the first browse page, which also leaves search mode.
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                new JSONParse().execute();

            }

            public void onBeforeRefresh() {
            }

            public void refreshInBackground() {
            }

            public void onAfterRefresh() {
            }
        });


        /*************************************************
         * //add the footer before adding the adapter
         *************************************************/
        View footerView = View.inflate(this, R.layout.footer, null);

        // Reassigns forward to the footer's button. From here on, search() and JSONParse swap this
        // button's listener.
        forward = (BootstrapButton) footerView.findViewById(R.id.Button01);
        forward.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new JSONParseMore().execute();
            }
        });

        getListView().addFooterView(footerView);

        // Load the first page
        new JSONParse().execute();

    }

    private void getData() {
        // Builds a new adapter over items and shows "Title" in feedtitle and "Number" in
        // feedpubdate.
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.rsslayout,
                new String[]{"Title", "Number"}, new int[]{R.id.feedtitle, R.id.feedpubdate});
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);

    }

    /* Method to search the ListView */
    private void search(String query) {
        try {
            // UTF-8 is always supported on Java, so this catch is not reached in practice. If it
            // were, encodedQuery would keep the previous query.
            encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //Clear the listview
        items.clear();

        // The footer button now loads further search result pages
        forward.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // Encodes the query captured when this listener was set, so every tap asks for
                    // more rows of that search. It also resets encodedQuery for Retry.
                    encodedQuery = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                new loadMoreSearchListView().execute(encodedQuery);
            }
        });
        // The first search page runs with the term just encoded.
        new SearchListView().execute(encodedQuery);

    }

    private void showDescription(String descr, String title) {
        // Shows descr in a full-screen, cancelable dialog that has no title bar.
        final Dialog dialog = new Dialog(Acry.this, R.style.CustomDialogTheme2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_text);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        TextView descriptionView = (TextView) dialog.findViewById(R.id.textView1);
        dialog.setTitle(title);
        descriptionView.setText(descr);
        dialog.show();
    }

    /**
     * Uses the activity's label from the manifest as the title.
     */
    public static StandardAppBar setAppBar(Activity activity) {
        return setAppBar(activity, getActivityLabel(activity));
    }

    /**
     * Returns null when there is no activity or its layout has no R.id.appbar. Otherwise it sets a
     * title item with no icon and clears the progress action, with both changes made between
     * beginLayout_2 and endLayout.
     */
    private static StandardAppBar setAppBar(Activity activity, String title) {
        if (activity == null) return null;

        final StandardAppBar appBar = (StandardAppBar) activity.findViewById(R.id.appbar);
        if (appBar == null) {
            return null;
        }

        final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
        layout.setProgressAction(null);
        layout.endLayout();

        return appBar;
    }

    /**
     * Returns the manifest label, falls back to the activity class name when the label is null,
     * and returns null when the component cannot be found.
     */
    private static String getActivityLabel(Activity activity) {
        if (activity == null) return null;

        String title = null;
        try {
            final PackageManager packageManager = activity.getPackageManager();
            final ActivityInfo ai = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), 0);
            final CharSequence label = ai.loadLabel(packageManager);
            title = label != null ? label.toString() : ai.name;
        } catch (final PackageManager.NameNotFoundException e) {
            // Do nothing
        }

        return title;
    }

    //load more
    private class JSONParseMore extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog Dialog = new ProgressDialog(Acry.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.show();
            Dialog.setMessage("Getting Data...");
            Dialog.setCancelable(true);
            Dialog.setContentView(R.layout.custom_progressdialog);
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // The increment happens before the request, so after the first page the first tap asks
            // for page 2.
            page += 1;
            JSONParser jParser = new JSONParser();
            // getting JSON from URL
            String url = "http://service.example/device/knowledge.php?&id=Accronym&os=android&rpp=20&page=" + page;
            JSONObject json = jParser.getJSONFromUrl(url);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            //Dismiss the progress dialog
            Dialog.dismiss();
            if (json == null) {
                // The page did not load: the next tap asks for it again.
                page -= 1;
                return;
            }
            try {
                // Locate the array name in JSON

                jsonArray = json.getJSONArray("android");

                // The rows are added straight to items on the UI thread, because onPostExecute
                // runs there.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);

                    map = new HashMap<String, String>();

                    // getString throws if a key is missing. Rows added before the bad entry stay
                    // in items, but getDataMore is not reached, so they are not shown yet.
                    map.put("Number", c.getString("accr"));
                    map.put("Title", c.getString("meaning"));

                    // Set the JSON Objects into the array
                    items.add(map);

                }
                // Rebuilds the adapter and moves the selection toward the new rows.
                getDataMore();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows items with a new adapter, then scrolls using the updated scrollAnchor.
     */
    private void getDataMore() {
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.rsslayout,
                new String[]{"Title", "Number"}, new int[]{R.id.feedtitle, R.id.feedpubdate});

        // Counts one step of 10 per page loaded through this path.
        scrollAnchor += 10;
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);
        // Example: after the first extra page, scrollAnchor is 20 and there are 40 rows, so number
        // is 19 and the selection moves to row 29.
        int number = adapter.getCount() - scrollAnchor - 1;
        // A value of -1 means the row count equals scrollAnchor.
        if (number == -1) {
            // Example: if the second page returns no rows, there are 20 rows and scrollAnchor is
            // 20, so number is -1 and the list selects row 9.
            getListView().setSelection(9);
        } else {
            getListView().setSelection((scrollAnchor + 9));

        }

        // Logs the computed offset at error level under "log_tag".
        Log.e("log_tag", "Error parsing data " + number);
    }

    /**
     * Fetches the next page of search matches and appends it to items.
     */
    private class loadMoreSearchListView extends AsyncTask<String, Void, String[]> {
        ProgressDialog Dialog = new ProgressDialog(Acry.this);
        /**
         * Filled on the background thread and merged into items only in onPostExecute, so items is
         * never changed off the UI thread.
         */
        final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.show();
            Dialog.setMessage("Getting Data...");
            Dialog.setCancelable(true);
            Dialog.setContentView(R.layout.custom_progressdialog);

        }

        @Override
        protected String[] doInBackground(String... args) {

            // Raised before the request, so after SearchListView the first tap asks for page 2.
            searchPage += 1;

            // args[0] is already URL-encoded, so it is placed into the query string as it is.
            JSONObject json = JSONfunctions.getJSONfromURL("http://service.example/device/knowledge.php?os=android&id=Accronym&query=" + args[0] + "&rpp=20&page=" + searchPage);
            if (json != null) {
                try {
                    // Locate the array name in JSON
                    jsonArray = json.getJSONArray("android");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        // Create a new map for each row
                        map = new HashMap<String, String>();
                        // Add key and value to each column using put
                        map.put("Number", c.getString("accr"));
                        map.put("Title", c.getString("meaning"));
                        // add HashList to Arraylist
                        rows.add(map);
                    }
                } catch (JSONException e) {
                    // Rows parsed before the error stay in rows, and errorCode is still set to 0,
                    // so they are appended.
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }

                errorCode = 0;
            } else {
                errorCode = 1;


                // Since no data we put nothing into items

            }
            return null;

        }

        @Override
        protected void onPostExecute(String[] result) {
            // On failure the counter is stepped back and an error dialog offers to try again.
            if (errorCode == 1) {
                // The page did not load: Retry, or the next tap, asks for it again.
                Dialog.dismiss();
                searchPage -= 1;
                new SweetAlertDialog(Acry.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Something went wrong!")
                        .setConfirmText("Retry")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Retry starts a fresh task, which raises searchPage again to the
                                // same page number that failed.
                                new loadMoreSearchListView().execute(encodedQuery);
                            }
                        })
                        .show();
            } else {
                // Merges the background results on the UI thread before the adapter is built.
                items.addAll(rows);
                SimpleAdapter adapter = new SimpleAdapter(Acry.this, items, R.layout.rsslayout,
                        new String[]{"Title",  "Number"}, new int[]{
                        R.id.feedtitle,  R.id.feedpubdate});
                // Close the progressdialog
                if (Dialog.isShowing()) {
                    Dialog.dismiss();
                    Dialog = null;
                }

                // Only successful pages advance the anchor, so it stays in step with searchPage.
                searchScrollAnchor += 10;
                adapter.notifyDataSetChanged();
                setListAdapter(adapter);
                // Same arithmetic as getDataMore, using the search counter searchScrollAnchor.
                int number = adapter.getCount() - searchScrollAnchor - 1;
                if (number == -1) {
                    getListView().setSelection(9);
                } else {
                    getListView().setSelection((searchScrollAnchor + 9));

                }

                Log.e("log_tag", "Error parsing data " + number);
                super.onPostExecute(result);
            }

        }
    }

    /**
     * Loads the first page of search matches, replacing whatever the list showed.
     */
    private class SearchListView extends AsyncTask<String, Void, String[]> {
        ProgressDialog Dialog = new ProgressDialog(Acry.this);
        /**
         * Collected off the UI thread and merged into items in onPostExecute.
         */
        final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread, and the list let go of it until onPostExecute shows the new rows.
            items.clear();
            setListAdapter(null);
            Dialog.show();
            Dialog.setMessage("Getting Data...");
            Dialog.setCancelable(true);
            Dialog.setContentView(R.layout.custom_progressdialog);

        }

        @Override
        protected String[] doInBackground(String... args) {

            // Restarts search paging, so the next footer tap asks for page 2 and the scroll anchor
            // starts at 10.
            searchPage = 1; searchScrollAnchor = 10;

            // Always asks for page 1 of the encoded query passed in args[0].
            JSONObject json = JSONfunctions.getJSONfromURL("http://service.example/device/knowledge.php?os=android&query=" + args[0] + "&rpp=20&page=1&id=Accronym");
            if (json != null) {
                try {
                    // Locate the array name in JSON
                    jsonArray = json.getJSONArray("android");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        // Create a new map for each row
                        map = new HashMap<String, String>();
                        // Add key and value to each column using put
                        map.put("Number", c.getString("accr"));
                        map.put("Title", c.getString("meaning"));
                        // add HashList to Arraylist
                        rows.add(map);
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }
                errorCode = 0;
            } else {
                errorCode = 1;
                // Since no data we put nothing into items

            }
            return null;

        }

        @Override
        protected void onPostExecute(String[] result) {
            // No errorCode check is made here. If the request failed, rows is empty and the list
            // is shown empty.
            items.addAll(rows);
            SimpleAdapter adapter = new SimpleAdapter(Acry.this, items, R.layout.rsslayout,
                    new String[]{"Title", "Number"}, new int[]{
                    R.id.feedtitle, R.id.feedpubdate});
            // Close the progressdialog
            if (Dialog.isShowing()) {
                Dialog.dismiss();
                Dialog = null;
            }


            adapter.notifyDataSetChanged();
            setListAdapter(adapter);
            super.onPostExecute(result);

        }
    }

    //load from the start
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog Dialog = new ProgressDialog(Acry.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.show();
            Dialog.setMessage("Getting Data...");
            Dialog.setCancelable(true);
            Dialog.setContentView(R.layout.custom_progressdialog);
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONParser jParser = new JSONParser();
            // getting JSON from URL
            String url = "http://service.example/device/knowledge.php?os=android&rpp=20&page=1&id=Accronym";
            JSONObject json = jParser.getJSONFromUrl(url);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            //Dismiss the progress dialog
            Dialog.dismiss();


            // Call onRefreshComplete when the list has been refreshed.
            pullToRefreshView.onRefreshComplete();
            // On failure the current rows and paging stay as they were.
            if (json == null) {
                return;
            }
            try {
                // Locate the array name in JSON

                jsonArray = json.getJSONArray("android");
                // Clearing and resetting happen only after the "android" array is found, so a
                // response without it leaves the old list in place.
                items.clear(); page = 1; scrollAnchor = 10;
                // Points the footer button back at browse paging, replacing the listener a search
                // installed.
                forward.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new JSONParseMore().execute();
                    }
                });

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);

                    map = new HashMap<String, String>();

                    map.put("Number", c.getString("accr"));
                    map.put("Title", c.getString("meaning"));

                    // Set the JSON Objects into the array
                    items.add(map);

                }
                // Installs a new adapter over the reloaded rows.
                getData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
