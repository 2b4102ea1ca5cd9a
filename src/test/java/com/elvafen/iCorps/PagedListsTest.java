/*
 * Drives the paged list screens against a stub server and checks every row shown against the
 * server's tab-separated data files. pages takes one screen through its first page, Load More,
 * pull-to-refresh and search. more, refresh and shows each trigger one step, wait until the
 * loading dialog closes, then compare the adapter's row texts with rows. rows formats the matching
 * records from data the way each screen lays out a row. Several tests repeat the same steps over
 * every entry of SCREENS, and steps that must fail run inside serverDown.
 */
package com.elvafen.iCorps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.apache.commons.lang3.text.WordUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class PagedListsTest extends ScreenTest {

    @Test
    public void marAdminPagesSearchesRefreshesAndOpensTheDescription() {
        // pages runs the full paging, refresh and search walk first; the returned screen is then
        // used to open an item.
        ListActivity screen = pages("MarAdmin", "Maradmins", "FY25");
        click(screen, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        // data with an empty query keeps every record, because every line contains "", so element
        // 0 is the first record of the file.
        assertTrue(((TextView) popup.findViewById(R.id.textView1)).getText().toString()
                .startsWith(data("Maradmins", "").get(0).get("title")));
    }

    @Test
    public void mcOrdersPagesSearchesRefreshesAndOpensTheOrder() {
        // Row 1 is the second record, so the started intent must carry that record's link, title
        // and type.
        ListActivity screen = pages("MC Orders", "Orders", "marine corps");
        click(screen, 1);
        Intent order = started(screen);
        Map<String, String> second = data("Orders", "").get(1);
        assertEquals(OrderView.class.getName(), order.getComponent().getClassName());
        assertEquals(second.get("link"), order.getStringExtra("keyLink"));
        // The title extra joins the record's title and descriptions with " - ", the same pair that
        // forms the second line of the row text.
        assertEquals(second.get("title") + " - " + second.get("descriptions"), order.getStringExtra("title"));
        assertEquals("Orders", order.getStringExtra("type"));
    }

    @Test
    public void acronymsPageSearchAndRefresh() {
        // "Accronym" is the data file's name, since data reads list + ".tsv"; these tests have no
        // checks of their own beyond those in pages.
        pages("Acronyms", "Accronym", "Marine");
    }

    @Test
    public void mosListPagesSearchAndRefresh() {
        pages("MOS List", "MOS", "Specialist");
    }

    @Test
    public void rucSearchShowsUicAndMccAndPagesSearchAndRefresh() {
        // RUC rows put UIC and MCC on their first line, then the name and the installation, as
        // rows formats them.
        pages("RUC Search", "MCC", "Camp");
    }

    @Test
    public void gpnsShowTheNoteThenTheDocumentsAndOpenOne() {
        ListActivity gpns = (ListActivity) tapTile("GCSS-MC GPNs");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        List<String> expected = new ArrayList<>();
        for (Map<String, String> r : data("GPNS", "")) {
            // GPN rows are built here and not through rows: each row is the record's name framed
            // by newlines.
            expected.add("\n" + r.get("name") + "\n\n");
        }
        List<String> shown = shown(gpns);
        // Row 0 is a note and not a document, so shown row i matches data record i - 1.
        assertTrue(shown.get(0).contains("some GPNs are obsolete"));
        assertEquals(expected, shown.subList(1, shown.size()));
        // Position 2 is the second document, which is why data record 1 supplies the expected
        // link. The link is the record's file name appended to the server's files path.
        gpns.getListView().performItemClick(null, 2, 2);
        Intent doc = started(gpns);
        assertEquals(OrderView.class.getName(), doc.getComponent().getClassName());
        assertEquals("http://service.example/device/files/" + data("GPNS", "").get(1).get("link"),
                doc.getStringExtra("keyLink"));
    }

    /** While a search or its next page loads, the list counts the rows its adapter holds (a scroll lays them out). */
    @Test
    public void searchesKeepTheListInStepWithItsRowsWhileLoading() {
        // For every paged screen: first page, then a search, then Load More on the search, each
        // load checked while it is still in progress.
        for (String[] s : SCREENS) {
            ListActivity screen = (ListActivity) tapTile(s[0]);
            shows(screen, rows(s[1], ""), 20);
            ((EditText) screen.findViewById(R.id.EditText01)).setText(s[2]);
            screen.findViewById(R.id.Button01).performClick();
            // inStepWhenLoaded checks the counts before the loaded rows are applied; only after
            // that does shows wait for the dialog and check the rows.
            inStepWhenLoaded(screen);
            shows(screen, rows(s[1], s[2]), 20);
            footer(screen).performClick();
            inStepWhenLoaded(screen);
            shows(screen, rows(s[1], s[2]), 40);
        }
    }

    /** With the server out of reach: the screen opens empty, a page that fails keeps the rows and is asked again. */
    @Test
    public void failedLoadsKeepTheRowsAndRetryTheSamePage() {
        for (String[] s : SCREENS) {
            // all is every row of the file and found is only the rows matching the screen's query;
            // both are formatted as the screen shows them.
            List<String> all = rows(s[1], ""), found = rows(s[1], s[2]);
            // The intent is taken from the launcher tap, so the screen itself can be opened later
            // inside serverDown.
            Intent intent = started(tileOn(launcher(), s[0]));
            // A one-element array lets the lambda hand the opened screen back out.
            ListActivity[] screen = new ListActivity[1];
            serverDown(() -> {
                screen[0] = open(intent);
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            });
            // When the server cannot be reached, the first load sets no adapter at all.
            assertNull(s[0], screen[0].getListAdapter());
            // A refresh with the server back fills in the first 20 rows.
            refresh(screen[0], all);
            // A Load More that fails keeps the same 20 rows. The next one, once the server is
            // back, gives 40, so the page that failed is asked for again rather than skipped.
            serverDown(() -> more(screen[0], all, 20));
            more(screen[0], all, 40);
            ((EditText) screen[0].findViewById(R.id.EditText01)).setText(s[2]);
            screen[0].findViewById(R.id.Button01).performClick();
            shows(screen[0], found, 20);
            // While the search's next page fails, a new dialog replaces the loading one, and the
            // loading one must have closed.
            serverDown(() -> {
                footer(screen[0]).performClick();
                Dialog loading = ShadowDialog.getLatestDialog();
                waitFor(() -> ShadowDialog.getLatestDialog() != loading);
                assertFalse(s[0], loading.isShowing());
            });
            // Confirming on that dialog asks for the same page again, which brings the search to
            // 40 rows.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            shows(screen[0], found, 40);
        }
    }

    /** The footer is no row: a tap beside its Load More button opens nothing (a list clicks its enabled rows only). */
    @Test
    public void footerBesideLoadMoreIsNoRow() {
        for (String tile : new String[] {"MarAdmin", "MC Orders"}) {
            ListActivity screen = (ListActivity) tapTile(tile);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The adapter must report the footer position as disabled, so tapping beside Load More
            // selects nothing.
            assertFalse(tile, screen.getListView().getAdapter().isEnabled(footerAt(screen)));
        }
    }

    /** Lets the task's background work end, then, before its rows are shown, reads the list's count against its adapter. */
    private static void inStepWhenLoaded(ListActivity screen) {
        // idle() runs everything already posted to the main looper.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        long end = System.currentTimeMillis() + 20000;
        // This spins while the main looper stays idle. It stops as soon as the background task
        // posts its result, which has not run yet, or after 20000 ms. Either way the check below
        // runs before the rows change.
        while (main.isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        ListView list = screen.getListView();
        // ListView.getCount is the count the list last saw, and it must equal the adapter's
        // current count even during a load.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    /**
     * From the tile: first page, more, refresh, more, search (spaces around the text), more of the search,
     * the same search again, more, refresh, more (page 2 of the plain list again); each step's rows read against
     * the list's data file, and each repeated step scrolls the list where it did the first time.
     */
    private ListActivity pages(String tile, String list, String query) {
        List<String> all = rows(list, ""), found = rows(list, query);
        ListActivity screen = (ListActivity) tapTile(tile);
        shows(screen, all, 20);
        // scrolled is the position the list selected after the first Load More of the plain list.
        int scrolled = more(screen, all, 40);
        refresh(screen, all);
        // After a refresh, Load More must return to 40 rows and scroll to the same position as
        // before.
        assertEquals(scrolled, more(screen, all, 40));
        ((EditText) screen.findViewById(R.id.EditText01)).setText(" " + query + " ");
        int[] searched = new int[2];
        // The identical search runs twice; each time it must reset to 20 rows, and its Load More
        // must scroll to the same position.
        for (int search = 0; search < 2; search++) {
            screen.findViewById(R.id.Button01).performClick();
            shows(screen, found, 20);
            searched[search] = more(screen, found, 40);
        }
        assertEquals(searched[0], searched[1]);
        refresh(screen, all);
        assertEquals(scrolled, more(screen, all, 40));
        // The stub server logs Maradmins requests under maradmins.php and every other list under
        // knowledge.php.
        List<Map<String, String>> asked = server.received(list.equals("Maradmins") ? "maradmins.php" : "knowledge.php");
        Map<String, String> last = asked.get(asked.size() - 1);
        // The last request, from the final Load More after refresh, must be page 2 with no query,
        // so the refresh dropped the search.
        assertEquals("2", last.get("page"));
        assertFalse(last.containsKey("query"));
        return screen;
    }

    /** Taps the footer, checks the rows, and gives the row the list then scrolled to. */
    private int more(ListActivity screen, List<String> rows, int count) {
        footer(screen).performClick();
        shows(screen, rows, count);
        // The selected position is how far the screen scrolled after the new page arrived.
        return screen.getListView().getSelectedItemPosition();
    }

    private static View footer(ListActivity screen) {
        ListView list = screen.getListView();
        // getView builds the footer view from the adapter, and clicking its Button01 runs the Load
        // More listener.
        return list.getAdapter().getView(footerAt(screen), null, list).findViewById(R.id.Button01);
    }

    /**
     * Scans back from the last position to the first view that holds Button01; ordinary rows have
     * none.
     */
    private static int footerAt(ListActivity screen) {
        ListView list = screen.getListView();
        int i = list.getCount() - 1;
        while (list.getAdapter().getView(i, null, list).findViewById(R.id.Button01) == null) {
            i--;
        }
        return i;
    }

    /** Pulls the list down: the library sets the refreshing state and calls the screen's OnRefreshListener. */
    @SuppressWarnings("unchecked")
    private void refresh(ListActivity screen, List<String> rows) {
        PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) screen.findViewById(R.id.pull_refresh_list);
        try {
            // The library's refresh listener is a private field, so it is read by reflection and
            // called directly, as a pull would.
            Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            listener.setAccessible(true);
            pull.setRefreshing(false);
            ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be read, the test fails here instead of skipping the refresh.
            throw new AssertionError(e);
        }
        shows(screen, rows, 20);
        // Once the reload is shown, the screen must have ended the refreshing state.
        assertFalse(pull.isRefreshing());
    }

    /** Waits for the load to end, then checks that the first count rows (or all there are) are shown. */
    private void shows(ListActivity screen, List<String> rows, int count) {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // min lets a shorter file be compared whole: with 25 rows and count 40, all 25 rows are
        // expected.
        assertEquals(rows.subList(0, Math.min(count, rows.size())), shown(screen));
    }

    private static List<String> shown(ListActivity screen) {
        ListAdapter adapter = screen.getListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's text is taken from a view freshly built by the adapter, so nothing
            // depends on what is on screen.
            out.add(texts(adapter.getView(i, null, screen.getListView())));
        }
        return out;
    }

    private static void click(ListActivity screen, int row) {
        ListView list = screen.getListView();
        // Header views come before the rows in the adapter, so data row 0 sits at position
        // getHeaderViewsCount().
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The five paged list screens: tile, list of the data files, a query that finds some of its rows. */
    private static final String[][] SCREENS = {{"MarAdmin", "Maradmins", "FY25"}, {"MC Orders", "Orders", "marine corps"},
            {"Acronyms", "Accronym", "Marine"}, {"MOS List", "MOS", "Specialist"}, {"RUC Search", "MCC", "Camp"}};

    /** The texts of the list's rows the screen shows for this query, in order. */
    private static List<String> rows(String list, String query) {
        // One formatter per list name, each matching that screen's row layout.
        Map<String, Function<Map<String, String>, String>> rows = new LinkedHashMap<>();
        rows.put("Maradmins", r -> r.get("title") + "\n" + r.get("number") + " - " + r.get("date"));
        // WordUtils.capitalize capitalizes each word of the summary.
        rows.put("Orders", r -> WordUtils.capitalize(r.get("summary")) + "\n" + r.get("title") + " - " + r.get("descriptions"));
        rows.put("Accronym", r -> r.get("meaning") + "\n" + r.get("accr"));
        rows.put("MOS", r -> r.get("name") + "\n" + r.get("mos"));
        rows.put("MCC", r -> "UIC: " + r.get("uic") + "  MCC: " + r.get("mcc") + "\n" + r.get("name") + "\n" + r.get("installation") + "\n\n\n");
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : data(list, query)) {
            // Every formatted row ends with one extra newline.
            out.add(rows.get(list).apply(r) + "\n");
        }
        return out;
    }

    /** The rows of the server's data file whose values hold the query (any case). */
    private static List<Map<String, String>> data(String list, String query) {
        try {
            // The path is relative to the working directory, and the file's first line holds the
            // column keys.
            List<String> lines = Files.readAllLines(Paths.get("stubs/server/data/lists", list + ".tsv"), StandardCharsets.UTF_8);
            String[] keys = lines.get(0).split("\t");
            List<Map<String, String>> out = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                // Matching is a case-insensitive substring test over the whole line, tabs
                // included, so a query can hit any column. For example, "Camp" matches a line
                // holding "camp". Empty lines are skipped.
                if (!line.isEmpty() && line.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                    // The limit -1 keeps trailing empty cells, so every key still gets a cell.
                    String[] cells = line.split("\t", -1);
                    Map<String, String> r = new LinkedHashMap<>();
                    for (int i = 0; i < keys.length; i++) {
                        r.put(keys[i], cells[i]);
                    }
                    out.add(r);
                }
            }
            return out;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
