/*
 * Shows the home screen as a grid of labeled tiles and opens the matching screen when a tile is
 * tapped. The adapter pairs each label in TextItems with the icon at the same index in its own
 * table, and the first icon is picked from today's day of the year. Each tap first checks for
 * Google Play Services and, when they are present, starts the GCM registration service; it then
 * picks a target screen by the tile's text, sending several tiles to a connection screen instead
 * when there is no network. A local broadcast receiver, registered in onResume and removed in
 * onPause, logs whether the registration token reached the server. The static setAppBar helpers
 * give the app bar a title and three actions, and they share the static myIntent field with the
 * tap handler.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elvafen.iCorps.activities.WorldTimeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class ICorpsActivity extends Activity {
    /**
     * Request code passed to getErrorDialog in checkPlayServices when Play Services are missing
     * but the user can fix that.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Tile labels in display order. Each string is both the caption shown under the icon and the
     * key the click switch matches on, so a label must be spelled exactly like its case, including
     * the double space in "Uniform  Regs". A label with no matching case does nothing when tapped,
     * because the switch has no default branch.
     */
    private final String[] TextItems = {

            "Julian Date", "USMC Rank", "Navy Rank", "Devices", "Community",
            "PFT", "CFT", "MarAdmin", "AlMars", "Toys for Tots", "History",
            "Knowledge", "Articles", "Commandants", "SgtMajMarCor", "Marines",
            "Aircraft", "Weapons", "Vehicles", "Cadence", "MC Orders",
            "RoadMaps", "BST/CST", "Comp Score", "Height & Weight", "Body Fat%",
            "USMC Ribbons", "Uniform  Regs", "BAH Rates", "Pay Charts",
            "OHA Pay", "OCONUS COLA", "CONUS COLA", "Alphabet",
            "Reading List", "Bookmarks", "Taping", "Countdown", "Wallpapers",
            "Common Files", "Cutting Scores", "RUC Search", "Acronyms",
            "Stay Marine", "ESGR", "Active Reserve", "MRE Menus",
            "Army Ranks", "Airforce Ranks", "Coast Guard Ranks", "Good Links",
            "World Time", "Music","GCSS-MC GPNs", "MOS List", "Settings",
            "Feedback", "FAQ's"

    };

    /**
     * Read once when the activity is constructed, so the Julian-date tile shows the day of the
     * year from that moment rather than a fresh date on each redraw.
     */
    private final Calendar c = Calendar.getInstance();

    /**
     * Holds the taping image URLs only while the Taping intent is built; the branch sets it back
     * to null right after starting the pager.
     */
    private String[] TapimageUrls;
    /**
     * Static, and shared by the tap handler and by the listeners that the static setAppBar
     * attaches for any activity. Each branch overwrites it before it starts an activity, and
     * onDestroy clears it.
     */
    private static Intent myIntent = null;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Assigned on each Community tap and read there for the saved userID.
     */
    private SharedPreferences preferences;
    /**
     * Kept as a field so onDestroy can cancel the background task that onCreate starts at its end.
     */
    private AsyncTask<String, Void, String> gcTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Drops the standard window title so the layout's app bar is the only header;
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gridmain4);
        // One receiver for the activity's life: onResume registers it and onPause unregisters it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing key reads as false, so the failure message is logged unless the flag
                // was stored as true before this broadcast arrived.
                boolean sentToken = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getBoolean(
                                QuickstartPreferences.SENT_TOKEN_TO_SERVER,
                                false);
                if (sentToken) {
                    // gcm successfully registered
                    Timber.i(getString(R.string.gcm_send_message));
                } else {
                    // gcm failed to complete token sent to server
                    Timber.w(getString(
                            R.string.token_error_message));

                }
            }
        };

        // Each cell's text color and icon are set in getView; only the grid's white background is
        // set here.
        GridView gridview = (GridView)findViewById(R.id.gridview);
        gridview.setBackgroundResource(R.color.white);
        gridview.setAdapter(new MyAdapter());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Check if Google Play Service is installed in Device
                // Play services is needed to handle GCM stuffs
                if (checkPlayServices()) {
                    // Start IntentService to register this application with GCM.
                    Intent intent = new Intent(ICorpsActivity.this,
                            RegistrationIntentService.class);
                    // This happens on every tap, whatever the tile. The switch below runs whether
                    // or not the Play Services check passed.
                    startService(intent);
                }
                // Open the screen for the tapped tile
                String tileName = parent.getItemAtPosition(position).toString();
                // The switch key is the label that the adapter's getItem returns, so dispatch
                // depends on the text and not the position: TextItems can be reordered without
                // touching these cases, but renaming a label means renaming its case too.
                switch (tileName) {

                    case "Julian Date":
                        myIntent = new Intent(ICorpsActivity.this,
                                Julian.class);
                        startActivity(myIntent);
                        break;
                    case "USMC Rank":
                        myIntent = new Intent(ICorpsActivity.this,
                                Rank.class);
                        startActivity(myIntent);
                        break;
                    case "Navy Rank":
                        myIntent = new Intent(ICorpsActivity.this,
                                Navy.class);
                        startActivity(myIntent);
                        break;
                    case "Devices":
                        myIntent = new Intent(ICorpsActivity.this, Device.class);
                        startActivity(myIntent);
                        break;
                    case "Community":
                        // Two checks pick the screen: with no network Connect opens; with a
                        // network, a userID that was never stored (null) leads to Login2, and any
                        // stored value leads to Forum.
                        preferences = PreferenceManager
                                .getDefaultSharedPreferences(ICorpsActivity.this);
                        String userID = preferences.getString("userID", null);
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            if (userID == null) {
                                myIntent = new Intent(ICorpsActivity.this, Login2.class);
                            }
                            else
                                myIntent = new Intent(ICorpsActivity.this, Forum.class);
                        }
                        // myIntent is assigned by each of the three branches above, so this call
                        // never reuses an intent left over from an earlier tap.
                        startActivity(myIntent);
                        break;
                    case "PFT":
                        myIntent = new Intent(ICorpsActivity.this, PFT.class);
                        startActivity(myIntent);
                        break;
                    case "CFT":
                        myIntent = new Intent(ICorpsActivity.this, CFT.class);
                        startActivity(myIntent);
                        break;

                    case "MarAdmin":
                        myIntent = new Intent(ICorpsActivity.this, Maradmins.class);
                        startActivity(myIntent);
                        break;
                    case "AlMars":
                        // Remote page pattern: with no connection Connect opens instead, otherwise
                        // ShowDetails gets the page address in "keyLink" and its header text in
                        // "title".
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            myIntent = new Intent(ICorpsActivity.this,
                                    ShowDetails.class);
                            myIntent.putExtra("keyLink",
                                    "http://www.marines.mil/News/Messages/ALMARS/");
                            myIntent.putExtra("title", "AlMars");
                        }
                        startActivity(myIntent);
                        break;
                    case "Toys for Tots":
                        myIntent = new Intent(ICorpsActivity.this,
                                T4T.class);
                        startActivity(myIntent);
                        break;
                    case "History":
                        myIntent = new Intent(ICorpsActivity.this,
                                History.class);
                        startActivity(myIntent);
                        break;
                    case "Knowledge":
                        myIntent = new Intent(ICorpsActivity.this,
                                Knowledge.class);
                        startActivity(myIntent);
                        break;
                    case "Articles":
                        myIntent = new Intent(ICorpsActivity.this,
                                UCMJ.class);
                        startActivity(myIntent);
                        break;
                    case "Commandants":
                        myIntent = new Intent(ICorpsActivity.this,
                                Commandants.class);
                        startActivity(myIntent);
                        break;
                    case "SgtMajMarCor":
                        myIntent = new Intent(ICorpsActivity.this,
                                SgtMaj.class);
                        startActivity(myIntent);
                        break;
                    case "Marines":
                        myIntent = new Intent(ICorpsActivity.this,
                                Marines.class);
                        startActivity(myIntent);
                        break;
                    case "Weapons":
                        myIntent = new Intent(ICorpsActivity.this,
                                Weapons.class);
                        startActivity(myIntent);
                        break;
                    case "Aircraft":
                        myIntent = new Intent(ICorpsActivity.this,
                                Aircraft.class);
                        startActivity(myIntent);
                        break;
                    case "Vehicles":
                        myIntent = new Intent(ICorpsActivity.this,
                                Vehicles.class);
                        startActivity(myIntent);
                        break;
                    case "Cadence":
                        myIntent = new Intent(ICorpsActivity.this,
                                Cadence.class);
                        startActivity(myIntent);
                        break;
                    case "MC Orders":
                        myIntent = new Intent(ICorpsActivity.this, MCO.class);
                        startActivity(myIntent);
                        break;
                    case "RoadMaps":
                        myIntent = new Intent(ICorpsActivity.this, RM.class);
                        startActivity(myIntent);
                        break;
                    case "BST/CST":
                        myIntent = new Intent(ICorpsActivity.this, MCCS.class);
                        startActivity(myIntent);
                        break;
                    case "Comp Score":
                        myIntent = new Intent(ICorpsActivity.this, CompScore.class);
                        startActivity(myIntent);
                        break;
                    case "Height & Weight":
                        myIntent = new Intent(ICorpsActivity.this, Weight.class);
                        startActivity(myIntent);
                        break;
                    case "Body Fat%":
                        myIntent = new Intent(ICorpsActivity.this, Bfat.class);
                        startActivity(myIntent);
                        break;

                    case "USMC Ribbons":
                        myIntent = new Intent(ICorpsActivity.this, Ribbons.class);
                        startActivity(myIntent);
                        break;
                    case "Uniform  Regs":
                        myIntent = new Intent(ICorpsActivity.this, Uniforms.class);
                        startActivity(myIntent);
                        break;
                    case "BAH Rates":
                        // The BAH, Pay Charts, OHA, OCONUS COLA and CONUS COLA tiles all follow
                        // the AlMars pattern and differ only in keyLink and title.
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            myIntent = new Intent(ICorpsActivity.this,
                                    ShowDetails.class);
                            myIntent.putExtra("keyLink",
                                    "http://app-content.example/device/html/BAH.htm");
                            myIntent.putExtra("title", "BAH Rates");
                        }
                        startActivity(myIntent);
                        break;
                    case "Pay Charts":
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            myIntent = new Intent(ICorpsActivity.this,
                                    ShowDetails.class);
                            myIntent.putExtra("keyLink",
                                    "http://app-content.example/device/html/paycharts.htm");
                            myIntent.putExtra("title", "Pay Charts");
                        }
                        startActivity(myIntent);
                        break;
                    case "OHA Pay":
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            myIntent = new Intent(ICorpsActivity.this,
                                    ShowDetails.class);
                            myIntent.putExtra("keyLink",
                                    "http://app-content.example/device/html/OHA.htm");
                            myIntent.putExtra("title", "OHA Pay");
                        }
                        startActivity(myIntent);
                        break;
                    case "GCSS-MC GPNs":
                        myIntent = new Intent(ICorpsActivity.this, GPNs.class);
                        startActivity(myIntent);
                        break;
                    case "OCONUS COLA":
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            myIntent = new Intent(ICorpsActivity.this,
                                    ShowDetails.class);
                            myIntent.putExtra("keyLink",
                                    "http://app-content.example/device/html/OCOCOLA.htm");
                            myIntent.putExtra("title", "OCONUS COLA");
                        }
                        startActivity(myIntent);
                        break;
                    case "CONUS COLA":
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            myIntent = new Intent(ICorpsActivity.this,
                                    ShowDetails.class);
                            myIntent.putExtra("keyLink",
                                    "http://app-content.example/device/html/COCOLA.htm");
                            myIntent.putExtra("title", "CONUS COLA");
                        }
                        startActivity(myIntent);
                        break;
                    case "Alphabet":
                        myIntent = new Intent(ICorpsActivity.this, ABC.class);
                        startActivity(myIntent);
                        break;

                    case "Reading List":
                        myIntent = new Intent(ICorpsActivity.this,
                                OrderView.class);
                        // OrderView also receives type "list". Unlike the ShowDetails tiles, this
                        // branch starts without checking for a network connection.
                        myIntent.putExtra("keyLink",
                                "http://app-content.example/device/list.pdf");
                        myIntent.putExtra("title", "Reading List");
                        myIntent.putExtra("type", "list");
                        startActivity(myIntent);
                        break;
                    case "Bookmarks":
                        myIntent = new Intent(ICorpsActivity.this, Favorites.class);
                        startActivity(myIntent);
                        break;
                    case "Taping":

                        // Six fixed image URLs, index0 through index5, in the order the pager
                        // shows them; the IMAGE_POSITION of 0 below opens on the first.
                        List<String> tapingUrls = new ArrayList<>();
                        tapingUrls.add("http://app-content.example/device/dimg/index0.jpg");
                        tapingUrls.add("http://app-content.example/device/dimg/index1.jpg");
                        tapingUrls.add("http://app-content.example/device/dimg/index2.jpg");
                        tapingUrls.add("http://app-content.example/device/dimg/index3.jpg");
                        tapingUrls.add("http://app-content.example/device/dimg/index4.jpg");
                        tapingUrls.add("http://app-content.example/device/dimg/index5.jpg");

                        // toArray fills the presized array, giving a String[] of length 6 for the
                        // Extra.IMAGES extra.
                        TapimageUrls = tapingUrls
                                .toArray(new String[tapingUrls.size()]);

                        myIntent = new Intent(ICorpsActivity.this,
                                ImagePagerActivity.class);
                        myIntent.putExtra(
                                Extra.IMAGES, TapimageUrls);
                        myIntent.putExtra("type", "no");
                        myIntent.putExtra("title", "Taping Marines");
                        myIntent.putExtra(Extra.IMAGE_POSITION,
                                0);
                        startActivity(myIntent);
                        // Clearing the field leaves the intent alone, since its extras keep their
                        // own reference to the array.
                        TapimageUrls = null;
                        break;

                    case "Countdown":
                        myIntent = new Intent(ICorpsActivity.this, Countdown.class);
                        startActivity(myIntent);
                        break;
                    case "Wallpapers":
                        // Only the network check matters here; Wallpapers gets no extras, unlike
                        // the ShowDetails tiles.
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            myIntent = new Intent(ICorpsActivity.this,
                                    Wallpapers.class);
                        }
                        startActivity(myIntent);
                        break;
                    case "Common Files":
                        myIntent = new Intent(ICorpsActivity.this, CommonFiles.class);
                        startActivity(myIntent);
                        break;
                    case "Cutting Scores":
                        if (!Constants.haveInternet(getBaseContext())) {
                            myIntent = new Intent(ICorpsActivity.this, Connect.class);
                        }
                        else {
                            myIntent = new Intent(ICorpsActivity.this,
                                    ShowDetails.class);
                            // The query string of this address fixes which scores the page shows,
                            // so showing other scores means editing this string.
                            myIntent.putExtra(
                                    "keyLink",
                                    "http://www.manpower.usmc.mil/cutting_score_portlets/cutting_score/showScores.jsp?dutyid=1&month=Jun-2012");
                            myIntent.putExtra("title", "Cutting Scores");

                        }
                        startActivity(myIntent);
                        break;
                    case "RUC Search":
                        myIntent = new Intent(ICorpsActivity.this, RUC.class);
                        startActivity(myIntent);
                        break;
                    case "Acronyms":
                        myIntent = new Intent(ICorpsActivity.this, Acry.class);
                        startActivity(myIntent);
                        break;
                    case "Stay Marine":
                        myIntent = new Intent(ICorpsActivity.this, SMCR.class);
                        startActivity(myIntent);
                        break;
                    case "ESGR":
                        myIntent = new Intent(ICorpsActivity.this, ESGR.class);
                        startActivity(myIntent);
                        break;
                    case "Active Reserve":
                        myIntent = new Intent(ICorpsActivity.this, AR.class);
                        startActivity(myIntent);
                        break;
                    case "Army Ranks":
                        myIntent = new Intent(ICorpsActivity.this, Army.class);
                        startActivity(myIntent);
                        break;
                    case "Airforce Ranks":
                        myIntent = new Intent(ICorpsActivity.this, Airforce.class);
                        startActivity(myIntent);
                        break;
                    case "Coast Guard Ranks":
                        myIntent = new Intent(ICorpsActivity.this, CoastGuard.class);
                        startActivity(myIntent);
                        break;
                    case "Good Links":
                        myIntent = new Intent(ICorpsActivity.this, Links.class);
                        startActivity(myIntent);
                        break;
                    case "Settings":
                        myIntent = new Intent(ICorpsActivity.this,
                                Preferences.class);
                        startActivity(myIntent);
                        break;
                    case "Feedback":
                        myIntent = new Intent(ICorpsActivity.this, Info.class);
                        startActivity(myIntent);
                        break;
                    case "World Time":
                        myIntent = new Intent(ICorpsActivity.this, WorldTimeActivity.class);
                        startActivity(myIntent);
                        break;
                    case "FAQ's":
                        myIntent = new Intent(ICorpsActivity.this, Faq.class);
                        startActivity(myIntent);
                        break;
                    case "Music":
                        myIntent = new Intent(ICorpsActivity.this, Ball.class);
                        startActivity(myIntent);
                        break;
                    case "MRE Menus":
                        myIntent = new Intent(ICorpsActivity.this, MRE.class);
                        startActivity(myIntent);
                        break;
                    case "MOS List":
                        myIntent = new Intent(ICorpsActivity.this, Mos.class);
                        startActivity(myIntent);
                        break;
                }
            }
        });

        // Runs after setContentView, because setAppBar finds R.id.appbar in the inflated layout
        // and returns null, changing nothing, when that view is absent.
        setAppBar(this, "iCorps");
        // One-off background task whose only work is to ask for a garbage collection off the main
        // thread; onPreExecute and onPostExecute add nothing to that.
        gcTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                System.gc();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        };
        // An AsyncTask instance can be executed only once, so this runs once per onCreate;
        // doInBackground ignores the three null arguments.
        gcTask.execute(null, null, null);
    }

    /**
     * Public entry for other activities: the app bar is titled with the calling activity's label
     * from the manifest, which is null when getActivityLabel can't find it.
     */
    public static StandardAppBar setAppBar(Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }

    /**
     * Returns null without side effects when the activity is null or its layout has no R.id.appbar
     * view; otherwise it fills the bar and returns it. All changes go through the layout object
     * from beginLayout_2 and are closed by endLayout. The listeners keep the passed activity,
     * start screens from it and write the static myIntent just as the grid taps do.
     */
    static private StandardAppBar setAppBar(final Activity context,
                                            String title) {
        if (context == null)
            return null;
        StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
        if (appBar == null)
            return null;
        ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
        // Setup a wide range of buttons
        layout.setProgressAction(null);
        // The first action opens ICorpsUpdates from whichever activity set up the bar, not only
        // from this grid.
        layout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.thegunny).setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
            @Override
            public void onAction(
                    View v, ActionInterfaces.Item.ActionItem action) {

                myIntent = new Intent(context,
                        ICorpsUpdates.class);
                context.startActivity(myIntent);

            }
        }), true);
        // The title item has no icon; the title itself can be null when it came from
        // getActivityLabel.
        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));

        // Opens the redirect page in ShowDetails with no network check, unlike the remote tiles in
        // the grid.
        layout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_important).setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {

            @Override
            public void onAction(View v, ActionInterfaces.Item.ActionItem action) {
                myIntent = new Intent(context, ShowDetails.class);
                myIntent.putExtra(
                        "keyLink",
                        "http://app-content.example/device/redirect.php");
                myIntent.putExtra("title", "Redirect");
                context.startActivity(myIntent);

            }
        }));
        layout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_share).setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {

            @Override
            public void onAction(View v, ActionInterfaces.Item.ActionItem action) {

                // Plain-text ACTION_SEND wrapped in createChooser, so the user picks the receiving
                // app each time instead of a saved default.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                @SuppressWarnings("SpellCheckingInspection") String shareBody = "Check out #iCorpsApp http://app-content.example";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sharingIntent,
                        "Share via"));
            }
        }));

        layout.endLayout();

        return appBar;
    }

    /**
     * Reads the activity's label from the manifest through PackageManager. When loadLabel returns
     * null it falls back to the class name in info.name, and when the component can't be found the
     * exception is swallowed and null is returned.
     */
    static private String getActivityLabel(Activity context) {
        if (context == null)
            return null;
        String label = null;
        try {
            final PackageManager pm = context.getPackageManager();
            // getComponentName names the running activity, so this looks up its own manifest
            // entry; flags 0 ask for no extra metadata.
            ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
            CharSequence labelSeq = info.loadLabel(pm);
            label = labelSeq != null ? labelSeq.toString() : info.name;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return label;
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops the receiver from running while the activity is
        // paused. This pairs with the register call in onResume, so each registration is undone
        // once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for the REGISTRATION_COMPLETE action, which travels through the app-local
        // broadcast manager rather than system-wide.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Returns true only when the availability check reports SUCCESS. Otherwise it returns
        // false, after showing the platform's resolution dialog when the user can fix the problem,
        // or after logging and finishing this activity when the device can't be supported.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Timber.w("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gcTask != null) {
            // cancel(true) may interrupt the worker if the collection request is still running; on
            // a task that has already finished it does nothing.
            gcTask.cancel(true);
        }
        if (myIntent != null) {
            // Clearing the static field drops the last intent started from here, which would
            // otherwise outlive this activity because the field belongs to the class.
            myIntent = null;
        }
    }

    /**
     * Adapter over TextItems: the count, the item and the id all come from that array, and the id
     * is simply the position.
     */
    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return TextItems.length;
        }

        @Override
        public Object getItem(int position) {
            return TextItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View grid;
            // Day of the year from c, from 1 to 366; %03d pads it to three digits, so day 7
            // becomes "007" and day 300 stays "300", giving resource names like "jd007".
            @SuppressWarnings("LocalCanBeFinal") int TodaysJulian = c.get(Calendar.DAY_OF_YEAR);
            @SuppressWarnings("SpellCheckingInspection") String jd = String.format(Locale.US,
                    "%03d", TodaysJulian);

            @SuppressWarnings({"SpellCheckingInspection", "UnnecessaryLocalVariable"}) int icon;

            // Icon for today's Julian date, e.g. "jd042"
            icon = getResources().getIdentifier("jd" + jd, "drawable",
                    "com.elvafen.iCorps");

            // This table is indexed by the same position as TextItems, so both must keep the same
            // length (58) and the same order; adding, removing or moving a tile means editing both
            // arrays together, or labels and icons drift apart or the index runs past the end.
            Integer[] ThumbsItems = {

                    icon, R.drawable.ic3, R.drawable.ic4, R.drawable.device,
                    R.drawable.chat, R.drawable.calculator,
                    R.drawable.calculator, R.drawable.feed, R.drawable.feed,
                    R.drawable.t4t, R.drawable.history, R.drawable.knowledge,
                    R.drawable.ucmj, R.drawable.cmc, R.drawable.smmc,
                    R.drawable.marines, R.drawable.aircraft, R.drawable.weapons,
                    R.drawable.vehicle, R.drawable.cadence, R.drawable.viewer,
                    R.drawable.roadmap, R.drawable.mccs, R.drawable.calculator,
                    R.drawable.calculator, R.drawable.calculator,
                    R.drawable.medals, R.drawable.regs, R.drawable.money,
                    R.drawable.money, R.drawable.money, R.drawable.money,
                    R.drawable.money, R.drawable.buttonabc, R.drawable.rlist,
                    R.drawable.favorites, R.drawable.tape, R.drawable.eas,
                    R.drawable.wallpaper, R.drawable.irondownload,
                    R.drawable.cs, R.drawable.ruc, R.drawable.acronyms,
                    R.drawable.ismcr, R.drawable.esgr2, R.drawable.ar,
                    R.drawable.mre, R.drawable.ic2, R.drawable.ic1,
                    R.drawable.ic5, R.drawable.url_icon, R.drawable.clock,
                    R.drawable.ball, R.drawable.gcss, R.drawable.mos,
                    R.drawable.settings, R.drawable.feedback, R.drawable.faq


            };
            // Reuses a recycled cell when the grid passes one back and inflates a new one only
            // when convertView is null; inflating with attachToRoot false leaves it to the grid to
            // add the view.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                grid = inflater.inflate(R.layout.mygrid, parent, false);
            } else {
                grid = convertView;
            }
            // Both child views are looked up on each call, recycled or not, and then given this
            // position's icon and label, so nothing from the cell's earlier position stays.
            ImageView imageView = (ImageView) grid
                    .findViewById(R.id.imagepart);
            TextView textView = (TextView) grid
                    .findViewById(R.id.textpart);
            textView.setTextColor(getResources().getColor(
                    R.color.black));
            // Position 0 gets the jd drawable found above; every other position uses the fixed id
            // in ThumbsItems at the same index as its label.
            imageView.setImageDrawable(getResources().getDrawable(
                    ThumbsItems[position]));
            textView.setText(TextItems[position]);
            return grid;
        }

    }

}
