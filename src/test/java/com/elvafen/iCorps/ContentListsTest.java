/*
 * Drives the app's list screens under Robolectric and checks each one against the tab-separated
 * data files under stubs/server/data/lists. The data helper turns a list's .tsv into rows keyed by
 * header. Other helpers wait for a ListActivity's adapter to fill, build single rows and tap them.
 * Together they let each test compare the rows shown, the dialog a tap opens or the intent it
 * starts against the same data. Pictures count as shown once the server has recorded their request
 * and the placeholder is gone, and music playback is read from the static player field of Ball.
 * Failure cases wrap actions in the base class's serverDown or serverCutsOff, or point HTTP at a
 * port that never answers.
 */
package com.elvafen.iCorps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralavo.widget.appbar.StandardAppBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentListsTest extends ScreenTest {

    /** The tiles of the lists that load from the server. */
    private static final String[] LISTS = {"SgtMajMarCor", "Marines", "Aircraft", "Vehicles", "Cadence", "History",
            "Knowledge", "Good Links", "Common Files", "Music"};
    /** The tiles of the lists with an add form. */
    private static final String[] FORMS = {"Marines", "Aircraft", "Vehicles", "Cadence", "History", "Knowledge",
            "Good Links", "Common Files", "Music"};


    /**
     * Resolves the activity class named in the intent and runs it through setup(), so it is
     * created, started and resumed; the cast of the looked-up class is what the unchecked warning
     * is about. Returning the controller lets a test later recreate or destroy the screen.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** The rows of the stand-in server's lists/<id>.tsv, each its header keys to values. */
    private static List<Map<String, String>> data(String id) throws IOException {
        // The path is relative, so tests must run with the project directory as the working
        // directory.
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/data/lists", id + ".tsv"), StandardCharsets.UTF_8);
        // The first line is the header and its cells become the keys; an empty file makes get(0)
        // throw.
        String[] keys = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            // The -1 limit keeps trailing empty cells: "a\tb\t" gives ["a","b",""] rather than
            // ["a","b"], so cells[i] exists for every key when a row ends in blank fields.
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                // A literal backslash-n in the file becomes a real newline, so multi-line text
                // compares equal to what the screen shows; a row with fewer cells than headers
                // throws here.
                row.put(keys[i], cells[i].replace("\\n", "\n"));
            }
            rows.add(row);
        }
        return rows;
    }

    private static ListActivity loaded(Activity screen) {
        ListActivity list = (ListActivity) screen;
        // Loading is asynchronous, so this waits for an adapter that holds at least one row; a
        // list that loads empty never satisfies the wait.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        return list;
    }

    private static View row(ListActivity screen, int i) {
        // The view is built fresh from the adapter with no view to reuse, so any position can be
        // read whether or not the ListView has it on screen.
        return screen.getListAdapter().getView(i, null, screen.getListView());
    }

    /** Checks that the list holds one row per data row (after `first` others), showing the values of the keys. */
    private static void showsRows(ListActivity screen, List<Map<String, String>> data, int first, String... keys) {
        // The count must match exactly, so extra or missing rows fail; first skips rows that come
        // before the data, e.g. with first = 1 data row 0 sits at position 1.
        assertEquals(first + data.size(), screen.getListAdapter().getCount());
        for (int i = 0; i < data.size(); i++) {
            String shown = texts(row(screen, first + i));
            for (String key : keys) {
                // A key missing from the header gives a null value, and contains(null) throws; the
                // shown text is the failure message.
                assertTrue(shown, shown.contains(data.get(i).get(key)));
            }
        }
    }

    private static void tapRow(ListActivity screen, int i) {
        ListView lv = screen.getListView();
        // Passing the row view, its position and the adapter's id gives the screen's item listener
        // the same arguments a real tap would.
        lv.performItemClick(row(screen, i), i, lv.getAdapter().getItemId(i));
    }

    private static String dialogText() {
        // Only the most recently shown dialog is read, so this must follow the action that opens
        // the dialog.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private void opensPager(Activity screen, View picture, String url) {
        // Tapping the picture must start ImagePagerActivity with an IMAGES extra holding exactly
        // this one URL.
        picture.performClick();
        Intent pager = started(screen);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertArrayEquals(new String[]{url}, pager.getStringArrayExtra("com.elvafen.iCorps.IMAGES"));
    }

    /** Waits until the picture is fetched from the server and shown in place of the placeholder. */
    private static void showsPhoto(ImageView view, String url) {
        // Scheme, host and /device/ are stripped to get the path the server records, e.g.
        // ".../device/dimg/7_.jpg" becomes "dimg/7_.jpg". The request alone is not enough: the
        // drawable must also no longer come from the image_grid placeholder.
        waitFor(() -> !server.received(url.replaceFirst("http://[^/]*/device/", "")).isEmpty()
                && view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.image_grid);
    }

    @Test
    public void peopleShowDatesRankThumbnailAndBio() throws Exception {
        // Each entry is tile, data file, extra key the rows show, and host prefix of the
        // thumbnails.
        String[][] screens = {{"Marines", "Marines", "rank", "app"}, {"Commandants", "Commandants", "nome", "rankdata"},
                {"SgtMajMarCor", "SgtMaj", "nome", "data"}};
        for (String[] s : screens) {
            ListActivity screen = loaded(tapTile(s[0]));
            List<Map<String, String>> data = data(s[1]);
            showsRows(screen, data, 0, "fname", "lname", "dates", s[2]);
            // Tapping the second row must open a dialog that holds that row's bio.
            tapRow(screen, 1);
            assertTrue(dialogText().contains(data.get(1).get("bio")));
            // The thumbnail name is the row's mid followed by "_.jpg" on that screen's host.
            String thumb = "http://" + s[3] + ".example/device/dimg/" + data.get(1).get("mid") + "_.jpg";
            View row = row(screen, 1);
            showsPhoto((ImageView) row.findViewById(R.id.imageView1), thumb);
            opensPager(screen, row.findViewById(R.id.imageView1), thumb);
        }
    }

    @Test
    public void machinesOpenNameInfoAndPicture() throws Exception {
        // Each entry is tile, host prefix and picture-name prefix; the second row's picture is the
        // prefix followed by 2, e.g. "A2.jpg" for Aircraft.
        String[][] screens = {{"Aircraft", "media-host", "A"}, {"Weapons", "app", "w"}, {"Vehicles", "app", "v"}};
        for (String[] s : screens) {
            ListActivity screen = loaded(tapTile(s[0]));
            List<Map<String, String>> data = data(s[0]);
            showsRows(screen, data, 0, "name");
            tapRow(screen, 1);
            assertTrue(dialogText().contains(data.get(1).get("name")));
            assertTrue(dialogText().contains(data.get(1).get("info")));
            String picture = "http://" + s[1] + ".example/device/dimg/" + s[2] + "2.jpg";
            // For these screens the picture sits in the dialog the tap opened, not in the row.
            opensPager(screen, ShadowDialog.getLatestDialog().findViewById(R.id.imageView1), picture);
        }
    }

    @Test
    public void textListsOpenTheirText() throws Exception {
        // Tile and data file differ only for Articles, which reads UCMJ.
        String[][] screens = {{"Cadence", "Cadence"}, {"History", "History"}, {"Knowledge", "Knowledge"}, {"Articles", "UCMJ"}};
        for (String[] s : screens) {
            ListActivity screen = loaded(tapTile(s[0]));
            List<Map<String, String>> data = data(s[1]);
            showsRows(screen, data, 0, "name");
            tapRow(screen, 1);
            assertTrue(dialogText().contains(data.get(1).get("info")));
        }
    }

    @Test
    public void mreMenusAndFaqShowTheirContent() throws Exception {
        // These two lists are only checked for their rows; no tap is made.
        showsRows(loaded(tapTile("MRE Menus")), data("MRE"), 0, "name", "menu");
        showsRows(loaded(tapTile("FAQ's")), data("FAQ"), 0, "Q", "A");
    }

    @Test
    public void goodLinksOpenTheLinkOrConnectWhenOffline() throws Exception {
        ListActivity screen = loaded(tapTile("Good Links"));
        List<Map<String, String>> data = data("Links");
        showsRows(screen, data, 0, "name");
        tapRow(screen, 1);
        // While online, the tap must start ShowDetails with the row's link as keyLink.
        Intent details = started(screen);
        assertEquals(ShowDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(data.get(1).get("link"), details.getStringExtra("keyLink"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline, so the same tap must start Connect
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(screen, 1);
        assertEquals(Connect.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void commonFilesOpenTheFileInOrderView() throws Exception {
        ListActivity screen = loaded(tapTile("Common Files"));
        List<Map<String, String>> data = data("Files");
        showsRows(screen, data, 0, "name");
        tapRow(screen, 1);
        Intent view = started(screen);
        assertEquals(OrderView.class.getName(), view.getComponent().getClassName());
        // The link column holds only a file name; the screen prefixes the files address.
        assertEquals("http://rankdata.example/device/files/" + data.get(1).get("link"), view.getStringExtra("keyLink"));
    }

    @Test
    public void musicDownloadsATrackOncePlaysAndStopsIt() throws Exception {
        ListActivity screen = loaded(tapTile("Music"));
        List<Map<String, String>> data = data("Music");
        // The Music list has one row before the data, so data row 1 is list position 2, the one
        // tapped below.
        showsRows(screen, data, 1, "name");
        String track = data.get(1).get("link");
        String path = Constants.DLpath() + track;
        // Registering a 60-second media info for the download path gives Robolectric's MediaPlayer
        // what it needs to prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The screen plays through the static mediaPlayer field of Ball, read here by reflection.
        MediaPlayer player = ReflectionHelpers.getStaticField(Ball.class, "mediaPlayer");
        tapRow(screen, 2);
        waitFor(player::isPlaying);
        // The downloaded file must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/static/MC_Music", track)),
                Files.readAllBytes(Paths.get(path)));
        // The second tap must play at once and make no new request, so the kept file is reused.
        int fetched = server.received("MC_Music/" + track).size();
        player.stop();
        tapRow(screen, 2);
        assertTrue(player.isPlaying());
        assertEquals(fetched, server.received("MC_Music/" + track).size());
        ((StandardAppBar) screen.findViewById(R.id.appbar)).findViewWithTag(R.drawable.ic_action_stop).performClick();
        // The stop action, found by its drawable tag, must stop playback.
        assertFalse(player.isPlaying());
    }

    @Test
    public void addFormSendsToPostCadenceAndRefusesBadInput() {
        Activity screen = loaded(tapTile("Marines"));
        ((StandardAppBar) screen.findViewById(R.id.appbar)).findViewWithTag(R.drawable.ic_action_new).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // Counting first means only requests made by this test are compared.
        int before = server.received("postCadence.php").size();
        // Each case is body, address and expected message; the bad address and blank body must be
        // refused before sending, so exactly one request arrives.
        String[][] cases = {{"Semper Fi", "not-an-email", "Wrong E-Mail"},
                {"", "marine@corps.example", "Body cannot be left blank."},
                {"Semper Fi", "marine@corps.example", "Your request has been successfully sent."}};
        for (String[] c : cases) {
            ((EditText) form.findViewById(R.id.editText1)).setText(c[0]);
            ((EditText) form.findViewById(R.id.editText2)).setText(c[1]);
            form.findViewById(R.id.button1).performClick();
            waitFor(() -> dialogText().contains(c[2]));
        }
        List<Map<String, String>> sent = server.received("postCadence.php");
        assertEquals(before + 1, sent.size());
        // The request at index before is the one this test sent; sub carries the address and body
        // the text.
        assertEquals("marine@corps.example", sent.get(before).get("sub"));
        assertEquals("Semper Fi", sent.get(before).get("body"));
        // A successful send closes the form.
        assertFalse(form.isShowing());
    }

    @Test
    public void addFormsSayNotSentAndStayOpenWhenTheRequestFails() throws Exception {
        for (String tile : FORMS) {
            Activity screen = loaded(tapTile(tile));
            ((StandardAppBar) screen.findViewById(R.id.appbar)).findViewWithTag(R.drawable.ic_action_new).performClick();
            Dialog form = ShadowDialog.getLatestDialog();
            ((EditText) form.findViewById(R.id.editText1)).setText("Semper Fi");
            ((EditText) form.findViewById(R.id.editText2)).setText("marine@corps.example");
            // While the server is down the form must report the failure and stay open with its
            // input, so the retry below needs no re-entry.
            serverDown(() -> {
                form.findViewById(R.id.button1).performClick();
                waitFor(() -> dialogText().contains("Your request could not be sent."));
            });
            assertTrue(tile, form.isShowing());
            int sent = server.received("postCadence.php").size();
            form.findViewById(R.id.button1).performClick();
            waitFor(() -> dialogText().contains("Your request has been successfully sent."));
            // The retry is the request at index sent, and it must go out over https.
            assertEquals(tile, "https", server.schemes("postCadence.php").get(sent));
        }
    }

    @Test
    public void songCutOffIsNeitherPlayedNorKept() throws Exception {
        ListActivity screen = loaded(tapTile("Music"));
        String path = Constants.DLpath() + data("Music").get(1).get("link");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = ReflectionHelpers.getStaticField(Ball.class, "mediaPlayer");
        // A transfer cut off mid-song must show the error, leave no partial file and not start
        // playing.
        serverCutsOff(() -> {
            tapRow(screen, 2);
            waitFor(() -> dialogText().contains("The song could not be downloaded."));
        });
        assertFalse(new File(path).exists());
        assertFalse(player.isPlaying());
    }

    @Test
    public void musicScreenRecreatedReleasesItsPlayer() throws Exception {
        // Recreating the Music screen must move the old player to END and put a new instance in
        // Ball's field.
        ActivityController<Activity> music = controller(started(tileOn(launcher(), "Music")));
        MediaPlayer player = ReflectionHelpers.getStaticField(Ball.class, "mediaPlayer");
        loaded(music.recreate().get());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNotSame(player, ReflectionHelpers.getStaticField(Ball.class, "mediaPlayer"));
    }

    @Test
    public void listsLeftWhileLoadingCloseTheirProgressDialog() throws Exception {
        // Port 0 picks a free port; connections to it are never answered, so each list stays in
        // its loading state.
        try (ServerSocket stalled = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            for (String tile : LISTS) {
                ActivityController<Activity> screen = controller(started(tileOn(launcher(), tile)));
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(tile, loading.isShowing());
                // Destroying the screen must dismiss its progress dialog, which would otherwise
                // outlive its activity.
                screen.pause().stop().destroy();
                assertFalse(tile, loading.isShowing());
            }
        }
        proxyBack();
        // the app's loading tasks run one after another: once this list is there, the stalled ones have ended
        loaded(tapTile("Cadence"));
    }

    @Test
    public void listsOpenEmptyWhenTheServerIsUnreachable() throws Exception {
        // With the server down, each list must close its progress dialog and open with no adapter
        // at all.
        for (String tile : LISTS) {
            Intent intent = started(tileOn(launcher(), tile));
            serverDown(() -> {
                ListActivity screen = open(intent);
                Dialog loading = ShadowDialog.getLatestDialog();
                waitFor(() -> !loading.isShowing());
                assertNull(tile, screen.getListAdapter());
            });
        }
    }

    @Test
    public void gunnysCornerShowsUpdatesWithTextTimeAndPhoto() throws Exception {
        ICorpsActivity launcher = launcher();
        ((StandardAppBar) launcher.findViewById(R.id.appbar)).findViewWithTag(R.drawable.thegunny).performClick();
        ListActivity screen = loaded(open(started(launcher)));
        List<Map<String, String>> data = data("Updates");
        showsRows(screen, data, 0, "message", "time");
        // The photo column holds a full URL, which showsPhoto reduces to the recorded path.
        showsPhoto((ImageView) row(screen, 0).findViewById(R.id.feedimage), data.get(0).get("photo"));
    }
}
