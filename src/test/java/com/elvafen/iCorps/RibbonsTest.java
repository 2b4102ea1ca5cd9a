package com.elvafen.iCorps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bralavo.widget.appbar.StandardAppBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 12: the ribbons grid, the rack and Settings' clear, each from its tile on a fresh install. */
public class RibbonsTest extends ScreenTest {

    @Test
    public void ribbonsGoIntoTheRackInOrderAndOneIsRemoved() throws Exception {
        Ribbons ribbons = ribbons();
        GridView grid = (GridView) ribbons.findViewById(R.id.gridview);
        assertEquals(17, grid.getAdapter().getCount());
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("Medal of Honor"));
        File plist = new File(Constants.DLpath(), "ribbons.plist");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/static/db/ribbons.plist").toPath()),
                Files.readAllBytes(plist.toPath()));
        // the second visit only asks the date and reads the saved file
        int asked = server.received("db/ribbons.plist").size();
        assertEquals(17, ((GridView) ribbons().findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(asked + 1, server.received("db/ribbons.plist").size());

        assertEquals("Navy and Marine Corps Achievement Medal", tapButton(ribbons, 10));
        tapButton(ribbons, 2);
        assertEquals(Arrays.asList("rib_silver_star.png", "rib_achievement.png"), rack(ribbons));
        tapButton(ribbons, 10);
        assertEquals(Arrays.asList("rib_silver_star.png"), rack(ribbons));
    }

    @Test
    public void downloadThatFailsIsNeitherKeptNorTakenAsCurrent() {
        ribbons();
        File plist = new File(Constants.DLpath(), "ribbons.plist");
        // the server's copy is newer than the one saved; a download that can't connect keeps the saved copy
        assertTrue(plist.setLastModified(plist.lastModified() - 86400000L));
        serverDown(() -> {
            tapTile("USMC Ribbons");
            waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("could not be downloaded"));
        });
        assertTrue(plist.exists());
        // one that loses the connection mid-download keeps no part of it
        serverCutsOff(() -> {
            tapTile("USMC Ribbons");
            waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("could not be downloaded"));
        });
        assertFalse(plist.exists());
        int asked = server.received("db/ribbons.plist").size();
        assertEquals(17, ((GridView) ribbons().findViewById(R.id.gridview)).getAdapter().getCount());
        // the date, then the download again (its connect and its read)
        assertEquals(asked + 3, server.received("db/ribbons.plist").size());
    }

    @Test
    public void settingsClearLeavesTheRackEmpty() {
        Ribbons ribbons = ribbons();
        tapButton(ribbons, 0);
        assertEquals(1, rack(ribbons).size());
        PreferenceActivity settings = (PreferenceActivity) tapTile("Settings");
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "delRIB".equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("rack has been cleared"));
        assertTrue(rack(ribbons).isEmpty());
    }

    /** Opens "USMC Ribbons" and waits for its grid. */
    private Ribbons ribbons() {
        Ribbons ribbons = (Ribbons) tapTile("USMC Ribbons");
        GridView grid = (GridView) ribbons.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return ribbons;
    }

    /** Taps the ribbon at this place, then its popup's add/remove button; returns the popup's title. */
    private static String tapButton(Ribbons ribbons, int position) {
        GridView grid = (GridView) ribbons.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        Dialog popup = ShadowDialog.getLatestDialog();
        String title = texts(popup.findViewById(R.id.textView1)).trim();
        popup.findViewById(R.id.imageButton1).performClick();
        assertFalse(popup.isShowing());
        return title;
    }

    /** The rack (MyRibbons) as the Ribbons app bar opens it: its image names in order. */
    private List<String> rack(Ribbons ribbons) {
        ((StandardAppBar) ribbons.findViewById(R.id.appbar)).findViewWithTag(R.drawable.rack).performClick();
        Intent intent = started(ribbons);
        ListAdapter adapter = ((GridView) open(intent).findViewById(R.id.rack)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }
}
