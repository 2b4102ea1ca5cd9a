package com.elvafen.iCorps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.apache.commons.lang3.text.WordUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
        ListActivity screen = pages("MarAdmin", "Maradmins", "FY25", r -> r.get("title") + "\n" + r.get("number") + " - " + r.get("date"));
        click(screen, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) popup.findViewById(R.id.textView1)).getText().toString()
                .startsWith(rows("Maradmins", "").get(0).get("title")));
    }

    @Test
    public void mcOrdersPagesSearchesRefreshesAndOpensTheOrder() {
        ListActivity screen = pages("MC Orders", "Orders", "marine corps",
                r -> WordUtils.capitalize(r.get("summary")) + "\n" + r.get("title") + " - " + r.get("descriptions"));
        click(screen, 1);
        Intent order = started(screen);
        Map<String, String> second = rows("Orders", "").get(1);
        assertEquals(OrderView.class.getName(), order.getComponent().getClassName());
        assertEquals(second.get("link"), order.getStringExtra("keyLink"));
        assertEquals(second.get("title") + " - " + second.get("descriptions"), order.getStringExtra("title"));
        assertEquals("Orders", order.getStringExtra("type"));
    }

    @Test
    public void acronymsPageSearchAndRefresh() {
        pages("Acronyms", "Accronym", "Marine", r -> r.get("meaning") + "\n" + r.get("accr"));
    }

    @Test
    public void mosListPagesSearchAndRefresh() {
        pages("MOS List", "MOS", "Specialist", r -> r.get("name") + "\n" + r.get("mos"));
    }

    @Test
    public void rucSearchShowsUicAndMccAndPagesSearchAndRefresh() {
        pages("RUC Search", "MCC", "Camp", r -> "UIC: " + r.get("uic") + "  MCC: " + r.get("mcc") + "\n"
                + r.get("name") + "\n" + r.get("installation") + "\n\n\n");
    }

    @Test
    public void gpnsShowTheNoteThenTheDocumentsAndOpenOne() {
        ListActivity gpns = (ListActivity) tapTile("GCSS-MC GPNs");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        List<String> expected = new ArrayList<>();
        for (Map<String, String> r : rows("GPNS", "")) {
            expected.add("\n" + r.get("name") + "\n\n");
        }
        List<String> shown = shown(gpns);
        assertTrue(shown.get(0).contains("some GPNs are obsolete"));
        assertEquals(expected, shown.subList(1, shown.size()));
        gpns.getListView().performItemClick(null, 2, 2);
        Intent doc = started(gpns);
        assertEquals(OrderView.class.getName(), doc.getComponent().getClassName());
        assertEquals("http://service.example/device/files/" + rows("GPNS", "").get(1).get("link"),
                doc.getStringExtra("keyLink"));
    }

    /**
     * From the tile: first page, more, refresh, more, search (spaces around the text), more of the search,
     * the same search again, more, refresh, more (page 2 of the plain list again); each step's rows read against
     * the list's data file.
     */
    private ListActivity pages(String tile, String list, String query, Function<Map<String, String>, String> row) {
        List<String> all = rows(list, "", row), found = rows(list, query, row);
        ListActivity screen = (ListActivity) tapTile(tile);
        shows(screen, all, 20);
        more(screen, all, 40);
        refresh(screen, all);
        more(screen, all, 40);
        ((EditText) screen.findViewById(R.id.EditText01)).setText(" " + query + " ");
        for (int search = 0; search < 2; search++) {
            screen.findViewById(R.id.Button01).performClick();
            shows(screen, found, 20);
            more(screen, found, 40);
        }
        refresh(screen, all);
        more(screen, all, 40);
        List<Map<String, String>> asked = server.received(list.equals("Maradmins") ? "maradmins.php" : "knowledge.php");
        Map<String, String> last = asked.get(asked.size() - 1);
        assertEquals("2", last.get("page"));
        assertFalse(last.containsKey("query"));
        return screen;
    }

    private void more(ListActivity screen, List<String> rows, int count) {
        ListView list = screen.getListView();
        View footer = null;
        for (int i = list.getCount() - 1; footer == null; i--) {
            footer = list.getAdapter().getView(i, null, list).findViewById(R.id.Button01);
        }
        footer.performClick();
        shows(screen, rows, count);
    }

    /** Pulls the list down: the library sets the refreshing state and calls the screen's OnRefreshListener. */
    @SuppressWarnings("unchecked")
    private void refresh(ListActivity screen, List<String> rows) {
        PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) screen.findViewById(R.id.pull_refresh_list);
        try {
            Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            listener.setAccessible(true);
            pull.setRefreshing(false);
            ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shows(screen, rows, 20);
        assertFalse(pull.isRefreshing());
    }

    /** Waits for the load to end, then checks that the first count rows (or all there are) are shown. */
    private void shows(ListActivity screen, List<String> rows, int count) {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(rows.subList(0, Math.min(count, rows.size())), shown(screen));
    }

    private static List<String> shown(ListActivity screen) {
        ListAdapter adapter = screen.getListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(texts(adapter.getView(i, null, screen.getListView())));
        }
        return out;
    }

    private static void click(ListActivity screen, int row) {
        ListView list = screen.getListView();
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static List<String> rows(String list, String query, Function<Map<String, String>, String> row) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows(list, query)) {
            out.add(row.apply(r) + "\n");
        }
        return out;
    }

    /** The rows of the server's data file whose values hold the query (any case). */
    private static List<Map<String, String>> rows(String list, String query) {
        try {
            List<String> lines = Files.readAllLines(Paths.get("stubs/server/data/lists", list + ".tsv"), StandardCharsets.UTF_8);
            String[] keys = lines.get(0).split("\t");
            List<Map<String, String>> out = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (!line.isEmpty() && line.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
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
