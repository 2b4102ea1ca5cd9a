package com.elvafen.iCorps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/** Drives the app as a user does: the launcher, a tile, the screen it starts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public abstract class ScreenTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        pointAtServer();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
    }

    /** Points the app's http and https back at the stand-in server, where a test may have pointed them elsewhere. */
    @After
    public void proxyBack() {
        pointAtServer();
    }

    private static void pointAtServer() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
    }

    /** Runs the step with the server out of reach (http and https go to a port where nothing listens), then brings it back. */
    protected static void serverDown(Runnable step) {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        try {
            step.run();
        } finally {
            pointAtServer();
        }
    }

    /** Runs the step with the server sending the start of each long answer and then losing the connection, then brings it back. */
    protected static void serverCutsOff(Runnable step) {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            Thread answers = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (java.net.Socket s = socket.accept()) {
                        java.io.BufferedReader request = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        while (!request.readLine().isEmpty()) {
                        }
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        s.getOutputStream().write(new byte[4096]);
                        s.getOutputStream().flush();
                        Thread.sleep(300);
                        s.setSoLinger(true, 0);
                    } catch (Exception e) {
                        // the next connection, or the end
                    }
                }
            });
            answers.setDaemon(true);
            answers.start();
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
            step.run();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            pointAtServer();
        }
    }

    /** How the last forum.php call of this kind (its "id") reached the server: "https" or "http". */
    protected static String scheme(String id) {
        List<String> schemes = server.schemes("forum.php");
        List<Map<String, String>> calls = server.received("forum.php");
        for (int i = Math.min(calls.size(), schemes.size()) - 1; i >= 0; i--) {
            if (id.equals(calls.get(i).get("id"))) return schemes.get(i);
        }
        return null;
    }

    /**
     * Robolectric keeps statics between tests: a LocalBroadcastManager bound to an earlier test's app, and the
     * FileProvider roots of an earlier test's storage folder, are dropped.
     */
    @Before
    public void freshStatics() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens the launcher. */
    protected ICorpsActivity launcher() {
        return Robolectric.buildActivity(ICorpsActivity.class).setup().get();
    }

    /** Taps the tile with this label on the launcher and opens the screen it starts. */
    protected Activity tapTile(String label) {
        return open(started(tileOn(launcher(), label)));
    }

    /** Taps the tile on the given launcher and returns the intent it started. */
    protected Activity tileOn(ICorpsActivity launcher, String label) {
        GridView grid = (GridView) launcher.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getAdapter().getItem(i).toString())) {
                grid.performItemClick(null, i, i);
                return launcher;
            }
        }
        fail("no tile " + label);
        return null;
    }

    /** The next activity intent the given activity started. */
    protected Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and background tasks run until the condition holds (20 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under a view, joined by newlines. */
    protected static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
