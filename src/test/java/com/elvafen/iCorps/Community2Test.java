/*
 * Drives the community screens against a forum server over HTTP and checks both what they show and
 * what the server then holds. These screens are Post, Profile, AllPosts, Allphotos, the
 * private-message list and chat, EditProfile and Search. A test signs in by writing userID and
 * admin into the default shared preferences, then walks from the Community tile through Forum and
 * Topics to a topic's Post screen. It taps list rows and opens each started intent. The screens
 * load in background tasks behind progress dialogs, so the helpers poll with waitFor, and settle
 * waits for the latest dialog to close. serverDown and a proxy pointed at a socket that never
 * answers are used to check the failure alerts, that progress dialogs close, and that retries
 * work.
 */
package com.elvafen.iCorps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Community, part 2 (issue 14): replies, profiles, a member's posts and photos, private messages, search. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text bounds: Post sizes its rows with them
public class Community2Test extends ScreenTest {

    // ---- Post

    @Test
    public void postShowsRepliesLoadsTheNextPageEachTimeAndRefreshes() {
        // User 2 opens topic 1 of forum 1. Replies come ten to a page: the first load shows 10,
        // one more page makes 20, a second brings page three (index 22 is its last row), and a
        // pull resets to 10.
        Post post = topic("2", "1", "1");
        ListView lv = post.getListView();
        List<Map<String, String>> rows = rows(lv);
        assertEquals(10, rows.size());
        // The row view is built fresh from the adapter, past any header, so it does not depend on
        // what is on screen.
        View first = row(lv, 0);
        assertEquals("@asmith", text(first, R.id.textView1));
        assertEquals("Good one!", text(first, R.id.textView3));
        assertEquals("0 ooh-rahs", text(first, R.id.textView4));
        assertTrue(text(first, R.id.textView2).startsWith("Replied "));
        loadMore(post);
        assertEquals(20, rows(lv).size());
        assertEquals("Outstanding.", rows(lv).get(10).get("user_message"));
        loadMore(post);
        assertEquals("Last reply on page three.", rows(lv).get(22).get("user_message"));
        pull(post);
        settle();
        assertEquals(10, rows(lv).size());
        // After the refresh the next page must be page two again, not page four, so the page
        // counter restarts with the pull.
        loadMore(post);
        assertEquals("Outstanding.", rows(lv).get(10).get("user_message"));
        assertEquals(20, rows(lv).size());
    }

    @Test
    public void replyAndReplyAtAMemberReachTheTopic() throws Exception {
        Post post = topic("2", "1", "1");
        tapAction(post, R.drawable.ic_action_edit);
        // The edit icon opens an empty reply popup; field() reads it from the latest dialog.
        assertEquals("", field().getText().toString());
        Dialog popup = ShadowDialog.getLatestDialog();
        // A send that fails first must keep the same popup and text, and the retry through that
        // popup then succeeds.
        failedSend(popup, "Squared away, thanks");
        send(popup, "Squared away, thanks");
        // Reply @ on member 3's reply fills in "@name " with a trailing space, so appending text
        // gives "@name see you there".
        menu(post, position(post.getListView(), "user_id", "3"), "Reply @");
        assertEquals("@asmith ", field().getText().toString());
        send(field().getText() + "see you there");
        // rpp=100 fetches every reply in one page, so the last two are the two just sent.
        JSONArray replies = server("forum.php?id=comment&topic=1&rpp=100").getJSONArray("comment");
        assertEquals("Squared away, thanks", message(replies.getJSONObject(replies.length() - 2)));
        assertEquals("@asmith see you there", message(replies.getJSONObject(replies.length() - 1)));
        // The reply was posted with the forum id of the topic's own forum.
        assertEquals("1", sent("postPost").get("forumid"));
    }

    @Test
    public void replyWithAPhotoUploadsIt() throws Exception {
        Post post = topic("2", "1", "1");
        // The provider is registered under the MediaStore authority so the screen's call for a
        // camera output file gets a file Uri back.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        tapAction(post, R.drawable.ic_action_camera);
        // Item 0 of the photo-source list is the camera; the started intent is captured rather
        // than run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            int[] colours = new int[40 * 30];
            // Each pixel gets a colour that varies with its index, with alpha forced opaque.
            for (int i = 0; i < colours.length; i++) colours[i] = 0xff000000 | i * 7919;
            Bitmap.createBitmap(colours, 40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent, so the screen has to use the EXTRA_OUTPUT file it
        // handed the camera.
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        Dialog popup = ShadowDialog.getLatestDialog();
        // Sending with the text still empty brings up the blank-message alert and nothing is
        // posted.
        popup.findViewById(R.id.button1).performClick();
        waitFor(() -> "Your message cannot be left blank.".equals(alert()));
        failedSend(popup, "Chow hall photo");
        assertTrue(photo.exists());
        send(popup, "Chow hall photo");
        JSONArray replies = server("forum.php?id=comment&topic=1&rpp=100").getJSONArray("comment");
        JSONObject mine = replies.getJSONObject(replies.length() - 1);
        assertEquals("Chow hall photo", message(mine));
        assertEquals("1", mine.getString("is_image"));
        // The 40 px wide photo is stored 400 px wide on the server.
        assertEquals(400, BitmapFactory.decodeStream(new URL(mine.getString("user_image")).openStream()).getWidth());
        // The local file survives a failed send but is deleted once the upload succeeds.
        assertFalse(photo.exists());
    }

    @Test
    public void likeCountsOnTheServer() throws Exception {
        Post post = topic("2", "1", "1");
        ListView lv = post.getListView();
        int at = position(lv, "id", "2");
        int before = likes("2");
        View row = tap(lv, at);
        row.findViewById(R.id.textView4).performClick();
        // The count on the row goes up at once; the server copy is polled afterward because the
        // like is sent in the background.
        assertEquals((before + 1) + " ooh-rahs", text(row, R.id.textView4));
        waitFor(() -> likes("2") == before + 1);
    }

    @Test
    public void editsMyOwnReply() throws Exception {
        Post post = topic("2", "1", "1");
        // On a reply of the signed-in user's own (id 3 belongs to user 2) the menu offers EDIT
        // only.
        List<String> titles = menu(post, position(post.getListView(), "id", "3"), "EDIT");
        assertEquals("[EDIT]", titles.toString());
        assertEquals("Not in my experience.", field().getText().toString());
        send("Not in my experience, 100% sure.");
        // The server keeps the edited text URL-encoded with the "%" intact.
        assertEquals("Not in my experience, 100% sure.", URLDecoder.decode(text("edit_posts.php?id=3"), "UTF-8"));
        settle();
        // The list row shows the same reply with "%" written as "percent".
        assertEquals("Not in my experience, 100 percent sure.", rows(post.getListView()).get(2).get("user_message"));
    }

    @Test
    public void adminDeletesAReplyAndBansItsAuthor() throws Exception {
        // nanoTime keeps the new member's name and e-mail unique between runs; % 100000 keeps the
        // name short.
        String id = server("forum.php?id=postRegister&username=pvt" + System.nanoTime() % 100000
                + "&email=pvt" + System.nanoTime() + "@mail.example&password=x").getJSONArray("checkusers")
                .getJSONObject(0).getString("user_id");
        server("forum.php?id=postPost&topic_id=25&user=" + id + "&message=Spam");
        server("forum.php?id=postPost&topic_id=25&user=" + id + "&message=Again");
        // User 6 signs in as admin, since forum() sets admin to "1" only for "6"; only then are
        // DELETE and BAN offered.
        Post post = topic("6", "2", "25");
        ListView lv = post.getListView();
        menu(post, position(lv, "user_message", "Spam"), "DELETE");
        // Deleting "Spam" leaves the member's other reply, "Again", both on screen and on the
        // server.
        waitFor(() -> rows(lv).size() == 1);
        JSONArray held = server("forum.php?id=comment&topic=25").getJSONArray("comment");
        assertEquals(1, held.length());
        assertEquals("Again", message(held.getJSONObject(0)));
        menu(post, position(lv, "user_id", id), "BAN");
        waitFor(() -> "The user has been put on the ban list.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A banned member's active flag reads "99".
        assertEquals("99", server("forum.php?id=checkLogin&u=" + id).getJSONArray("users")
                .getJSONObject(0).getString("active"));
    }

    @Test
    public void quickPmFromAReplyReachesItsAuthor() throws Exception {
        Post post = topic("2", "1", "1");
        // On another member's reply the menu offers Reply @ and Quick PM only.
        List<String> titles = menu(post, position(post.getListView(), "user_id", "3"), "Quick PM");
        assertEquals("[Reply @, Quick PM]", titles.toString());
        send("Range on Friday?");
        JSONArray messages = server("forum.php?id=pmread&uid=2").getJSONArray("messages");
        JSONObject sent = messages.getJSONObject(messages.length() - 1);
        assertEquals("Range on Friday?", message(sent));
        assertEquals("3", sent.getString("to_id"));
        // The quick PM call went out over https.
        assertEquals("https", scheme("quickPM"));
    }

    @Test
    public void starSubscribesAndUnsubscribes() throws Exception {
        Post post = topic("3", "1", "1");
        StandardAppBar bar = (StandardAppBar) post.findViewById(R.id.appbar);
        // The not-important star means not subscribed; once the server answers, the icon changes
        // and the subscription reads YES.
        tapAction(post, R.drawable.ic_action_not_important);
        waitFor(() -> bar.findViewWithTag(R.drawable.ic_action_important) != null);
        assertEquals("YES", subscribed("3", "1"));
        tapAction(post, R.drawable.ic_action_important);
        waitFor(() -> bar.findViewWithTag(R.drawable.ic_action_not_important) != null);
        assertEquals("NO", subscribed("3", "1"));
    }

    @Test
    public void postOpensWhileTheServerStallsAndFailedLoadsCloseTheirProgress() throws Exception {
        Intent topic = topic("2", "1", "1").getIntent();
        Post post;
        // Port 0 gives a free local port. Routing HTTP through a socket that never answers makes
        // every load hang until the thread closes it 5 s later.
        try (ServerSocket stalled = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            new Thread(() -> {
                try {
                    Thread.sleep(5000);
                    stalled.close();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }).start();
            post = open(topic);
            // open returned while the socket was still open, so the screen comes up without
            // waiting for the stalled load.
            assertFalse(stalled.isClosed());
            // Once the socket closes, the load fails and a SweetAlertDialog reports it.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        }
        proxyBack();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The alert's confirm button retries, and with the proxy restored the first page of ten
        // arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> rows(post.getListView()).size() == 10);
        // A failed next-page load must also close its progress dialog.
        serverDown(() -> {
            tapMore(post);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        });
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void editOfAReplyDeletedMeanwhileOpensEmpty() throws Exception {
        // The reply is created and then deleted on the server after Post has loaded, so its row is
        // still listed when EDIT is picked.
        String id = server("forum.php?id=postPost&topic_id=26&user=2&message=Will+do").getJSONArray("posted")
                .getJSONObject(0).getString("id");
        Post post = topic("2", "3", "26");
        server("forum.php?id=deletePost&pid=" + id);
        menu(post, position(post.getListView(), "id", id), "EDIT");
        assertEquals("Edit Post", text(ShadowDialog.getLatestDialog().findViewById(R.id.textView1)));
        // Editing a reply that no longer exists opens the Edit Post popup with an empty field, not
        // an error.
        assertEquals("", field().getText().toString());
    }

    // ---- Profile, AllPosts, Allphotos

    @Test
    public void profileShowsAMemberFollowsAndOpensTheirPages() throws Exception {
        // User 2 views member 6; the member's counts are read straight from the server for
        // comparison.
        Profile profile = profileOf("2", "6");
        JSONObject held = server("forum.php?id=profile&user=6&me=2").getJSONArray("profile").getJSONObject(0);
        assertEquals("@gunny", text(profile, R.id.textView1));
        assertEquals("Forum admin", text(profile, R.id.textView2));
        assertEquals(held.getString("followers") + "\nFollowers", text(profile, R.id.button2));
        assertEquals(held.getString("following") + "\nFollowing", text(profile, R.id.button1));
        ListView details = (ListView) profile.findViewById(R.id.listView1);
        // The details list puts the phone at index 1 and Quick PM at index 10 when viewing someone
        // else.
        assertEquals("555-0106", ((Map<?, ?>) details.getItemAtPosition(1)).get("name"));
        assertEquals("Quick PM", ((Map<?, ?>) details.getItemAtPosition(10)).get("name"));
        TextView follow = (TextView) profile.findViewById(R.id.textView3);
        // User 2 already follows member 6, so the button offers to unfollow; each tap flips the
        // label and the server's isFriend flag.
        assertEquals("Unfollow Me", follow.getText().toString());
        follow.performClick();
        settle();
        assertEquals("Follow Me", follow.getText().toString());
        assertTrue(server("forum.php?id=profile&user=6&me=2").toString().contains("\"isFriend\":\"0\""));
        follow.performClick();
        settle();
        assertEquals("Unfollow Me", follow.getText().toString());
        assertTrue(server("forum.php?id=profile&user=6&me=2").toString().contains("\"isFriend\":\"1\""));
        // Detail rows 3 and 4 start view intents for the member's two social profile links.
        details.performItemClick(null, 3, 3);
        assertEquals("http://facebook.com/gunny.fb", started(profile).getDataString());
        details.performItemClick(null, 4, 4);
        assertEquals("http://twitter.com/gunny_tw", started(profile).getDataString());
    }

    @Test
    public void logoutOnMyProfileClearsTheSignIn() {
        // Menu item 3 opens the signed-in user's own profile, where row 10 is Logout rather than
        // Quick PM.
        Profile profile = nav(forum("3"), 3);
        waitFor(() -> text(profile, R.id.textView1).equals("@asmith"));
        ListView details = (ListView) profile.findViewById(R.id.listView1);
        assertEquals("Logout", ((Map<?, ?>) details.getItemAtPosition(10)).get("name"));
        details.performItemClick(null, 10, 10);
        // Logout removes userID, starts Login2 and finishes the profile.
        assertNull(PreferenceManager.getDefaultSharedPreferences(profile).getString("userID", null));
        Intent next = started(profile);
        assertEquals(Login2.class.getName(), next.getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void postsButtonListsTheMembersPostsAndARowRepliesInItsForum() throws Exception {
        Post topic = topic("2", "1", "1");
        List<Map<String, String>> shown = rows(topic.getListView());
        // The profile opened is member 3's, and button3 lists all of that member's posts.
        Profile profile = profileOf(topic, "3");
        profile.findViewById(R.id.button3).performClick();
        AllPosts all = open(started(profile));
        ListView lv = all.getListView();
        waitFor(() -> !rows(lv).isEmpty());
        assertEquals("All asmith's posts", text(all, R.id.scroll));
        Map<String, String> first = rows(lv).get(0);
        // Only the first line of the subtitle is compared; it names the topic the post sits under.
        assertEquals("Posted Under Topic: " + first.get("TName"), text(row(lv, 0), R.id.item_subtitle).split("\n")[0]);
        // A pull-to-refresh must finish and bring back the same first row.
        assertFalse(refresh(all).isRefreshing());
        assertEquals(first, rows(lv).get(0));
        int at = position(lv, "PIDS", "17"); // a topic of theirs: another Post screen over the first
        Map<String, String> picked = rows(lv).get(at - lv.getHeaderViewsCount());
        tap(lv, at);
        Post post = open(started(all));
        assertEquals("17", post.getIntent().getStringExtra("id"));
        waitFor(() -> post.getListAdapter() != null);
        tapAction(post, R.drawable.ic_action_edit);
        send("Listen to your DI");
        // The reply goes to the forum the picked post came from (FromID), not to the forum of the
        // first topic.
        assertEquals(picked.get("FromID"), sent("postPost").get("forumid"));
        JSONArray replies = server("forum.php?id=comment&rpp=100&topic=17").getJSONArray("comment");
        assertEquals("Listen to your DI", message(replies.getJSONObject(replies.length() - 1)));
        // The first Post screen still shows its earlier rows after the second one posted.
        layout(topic);
        assertEquals(shown, rows(topic.getListView()));
    }

    @Test
    public void postsScreenLeftWhileLoadingTakesItsDialogAlong() {
        Profile profile = profileOf("2", "3");
        profile.findViewById(R.id.button3).performClick();
        // Only create is run, so the loading dialog is up while the screen is destroyed, and
        // destroy must dismiss it.
        ActivityController<AllPosts> posts = Robolectric.buildActivity(AllPosts.class, started(profile)).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        posts.destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void profileWithAnEmptyRankShowsAndAFailedLoadRetries() {
        // The intent is reused so the profile can be rebuilt while the server is down; the first
        // load fails and its progress dialog must close.
        Intent asmith = profileOf("2", "3").getIntent();
        @SuppressWarnings("unchecked")
        ActivityController<Profile>[] shown = new ActivityController[1];
        serverDown(() -> {
            shown[0] = Robolectric.buildActivity(Profile.class, asmith).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        });
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Confirm retries once the server is back, and the profile loads.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> text(shown[0].get(), R.id.textView1).equals("@asmith"));

        // "boot" finds a member whose rank is empty; the profile must still show the name.
        Search search = nav(forum("2"), 2);
        ((EditText) search.findViewById(R.id.EditText01)).setText("boot");
        search.findViewById(R.id.Button01).performClick();
        waitFor(() -> search.getListView().getAdapter() != null);
        tap(search.getListView(), 0);
        Profile boot = open(started(search));
        waitFor(() -> ((ListView) boot.findViewById(R.id.listView1)).getAdapter() != null);
        assertEquals("@boot", text(boot, R.id.textView1));
    }

    @Test
    public void photosWithNoAnswerShowAnEmptyGrid() {
        Profile profile = profileOf("6", "3");
        ((ListView) profile.findViewById(R.id.listView1)).performItemClick(null, 11, 11);
        Intent photos = started(profile);
        ActivityController<Allphotos> online = Robolectric.buildActivity(Allphotos.class, photos).setup();
        // count returns -1 while the grid has no adapter, so 0 means the screen set an empty
        // adapter.
        waitFor(() -> count(online.get()) == 1);
        online.pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen skips the request and shows an empty grid.
        shadowOf(cm).setActiveNetworkInfo(null);
        Allphotos offline = open(photos);
        waitFor(() -> count(offline) == 0);
        layout(offline);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Reachable network but no server answer also ends in an empty grid rather than an error.
        serverDown(() -> {
            Allphotos unanswered = open(photos);
            waitFor(() -> count(unanswered) == 0);
        });
    }

    @Test
    public void imagesRowOpensThePhotosAndQuickPmRowSends() throws Exception {
        Profile profile = profileOf("6", "3");
        ListView details = (ListView) profile.findViewById(R.id.listView1);
        details.performItemClick(null, 11, 11);
        Allphotos photos = open(started(profile));
        GridView grid = (GridView) photos.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent pager = started(photos);
        // The pager gets "yes" as its type, and refresh_button is checked to show.
        assertEquals("yes", pager.getStringExtra("type"));
        assertEquals("http://forum.example/device/store/users/seed-1.jpg",
                pager.getStringArrayExtra("com.elvafen.iCorps.IMAGES")[0]);
        assertEquals(View.VISIBLE, open(pager).findViewById(R.id.refresh_button).getVisibility());

        // The viewer is member 6 and the profile belongs to 3, so the Quick PM row sends from 6.
        details.performItemClick(null, 10, 10);
        assertEquals("Quick PM", text(ShadowDialog.getLatestDialog().findViewById(R.id.textView1)));
        send("Good shooting at the range");
        assertEquals("6", sent("quickPM").get("from"));
        assertEquals("https", scheme("quickPM"));
        assertTrue(server("forum.php?id=pm&user=3&rpp=100").toString().contains("Good+shooting+at+the+range"));
    }

    // ---- Private messages

    @Test
    public void messagesListConversationsAndAChatSends() throws Exception {
        PMS pms = nav(forum("2"), 1);
        ListView lv = pms.getListView();
        // Waiting for row id 2 makes sure the first load is done before the pull.
        position(lv, "id", "2");
        refresh(pms);
        int at = position(lv, "id", "1");
        assertEquals("@gunny", rows(lv).get(at - lv.getHeaderViewsCount()).get("username"));
        tap(lv, at);
        Intent talk = started(pms);
        assertEquals(rows(lv).get(at - lv.getHeaderViewsCount()).get("image"), talk.getStringExtra("photo"));
        // Create only: the conversation has not loaded when the message is sent.
        PMSChatView early = Robolectric.buildActivity(PMSChatView.class, talk).create().get();
        ((EditText) early.findViewById(R.id.text)).setText("On my way");
        clickSend(early); // before the conversation has come in
        ListView before = early.getListView();
        // After the late load, the earlier history must come first and the sent message must be
        // last.
        waitFor(() -> before.getCount() > 4 && ((Message) before.getItemAtPosition(before.getCount() - 1)).getMessage().equals("On my way"));
        assertEquals("Gunny, can you pin the ball thread?", ((Message) before.getItemAtPosition(0)).getMessage());
        PMSChatView chat = open(talk);
        ListView bubbles = chat.getListView();
        waitFor(() -> bubbles.getAdapter() != null && bubbles.getAdapter().getCount() >= 4);
        assertEquals("Gunny, can you pin the ball thread?", ((Message) bubbles.getItemAtPosition(0)).getMessage());
        assertTrue(((Message) bubbles.getItemAtPosition(0)).isMine());
        assertFalse(((Message) bubbles.getItemAtPosition(1)).isMine());
        int count = bubbles.getAdapter().getCount();
        ((EditText) chat.findViewById(R.id.text)).setText("Roger that, Gunny");
        clickSend(chat);
        // The bubble is added at once, before the server replies.
        assertEquals(count + 1, bubbles.getAdapter().getCount());
        assertTrue(((Message) bubbles.getItemAtPosition(count)).isMine());
        waitFor(() -> server("forum.php?id=pmread&uid=1").toString().contains("Roger+that%2C+Gunny"));
        assertEquals("https", scheme("sendPM"));
        serverDown(() -> {
            ((EditText) chat.findViewById(R.id.text)).setText("Lost in transit");
            clickSend(chat);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        });
        // A failed send adds no bubble and leaves the text in the input for another try.
        assertEquals(count + 1, bubbles.getAdapter().getCount());
        assertEquals("Lost in transit", text(chat, R.id.text));
    }

    // ---- Edit Profile and Search

    @Test
    public void editProfileSavesTheFieldsAndProfileShowsThem() throws Exception {
        Profile profile = nav(forum("2"), 3);
        // On the user's own profile textView3 offers Edit Profile instead of follow.
        waitFor(() -> text(profile, R.id.textView3).equals("Edit Profile"));
        profile.findViewById(R.id.textView3).performClick();
        EditProfile edit = open(started(profile));
        EditText signature = (EditText) edit.findViewById(R.id.epSignature);
        EditText email = (EditText) edit.findViewById(R.id.epEmail);
        waitFor(() -> signature.getText().toString().equals("Semper Fidelis"));
        assertEquals("jdoe@mail.example", email.getText().toString());
        email.setText("not an address");
        edit.findViewById(R.id.btnSave).performClick();
        // A malformed address brings up Wrong E-Mail and the screen stays open.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Wrong E-Mail"));
        email.setText("jdoe@mail.example");
        signature.setText("Always faithful");
        ((EditText) edit.findViewById(R.id.epMos)).setText("0341");
        edit.findViewById(R.id.btnSave).performClick();
        // A valid save finishes the screen and starts a fresh Profile.
        waitFor(edit::isFinishing);
        Profile back = open(started(edit));
        waitFor(() -> text(back, R.id.textView2).equals("Always faithful"));
        ListView details = (ListView) back.findViewById(R.id.listView1);
        // Detail row 7 shows the MOS.
        assertEquals("0341", ((Map<?, ?>) details.getItemAtPosition(7)).get("name"));
        assertTrue(server("forum.php?id=profile&user=2&me=2").toString().contains("\"user_mos\":\"0341\""));
    }

    @Test
    public void searchFindsMembersAndOpensTheirProfile() {
        Search search = nav(forum("2"), 2);
        ((EditText) search.findViewById(R.id.EditText01)).setText("SMI");
        search.findViewById(R.id.Button01).performClick();
        ListView lv = search.getListView();
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, rows(lv).size());
        View row = row(lv, 0);
        assertEquals("asmith", text(row, R.id.item_title));
        assertTrue(text(row, R.id.item_subtitle).startsWith("Last Seen: "));
        tap(lv, 0);
        Intent next = started(search);
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("id"));
    }

    // ---- helpers

    /** Signs in as Login2 stores it and opens Forum from the launcher's "Community" tile. */
    private Forum forum(String me) {
        // commit writes synchronously, so Forum reads the sign-in when it is created; admin is "1"
        // only for user "6".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userID", me).putString("admin", "6".equals(me) ? "1" : "0").commit();
        return (Forum) tapTile("Community");
    }

    /** Forum → the forum's Topics → the topic's comments → Post, loaded. */
    private Post topic(String me, String forumId, String topicId) {
        Forum forum = forum(me);
        tap(forum.getListView(), position(forum.getListView(), "id", forumId));
        Topics topics = open(started(forum));
        // Tapping the topic's row and then its textView9 opens the topic's comments.
        tap(topics.getListView(), position(topics.getListView(), "id", topicId))
                .findViewById(R.id.textView9).performClick();
        Post post = open(started(topics));
        waitFor(() -> !rows(post.getListView()).isEmpty());
        return post;
    }

    /** The profile of a member who replied in topic 1, opened from the reply's name. */
    private Profile profileOf(String me, String member) {
        return profileOf(topic(me, "1", "1"), member);
    }

    private Profile profileOf(Post post, String member) {
        tap(post.getListView(), position(post.getListView(), "user_id", member))
                .findViewById(R.id.textView1).performClick();
        Profile profile = open(started(post));
        waitFor(() -> ((ListView) profile.findViewById(R.id.listView1)).getAdapter() != null);
        return profile;
    }

    /** Picks an entry of the "Community Navigation" menu and opens the screen it starts. */
    private <T extends Activity> T nav(Activity from, int item) {
        // The overflow icon opens the Community Navigation list; item is its index.
        tapAction(from, R.drawable.ic_action_overflow);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return open(started(from));
    }

    private static void tapAction(Activity a, int icon) {
        a.findViewById(R.id.appbar).findViewWithTag(icon).performClick();
    }

    private static void loadMore(Post post) {
        tapMore(post);
        settle();
    }

    private static void tapMore(Post post) {
        ListView lv = post.getListView();
        // Footer positions are the last getFooterViewsCount positions. Each footer view is built,
        // and its Button01 is clicked if it has one.
        for (int i = lv.getCount() - lv.getFooterViewsCount(); i < lv.getCount(); i++) {
            View more = lv.getAdapter().getView(i, null, lv).findViewById(R.id.Button01);
            if (more != null) more.performClick();
        }
    }

    /** Waits till the last dialog shown (a task's progress dialog) is closed. */
    private static void settle() {
        // getLatestDialog must not be null here, so some dialog has to have been shown earlier in
        // the test.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The map rows a list shows (headers and footers left out). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> rows(AbsListView lv) {
        List<Map<String, String>> out = new ArrayList<>();
        // A null adapter yields an empty list, and headers and footers are skipped because they
        // are not maps.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof Map) out.add((Map<String, String>) lv.getItemAtPosition(i));
        }
        return out;
    }

    /** The list position of the first row whose key holds value, waiting for it to load. */
    private static int position(ListView lv, String key, String value) {
        // The one-slot array holds the result because the lambda can only capture an effectively
        // final local.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getItemAtPosition(i);
                if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    private static View row(ListView lv, int index) {
        // index counts data rows only; header count is added here, while tap and menu take raw
        // list positions.
        return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
    }

    /** Taps the row at a list position; returns its view. */
    private static View tap(ListView lv, int at) {
        View row = lv.getAdapter().getView(at, null, lv);
        lv.performItemClick(row, at, lv.getItemIdAtPosition(at));
        return row;
    }

    /** Long-presses a row, picks the context menu entry with this title; returns the entries offered. */
    private static List<String> menu(Activity a, int at, String title) {
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        // Selecting and laying out the list makes the row a child view, found at its position
        // minus the first visible one.
        lv.setSelection(at);
        layout(a);
        assertTrue(lv.showContextMenuForChild(lv.getChildAt(at - lv.getFirstVisiblePosition())));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> titles = new ArrayList<>();
        int pick = -1;
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            titles.add(menu.getListView().getItemAtPosition(i).toString());
            if (titles.get(i).equals(title)) pick = i;
        }
        shadowOf(menu).clickOnItem(pick);
        waitFor(() -> true);
        return titles;
    }

    /** Lays the screen out now, as the next frame would. */
    private static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Measuring at the decor's current exact size and laying it out runs the pass the next
        // frame would.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    /** Pulls the list down and lets go: pull-to-refresh. */
    private static void pull(Activity a) {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
        ((ListView) a.findViewById(android.R.id.list)).setSelection(0);
        layout(a);
        long t = SystemClock.uptimeMillis();
        // Touch goes down at y 20 and moves in 10 px steps to y 620, a 600 px drag, then is
        // released there.
        for (int y = 0; y <= 600; y += 10) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 100, 20 + y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 620, 0));
    }

    private static int count(Allphotos photos) {
        GridView grid = (GridView) photos.findViewById(R.id.gridview);
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /** Pulls to refresh and lays the list out at once, as the next frame does while the reload runs. */
    private static PullToRefreshListView refresh(ListActivity a) {
        pull(a);
        ListView lv = a.getListView();
        // Shrinking the list by a pixel and growing it back forces a new layout while the reload
        // runs.
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() - 1);
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() + 1);
        settle();
        return (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
    }

    private static EditText field() {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
    }

    /** Types into the open reply popup and taps its send button, waiting till it closes. */
    private static void send(String text) {
        send(ShadowDialog.getLatestDialog(), text);
    }

    private static void send(Dialog popup, String text) {
        ((EditText) popup.findViewById(R.id.editText1)).setText(text);
        popup.findViewById(R.id.button1).performClick();
        waitFor(() -> !popup.isShowing());
    }

    /** Types into the open reply popup and taps its send button with the server out of reach: the popup stays. */
    private static void failedSend(Dialog popup, String text) {
        ((EditText) popup.findViewById(R.id.editText1)).setText(text);
        // While the server is unreachable, the send must end in the could-not-be-sent alert.
        serverDown(() -> {
            popup.findViewById(R.id.button1).performClick();
            waitFor(() -> "Your reply could not be sent.".equals(alert()));
        });
        assertTrue(popup.isShowing());
        assertEquals(text, text(popup.findViewById(R.id.editText1)));
    }

    /** The message of the last alert shown. */
    private static String alert() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown or it has no message.
        return a == null || shadowOf(a).getMessage() == null ? null : shadowOf(a).getMessage().toString();
    }

    private static void clickSend(PMSChatView chat) {
        View input = chat.findViewById(R.id.text);
        ViewGroup bar = (ViewGroup) input.getParent();
        // The send button is the view right after the input in the same parent.
        bar.getChildAt(bar.indexOfChild(input) + 1).performClick();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String message(JSONObject row) throws Exception {
        // Forum replies carry user_message and private messages carry message; the server stores
        // both URL-encoded.
        return URLDecoder.decode(row.has("user_message") ? row.getString("user_message")
                : row.getString("message"), "UTF-8");
    }

    /** The params of the last forum.php call of this kind that reached the server. */
    private static Map<String, String> sent(String id) {
        Map<String, String> last = null;
        // The last matching call wins; null if no call of that id reached the server.
        for (Map<String, String> call : server.received("forum.php")) if (id.equals(call.get("id"))) last = call;
        return last;
    }

    private int likes(String reply) throws Exception {
        JSONArray all = server("forum.php?id=comment&topic=1&rpp=100").getJSONArray("comment");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(reply)) return all.getJSONObject(i).getInt("likes");
        }
        // -1 when the reply id is not in topic 1.
        return -1;
    }

    private String subscribed(String user, String topic) throws Exception {
        return server("checkSubscription.php?u=" + user + "&t=" + topic).getJSONArray("users")
                .getJSONObject(0).getString("isSubscribed");
    }

    /** What the stand-in server holds: a GET of a community script. */
    private static JSONObject server(String path) throws Exception {
        return new JSONObject(text(path));
    }

    /** The device's media scanner (MediaStore), which hands the camera its output file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String text(String path) throws Exception {
        try (InputStream in = new URL("http://community.example/device/" + path).openStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the whole body one token; an empty body gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next().trim() : "";
        }
    }
}
