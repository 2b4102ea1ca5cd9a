/*
 * Steps through 169 question-and-answer cards stored in the MCCS table of a bundled SQLite file
 * named 5.1. start installs the file from assets if it is not yet in place and shows card 1. The
 * back and next listeners move the ques counter and call showQuestion, which loads that card by
 * its MID and hides the answer again. answerState tracks whether the answer is shown, and the
 * show/hide listener toggles it.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class MCCS extends Activity {

    /**
     * Database handle used by start; showQuestion opens its own local handle instead.
     */
    private SQLiteDatabase sampleDB;
    /**
     * Cursor of the latest query, closed after reading and again in onDestroy if set.
     */
    private Cursor c;
    private Button hideButton;

    /**
     * Current card number, from 1 to 169, changed only by the back and next listeners.
     */
    private int ques = 1;
    /**
     * Copy of ques passed to showQuestion.
     */
    private int quest = 0;
    /**
     * 1 means the answer is shown, 2 hidden; the toggle listener switches between the two.
     */
    private int answerState = 1;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the database and cursor if they were ever assigned.
        if (sampleDB != null)
            sampleDB.close();
        if (c != null)
            c.close();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // answer starts hidden
        answerState = 2;

        setContentView(R.layout.mccs);

        setAppBar(this, "Marine Rank Structure");

        TextView qnum = (TextView) findViewById(R.id.quesNumber);
        // The counter text starts at card 1 because start always loads MID 1.
        qnum.setText("Question 1/169");

        // Called after setContentView because it looks up the card views and buttons.
        start();
    }

    //Load the first question and set up the buttons
    private void start (){

        String A = "A";
        String Q = "Q";
        hideButton = (Button) findViewById(R.id.hide_button);
        hideButton.setText("Show Answer");

        try {
            // The questions ship as assets/5.1: install them where openOrCreateDatabase looks.
            File db = getDatabasePath("5.1");
            // Copied only when absent, so later launches reuse the installed file.
            if (!db.exists()) FileUtils.copyInputStreamToFile(getAssets().open("5.1"), db);

            sampleDB =  openOrCreateDatabase("5.1", 0, null);
            // Loads card 1; each matching row is written into the same two views, so the last row
            // read is the one shown.
            c = sampleDB.rawQuery("SELECT MID, Q, A FROM MCCS WHERE MID = '1'", null);
            if (c != null ) {
                if  (c.moveToFirst()) {
                    do {
                        String answer = c.getString(c.getColumnIndex(A));
                        String question = c.getString(c.getColumnIndex(Q));
                        TextView Afield = (TextView) findViewById(R.id.Answer);
                        TextView Qfield = (TextView) findViewById(R.id.Question);
                        // The answer starts hidden, matching answerState 2 set in onCreate.
                        Afield.setVisibility(View.GONE);
                        Afield.setText(answer);
                        Qfield.setText(question);
                    }while (c.moveToNext());
                }
            }
            assert c != null;
            c.close();
        }
        catch (SQLiteException | IOException se ) {
            // On failure the views keep their layout text, and the buttons below are still wired.
            Log.e(getClass().getSimpleName(), "Could not create or Open the database");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        finally
        {
            if (sampleDB != null)
                sampleDB.close();
        }

        hideButton = (Button) findViewById(R.id.hide_button);
        // The listeners are final fields set during construction, so they already exist when
        // onCreate calls start.
        hideButton.setOnClickListener(showButton);

        Button backButton = (Button) findViewById(R.id.bk_button);
        backButton.setOnClickListener(backListener);

        // The next button has the id prev_button in the layout.
        Button nextButton = (Button) findViewById(R.id.prev_button);
        nextButton.setOnClickListener(nextListener);

        // ques is still 1 on first load, so back starts disabled while next stays enabled.
        if (ques == 1){
            backButton.setEnabled(false);
        }
        else{
            backButton.setEnabled(true);
        }
    }

    //Load the given question
    private void showQuestion(int quest){
        String A = "A";
        String Q = "Q";
        // Local handle that shadows the field; it is closed in the finally block below.
        SQLiteDatabase sampleDB = null;
        Log.v("this", "The number is " + quest );
        // Every card change hides the answer and resets the toggle label.
        answerState = 2;
        ((TextView) findViewById(R.id.Answer)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.hide_button)).setText("Show Answer");

        Button nextButton = (Button) findViewById(R.id.prev_button);
        Button backButton = (Button) findViewById(R.id.bk_button);

        TextView qnum = (TextView) findViewById(R.id.quesNumber);
        // For example quest 42 shows "Question 42/169".
        qnum.setText("Question " + quest + "/169");

        // Disabling next at 169 and back at 1 keeps ques within 1 to 169, since these buttons
        // alone change it; from 168, next moves to 169 and disables next.
        if (quest == 169){
            nextButton.setEnabled(false);
        }
        else{
            nextButton.setEnabled(true);
        }

        if (quest ==1){
            backButton.setEnabled(false);
        }
        else{
            backButton.setEnabled(true);
        }

        try {


            sampleDB =  openOrCreateDatabase("5.1", 0, null);
            // quest is an int, so the quoted MID literal holds only digits.
            c = sampleDB.rawQuery("SELECT MID, Q, A FROM MCCS WHERE MID = '" + quest + "'", null);
            if (c != null ) {
                if  (c.moveToFirst()) {
                    do {
                        String answer = c.getString(c.getColumnIndex(A));
                        String question = c.getString(c.getColumnIndex(Q));
                        TextView Afield = (TextView) findViewById(R.id.Answer);
                        TextView Qfield = (TextView) findViewById(R.id.Question);
                        Afield.setText(answer);
                        Qfield.setText(question);

                    }while (c.moveToNext());
                }
            }
            assert c != null;
            c.close();
        }
        catch (SQLiteException se ) {
            // On failure the previous card's text stays in the views.
            Log.e(getClass().getSimpleName(), "Could not create or Open the database");
        }
        finally
        {
            if (sampleDB != null)
                sampleDB.close();
        }

    }

    /**
     * Toggles answer visibility; values of answerState other than 1 or 2 change nothing.
     */
    private final View.OnClickListener showButton = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {

            TextView answer = (TextView) findViewById(R.id.Answer);

            hideButton = (Button)findViewById(R.id.hide_button);

            if (answerState == 2 ){
                answerState = 1;
                hideButton.setText("Hide Answer");
                answer.setVisibility(View.VISIBLE);
            }
            else if (answerState ==1){
                answerState = 2;
                hideButton.setText("Show Answer");
                answer.setVisibility(View.GONE);
            }
        }

    };

    private final View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Pre-decrement: ques 5 becomes 4 before it is copied to quest and shown.
            quest = --ques;
            Log.v("this", "The number is " + quest );
            showQuestion(quest);
        }
    };

    private final View.OnClickListener nextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Pre-increment: ques 5 becomes 6 before it is copied to quest and shown.
            quest = ++ques;
            Log.v("this", "The number is " + quest );
            showQuestion(quest);
        }
    };

    /**
     * Looks up this activity's label and hands it to the two-argument overload.
     */
    public static StandardAppBar setAppBar(Activity c) {
        return setAppBar(c, getActivityLabel(c));
    }

    /**
     * Returns null if the activity is null or has no R.id.appbar view; otherwise sets up the bar
     * and returns it.
     */
    private static StandardAppBar setAppBar(Activity c, String label) {
        if(c == null) return null;

        // Resolve the action bar
        final StandardAppBar appBar = (StandardAppBar)c.findViewById(R.id.appbar);
        if(appBar == null) return null;


        // Set the title
        final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
        // The title is the fixed text given here, with no icon and no progress action.
        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle("Common Skills"));
        layout.setProgressAction(null);
        layout.endLayout();

        return appBar;
    }

    /**
     * Returns the activity's label from the package manager, or null if the activity is null or
     * cannot be found.
     */
    private static String getActivityLabel(Activity c) {
        if(c == null) return null;
        String label = null;

        try {
            // Try loading the package info
            final PackageManager pm = c.getPackageManager();
            final ActivityInfo ai = c.getPackageManager().getActivityInfo(c.getComponentName(), 0);

            // If success, get the label
            final CharSequence cs = ai.loadLabel(pm);
            // Falls back to the activity's class name when loadLabel gives null.
            label = (cs == null) ? ai.name : cs.toString();
        }

        catch(PackageManager.NameNotFoundException e) {
            // Do nothing
        }

        return label;
    }

    /**
     * Back simply closes the quiz; onDestroy then releases the database and cursor.
     */
    public void onBackPressed() {
        finish();
    }
}
