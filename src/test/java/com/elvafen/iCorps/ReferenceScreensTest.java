/*
 * Walks the reference screens reached from launcher tiles: rank and device grids, the phonetic
 * alphabet, static text pages, uniform chapters, road maps, settings, feedback and the common
 * skills quiz. Each test taps a tile through the base class, acts on the opened screen's views or
 * preferences, and checks the text shown, a drawable resource id, or the intent started next. tap
 * and click trigger a grid row or a preference by calling its listeners directly.
 */
package com.elvafen.iCorps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

public class ReferenceScreensTest extends ScreenTest {

    /** Taps row i of a grid or list the way a user does, handing the row's own view. */
    private static void tap(AbsListView list, int i) {
        // The same i is passed as both position and id, so a listener reading either gets the row
        // index.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static void click(PreferenceActivity screen, String key) {
        Preference pref = screen.findPreference(key);
        // The preference's click listener is called directly, just as a tap on that row would call
        // it.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rankPopupShowsTheRanksOwnImage() {
        Activity rank = tapTile("USMC Rank");
        AbsListView grid = (AbsListView) rank.findViewById(R.id.gridview);
        assertEquals(28, grid.getAdapter().getCount());
        // SgtMajMC sits at 11 and wears r26, out of the names' numeric order.
        tap(grid, 11);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) popup.findViewById(R.id.textView1)).getText().toString()
                .startsWith("Sergeant Major of The Marine Corps"));
        final ImageView image = (ImageView) popup.findViewById(R.id.imageView1);
        // The popup's image is set after an asynchronous load, so the test waits until it holds a
        // bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap own = BitmapFactory.decodeResource(rank.getResources(), R.drawable.r26);
        // The top-left pixel of the bitmap shown must equal that of r26 decoded straight from
        // resources.
        assertEquals(own.getPixel(0, 0), shown.getPixel(0, 0));
    }

    @Test
    public void rankGridsShowCaptionsWithTheirImages() {
        // Each case gives the tile, the cell count, a position, the expected caption and the
        // expected drawable id.
        Object[][] cases = {
                {"Navy Rank", 27, 9, "Command Master Chief\nE-9", R.drawable.small_n10},
                {"Army Ranks", 18, 3, "Specialist\nE-4", R.drawable.armye4a},
                {"Airforce Ranks", 14, 13, "Chief Master Sergeant of the Airforce\nE-9", R.drawable.afe9d},
                {"Airforce Ranks", 14, 10, "Chief Master Sergeant\nE-9", R.drawable.afe9a},
                {"Coast Guard Ranks", 23, 22, "Admiral\nO-10", R.drawable.cg22},
                {"Devices", 28, 19, "Naval Parachutist", R.drawable.d16},
        };
        for (Object[] c : cases) {
            AbsListView grid = (AbsListView) tapTile((String) c[0]).findViewById(R.id.gridview);
            // The tile name is the failure message, so a failing case names itself.
            assertEquals((String) c[0], c[1], grid.getAdapter().getCount());
            View cell = grid.getAdapter().getView((Integer) c[2], null, grid);
            assertEquals(c[3], ((TextView) cell.findViewById(R.id.textpart)).getText().toString());
            assertEquals(c[4], shadowOf(((ImageView) cell.findViewById(R.id.imagepart)).getDrawable())
                    .getCreatedFromResId());
        }
    }

    @Test
    public void alphabetListsThePhoneticAlphabet() {
        Activity abc = tapTile("Alphabet");
        ListAdapter rows = ((AbsListView) abc.findViewById(android.R.id.list)).getAdapter();
        String[] pabc = abc.getResources().getStringArray(R.array.pabc);
        // There is one row per entry of the pabc string array, and row 1 reads "B - Bravo".
        assertEquals(pabc.length, rows.getCount());
        assertEquals("B - Bravo", rows.getItem(1));
    }

    @Test
    public void staticPagesShowTheirContent() {
        String[][] cases = {
                {"Toys for Tots", "Toys for Tots", "unwrapped toys"},
                {"Stay Marine", "Reserves SMCR", "Selected Marine Corps Reserve"},
                {"ESGR", "ESGR", "Employer Support of the Guard and Reserve"},
                {"Active Reserve", "Active Reserves (AR)", "Marine Corps Active Reserve (AR) Program"},
        };
        for (String[] c : cases) {
            // The whole window's texts are gathered, and each case needs both its title and a
            // phrase of its content.
            String shown = texts(tapTile(c[0]).getWindow().getDecorView());
            assertTrue(c[0], shown.contains(c[1]) && shown.contains(c[2]));
        }
    }

    @Test
    public void uniformChapterOpensItsPage() {
        Activity uniforms = tapTile("Uniform  Regs");
        // Row 2 opens the third chapter, whose page title is URCH3.
        tap((AbsListView) uniforms.findViewById(android.R.id.list), 2);
        Intent next = started(uniforms);
        assertEquals(ShowDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.example/device/html/URCH3.htm", next.getStringExtra("keyLink"));
        assertEquals("URCH3", next.getStringExtra("title"));
    }

    @Test
    public void roadMapsOpenAFieldsDocumentsThenItsPdf() {
        Activity rm = tapTile("RoadMaps");
        AbsListView fields = (AbsListView) rm.findViewById(R.id.list2);
        // list2 holds the occupational fields, and row 3 is "03 Infantry".
        assertEquals(36, fields.getAdapter().getCount());
        assertEquals("03 Infantry", fields.getAdapter().getItem(3));
        tap(fields, 3);
        // The started intent is opened as a new screen, which lists 8 documents for that field.
        Activity docs = open(started(rm));
        AbsListView list = (AbsListView) docs.findViewById(android.R.id.list);
        assertEquals(8, list.getAdapter().getCount());
        tap(list, 0);
        Intent pdf = started(docs);
        assertEquals(OrderView.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://docs.example/device/mosroadmap/0313.pdf", pdf.getStringExtra("keyLink"));
        // The first document opens in OrderView as a PDF, with type "RoadMaps".
        assertEquals("RoadMaps", pdf.getStringExtra("type"));
    }

    @Test
    public void settingsShowsTheFolderAndClearsIt() throws Exception {
        PreferenceActivity settings = (PreferenceActivity) tapTile("Settings");
        // The data preference's summary ends with the download folder path.
        assertTrue(settings.findPreference("data").getSummary().toString().endsWith(Constants.DLpath()));
        assertEquals("6.2.10", settings.findPreference("version").getSummary());
        File folder = new File(Constants.DLpath());
        // A file is put in the folder so that clearing has something to remove. Afterwards the
        // folder must still exist, as an empty directory.
        assertTrue(new File(folder, "ribbons.plist").createNewFile());
        click(settings, "deldata");
        assertTrue(folder.isDirectory());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void settingsClearsTheImageCaches() throws Exception {
        PreferenceActivity settings = (PreferenceActivity) tapTile("Settings");
        // ImageLoader is a singleton, so the settings screen clears the same caches the test fills
        // here.
        ImageLoader loader = ImageLoader.getInstance();
        loader.getMemoryCache().put("x", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        loader.getDiskCache().save("http://app.example/x.png", new ByteArrayInputStream(new byte[] {1}), null);
        assertTrue(loader.getDiskCache().get("http://app.example/x.png").exists());
        click(settings, "cachedata");
        // After cachedata, the memory cache holds no keys and the disk file for the saved URL is
        // gone.
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertFalse(loader.getDiskCache().get("http://app.example/x.png").exists());
    }

    @Test
    public void settingsLegalOpensTermsOrConnectOffline() {
        PreferenceActivity settings = (PreferenceActivity) tapTile("Settings");
        click(settings, "legal");
        Intent terms = started(settings);
        assertEquals(ShowDetails.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://service-host.example/device/html/legal.html", terms.getStringExtra("keyLink"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline makes the same legal row start Connect instead of the terms page.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(settings, "legal");
        assertEquals(Connect.class.getName(), started(settings).getComponent().getClassName());
    }

    @Test
    public void feedbackRowsOpenTheirLinksAndMail() {
        PreferenceActivity info = (PreferenceActivity) tapTile("Feedback");
        // Each social row must start ACTION_VIEW with its own URL.
        String[][] links = {
                {"twit", "http://mobile.twitter.com/sampleuser"},
                {"face", "http://m.facebook.com/sampleuser"},
                {"gplus", "http://gplus.to/iCorps"},
        };
        for (String[] link : links) {
            click(info, link[0]);
            Intent view = started(info);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
        click(info, "email");
        // Mail goes through a chooser, and the actual mail intent is its EXTRA_INTENT.
        Intent mail = started(info).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("iCorps: Android Reference Guide 6.2.10", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void commonSkillsStepsThroughQuestionsAndShowsAnswers() {
        Activity mccs = tapTile("BST/CST");
        TextView question = (TextView) mccs.findViewById(R.id.Question);
        TextView answer = (TextView) mccs.findViewById(R.id.Answer);
        // hide_button shows the answer and switches its own label to "Hide Answer".
        Button show = (Button) mccs.findViewById(R.id.hide_button);
        assertEquals("What are the Marine Corps core values?", question.getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        show.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("Honor, Courage and Commitment.", answer.getText().toString());
        assertEquals("Hide Answer", show.getText().toString());
        // prev_button moves forward: from question 1 it shows 2/169 and hides the answer again,
        // while bk_button goes back to question 1.
        mccs.findViewById(R.id.prev_button).performClick();
        assertEquals("Question 2/169", ((TextView) mccs.findViewById(R.id.quesNumber)).getText().toString());
        assertEquals("What is the 1st General Order?", question.getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        mccs.findViewById(R.id.bk_button).performClick();
        assertEquals("What are the Marine Corps core values?", question.getText().toString());
        View next = mccs.findViewById(R.id.prev_button);
        // Twelve clicks from question 1 reach question 13.
        for (int i = 1; i < 13; i++) {
            next.performClick();
        }
        assertEquals("Question 13/169", ((TextView) mccs.findViewById(R.id.quesNumber)).getText().toString());
        assertEquals("What is the 4th General Order?", question.getText().toString());
        // The answer text follows the current question even when it has not been shown.
        assertEquals("To repeat all calls from posts more distant from the guardhouse than my own.", answer.getText().toString());
        // 156 more clicks reach the last question, where the forward button is disabled.
        for (int i = 13; i < 169; i++) {
            next.performClick();
        }
        assertEquals("Question 169/169", ((TextView) mccs.findViewById(R.id.quesNumber)).getText().toString());
        assertEquals("What are the three levels of decontamination?", question.getText().toString());
        assertEquals("Immediate, operational and thorough.", answer.getText().toString());
        assertFalse(next.isEnabled());
    }
}
