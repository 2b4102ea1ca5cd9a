/*
 * Checks the calculator screens that the launcher tiles open, and for the input screens checks
 * that missing data is rejected. Each input screen is driven the same way: the fields are filled
 * in, the calculate button is tapped, the main looper is idled, and the text of the dialog that
 * appears is matched. The Countdown tests confirm a date in the dialog that the app bar opens.
 * They read the twelve digit views back as seconds and poll until that total matches the real time
 * left before 06:00 on the target day. Julian Date is driven by turning its year, month and day
 * wheels. World Time compares each clock against SimpleDateFormat set to the matching time zone.
 */
package com.elvafen.iCorps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TextView;

import com.bralavo.widget.appbar.StandardAppBar;
import com.bralavo.widget.wheel.DatePicker;
import com.bralavo.widget.wheel.WheelSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The calculators, Countdown, Julian Date and World Time, each driven from its launcher tile. */
public class CalculatorsTest extends ScreenTest {

    /** Types the values into the fields ("" leaves one empty), taps the button and returns the dialog's text. */
    private static String calculate(Activity a, int button, int[] ids, String... values) {
        // Each id takes the value at the same index, so values must have at least as many entries
        // as ids; any extra values are ignored.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
        }
        a.findViewById(button).performClick();
        // The click's dialog is shown through posted main-looper work, so without idling here
        // getLatestDialog could still return the previous dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The assertions use contains on this text because it is every text under the dialog's
        // decor view, not only the message.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The texts of these views, joined. */
    private static String text(Activity a, int... ids) {
        // The texts are joined with no separator, which is why the expected line list at the
        // Height & Weight check reads "26%Age 27-39".
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(((TextView) a.findViewById(id)).getText());
        }
        return out.toString();
    }

    /**
     * Only checkable widgets belong here, such as the gender radio buttons and the Comp Score
     * toggles; a click flips the toggles each time.
     */
    private static void tap(Activity a, int id) {
        ((CompoundButton) a.findViewById(id)).performClick();
    }

    @Test
    public void pftScoresPullupsOrPushupsAndRejectsBadInput() {
        // The first calculate runs before any gender is chosen and must fail, so the gender choice
        // counts as required input.
        Activity pft = tapTile("PFT");
        int[] ids = {R.id.ageField, R.id.hybridField, R.id.crunchField, R.id.runMinField, R.id.runSecField};
        Spinner hybrid = (Spinner) pft.findViewById(R.id.hybridSpinner);
        // Position 0 of the hybrid spinner is pull-ups; setSelection(1) below switches the hybrid
        // field to the other event for the female case.
        assertTrue(hybrid.getItemAtPosition(0).toString().startsWith("Pull"));
        assertTrue(calculate(pft, R.id.btncalculate, ids, "18", "12", "90", "21", "40")
                .contains("Please input all the data in the fields."));
        tap(pft, R.id.pmale);
        assertTrue(calculate(pft, R.id.btncalculate, ids, "18", "12", "90", "21", "40").contains("Per MCBul 6100\n"
                + "PFT Class: SECOND\nHybrid Score: 70\nCrunch Score: 74\nRun/Row Score: 77\nPFT Total Score: 221"));
        hybrid.setSelection(1);
        tap(pft, R.id.pfemale);
        assertTrue(calculate(pft, R.id.btncalculate, ids, "30", "34", "85", "26", "10").contains(
                "PFT Class: THIRD\nHybrid Score: 55\nCrunch Score: 70\nRun/Row Score: 70\nPFT Total Score: 195"));
        // aged 46 to 50, five push-ups are below the band's minimum of 11
        assertTrue(calculate(pft, R.id.btncalculate, ids, "48", "5", "85", "26", "10").contains("Hybrid Score: 0\n"));
        // Age 16 is refused even though every field is filled in.
        assertTrue(calculate(pft, R.id.btncalculate, ids, "16", "34", "85", "26", "10")
                .contains("Age field needs to be 17 or above."));
        // An empty crunch field brings back the missing-data message, not a zero score.
        assertTrue(calculate(pft, R.id.btncalculate, ids, "30", "34", "", "26", "10")
                .contains("Please input all the data in the fields."));
    }

    @Test
    public void cftScoresTheThreeEvents() {
        Activity cft = tapTile("CFT");
        int[] ids = {R.id.age, R.id.mtc_min, R.id.mtc_sec, R.id.lift_count, R.id.mauf_min, R.id.mauf_sec};
        // As with PFT, nothing is scored until a gender is chosen.
        assertTrue(calculate(cft, R.id.btncalculate, ids, "22", "2", "50", "91", "2", "40")
                .contains("Please input all the data in the fields."));
        tap(cft, R.id.rb_male);
        assertTrue(calculate(cft, R.id.btncalculate, ids, "22", "2", "50", "91", "2", "40").contains("Per MCBul 6100\n"
                + "CFT Class: SECOND\nMTC Score: 89\nACL Score: 70\nMAUF Score: 71\nCFT Total Score: 230"));
        // Leaving only the MAUF minutes empty is enough to fail.
        assertTrue(calculate(cft, R.id.btncalculate, ids, "22", "2", "50", "91", "", "40")
                .contains("Please input all the data in the fields."));
    }

    @Test
    public void compositeScoreAddsTheElevenFieldsDutyAndPftToggle() {
        Activity comp = tapTile("Comp Score");
        int[] ids = {R.id.rs, R.id.pft, R.id.cft, R.id.p1, R.id.p2, R.id.c1, R.id.c2, R.id.tig, R.id.tis,
                R.id.recp, R.id.mci};
        // Tapping flips the toggle on; the second tap on the same toggle, further down, turns it
        // off again before alt is switched on.
        tap(comp, R.id.di);
        // 5.0, 5.0 and 4.7 average exactly 4.9 (490), then 450 + 450 + 12*2 + 3*5 + 60 + 10 + 2 courses (30).
        assertTrue(calculate(comp, R.id.btncalculate, ids, "336", "300", "282", "4", "5", "4", "5", "12", "3", "10", "2")
                .contains("Composite Score: 1529"));
        // With the di toggle off its 60 drops out: 423 + 450 + 450 + 24 + 15 + 10 + 30 = 1402.
        tap(comp, R.id.di);
        tap(comp, R.id.alt);
        // PFT 120 counts 3.0 only with the toggle on: (3.0 + 4.7 + 5.0) / 3 gives 423.
        assertTrue(calculate(comp, R.id.btncalculate, ids, "336", "120", "282", "4", "5", "4", "5", "12", "3", "10", "2")
                .contains("Composite Score: 1402"));
        // no MCI courses add nothing
        assertTrue(calculate(comp, R.id.btncalculate, ids, "336", "120", "282", "4", "5", "4", "5", "12", "3", "10", "0")
                .contains("Composite Score: 1372"));
    }

    @Test
    public void heightGivesWeightRangeAndGenderTheBodyFatLines() {
        // No gender is selected yet, so a valid height alone is refused.
        Activity weight = tapTile("Height & Weight");
        int[] ids = {R.id.widget31};
        assertTrue(calculate(weight, R.id.widget38, ids, "64").contains("Please input all the data in the fields."));
        tap(weight, R.id.cfemale);
        // Choosing female rewrites the four age-band labels at once, before any calculation.
        assertEquals("Age 17-26: 26%Age 27-39: 27%Age 40-45: 28%Age 46+: 29%",
                text(weight, R.id.widget35, R.id.widget36, R.id.widget37, R.id.widget4));
        assertTrue(calculate(weight, R.id.widget38, ids, "64").contains("Weight for 64in\nMin Weight: 110lbs\nMax Weight: 146lbs"));
        tap(weight, R.id.cmale);
        // After the switch to male only the last band is checked; 21% here against 29% for female.
        assertEquals("Age 46+: 21%", text(weight, R.id.widget4));
        assertTrue(calculate(weight, R.id.widget38, ids, "70").contains("Min Weight: 132lbs\nMax Weight: 191lbs"));
    }

    @Test
    public void bodyFatIsToldAgainstTheLimitForAgeAndGender() {
        // The five fields are age, height, neck, waist and hips, in that order.
        Activity bfat = tapTile("Body Fat%");
        int[] ids = {R.id.bfatAge, R.id.bfatHeight, R.id.bfatNeck, R.id.bfatWaist, R.id.bfatHips};
        tap(bfat, R.id.bmale);
        // The male case leaves hips empty and still gets a result; the female case below fails
        // with the same field empty.
        assertTrue(calculate(bfat, R.id.btncalculate, ids, "25", "70", "16", "36", "")
                .contains("Body Fat: 19%\nMax Body Fat: 18%\nExceeds Standards"));
        tap(bfat, R.id.bfemale);
        assertTrue(calculate(bfat, R.id.btncalculate, ids, "42", "65", "13", "28", "36")
                .contains("Body Fat: 23%\nMax Body Fat: 28%\nWithin Standards"));
        assertTrue(calculate(bfat, R.id.btncalculate, ids, "42", "65", "13", "28", "")
                .contains("Please input all the data in the fields."));
    }

    /** The time left that the twelve digits show, in seconds (a year and a month as the screen counts them). */
    private static long shownLeft(Activity a) {
        // Each pair is a tens digit and a ones digit: years, months, days, hours, minutes,
        // seconds.
        int[] ids = {R.id.imageView7, R.id.imageView9, R.id.imageView11, R.id.imageView13, R.id.imageView15,
                R.id.imageView17};
        int[] ones = {R.id.imageView8, R.id.imageView10, R.id.imageView12, R.id.imageView14, R.id.imageView16,
                R.id.imageView18};
        // Seconds per unit; the month is the year divided by twelve, 31556926 / 12 ≈ 2629744.
        long[] unit = {31556926, 2629744, 86400, 3600, 60, 1};
        long left = 0;
        for (int i = 0; i < 6; i++) {
            String two = text(a, ids[i], ones[i]);
            // A pair that is not two digits counts as 0, so a blank or half-drawn pair does not
            // throw while polling.
            left += unit[i] * (two.matches("\\d\\d") ? Integer.parseInt(two) : 0);
        }
        return left;
    }

    /** Waits until the digits show the time left to 06:00 on the target date (to the second). */
    private static void waitForCountdown(Activity a, Calendar target) {
        // One second of slack covers integer division on both sides and a tick landing between the
        // two readings.
        waitFor(() -> Math.abs(shownLeft(a) - (target.getTimeInMillis() - System.currentTimeMillis()) / 1000) <= 1);
    }

    /** 06:00 on the day this many days from today. */
    private static Calendar day(int fromToday) {
        // Days are added before the clock is reset to 06:00:00.000, so day(-1) is always in the
        // past and day(400) always carries a non-zero year digit.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, fromToday);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Picks the day in the date dialog the Countdown's app bar opens; returns the day of month it opened on. */
    private static int pick(Activity countdown, Calendar day) {
        ((StandardAppBar) countdown.findViewById(R.id.appbar)).findViewWithTag(R.drawable.ic_action_new).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day is read before updateDate, so it reflects the date the dialog opened on, not the
        // one picked.
        int opened = picker.getDatePicker().getDayOfMonth();
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Only the positive button confirms the date; the screen starts counting toward it after
        // this click.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return opened;
    }

    /** The twelve digits of the time left, read after the screen had 1.5 s more to tick. */
    private static String digitsLater(Activity a) {
        // 1.5 s of real time lets a running countdown change its seconds digits at least once
        // before the read.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        return text(a, R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.imageView10, R.id.imageView11,
                R.id.imageView12, R.id.imageView13, R.id.imageView14, R.id.imageView15, R.id.imageView16,
                R.id.imageView17, R.id.imageView18);
    }

    @Test
    public void countdownSavesAPickedDateTicksAndResumes() {
        Activity countdown = tapTile("Countdown");
        Calendar target = day(400);
        // With no date saved yet, the dialog opens on today.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), pick(countdown, target));
        waitForCountdown(countdown, target);
        long first = shownLeft(countdown);
        // The shown time must drop, which proves the digits tick rather than being drawn once.
        waitFor(() -> shownLeft(countdown) < first);

        // A second launch must restore the saved date; the views are read in the order 1, 2, 3, 4,
        // 6, 5 to rebuild MMddyy.
        Activity again = tapTile("Countdown");
        assertEquals(new SimpleDateFormat("MMddyy", Locale.US).format(target.getTime()), text(again, R.id.imageView1,
                R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView6, R.id.imageView5));
        waitForCountdown(again, target);
    }

    @Test
    public void countdownStopsTickingForAPastDateAndWhenClosed() {
        // Built through a controller rather than tapTile so the screen can be paused, stopped and
        // destroyed later.
        ActivityController<Countdown> screen = Robolectric.buildActivity(Countdown.class,
                started(tileOn(launcher(), "Countdown"))).setup();
        Countdown countdown = screen.get();
        pick(countdown, day(400));
        waitForCountdown(countdown, day(400));
        pick(countdown, day(-1));
        // A date in the past shows all twelve digits as zero, and they stay that way.
        assertEquals("000000000000", digitsLater(countdown));
        pick(countdown, day(400));
        waitForCountdown(countdown, day(400));
        // Two readings 1.5 s apart after destroy must match, which shows the ticking stopped when
        // the screen closed.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        String left = digitsLater(countdown);
        assertEquals(left, digitsLater(countdown));
    }

    @Test
    public void julianDateFollowsTheWheelsFromToday() {
        Activity julian = tapTile("Julian Date");
        DatePicker picker = (DatePicker) julian.findViewById(R.id.datePicker);
        Calendar today = Calendar.getInstance();
        // 11 February 2024 is day 31 + 11 = 42 of the year, shown as 4042: the last digit of the
        // year, then the day padded to three digits.
        int[] date = {2024, Calendar.FEBRUARY, 11};
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
        for (int i = 0; i < 3; i++) {
            // Children 0, 1 and 2 of the picker are the year, month and day wheels, matching the
            // order of fields.
            WheelSpinner wheel = (WheelSpinner) picker.getChildAt(i);
            assertEquals(today.get(fields[i]), wheel.getValue());
            // Each wheel is turned by the gap between the target and what it shows, so a negative
            // count turns it backward.
            wheel.turn(date[i] - wheel.getValue());
        }
        assertEquals("Gregorian Date: February 11, 2024", text(julian, R.id.text2));
        assertEquals("Julian Date: 4042", text(julian, R.id.text));
    }

    @Test
    public void worldTimeShowsElevenZones() {
        // The system clock is set to the wall clock so the TextClocks and the Date read on the
        // next line share one instant.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity world = tapTile("World Time");
        Date now = new Date(ShadowSystem.currentTimeMillis());
        int[] ids = {R.id.gmtClock, R.id.easternClock, R.id.centralClock, R.id.mountainClock, R.id.pacificClock,
                R.id.alaskaClock, R.id.hawaiiClock, R.id.iraqClock, R.id.afghanistanClock, R.id.kuwaitClock, R.id.japanClock};
        String[] zones = {"UTC", "US/Eastern", "US/Central", "US/Mountain", "US/Pacific", "US/Alaska", "US/Hawaii",
                "GMT+3", "GMT+4:30", "GMT+3", "GMT+9"};
        for (int i = 0; i < ids.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone(zones[i]));
            // The zone id is the assertion message, so a failure names the clock that disagrees.
            assertEquals(zones[i], format.format(now), ((TextClock) world.findViewById(ids[i])).getText().toString());
        }
    }
}
