/*
 * Checks the launcher screen: its app bar title, its grid of tiles and the first tile's image, the
 * share action, and a network tile opened while offline. Each test builds a fresh launcher through
 * the base class, then reads the result from its views or from the intent it starts.
 */
package com.elvafen.iCorps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.widget.appbar.StandardAppBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

public class LauncherTest extends ScreenTest {

    @Test
    public void opensWithTitleAndLabelledTiles() {
        ICorpsActivity launcher = launcher();
        StandardAppBar bar = (StandardAppBar) launcher.findViewById(R.id.appbar);
        assertTrue(texts(bar).contains("iCorps"));
        GridView grid = (GridView) launcher.findViewById(R.id.gridview);
        assertEquals(58, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Julian Date", ((TextView) first.findViewById(R.id.textpart)).getText());
        // The first tile's icon follows the day of the year, padded to three digits: on day 7 the
        // format gives "jd007", which is then looked up as a drawable name in the app's package.
        String jd = String.format(Locale.US, "jd%03d", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        int icon = launcher.getResources().getIdentifier(jd, "drawable", "com.elvafen.iCorps");
        // getCreatedFromResId holds the resource id the drawable was built from, so this passes
        // only if the tile's image was set from exactly that day's drawable.
        assertEquals(icon, shadowOf(((ImageView) first.findViewById(R.id.imagepart)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void shareSendsTheTextThroughAChooser() {
        ICorpsActivity launcher = launcher();
        StandardAppBar bar = (StandardAppBar) launcher.findViewById(R.id.appbar);
        // The share action is found by its tag, which holds its icon's drawable id, and clicked as
        // a user would.
        bar.findViewWithTag(R.drawable.ic_action_share).performClick();
        Intent chooser = started(launcher);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT extra, so the type and text
        // are read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out #iCorpsApp"));
    }

    @Test
    public void networkTileOpensConnectWhenOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity manager reports no connection, which is
        // the case this test needs.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no connection, tapping this tile must start Connect rather than the tile's own
        // screen.
        Intent next = started(tileOn(launcher(), "BAH Rates"));
        assertEquals(Connect.class.getName(), next.getComponent().getClassName());
    }
}
