/*
 * Shows the current date and time in several time zones on one screen, one TextClock per zone.
 * onCreate inflates the layout, binds the views into the annotated fields, then configures the app
 * bar and every clock. Both setup steps read those fields, so they must run after the bind call.
 */
package com.elvafen.iCorps.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextClock;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.elvafen.iCorps.R;

public class WorldTimeActivity extends Activity {
    /**
     * Shown as the only item in the app bar's title action.
     */
    private static final String title = "World Time";
    /**
     * A TextClock pattern: abbreviated month, two-digit day, then 24-hour time with seconds. It is
     * shared by every clock so all zones read alike.
     */
    private static final String dateTimeFormat = "MMM dd, HH:mm:ss";

    /**
     * Each field below is filled from the view with the matching id when the activity is bound. It
     * stays null until then.
     */
    @BindView(R.id.appbar) StandardAppBar appBar;
    @BindView(R.id.gmtClock) TextClock gmtClock;
    @BindView(R.id.easternClock) TextClock easternClock;
    @BindView(R.id.centralClock) TextClock centralClock;
    @BindView(R.id.mountainClock) TextClock mountainClock;
    @BindView(R.id.pacificClock) TextClock pacificClock;
    @BindView(R.id.alaskaClock) TextClock alaskaClock;
    @BindView(R.id.hawaiiClock) TextClock hawaiiClock;
    @BindView(R.id.iraqClock) TextClock iraqClock;
    @BindView(R.id.afghanistanClock) TextClock afghanistanClock;
    @BindView(R.id.kuwaitClock) TextClock kuwaitClock;
    @BindView(R.id.japanClock) TextClock japanClock;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentView(R.layout.activity_world_time);
        // Must come after setContentView so the views exist to be found, and before the setup
        // calls, which would otherwise hit null fields.
        ButterKnife.bind(this);

        // Fixed labels only: nothing here depends on saved state, so savedInstance is passed to
        // the superclass alone.
        setupAppBar();
        setupClocks();
    }

    /// **************************************************************************************
    /// Initiation helper methods

    private void setupAppBar() {
        // The title and progress actions are set between beginLayout_2 and endLayout, so all
        // app-bar changes stay inside that pair.
        ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
        layout.setProgressAction(null);
        layout.endLayout();
    }


    /**
     * Repeats the same three calls for each clock, and only the zone differs.
     */
    private void setupClocks() {
        // set up GMT clock
        gmtClock.setFormat24Hour(dateTimeFormat);
        // TextClock falls back to the 24-hour pattern when the 12-hour one is null, so each clock
        // shows 24-hour time whatever the device's 12/24-hour setting.
        gmtClock.setFormat12Hour(null);
        gmtClock.setTimeZone("UTC");

        // set up EST clock
        easternClock.setFormat24Hour(dateTimeFormat);
        easternClock.setFormat12Hour(null);
        // Region IDs such as US/Eastern carry daylight-saving rules, so these US clocks shift by
        // an hour across the year.
        easternClock.setTimeZone("US/Eastern");

        // set up central clock
        centralClock.setFormat24Hour(dateTimeFormat);
        centralClock.setFormat12Hour(null);
        centralClock.setTimeZone("US/Central");

        // set up mountain clock
        mountainClock.setFormat24Hour(dateTimeFormat);
        mountainClock.setFormat12Hour(null);
        mountainClock.setTimeZone("US/Mountain");

        // set up pacific clock
        pacificClock.setFormat24Hour(dateTimeFormat);
        pacificClock.setFormat12Hour(null);
        pacificClock.setTimeZone("US/Pacific");

        // set up Alaska clock
        alaskaClock.setFormat24Hour(dateTimeFormat);
        alaskaClock.setFormat12Hour(null);
        alaskaClock.setTimeZone("US/Alaska");

        // set up Hawaii clock
        hawaiiClock.setFormat24Hour(dateTimeFormat);
        hawaiiClock.setFormat12Hour(null);
        hawaiiClock.setTimeZone("US/Hawaii");

        // set up Iraq clock
        iraqClock.setFormat24Hour(dateTimeFormat);
        iraqClock.setFormat12Hour(null);
        // A fixed-offset ID never applies daylight saving. This clock always shows UTC plus three
        // hours.
        iraqClock.setTimeZone("GMT+3");

        // set up Afghanistan clock
        afghanistanClock.setFormat24Hour(dateTimeFormat);
        afghanistanClock.setFormat12Hour(null);
        // The offset can include minutes. At 12:00 UTC this clock reads 16:30.
        afghanistanClock.setTimeZone("GMT+4:30");

        // set up Kuwait clock
        kuwaitClock.setFormat24Hour(dateTimeFormat);
        kuwaitClock.setFormat12Hour(null);
        // Same fixed offset as the Iraq clock, so the two always show the same time.
        kuwaitClock.setTimeZone("GMT+3");

        // set up Japan clock
        japanClock.setFormat24Hour(dateTimeFormat);
        japanClock.setFormat12Hour(null);
        japanClock.setTimeZone("GMT+9");
    }
}
