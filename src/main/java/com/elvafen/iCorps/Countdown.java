/*
 * Shows a countdown to 06:00 local time on a date the user picks, with each number split into
 * single-digit text views. The app bar action opens a date picker. onDateSet hands the date to
 * updateDisplay, which stores it in the default SharedPreferences and calls updateDate while the
 * target still lies ahead. updateDate shows the target date's digits and starts a background
 * thread that posts refreshCountdown to the UI thread every second. refreshCountdown rereads the
 * stored date and redraws the years to seconds left. The refreshThread field ties these together:
 * interrupting and clearing it stops the old thread and makes its pending refreshes skip.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Countdown extends Activity {

    /**
     * Twelve views of the time left, tens then ones for years, months, days, hours, minutes and
     * seconds (imageView7 to imageView18). Each one is looked up by id again just before it is
     * set.
     */
    private TextView monthTensView;
    private TextView monthOnesView;
    private TextView dayTensView;
    private TextView dayOnesView;
    private TextView yearTensView;
    private TextView yearOnesView;
    private TextView hourTensView;
    private TextView hourOnesView;
    private TextView minuteTensView;
    private TextView minuteOnesView;
    private TextView secondTensView;
    private TextView secondOnesView;
    /**
     * Holds the target date under the string keys "year" (year modulo 100, unpadded), "years"
     * (full year), and "month" and "day" (two digits, month 01 to 12).
     */
    private SharedPreferences preferences;

    /**
     * Passed to showDialog by the app bar action and matched in onCreateDialog.
     */
    private static final int DATE_DIALOG_ID = 0;

    /**
     * Date the picker is built with. It is set to today in onCreate and to each picked date.
     * mMonth is zero-based, as in Calendar and DatePicker, so January is 0.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /** The thread that refreshes the countdown once a second; interrupting it ends it. Null once stopped. */
    private Thread refreshThread;

    @Override
    protected void onPause() {
        super.onPause();  // Always call the superclass method first
        // Only asks for garbage collection; a running refresh thread is not interrupted here and
        // keeps ticking while paused.
        new Garbage().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field also makes any refresh already posted do nothing, because the posted
        // runnable compares refreshThread with its own thread.
        if (refreshThread != null) refreshThread.interrupt();
        refreshThread = null;
        new Garbage().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Countdown");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.countdown);
        new Garbage().execute();
        setAppBar(this, "Countdown Clock");

        // get the current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // "01" comes back only when no date was ever stored, since updateDisplay writes the year
        // modulo 100 without padding, e.g. 2030 is stored as "30".
        String saved_year = preferences.getString("year", "01");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The defaults let the parsing succeed on a first start; 1978-1-1 lies in the past, so
        // till is negative and nothing resumes.
        int years = Integer.parseInt(preferences.getString("years", "1978"));
        int month = Integer.parseInt(preferences.getString("month", "01"));
        int day = Integer.parseInt(preferences.getString("day", "01"));
        long unix_time = System.currentTimeMillis() / 1000L;

        // E.g. 2030, 5 and 9 give "2030-5-9 06:00:00". SimpleDateFormat still reads the one-digit
        // month and day under MM and dd, because field widths matter only when numeric fields
        // touch. The time is read in the device's default time zone.
        String myDate = years + "-" + month + "-" + day + " 06:00:00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = format.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, target is 0, so till is negative and the countdown is not resumed.
        long target = (date != null ? date.getTime() : 0L) / 1000L;
        // Seconds from now until the target; it is positive while the target lies ahead.
        long till = target - unix_time;

        // only resume the countdown when a date was saved and it still lies ahead
        if ((!saved_year.equals("01")) && (till >= 0)) {
            // In a fresh instance refreshThread is still null, so this starts the only refresh
            // thread.
            updateDate();
        }
    }

    // stores the picked date and refreshes the countdown
    private void updateDisplay() {
        // The +1 turns the zero-based month into 1 to 12. E.g. 2030, monthOfYear 0 and day 5 store
        // "01", "05", "30" and "2030".
        String Smonth = String.format(Locale.US, "%02d", mMonth + 1);
        String Sday = String.format(Locale.US, "%02d", mDay);

        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("year", Integer.toString(mYear % 100));
        prefEditor.putString("years", Integer.toString(mYear));
        prefEditor.putString("day", Sday);
        prefEditor.putString("month", Smonth);
        // apply() updates the in-memory values at once, so updateDate and refreshCountdown, which
        // read these keys right after, already see the new date.
        prefEditor.apply();

        // Builds the same target as onCreate, from the padded values just stored.
        String myDate = mYear + "-" + Smonth + "-" + Sday + " 06:00:00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = format.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long target = (date != null ? date.getTime() : 0L) / 1000L;
        long till = target - System.currentTimeMillis() / 1000;

        // The countdown to the previous date stops first. This needs till strictly greater than
        // zero, while onCreate also accepts zero. Otherwise all twelve countdown digits are set to
        // "0" and no ticking thread starts.
        if (refreshThread != null) refreshThread.interrupt();
        refreshThread = null;
        if (till > 0) {
            updateDate();
        } else {
            // Views are looked up again here, because the fields stay unset until a refresh has
            // run.
            yearTensView = (TextView) findViewById(R.id.imageView7);
            yearTensView.setText("0");
            yearOnesView = (TextView) findViewById(R.id.imageView8);
            yearOnesView.setText("0");
            monthTensView = (TextView) findViewById(R.id.imageView9);
            monthTensView.setText("0");
            monthOnesView = (TextView) findViewById(R.id.imageView10);
            monthOnesView.setText("0");
            dayTensView = (TextView) findViewById(R.id.imageView11);
            dayTensView.setText("0");
            dayOnesView = (TextView) findViewById(R.id.imageView12);
            dayOnesView.setText("0");
            hourTensView = (TextView) findViewById(R.id.imageView13);
            hourTensView.setText("0");
            hourOnesView = (TextView) findViewById(R.id.imageView14);
            hourOnesView.setText("0");
            minuteTensView = (TextView) findViewById(R.id.imageView15);
            minuteTensView.setText("0");
            minuteOnesView = (TextView) findViewById(R.id.imageView16);
            minuteOnesView.setText("0");
            secondTensView = (TextView) findViewById(R.id.imageView17);
            secondTensView.setText("0");
            secondOnesView = (TextView) findViewById(R.id.imageView18);
            secondOnesView.setText("0");
        }
    }

    // the callback received when the user "sets" the date in the dialog
    private final DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Keeps the picked date in the fields that updateDisplay formats and stores.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    final Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, mYear);
                    cal.set(Calendar.MONTH, mMonth);
                    cal.set(Calendar.DATE, mDay);

                    updateDisplay();

                }
            };

    /**
     * Shows the saved target date as single digits and starts the once-a-second refresh. Each call
     * starts another refresh thread, which runs until it is interrupted.
     */
    private void updateDate() {
        new Garbage().execute();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the date just stored; "month" and "day" are always two characters, being written
        // with "%02d".
        String year = preferences.getString("year", "n/a");
        String month = preferences.getString("month", "n/a");
        String day = preferences.getString("day", "n/a");

        // split each value into its single characters
        String[] yearDigits = year.split("(?<=\\G.{1})");
        String[] monthDigits = month.split("(?<=\\G.{1})");
        String[] dayDigits = day.split("(?<=\\G.{1})");
        // Each of "year", "month" and "day" must hold at least two characters, or yearDigits[1]
        // throws ArrayIndexOutOfBoundsException. The "n/a" defaults split into "n", "/", "a".
        String year0 = yearDigits[0];
        String year1 = yearDigits[1];
        String month0 = monthDigits[0];
        String month1 = monthDigits[1];
        String day0 = dayDigits[0];
        String day1 = dayDigits[1];

        // Target date digits: the month goes to views 1 and 2, the day to 3 and 4, the year's ones
        // digit to 5 and its tens digit to 6. E.g. "01", "05" and "30" show 0, 1, 0, 5, 0 and 3.
        TextView digitView = (TextView) findViewById(R.id.imageView1);
        digitView.setText(month0);
        digitView = (TextView) findViewById(R.id.imageView2);
        digitView.setText(month1);
        digitView = (TextView) findViewById(R.id.imageView3);
        digitView.setText(day0);
        digitView = (TextView) findViewById(R.id.imageView4);
        digitView.setText(day1);
        digitView = (TextView) findViewById(R.id.imageView5);
        digitView.setText(year1);
        // This local hides the field of the same name, so the field still points at the
        // countdown's year-tens view.
        TextView yearTensView = (TextView) findViewById(R.id.imageView6);
        yearTensView.setText(year0);

        // The Handler is created on the calling thread, so refreshCountdown() runs on that thread's
        // looper, not on the sleeping thread.
        final Handler mHandler = new Handler();

        // refresh the countdown once a second on the UI thread
        refreshThread = new Thread(new Runnable() {
            public void run() {
                // Captured so that each posted refresh can check whether its thread is still the
                // current one.
                final Thread ticker = Thread.currentThread();
                while (!ticker.isInterrupted()) {
                    try {
                        // The sleep comes first, so the first refresh shows about a second after
                        // start. Until then the countdown views keep their earlier text.
                        Thread.sleep(1000);
                        mHandler.post(new Runnable() {
                            public void run() {
                                // A refresh posted just before this thread was stopped is dropped.
                                if (refreshThread == ticker) refreshCountdown();
                            }
                        });
                    } catch (InterruptedException e) {
                        // Throwing InterruptedException clears the thread's interrupt flag.
                        // Setting it again lets the while condition end the loop; without this the
                        // thread would keep ticking.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        refreshThread.start();
    }


    /**
     * Recomputes the time left from the stored date and the current clock on every tick, so late
     * or missed ticks do not add up. It runs on the UI thread through the Handler.
     */
    private void refreshCountdown() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // All keys are written before any refresh thread starts. The "n/a" defaults would make
        // parseInt throw NumberFormatException.
        String Eyears = preferences.getString("years", "n/a");
        int years = Integer.parseInt(Eyears);
        String Emonth = preferences.getString("month", "n/a");
        int month = Integer.parseInt(Emonth);
        String Eday = preferences.getString("day", "n/a");
        int day = Integer.parseInt(Eday);

        long unix_time = System.currentTimeMillis() / 1000L;
        String myDate = years + "-" + month + "-" + day + " 06:00:00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = format.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long target = (date != null ? date.getTime() : 0L) / 1000L;
        long till = target - unix_time;

        // till is a long, so each division truncates before Math.floor, which leaves the value
        // unchanged. E.g. till 90061 gives 0 years, 0 months, 1 day, 1 hour, 1 minute and 1
        // second. A negative till gives parts at or below zero, since % keeps the dividend's sign.
        double year = Math.floor(till / 31556926);
        double monthsLeft = Math.floor((till % 31556926) / 2629744);
        double daysLeft = Math.floor(((till % 31556926) % 2629744) / 86400);
        double hour = Math.floor((((till % 31556926) % 2629744) % 86400) / 3600);
        double minute = Math.floor(((((till % 31556926) % 2629744) % 86400) % 3600) / 60);
        double second = Math.floor((((((till % 31556926) % 2629744) % 86400) % 3600) % 60));

        int yearNumber = (int) year;
        // "%02d" gives at least two characters, so yearDigits[1] always exists. Only the first two
        // characters are displayed. A negative value such as -5 shows as "-" and "5".
        String yearString = String.format(Locale.US, "%02d", yearNumber);
        String[] yearDigits = yearString.split("(?<=\\G.{1})");
        String year0 = yearDigits[0];
        String year1 = yearDigits[1];
        // The year digits go to imageView7 and imageView8; each later part uses the next two
        // views, up to imageView18 for the seconds.
        yearTensView = (TextView) findViewById(R.id.imageView7);
        yearTensView.setText(year0);
        yearOnesView = (TextView) findViewById(R.id.imageView8);
        yearOnesView.setText(year1);

        int monthNumber = (int) monthsLeft;
        String monthString = String.format(Locale.US, "%02d", monthNumber);
        String[] monthDigits = monthString.split("(?<=\\G.{1})");
        String month0 = monthDigits[0];
        String month1 = monthDigits[1];
        monthTensView = (TextView) findViewById(R.id.imageView9);
        monthTensView.setText(month0);
        monthOnesView = (TextView) findViewById(R.id.imageView10);
        monthOnesView.setText(month1);

        int dayNumber = (int) daysLeft;
        String dayString = String.format(Locale.US, "%02d", dayNumber);
        String[] dayDigits = dayString.split("(?<=\\G.{1})");
        String day0 = dayDigits[0];
        String day1 = dayDigits[1];
        dayTensView = (TextView) findViewById(R.id.imageView11);
        dayTensView.setText(day0);
        dayOnesView = (TextView) findViewById(R.id.imageView12);
        dayOnesView.setText(day1);

        int hourNumber = (int) hour;
        String hourString = String.format(Locale.US, "%02d", hourNumber);
        String[] hourDigits = hourString.split("(?<=\\G.{1})");
        String hour0 = hourDigits[0];
        String hour1 = hourDigits[1];
        hourTensView = (TextView) findViewById(R.id.imageView13);
        hourTensView.setText(hour0);
        hourOnesView = (TextView) findViewById(R.id.imageView14);
        hourOnesView.setText(hour1);

        int minuteNumber = (int) minute;
        String minString = String.format(Locale.US, "%02d", minuteNumber);
        String[] minDigits = minString.split("(?<=\\G.{1})");
        String min0 = minDigits[0];
        String min1 = minDigits[1];
        minuteTensView = (TextView) findViewById(R.id.imageView15);
        minuteTensView.setText(min0);
        minuteOnesView = (TextView) findViewById(R.id.imageView16);
        minuteOnesView.setText(min1);

        int secondNumber = (int) second;
        String secString = String.format(Locale.US, "%02d", secondNumber);
        String[] secDigits = secString.split("(?<=\\G.{1})");
        String sec0 = secDigits[0];
        String sec1 = secDigits[1];
        secondTensView = (TextView) findViewById(R.id.imageView17);
        secondTensView.setText(sec0);
        secondOnesView = (TextView) findViewById(R.id.imageView18);
        secondOnesView.setText(sec1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The Activity calls this only on the first showDialog for an id and reuses that dialog
        // afterwards, so mYear, mMonth and mDay set only its first opening date.
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
                break;
            default:
                // Any other id gets no dialog.
                dialog = null;
                break;
        }
        return dialog;
    }

    public static StandardAppBar setAppBar(Activity context) {
        // Titles the bar with the activity's label from the package manager.
        return setAppBar(context, getActivityLabel(context));
    }

    private static StandardAppBar setAppBar(final Activity context, String title) {
        // Returns null without an activity or without an appbar view in its layout.
        if (context == null)
            return null;

        ActionInterfaces.Layout.AppBarLayoutInterface layout;
        final StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
        if (appBar == null)
            return null;

        layout = appBar.beginLayout_2();

        layout.setTitleAction(new ActionInterfaces.Item.ActionItem()
                .setIcon(null)
                .setTitle(title));
        layout.setProgressAction(null);

        // The only action: a tap opens the date picker through showDialog, which the captured
        // final context makes possible.
        layout.addAction(new ActionInterfaces.Item.ActionItem()
                        .setIcon(R.drawable.ic_action_new)
                        .setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
                            @Override
                            public void onAction(View view, ActionInterfaces.Item.ActionItem actionItem) {
                                context.showDialog(DATE_DIALOG_ID);
                            }
                        })
        );
        layout.endLayout();
        return appBar;
    }

    private static String getActivityLabel(Activity context) {
        if (context == null)
            return null;

        String label = null;
        try {
            final ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
            final CharSequence label_cs = info.loadLabel(context.getPackageManager());

            // Falls back to info.name when loadLabel gives null; it stays null when the package
            // manager cannot find this activity.
            label = (label_cs != null) ? label_cs.toString() : info.name;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return label;
    }

    @Override
    public void onBackPressed() {
        new Garbage().execute();
        finish();
    }

    /**
     * Each execute() needs a new instance, because an AsyncTask runs only once. Its only work is a
     * System.gc() request on a background thread; the result is always null.
     */
    private class Garbage extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String[] doInBackground(Void... arg0) {
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }
}
