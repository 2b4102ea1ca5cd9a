/*
 * Exercises the document screens reached from launcher tiles. These are web pages in a WebView
 * with back, forward, refresh and open buttons, the reading-list PDF that OrderView downloads once
 * and hands to a viewer or mails, bookmarks toggled from the same screen, and the taping and
 * wallpaper pagers. WebView behaviour is checked through Robolectric's ShadowWebView by calling
 * its clients directly and pushing history entries by hand. Failure is brought about with the base
 * class's serverDown and by clearing the active network. fetch reads served bytes straight from
 * the server so saved files can be compared.
 */
package com.elvafen.iCorps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bralavo.widget.appbar.StandardAppBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

/** Issue 11: web pages, the reading list, bookmarks, taping and wallpapers, each from its tile. */
public class DocumentsTest extends ScreenTest {

    /**
     * Used both to compare the downloaded bytes and as the keyLink a bookmark reopens.
     */
    private static final String LIST = "http://app-content.example/device/list.pdf";

    @Test
    public void webPagesOpenTheirLinkAndTheButtonsWork() {
        // Each page is a tile and the URL it must load; the appbar must then show the tile's name.
        String[][] pages = {
                {"AlMars", "http://www.marines.mil/News/Messages/ALMARS/"},
                {"BAH Rates", "http://app-content.example/device/html/BAH.htm"},
                {"Pay Charts", "http://app-content.example/device/html/paycharts.htm"},
                {"OHA Pay", "http://app-content.example/device/html/OHA.htm"},
                {"OCONUS COLA", "http://app-content.example/device/html/OCOCOLA.htm"},
                {"CONUS COLA", "http://app-content.example/device/html/COCOLA.htm"},
                {"Cutting Scores", "http://www.manpower.usmc.mil/cutting_score_portlets/cutting_score/showScores.jsp?dutyid=1&month=Jun-2012"}};
        for (String[] page : pages) {
            Activity details = tapTile(page[0]);
            assertEquals(page[1], web(details).getLastLoadedUrl());
            assertTrue(texts(details.findViewById(R.id.appbar)).contains(page[0]));
        }
        ICorpsActivity launcher = launcher();
        ((StandardAppBar) launcher.findViewById(R.id.appbar)).findViewWithTag(R.drawable.ic_action_important).performClick();
        Activity details = open(started(launcher));
        String redirect = "http://app-content.example/device/redirect.php";
        assertEquals(redirect, web(details).getLastLoadedUrl());
        assertTrue(texts(details.findViewById(R.id.appbar)).contains("Redirect"));
        // "open" on the first page hands its address on
        details.findViewById(R.id.open_button).performClick();
        Intent browser = started(details);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(redirect, browser.getDataString());
        WebView webView = (WebView) details.findViewById(R.id.WebView01);
        String link = "http://app-content.example/device/html/news.html";
        // Calling the client as a link tap would, the page must load in the same WebView.
        web(details).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        assertEquals(link, web(details).getLastLoadedUrl());
        // the engine's history of the two pages (Robolectric's WebView keeps none by itself)
        web(details).pushEntryToHistory(redirect);
        web(details).pushEntryToHistory(link);
        details.findViewById(R.id.back_button).performClick();
        assertEquals(redirect, webView.getUrl());
        details.findViewById(R.id.forward_button).performClick();
        assertEquals(link, webView.getUrl());
        details.findViewById(R.id.refresh_button).performClick();
        // Refresh must reload exactly once.
        assertEquals(1, web(details).getReloadInvocations());
        details.findViewById(R.id.open_button).performClick();
        // Open now hands on the current page, not the first one.
        assertEquals(link, started(details).getDataString());
    }

    @Test
    public void webPageCancelledWhileLoadingClosesWhenLaterProgressArrives() {
        Activity details = tapTile("BAH Rates");
        WebView webView = (WebView) details.findViewById(R.id.WebView01);
        // Progress of 30 shows the loading dialog; pressing back on it must finish the activity,
        // and idling runs the posted work.
        web(details).getWebChromeClient().onProgressChanged(webView, 30);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
        // Progress and page-finished events arriving after the cancel must not leave the dialog
        // showing.
        web(details).getWebChromeClient().onProgressChanged(webView, 60);
        web(details).getWebViewClient().onPageFinished(webView, "http://app-content.example/device/html/BAH.htm");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webPageOfflineShowsNoConnection() {
        Intent intent = started(tileOn(launcher(), "BAH Rates"));
        // The network is cleared after getting the intent but before opening, so the screen itself
        // starts offline and loads the bundled no-connection page.
        offline();
        assertEquals("file:///android_asset/html/noconnection.html", web(open(intent)).getLastLoadedUrl());
    }

    @Test
    public void readingListDownloadsOnceOpensThePdfAndSendsItByMail() throws Exception {
        Intent intent = started(tileOn(launcher(), "Reading List"));
        // The viewer must get a content URI from the app's provider with the PDF type, not a raw
        // file path.
        Intent viewer = viewerOf(open(intent));
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.elvafen.iCorps.provider", viewer.getData().getAuthority());
        assertTrue(viewer.getDataString().endsWith("/list.pdf"));
        assertArrayEquals(fetch(LIST), Files.readAllBytes(new File(Constants.DLpath(), "list.pdf").toPath()));
        // Opening again must start the viewer with the same URI and make no new request for the
        // file.
        int asked = server.received("list.pdf").size();
        OrderView again = open(intent);
        assertEquals(viewer.getData(), started(again).getData());
        assertEquals(asked, server.received("list.pdf").size());

        again.findViewById(R.id.back_button).performClick();
        AlertDialog mail = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.number_edit)).setText("gunny@mail.example");
        // the request is sent off the main thread: note the thread each connection is made on
        ProxySelector proxies = ProxySelector.getDefault();
        AtomicBoolean onMain = new AtomicBoolean();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                onMain.compareAndSet(false, Looper.getMainLooper().isCurrentThread());
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        try {
            mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !server.received("sendFile.php").isEmpty());
        } finally {
            // The real selector is put back even on failure so later tests are unaffected.
            ProxySelector.setDefault(proxies);
        }
        assertFalse(onMain.get());
        Map<String, String> sent = server.received("sendFile.php").get(0);
        // The request must name the file, its type and the entered address.
        assertEquals("list.pdf", sent.get("name"));
        assertEquals("list", sent.get("type"));
        assertEquals("gunny@mail.example", sent.get("email"));
    }

    @Test
    public void documentThatFailsToDownloadShowsTheErrorPageNotAViewer() {
        Intent intent = started(tileOn(launcher(), "Reading List"));
        serverDown(() -> {
            OrderView view = open(intent);
            // A failed download must load the bundled error page and start no viewer.
            waitFor(() -> "file:///android_asset/html/error.html".equals(web(view).getLastLoadedUrl()));
            assertNull(shadowOf(view).peekNextStartedActivity());
        });
        // No partial list.pdf may be left behind.
        assertFalse(new File(Constants.DLpath(), "list.pdf").exists());
    }

    @Test
    public void bookmarkShowsInBookmarksOpensAndGoesOnTheSecondTap() {
        OrderView view = open(started(tileOn(launcher(), "Reading List")));
        viewerOf(view);
        // The refresh button doubles as the bookmark star here: first it shows not_important, and
        // a tap marks the page.
        assertEquals(R.drawable.ic_action_not_important, star(view));
        view.findViewById(R.id.refresh_button).performClick();
        assertEquals(R.drawable.ic_action_important, star(view));
        Favorites bookmarks = (Favorites) tapTile("Bookmarks");
        assertEquals(1, bookmarks.getListAdapter().getCount());
        assertEquals("Reading List", bookmarks.getListAdapter().getItem(0));
        // Tapping position 0 must reopen the bookmarked document with its link and type.
        bookmarks.getListView().performItemClick(null, 0, 0);
        Intent opened = started(bookmarks);
        assertEquals(LIST, opened.getStringExtra("keyLink"));
        assertEquals("list", opened.getStringExtra("type"));
        OrderView again = open(opened);
        assertEquals(R.drawable.ic_action_important, star(again));
        // A second tap removes the bookmark, leaving the list empty.
        again.findViewById(R.id.refresh_button).performClick();
        assertEquals(R.drawable.ic_action_not_important, star(again));
        assertEquals(0, ((Favorites) tapTile("Bookmarks")).getListAdapter().getCount());
    }

    private static int star(OrderView view) {
        // The resource the button's drawable was made from tells which star is shown.
        return shadowOf(((ImageView) view.findViewById(R.id.refresh_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapingPagerShowsTheSixPicturesAndSwipes() {
        Activity taping = tapTile("Taping");
        assertEquals(View.GONE, taping.findViewById(R.id.refresh_button).getVisibility());
        ViewPager pager = (ViewPager) taping.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // Moving one page at a time reaches the last of the six pages.
        for (int i = 1; i < 6; i++) {
            pager.setCurrentItem(i);
        }
        assertEquals(5, pager.getCurrentItem());
        // All six pictures must be requested exactly once each, so paging back and forth never
        // fetches again.
        waitFor(() -> IntStream.range(0, 6).allMatch(i -> !server.received("dimg/index" + i + ".jpg").isEmpty()));
        for (int i = 0; i < 6; i++) {
            assertEquals(1, server.received("dimg/index" + i + ".jpg").size());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperSaveAfterSwipeWritesThePictureShown() throws Exception {
        Activity wallpapers = tapTile("Wallpapers");
        GridView grid = (GridView) wallpapers.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Activity pager = open(started(wallpapers));
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        pager.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        assertFalse(new File(pictures, "wp1.jpg").exists());
        byte[] saved = Files.readAllBytes(new File(pictures, "wp3.jpg").toPath());
        byte[] served = fetch("http://content-server.example/device/bg/a/wp3.jpg");
        Bitmap shown = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        Bitmap original = BitmapFactory.decodeByteArray(served, 0, served.length);
        assertEquals(original.getWidth(), shown.getWidth());
        // Only the low 24 bits are compared, eight per step, so alpha is ignored; a channel passes
        // when it differs by under 16, e.g. 0x80 against 0x88.
        int a = original.getPixel(30, 50), b = shown.getPixel(30, 50);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) < 16);
        }
    }

    private static ShadowWebView web(Activity details) {
        return shadowOf((WebView) details.findViewById(R.id.WebView01));
    }

    /** The viewer intent OrderView starts once its file is there. */
    private Intent viewerOf(Activity view) {
        // The download is asynchronous, so this waits until a start is queued before taking it.
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        return started(view);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads straight from the server, not through the app; the loop ends when read returns -1
        // at end of stream.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
