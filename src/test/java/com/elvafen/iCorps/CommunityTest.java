/*
 * Drives the app's community screens under Robolectric and checks what they show against what
 * forum.php answers when queried directly through call. Each test enters through the "Community"
 * tile, usually with a userID already in default shared preferences. It waits for the screen's
 * work with settle, which returns once no ProgressDialog is showing, then taps views and reads the
 * intents they start. Steps that must fail run inside serverDown, and Retry or Post is tapped
 * again once it returns. The list helpers at the end tap, page, pull and lay out rows the way the
 * screens expect.
 */
package com.elvafen.iCorps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** Community, part 1: sign-in, recovery, registration, forums, topics and followers, from the "Community" tile. */
public class CommunityTest extends ScreenTest {

    @Test
    public void communityTileSignsInOrSaysWhyNot() {
        // The current network info is kept so it can be put back after the offline check; while
        // the active network is null, the tile starts Connect instead of a sign-in screen.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Connect.class.getName(), started(tileOn(launcher(), "Community")).getComponent().getClassName());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online and with no userID stored, the tile opens Login2.
        Login2 login = (Login2) tapTile("Community");
        // Each row is a username, a password and the exact error text shown: blank name, blank
        // password, wrong password, then deactivated, unvalidated and banned accounts.
        String[][] refused = {{"", "devil123", "Username is blank."}, {"jdoe", "", "Password is blank."},
                {"jdoe", "devil12", "E-Mail or Password incorrect"}, {"oldsalt", "salty789", "Your account has been deactivated."},
                {"boot", "recruit1", "Validate E-Mail."}, {"troll", "badapple", "Username is banned."}};
        for (String[] r : refused) {
            signIn(login, r[0], r[1]);
            assertEquals(r[2], text(login.findViewById(R.id.login_error)));
        }
        // None of the refused attempts stored a userID.
        assertNull(prefs().getString("userID", null));
        // The username field also accepts the member's e-mail address; the stored id "2" is the
        // one the later tests sign in as.
        signIn(login, "jdoe@mail.example", "devil123");
        assertEquals(Forum.class.getName(), started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("2", prefs().getString("userID", null));
        assertEquals("https", scheme("doLogin"));
        // With a userID now stored, the tile skips the form and opens Forum directly.
        assertTrue(tapTile("Community") instanceof Forum);
    }

    @Test
    public void storedMemberWhoseCheckFailsStaysOnTheLoginForm() {
        // A stored userID makes Login2 check the member by itself as soon as it is set up.
        prefs().edit().putString("userID", "2").commit();
        // With the server unreachable, that check fails: no screen is started and a generic error
        // is shown.
        serverDown(() -> {
            Login2 login = Robolectric.buildActivity(Login2.class).setup().get();
            settle();
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals("Something went wrong.", text(login.findViewById(R.id.login_error)));
        });
        // Member "4" is refused as deactivated, and the refusal clears the stored userID, so a
        // fresh sign-in is needed.
        prefs().edit().putString("userID", "4").commit();
        Login2 login = Robolectric.buildActivity(Login2.class).setup().get();
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Your account has been deactivated.", text(login.findViewById(R.id.login_error)));
        assertNull(prefs().getString("userID", null));
        signIn(login, "jdoe", "devil123");
        assertEquals(Forum.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsTheEmailToLostPhp() {
        Login2 login = (Login2) tapTile("Community");
        login.findViewById(R.id.btnforgot).performClick();
        AlertDialog recovery = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account Recovery", shadowOf(recovery).getTitle());
        ((EditText) recovery.findViewById(R.id.number_edit)).setText("asmith@mail.example");
        // The request count is taken before the tap so waitFor can tell when the new lost.php
        // request has arrived.
        int asked = server.received("lost.php").size();
        recovery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.received("lost.php").size() > asked);
        List<Map<String, String>> lost = server.received("lost.php");
        // The address goes as parameter "e" on the latest lost.php request.
        assertEquals("asmith@mail.example", lost.get(lost.size() - 1).get("e"));
    }

    @Test
    public void registerChecksThenCreatesAMemberWhoCanSignIn() throws Exception {
        Login2 login = (Login2) tapTile("Community");
        login.findViewById(R.id.btnreg).performClick();
        Register form = open(started(login));
        // The suffix keeps reruns from reusing a taken name: a nanoTime ending in 4823517 gives
        // 4823517 % 1000000 = 823517, so "recruit823517".
        String name = "recruit" + System.nanoTime() % 1000000;
        // The checks come in this order: a malformed e-mail, then a taken username, then a taken
        // e-mail; only the fourth attempt creates the member.
        assertEquals("Email is invalid", register(form, name, "hollow", "no-at-sign"));
        assertEquals("Username already exists.", register(form, "jdoe", "hollow", name + "@mail.example"));
        assertEquals("Username/E-Mail already exists", register(form, name, "hollow", "jdoe@mail.example"));
        assertEquals("Account created. Please go back and login.", register(form, name, "hollow", name + "@mail.example"));
        // The last forum.php request is the register call, and it carries the e-mail.
        List<Map<String, String>> calls = server.received("forum.php");
        assertEquals("postRegister", calls.get(calls.size() - 1).get("id"));
        assertEquals(name + "@mail.example", calls.get(calls.size() - 1).get("email"));
        // Both the check request and the register request went over https.
        assertEquals("https", scheme("chechRegister"));
        assertEquals("https", scheme("postRegister"));
        signIn(login, name, "hollow");
        assertEquals(Forum.class.getName(), started(login).getComponent().getClassName());
        // The id stored after sign-in is the one doLogin returns for the same credentials.
        assertEquals(call("id=doLogin&u=" + name + "&p=hollow").getJSONArray("users").getJSONObject(0).getString("id"),
                prefs().getString("userID", null));
    }

    @Test
    public void forumShowsBadgesRefreshesOpensTopicsAndNavigates() throws Exception {
        String name = "m" + System.nanoTime(); // a new member: every forum with posts is new to them
        // The member is created active straight through forum.php, and its id is read from the
        // first "checkusers" entry.
        String me = call("id=postRegister&username=" + name + "&email=" + name + "%40mail.example&password=pw&active=1")
                .getJSONArray("checkusers").getJSONObject(0).getString("user_id");
        ListActivity forum = (ListActivity) community(me);
        JSONArray forums = call("id=forum&u=" + me).getJSONArray("forums");
        // Every forum row shows the name and the "last" field, each followed by a newline, and
        // carries the plain badge.
        assertEquals(forums.length(), forum.getListAdapter().getCount());
        for (int i = 0; i < forums.length(); i++) {
            JSONObject f = forums.getJSONObject(i);
            assertEquals(f.getString("name") + "\n" + f.getString("last") + "\n", texts(row(forum, i)));
            assertEquals(R.drawable.badge, badge(forum, i));
        }
        // Row 1 is forum id "2"; tapping it starts Topics with that id.
        tap(forum, 1);
        Intent topics = started(forum);
        assertEquals(Topics.class.getName(), topics.getComponent().getClassName());
        assertEquals("2", topics.getStringExtra("id"));
        // After the topics of forum 2 have been opened and the list is pulled, row 1 shows badge2
        // while row 0, never opened, keeps badge.
        open(topics);
        settle();
        assertFalse(pull(forum).isRefreshing());
        assertEquals(R.drawable.badge2, badge(forum, 1));
        assertEquals(R.drawable.badge, badge(forum, 0));
        // Indexed by navigation item. Item 2 has no entry and is skipped, and only Profile (item
        // 3) receives the member's own id.
        Class<?>[] targets = {Forum.class, PMS.class, null, Profile.class, ICorpsActivity.class};
        for (int item : new int[]{0, 1, 3, 4}) {
            Intent next = navigate(forum, item);
            assertEquals(targets[item].getName(), next.getComponent().getClassName());
            assertEquals(item == 3 ? me : null, next.getStringExtra("id"));
        }
    }

    @Test
    public void topicsShowAuthorTimeMessageCountsAndOpenPostAndProfile() throws Exception {
        // Forum row 0 is forumID 1, so the direct call's ten-row first page must match the
        // screen's first load.
        ListActivity topics = topics("2", 0);
        JSONArray page = call("user=n/a&forumID=1&rpp=10&page=1&id=topics").getJSONArray("messages");
        assertEquals(page.length(), topics.getListAdapter().getCount());
        for (int i = 0; i < page.length(); i++) {
            JSONObject t = page.getJSONObject(i);
            View row = row(topics, i);
            assertEquals("@" + t.getString("username"), text(row.findViewById(R.id.textView1)));
            // The reply time reads like "Last Reply 3 hours ago", or "Just now".
            assertTrue(text(row.findViewById(R.id.textView2)).matches("Last Reply (\\d+ \\w+ ago|Just now)"));
            // The server keeps messages URL-encoded, and rows show them decoded.
            assertEquals(URLDecoder.decode(t.getString("user_message"), "UTF-8"), text(row.findViewById(R.id.textView3)));
            // For example, replies "4" and likes "7" read "4 comments 7 ooh-rahs".
            assertEquals(t.getString("replies") + " comments " + t.getString("likes") + " ooh-rahs",
                    text(row.findViewById(R.id.textView4)));
            // The photo view is hidden only when the topic has no image.
            assertEquals(t.getString("user_image").isEmpty() ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.imageView3).getVisibility());
        }
        JSONObject first = page.getJSONObject(0);
        // Tapping first lets the screen wire the row's own views; textView9 then opens Post with
        // the topic id and the forum id "1".
        View row = tap(topics, 0);
        row.findViewById(R.id.textView9).performClick();
        Intent post = started(topics);
        assertEquals(Post.class.getName(), post.getComponent().getClassName());
        assertEquals(first.getString("id"), post.getStringExtra("id"));
        assertEquals("1", post.getStringExtra("fid"));
        // The author's name and avatar both open that author's Profile.
        for (int author : new int[]{R.id.textView1, R.id.imageView1}) {
            row.findViewById(author).performClick();
            Intent profile = started(topics);
            assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
            assertEquals(first.getString("user_id"), profile.getStringExtra("id"));
        }
    }

    @Test
    public void topicsLoadTheNextPageOnEachTapAndStartAgainOnRefresh() throws Exception {
        ListActivity topics = topics("2", 0);
        List<String> all = new ArrayList<>();
        // Three pages of ten. More than 20 ids means the third page is not empty, so each "load
        // more" adds visible rows.
        for (int page = 1; page <= 3; page++) {
            all.addAll(ids(call("user=n/a&forumID=1&rpp=10&page=" + page + "&id=topics")));
        }
        assertTrue(all.size() > 20);
        assertEquals(all.subList(0, 10), ids(topics));
        // Each "load more" appends the next page to what is already listed.
        more(topics);
        assertEquals(all.subList(0, 20), ids(topics));
        more(topics);
        assertEquals(all, ids(topics));
        // The pull refresh goes back to page 1, and the next "load more" fetches page 2 again, so
        // the page counter was reset too.
        assertFalse(pull(topics).isRefreshing());
        assertEquals(all.subList(0, 10), ids(topics));
        more(topics);
        assertEquals(all.subList(0, 20), ids(topics));
    }

    @Test
    public void topicsThatFailToLoadSaySoAndRetryTheSamePage() throws Exception {
        ListActivity forums = (ListActivity) community("2");
        tap(forums, 0);
        Intent intent = started(forums);
        List<ListActivity> topics = new ArrayList<>();
        // The first load fails and shows an error; its Retry loads page 1.
        retried(() -> topics.add(open(intent)));
        // One 20-row page equals the first two ten-row pages.
        List<String> all = ids(call("user=n/a&forumID=1&rpp=20&page=1&id=topics"));
        assertEquals(all.subList(0, 10), ids(topics.get(0)));
        // A failed "load more" retried with Retry yields page 2 and not page 3, so the failed page
        // was not counted as loaded.
        retried(() -> moreButton(topics.get(0)).performClick());
        assertEquals(all, ids(topics.get(0)));
    }

    @Test
    public void topicsPostATextTopicButNotABlankOne() throws Exception {
        // Forum row 1 is forumID 2, the forum the direct call reads back below.
        ListActivity topics = topics("2", 1);
        appBar(topics, R.drawable.ic_action_edit);
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("Post Topic", text(reply.findViewById(R.id.textView1)));
        ((EditText) reply.findViewById(R.id.editText1)).setText("x");
        reply.findViewById(R.id.button1).performClick();
        settle();
        assertEquals("Topic message cannot be left blank.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        String message = "Chow & PT at 0600, " + System.nanoTime();
        ((EditText) reply.findViewById(R.id.editText1)).setText(message);
        // First the post fails with the server down and the form stays open; the same form then
        // posts for real.
        unsent(reply);
        reply.findViewById(R.id.button1).performClick();
        settle();
        assertFalse(reply.isShowing());
        // The new topic heads the list under jdoe's name.
        assertEquals("@jdoe", text(row(topics, 0).findViewById(R.id.textView1)));
        assertEquals(message, text(row(topics, 0).findViewById(R.id.textView3)));
        JSONObject top = call("user=n/a&forumID=2&rpp=10&page=1&id=topics").getJSONArray("messages").getJSONObject(0);
        assertEquals(message, URLDecoder.decode(top.getString("user_message"), "UTF-8"));
        assertEquals("2", top.getString("user_id"));
    }

    @Test
    public void topicsPostAPhotoFromCameraOrGalleryAndOpenItInThePager() throws Exception {
        Robolectric.buildContentProvider(Media.class).create("media");
        ListActivity topics = topics("3", 1);
        // Item 0 of "Select Source" is the camera and item 1 the gallery.
        for (int source = 0; source < 2; source++) {
            appBar(topics, R.drawable.ic_action_camera);
            AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Select Source", shadowOf(pick).getTitle());
            shadowOf(pick).clickOnItem(source);
            Intent asked = started(topics);
            // For the camera, the test writes the photo where EXTRA_OUTPUT points; for the
            // gallery, it writes it at the one path Media's query returns.
            File photo = source == 0 ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()) : Media.picture();
            photo.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            assertEquals(source == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
            // The camera result carries no data, since the photo is already at the output path;
            // the gallery result names a media item.
            shadowOf(topics).receiveResult(asked, Activity.RESULT_OK,
                    source == 0 ? null : new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
            Dialog preview = ShadowDialog.getLatestDialog();
            ImageView shown = (ImageView) preview.findViewById(R.id.imageView1);
            waitFor(() -> shown.getDrawable() != null);
            // The preview loaded the picture rather than staying on the no_avatar placeholder.
            assertNotEquals(R.drawable.no_avatar, shadowOf(shown.getDrawable()).getCreatedFromResId());
            ((EditText) preview.findViewById(R.id.editText1)).setText("x");
            preview.findViewById(R.id.button1).performClick();
            settle();
            assertEquals("Topic message cannot be left blank.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            String message = "Photo " + source + " " + System.nanoTime();
            ((EditText) preview.findViewById(R.id.editText1)).setText(message);
            unsent(preview);
            preview.findViewById(R.id.button1).performClick();
            settle();
            JSONObject top = call("user=n/a&forumID=2&rpp=10&page=1&id=topics").getJSONArray("messages").getJSONObject(0);
            assertEquals(message, URLDecoder.decode(top.getString("user_message"), "UTF-8"));
            // The stored picture is 400 pixels wide, half of the 800 written.
            assertEquals(400, ImageIO.read(new URL(top.getString("user_image"))).getWidth());
            View row = row(topics, 0);
            assertEquals(message, text(row.findViewById(R.id.textView3)));
            row.findViewById(R.id.imageView3).performClick();
            Intent pager = started(topics);
            assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
            // The pager receives a one-element array holding the stored image's address.
            assertArrayEquals(new String[]{top.getString("user_image")}, pager.getStringArrayExtra("com.elvafen.iCorps.IMAGES"));
        }
    }

    @Test
    public void topicsLikeAddsAnOohRah() throws Exception {
        ListActivity topics = topics("2", 0);
        String id = ids(topics).get(0);
        View row = tap(topics, 0);
        // For example, "4 comments 7 ooh-rahs" splits into [4, comments, 7, ooh-rahs], so index 2
        // is the like count.
        String[] counts = text(row.findViewById(R.id.textView4)).split(" ");
        row.findViewById(R.id.textView6).performClick();
        int likes = Integer.parseInt(counts[2]) + 1;
        // The row shows the extra like at once, before the server has counted it.
        assertEquals(counts[0] + " comments " + likes + " ooh-rahs", text(row.findViewById(R.id.textView4)));
        waitFor(() -> call("user=n/a&forumID=1&rpp=10&page=1&id=topics").getJSONArray("messages").getJSONObject(0)
                .getString("likes").equals(Integer.toString(likes)));
        // Liking does not move the topic from the top of the page.
        assertEquals(id, ids(call("user=n/a&forumID=1&rpp=10&page=1&id=topics")).get(0));
    }

    @Test
    public void onlyTheAdminCanDeleteATopic() throws Exception {
        // Posted directly as user 6 into forumID 3, so it heads that forum, which is forum row 2
        // on screen.
        String id = call("id=postTopic&forumid=3&user=6&message=Stale+notice").getJSONArray("posted")
                .getJSONObject(0).getString("id");
        ListActivity member = topics("2", 2);
        Dialog latest = ShadowDialog.getLatestDialog();
        // A long press by member 2 opens no dialog at all; the latest dialog is still the same
        // object.
        attached(member, 0).performLongClick();
        assertSame(latest, ShadowDialog.getLatestDialog());
        ListActivity admin = topics("6", 2);
        assertEquals(id, ids(admin).get(0));
        attached(admin, 0).performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Options", shadowOf(options).getTitle());
        // Item 0 of "Options" deletes. The topic must then vanish from the server, and
        // delete_topic.php must have received its id.
        shadowOf(options).clickOnItem(0);
        waitFor(() -> !ids(call("user=n/a&forumID=3&rpp=10&page=1&id=topics")).contains(id));
        List<Map<String, String>> deleted = server.received("delete_topic.php");
        assertEquals(id, deleted.get(deleted.size() - 1).get("id"));
    }

    @Test
    public void profileFollowAndQuickPmThatFailSaySoAndKeepTheirState() throws Exception {
        ListActivity topics = topics("2", 0);
        // Skips topics by member 2 so that the profile opened belongs to someone else.
        int other = 0;
        while ("2".equals(((Map<?, ?>) topics.getListAdapter().getItem(other)).get("user_id"))) other++;
        tap(topics, other).findViewById(R.id.textView1).performClick();
        Profile profile = open(started(topics));
        ListView details = (ListView) profile.findViewById(R.id.listView1);
        // The profile counts as loaded once its details list has an adapter.
        waitFor(() -> details.getAdapter() != null);
        TextView follow = (TextView) profile.findViewById(R.id.textView3);
        String shown = text(follow);
        // A failed follow leaves the label as it was and shows a SweetAlertDialog.
        serverDown(() -> {
            follow.performClick();
            settle();
        });
        assertEquals(shown, text(follow));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // The details item at position 10 opens the quick PM form.
        details.performItemClick(null, 10, 10);
        Dialog pm = ShadowDialog.getLatestDialog();
        ((EditText) pm.findViewById(R.id.editText1)).setText("Lost in transit");
        serverDown(() -> {
            pm.findViewById(R.id.button1).performClick();
            // Waits until the form has either closed or been covered by the error dialog, then
            // requires that it is still open.
            waitFor(() -> !pm.isShowing() || ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        });
        assertTrue(pm.isShowing());
    }

    @Test
    public void followersAndFollowingShowMembersRefreshAndOpenProfiles() throws Exception {
        // Member 6's own profile, reached through navigation item 3.
        Activity forum = community("6");
        Activity profile = open(navigate(forum, 3));
        settle();
        ListActivity followers = null;
        for (String action : new String[]{"Following", "Followers"}) {
            // button1 lists Following and button2 lists Followers. After the loop, followers holds
            // the Followers screen.
            profile.findViewById(action.equals("Followers") ? R.id.button2 : R.id.button1).performClick();
            followers = open(started(profile));
            settle();
            assertTrue(texts(followers.findViewById(R.id.appbar)).contains(action));
            JSONArray members = call("u=6&id=friends&action=" + action.toLowerCase()).getJSONArray("friends");
            assertEquals(members.length(), followers.getListAdapter().getCount());
            for (int i = 0; i < members.length(); i++) {
                JSONObject m = members.getJSONObject(i);
                // Each row reads the username, then "Last Seen: " and the last-seen value, each
                // followed by a newline.
                assertEquals(m.getString("username") + "\nLast Seen: " + m.getString("last") + "\n", texts(row(followers, i)));
            }
        }
        for (int i = 0; i < followers.getListAdapter().getCount(); i++) {
            // Laid-out rows are used because the avatars load into the views on screen; each must
            // replace the image_grid placeholder.
            ImageView avatar = (ImageView) attached(followers, i).findViewById(R.id.item_image);
            waitFor(() -> avatar.getDrawable() != null);
            assertNotEquals(R.drawable.image_grid, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        }
        assertFalse(pull(followers).isRefreshing());
        tap(followers, 1);
        Intent next = started(followers);
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        // Row 1 opens the profile of the member whose id the adapter holds at that row.
        assertEquals(ids(followers).get(1), next.getStringExtra("id"));
    }

    // ---- helpers

    /** The device's media store as the screens meet it: the gallery's one picture; a scanned file keeps its address. */
    public static class Media extends ContentProvider {
        static File picture() {
            // The single gallery picture, in the public Pictures directory.
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery.jpg");
        }
        public boolean onCreate() { return true; }
        /**
         * Answers any method with the given path as a file Uri under EXTRA_STREAM, so a scanned
         * file keeps its own address.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
        /**
         * Ignores the address and the selection and returns one row holding the picture path.
         * MatrixCursor accepts a one-value row only when exactly one column is requested.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{picture().getPath()});
            return cursor;
        }
        /**
         * Type lookups, inserts, deletes and updates do nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static SharedPreferences prefs() {
        // The default preferences, where the app keeps "userID".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps "Community" with this userID stored, and lets the screen load. */
    private Activity community(String user) {
        // commit writes synchronously, so the id is stored before the tile is tapped.
        prefs().edit().putString("userID", user).commit();
        Activity screen = tapTile("Community");
        settle();
        return screen;
    }

    /** Signed in as the user, opens the forum on the given row of Forum. */
    private ListActivity topics(String user, int forum) {
        // Opens Forum as that member, then the topics of the given row.
        ListActivity forums = (ListActivity) community(user);
        tap(forums, forum);
        ListActivity topics = open(started(forums));
        settle();
        return topics;
    }

    private static void signIn(Login2 login, String user, String password) {
        ((EditText) login.findViewById(R.id.luser)).setText(user);
        ((EditText) login.findViewById(R.id.lpass)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        settle();
    }

    private static String register(Register form, String name, String password, String email) {
        ((EditText) form.findViewById(R.id.rpass)).setText(name);
        ((EditText) form.findViewById(R.id.EditText01)).setText(password);
        ((EditText) form.findViewById(R.id.luser)).setText(email);
        form.findViewById(R.id.btnlogin).performClick();
        settle();
        return text(form.findViewById(R.id.textView1));
    }

    /** Waits until no progress dialog shows: the screen's tasks have ended. */
    private static void settle() {
        waitFor(() -> !loading());
    }

    private static boolean loading() {
        // Only ProgressDialogs still showing count; ones already dismissed are ignored.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Runs the step with the server out of reach; the error it shows has closed the progress; taps its Retry. */
    private static void retried(Runnable step) {
        // The error dialog is awaited while the server is still down. Its Retry is tapped only
        // after the server is back, so the retry succeeds.
        serverDown(() -> {
            step.run();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        });
        // The error must already have closed the progress dialog.
        assertFalse(loading());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        settle();
    }

    /** Taps Post on the topic form with the server out of reach: the form stays open, saying it was not posted. */
    private static void unsent(Dialog form) {
        serverDown(() -> {
            // The failing post runs, and its progress ends, while the server is down; the alert
            // and the open form are checked afterwards.
            form.findViewById(R.id.button1).performClick();
            settle();
        });
        assertEquals("Your topic could not be posted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(form.isShowing());
    }

    /** Lets the main looper's clock run on for a few frames (layout). */
    private static void frames() {
        // Moves the main looper's clock 100 ms ahead, running whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void appBar(Activity screen, int icon) {
        // App-bar icons are found by a tag equal to their drawable resource id.
        screen.findViewById(R.id.appbar).findViewWithTag(icon).performClick();
    }

    /** Picks an item of the overflow's "Community Navigation" and returns the intent it started. */
    private Intent navigate(Activity screen, int item) {
        // Opens the overflow, checks that the menu is "Community Navigation", picks the item and
        // returns the intent that item started.
        appBar(screen, R.drawable.ic_action_overflow);
        AlertDialog nav = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Community Navigation", shadowOf(nav).getTitle());
        shadowOf(nav).clickOnItem(item);
        return started(screen);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static View row(ListActivity screen, int i) {
        // Builds a fresh row view from the adapter with no view to reuse, not the row on screen.
        return screen.getListAdapter().getView(i, null, screen.getListView());
    }

    /** The row as the list lays it out on the screen. */
    private static View attached(ListActivity screen, int i) {
        ListView list = screen.getListView();
        frames();
        // Screen children count from the first visible row, headers included. With one header,
        // first visible 0 and i = 2, this is child 3.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** Taps the row of the list (the screen may wire the row's own views then) and returns the row view. */
    private static View tap(ListActivity screen, int i) {
        ListView list = screen.getListView();
        // Adapter positions include the header rows, so row i sits at the header count plus i; the
        // same number is passed as the id.
        int position = list.getHeaderViewsCount() + i;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    private static int badge(ListActivity screen, int i) {
        // The resource id the row's image drawable was created from.
        return shadowOf(((ImageView) row(screen, i).findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId();
    }

    /** Taps "load more" at the foot of the list. */
    private static void more(ListActivity screen) throws InterruptedException {
        ListView list = screen.getListView();
        // Requests are counted so the loop can tell when the next page's request has reached the
        // server.
        int asked = server.received("forum.php").size();
        moreButton(screen).performClick();
        // Polls up to 500 times at 10 ms, about five seconds, for that request to arrive.
        for (int i = 0; i < 500 && server.received("forum.php").size() == asked; i++) {
            Thread.sleep(10); // the main looper stays still: the page is read in while the list shows
        }
        // A further 300 ms for the reply, then a layout pass so the list takes the new rows, then
        // settle.
        Thread.sleep(300);
        relayout(list);
        settle();
    }

    private static View moreButton(ListActivity screen) {
        ListView list = screen.getListView();
        // Scans from the last adapter item backwards, so the footer holding Button01 is found
        // first.
        for (int i = list.getCount() - 1; ; i--) {
            View more = list.getAdapter().getView(i, null, list).findViewById(R.id.Button01);
            if (more != null) {
                return more;
            }
        }
    }

    /** Pulls the list down past its header and lets go, as a finger does; then lets the refresh run. */
    private static PullToRefreshListView pull(ListActivity screen) {
        PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        frames();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 20, moves to 70, 80 and 620, and lifts at 620: a 600-pixel
        // pull at x 100.
        int[] ys = {20, 70, 80, 620, 620};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are stamped 1 ms apart from the same down time, as one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 100, ys[i], 0));
        }
        // Releasing past the threshold must have started the refresh.
        assertTrue("pulled", view.isRefreshing());
        relayout(screen.getListView());
        settle();
        return view;
    }

    /** Lays the list out a pixel shorter and back, as the pull's header and arriving pictures make it do. */
    private static void relayout(ListView list) {
        // Two layout passes with a changed height force the list to lay out its children again;
        // the second pass restores the height.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(ListActivity screen) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
            // Adapter items are maps, and the "id" entry is read from each.
            ids.add(((Map<String, String>) screen.getListAdapter().getItem(i)).get("id"));
        }
        return ids;
    }

    private static List<String> ids(JSONObject topics) throws Exception {
        List<String> ids = new ArrayList<>();
        // Topic ids in the order the server lists them under "messages".
        JSONArray rows = topics.getJSONArray("messages");
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** What forum.php answers to these parameters: the script the screens call. */
    private static JSONObject call(String query) throws Exception {
        try (Scanner in = new Scanner(new URL("http://community.example/device/forum.php?" + query).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body, which is then parsed as one
            // JSON object.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
