package com.elvafen.iCorps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

public class RegistrationTest extends ScreenTest {

    /** Taps a tile as a user does, then runs the service with the launcher's intent; returns the launcher. */
    private ICorpsActivity register(SharedPreferences prefs) {
        ICorpsActivity launcher = launcher();
        tileOn(launcher, "PFT");
        // Play services is absent here: the library's own dialog shows and the launcher starts no service.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(launcher).getNextStartedService());
        // No service was started, so the test builds the service's intent itself and calls
        // onHandleIntent on the test thread; the registration work finishes before the next line.
        Intent intent = new Intent(launcher, RegistrationIntentService.class);
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        // Runs what the service posted to the main thread, so anything delivered to the launcher
        // has happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    @Test
    public void tokenReachesServerAndLauncherHearsIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The stored user id must come back as the "u" field of the request.
        prefs.edit().putString("userID", "2").commit();
        ICorpsActivity launcher = register(prefs);
        // The server is static and shared by every ScreenTest, so earlier calls may be recorded
        // too; only the last one is checked.
        List<Map<String, String>> sent = server.received("updateUID.php");
        assertEquals("2", sent.get(sent.size() - 1).get("u"));
        assertFalse(sent.get(sent.size() - 1).get("uid").isEmpty());
        // With a default of false, the assertion passes only if the service stored true.
        assertTrue(prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        assertEquals(1, logged(Log.INFO, launcher.getString(R.string.gcm_send_message)));
    }

    @Test
    public void unreachableServerIsRecordedAsNotSent() throws Exception {
        // Binding port 0 gets a free port, and closing it leaves nothing listening there, so the
        // http proxy connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ICorpsActivity launcher = register(prefs);
        // With a default of true here, only a flag written as false passes.
        assertFalse(prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
        assertEquals(1, logged(Log.WARN, launcher.getString(R.string.token_error_message)));
    }

    /** How often the app's log (through the tree the app plants) holds this line at this level. */
    private static long logged(int level, String message) {
        // Counts entries whose level matches and whose text equals the message exactly.
        return ShadowLog.getLogs().stream().filter(l -> l.type == level && message.equals(l.msg)).count();
    }
}
