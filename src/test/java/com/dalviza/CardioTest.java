/*
 * Exercises the cardio program screen, the running cardio workout and the result calendar of a
 * signed-in 40-year-old user under Robolectric. Before each test, loggedIn launches the app
 * through Host.signedIn, builds a simulated Treadmill and opens the user's database. After each
 * test, Host.close ends every activity and service, so no screen timer runs into the next test.
 * Helpers tap a view and let the main looper's clock run, read texts, drive swipes with hand-made
 * touch events, tap dialog buttons by their label and set private fields to move timers forward.
 * Workout tests connect the treadmill and sleep for real so the screens' periodic timers fire;
 * calendar tests seed rows straight into the database and read them back on screen.
 */
package com.dalviza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviza.Fragment.FragmentCardio;
import com.dalviza.Fragment.FragmentCardioCalendar;
import com.dalviza.Fragment.FragmentCardioCalendarDaily;
import com.dalviza.Fragment.FragmentCardioCalendarDailyDetail;
import com.dalviza.Fragment.FragmentCardioWorkout;
import com.dalviza.Fragment.FragmentHome;
import com.dalviza.Util.SQLite.TheiaSQLiteAndroid;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.BluetoothActivity;
import com.dalviza.activiy.MainActivity;
import com.dalviza.impl.LeService;
import com.dalviza.model.User;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import treadmill.Treadmill;

/** Cardio program, cardio workout, calendar, day list, day detail. */
@RunWith(RobolectricTestRunner.class)
public class CardioTest {

    @After
    public void close() {
        Host.close();
    }

    /**
     * The simulated treadmill: tests set heartRate for what it reports and read commands, in
     * order, for what the app sent it.
     */
    Treadmill t;
    /**
     * The activity Host.signedIn returns once the splash is gone; every helper below looks its
     * views up here.
     */
    MainActivity main;
    TheiaSQLiteAndroid db;   // the per-user database the screens use ("kim" from kim@mail.com)

    @Before
    public void loggedIn() {
        // Granted before the app is launched, because Host.signedIn starts the launcher activity
        // and the main screen straight away.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        User u = new User();
        u.setNo(1);
        u.setName("Kim");
        u.setEmail("kim@mail.com");
        u.setAge(40);
        u.setWeight(70);
        u.setHeight(175);
        u.setSex("M");
        // The age of 40 is what the heart rate targets below derive from: 220 - 40 = 180 beats,
        // times each program's share.
        main = Host.signedIn(u);
        t = new Treadmill("DALVIZA-01", "00:11:22:33:AA:BB");
        // Opened under the same name the screens use, so tests can seed rows (workoutsDone) and
        // read back what Start and Stop wrote.
        db = new TheiaSQLiteAndroid(Host.app(), "kim");
        // Lets the work the main screen posted after showing run before the test begins.
        Host.idle(100);
    }

    void connect() {
        // LeService is a singleton, so the connection lives outside the activity; 100 ms of looper
        // time lets its callbacks run, and the assert stops the test here if the link failed,
        // instead of letting a later screen check fail for the wrong reason.
        LeService.getInstance().connectToDevice(t.device);
        Host.idle(100);
        assertTrue(LeService.getInstance().isConnected());
    }

    void click(int id) {
        // performClick runs the listener at once; the 500 ms of looper time after it lets fragment
        // transactions and posted work finish before the caller asserts.
        main.findViewById(id).performClick();
        Host.idle(500);
    }

    Fragment shown() {
        // The fragment in the container that the top buttons and Start swap; null if none is
        // there.
        return main.getSupportFragmentManager().findFragmentById(R.id.view_sub);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    List<String> screen() {
        // Only the activity's own window: a dialog draws in a window of its own and must be read
        // through that window's decor view.
        return Host.texts(main.getWindow().getDecorView());
    }

    /** Taps the button of the dialog showing now that carries the text. */
    static void tapDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails rather than tapping a dialog that was already dismissed, since getLatestDialog
        // still returns that one.
        assertTrue(d.isShowing());
        View v = find(d.getWindow().getDecorView(), label);
        // The label is often a TextView inside a clickable container, so the walk climbs parents
        // until it reaches a view that has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.idle(500);
    }

    static View find(View v, String label) {
        // Depth-first in child order with an exact text match; the first match wins, and null
        // comes back when nothing matches.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A finger drags across the middle of a view by dx pixels and lifts. */
    static void swipe(View v, float dx) {
        // Touches at the view's centre; with dx = -300 the finger moves to x - 60, x - 120 and so
        // on, and lifts at x - 300, 60 ms after going down.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Keeps the clock in step with the event times, 10 ms apart, so what the view posts
            // between moves runs when it would on a phone.
            Host.idle(10);
            v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        // A full second for the pager or grid to act on the lift and settle.
        Host.idle(1000);
        v.computeScroll();   // the settling scroll ends in the next drawn frame, which Robolectric does not draw
    }

    /** Taps a goal box on the cardio screen, types the value and confirms it. */
    void setGoal(int box, String value) {
        // The assert below fails if the box does not open the panel, so this is only for a box
        // that still accepts a goal.
        click(box);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardio_value_setting_group).getVisibility());
        ((EditText) main.findViewById(R.id.cardio_value_setting_edit_value)).setText(value);
        click(R.id.cardio_value_setting_btn_setting);
        // The panel closing shows the value was taken.
        assertEquals(View.GONE, main.findViewById(R.id.cardio_value_setting_group).getVisibility());
    }

    static void setField(Object o, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the field must be
        // declared there and not in a superclass, or NoSuchFieldException is thrown; the tests use
        // it to jump a screen's private counters ahead.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    // ---- cardio program ----

    @Test
    public void programsSetTheTargetHeartRateFromAgeAndGoalsComeFromThePanel() {
        click(R.id.home_iv_cadio);
        assertTrue(shown() instanceof FragmentCardio);
        // The top button of the shown screen is marked selected.
        assertTrue(main.findViewById(R.id.home_iv_cadio).isSelected());
        // The program pager; each page is one program, changed by the swipes below.
        ViewPager pager = main.findViewById(R.id.cardio_pager_viewpager);
        // cardio: (220 - 40) x 0.75
        assertEquals("135", text(R.id.cardio_tv_heartrate_value));
        // A calorie goal of 25, after which the calorie box shows the value.
        setGoal(R.id.cardio_scrollview_item_cal, "25");
        assertEquals("25", text(R.id.cardio_tv_cal_value));
        // the goal chosen, the other goal boxes no longer open the panel
        click(R.id.cardio_scrollview_item_dis);
        assertEquals(View.GONE, main.findViewById(R.id.cardio_value_setting_group).getVisibility());

        // a swipe brings fat burn: (220 - 40) x 0.65, and clears the goal
        swipe(pager, -pager.getWidth() / 3f);
        // One page forward from where the screen opened lands on item 3001.
        assertEquals(3001, pager.getCurrentItem());
        assertEquals("117", text(R.id.cardio_tv_heartrate_value));
        assertEquals("0", text(R.id.cardio_tv_cal_value));
        // the heart rate of a set program is not entered by hand
        click(R.id.cardio_scrollview_item_heart);
        assertEquals(View.GONE, main.findViewById(R.id.cardio_value_setting_group).getVisibility());

        // HR goal: the user enters it; a time goal sets minutes and 0 seconds
        swipe(pager, -pager.getWidth() / 3f);
        assertEquals("0", text(R.id.cardio_tv_heartrate_value));
        // On this page the heart box opens the panel, unlike on the fat burn page.
        setGoal(R.id.cardio_scrollview_item_heart, "142");
        assertEquals("142", text(R.id.cardio_tv_heartrate_value));
        setGoal(R.id.cardio_scrollview_item_time, "30");
        assertEquals("30", text(R.id.cardio_tv_time_m_value));
        assertEquals("0", text(R.id.cardio_tv_time_s_value));

        // the close button leaves the value as it was
        click(R.id.cardio_scrollview_item_heart);
        ((EditText) main.findViewById(R.id.cardio_value_setting_edit_value)).setText("99");
        click(R.id.cardio_value_setting_btn_close);
        assertEquals("142", text(R.id.cardio_tv_heartrate_value));
    }

    @Test
    public void startWithoutGoalDoesNothingAndWithoutTreadmillLeadsToTheDeviceScreen() {
        click(R.id.home_iv_cadio);
        // With no goal set, Start shows no dialog and keeps the program screen.
        click(R.id.cardio_btn_workout);
        // Robolectric resets the latest dialog between tests, so null means no dialog at all has
        // shown in this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shown() instanceof FragmentCardio);

        setGoal(R.id.cardio_scrollview_item_dis, "2");
        click(R.id.cardio_btn_workout);
        // With a distance goal of 2 but no treadmill connected, Start shows the basic dialog,
        // found here by its message text.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.basic_dialog_message)) != null);
        tapDialog(main.getString(R.string.ln_mainactivity_dostart_btn));
        // Host does not follow this intent, so the device screen is only checked as started while
        // the cardio fragment stays in place.
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shown() instanceof FragmentCardio);
    }

    @Test
    public void startNeedsAHeartRateFromTheTreadmill() throws Exception {
        connect();
        // The treadmill reports no heart rate.
        t.heartRate = 0;
        click(R.id.home_iv_cadio);
        setGoal(R.id.cardio_scrollview_item_cal, "50");
        Thread.sleep(2200);     // the cardio screen asks the treadmill every 2 s
        // The real sleep lets the screen's own timer fire; the idle then runs what it posted to
        // the main looper.
        Host.idle(1500);
        click(R.id.cardio_btn_workout);
        // With a heart rate of 0, Start does not open the workout screen.
        assertTrue(shown() instanceof FragmentCardio);
        assertTrue(t.commands.contains("<C10000S000>"));
    }

    // ---- cardio workout ----

    @Test
    @Config(qualifiers = "de")   // shown decimals have a comma
    public void workoutRecordsSlowsDownAboveTargetPausesAndStopsIntoElevenDetailRows() throws Exception {
        connect();
        t.heartRate = 150;                       // above cardio's 135 + 5
        click(R.id.home_iv_cadio);
        setGoal(R.id.cardio_scrollview_item_cal, "99");
        Thread.sleep(2200);                      // the screen asks the treadmill for the heart rate each 2 s
        Host.idle(1500);
        click(R.id.cardio_btn_workout);

        assertTrue(shown() instanceof FragmentCardioWorkout);
        // Start keeps the chosen program, the goal kind and the target rate in preferences;
        // reachingTheGoal stores the same keys itself to skip Start.
        assertEquals("cardio", PrefUtil.getPrefData(main, "CARDIO_WORK_SETTING_TYPE", ""));
        assertEquals("cal", PrefUtil.getPrefData(main, "CARDIO_WORK_SETTING_VALUE_TYPE", ""));
        assertEquals("135", PrefUtil.getPrefData(main, "CARDIO_WORK_SETTING_VALUE_HEARTRATE", ""));
        assertTrue(screen().contains(main.getString(R.string.app_cardio_target_type_cardio)));
        // getPlay marks a running workout; MainScreenTest sets it directly to lock the top
        // buttons.
        assertTrue(main.getPlay());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        // Start already writes one day row for today, worktype 1 for the cardio program (fat burn
        // is 3 in the goal test).
        assertEquals(1, db.getWorkValueInDayArray(today).size());
        assertEquals(1, db.getWorkValueInDayArray(today).get(0).worktype);

        for (int i = 0; i < 3; i++) {
            // Each tap raises the main activity's speed level; three taps reach 0.8.
            click(R.id.cardioworkout_btn_home_ib_speed_up);
        }
        assertEquals(0.8f, main.getSpdLv(), 0.001f);
        setField(shown(), "m_CF_SpeedCounter", 150);   // the 20 s speed check comes 5 s from now
        // Real time passes the 5 s speed check and the 6 s chart point; the idle then runs what
        // the timers posted.
        Thread.sleep(6500);
        Host.idle(1100);
        // a record each 3 s, the heart rate read at 5 s, one chart point at 6 s, then 0.1 slower
        assertEquals(2, db.getRecordAmount());
        assertEquals("150", text(R.id.cardioworkout_info_value_bpm));
        // 150 is above 135 + 5, so the check lowers the level by 0.1, from 0.8 to 0.7.
        assertEquals(0.7f, main.getSpdLv(), 0.001f);
        // The slowdown also goes to the treadmill as this command string.
        assertTrue(t.commands.contains("<C10007S000>"));
        LineChart chart = main.findViewById(R.id.cardio_workout_view_chart);
        // Dataset 0 holds speed and dataset 1 the heart rate.
        ILineDataSet speed = chart.getData().getDataSetByIndex(0), hr = chart.getData().getDataSetByIndex(1);
        // The chart keeps 11 points with the newest at index 10; after one sample the earlier ones
        // are still 0.
        assertEquals(11, speed.getEntryCount());
        assertTrue(speed.getEntryForIndex(10).getY() >= 0.7f);
        assertEquals(0f, speed.getEntryForIndex(9).getY(), 0f);
        assertEquals(150f, hr.getEntryForIndex(10).getY(), 0f);
        assertEquals(0f, hr.getEntryForIndex(9).getY(), 0f);

        click(R.id.cardioworkout_btn_home_ib_pause);
        assertTrue(main.getPause());
        // The pause button is selected while running and not while paused.
        assertFalse(main.findViewById(R.id.cardioworkout_btn_home_ib_pause).isSelected());
        // Pausing and resuming the activity must not restart the workout.
        Host.pauseAndResume(main);   // the user leaves and comes back
        assertTrue(main.getPause());
        assertFalse(main.findViewById(R.id.cardioworkout_btn_home_ib_pause).isSelected());
        click(R.id.cardioworkout_btn_home_ib_pause);
        assertFalse(main.getPause());
        assertTrue(main.findViewById(R.id.cardioworkout_btn_home_ib_pause).isSelected());

        // as if it had run 66 s: 22 records, so each of the 11 detail rows averages two
        for (int i = 3; i <= 22; i++) {
            // Records 3 to 22, with heart rate 120 and speed 5, join the two real ones.
            db.insert_recordValue(i, 120, 5);
        }
        // The elapsed seconds shown just before Stop, to compare with what Stop saves.
        String sec = text(R.id.sec_value);
        ((TextView) main.findViewById(R.id.distance_value)).setText("0,06");   // as shown on the stop
        click(R.id.cardioworkout_btn_home_ib_stop);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.ln_cardio_workout_dialog_done_msg)));
        // Stop sends this command last.
        assertEquals("<C10000S000>", t.commands.get(t.commands.size() - 1));
        TheiaSQLiteAndroid.item_workList day = db.getWorkValueInDayArray(today).get(0);
        assertEquals(Integer.parseInt(sec), day.time_s);
        // The shown 0,06 is read with a decimal comma under the de locale and saved a
        // thousandfold: 0.06 x 1000 = 60.
        assertEquals(60, day.distance);
        assertEquals(150, day.peak_hr);
        // Detail row 0 averages 0 and 150 to 75, and rows 1 to 10 each average two records of 120,
        // so the mean is (75 + 1200) / 11 = 1275 / 11 = 115 in integer division.
        assertEquals((75 + 10 * 120) / 11, day.ave_hr);
        List<TheiaSQLiteAndroid.item_workDetailList> rows = db.getWorkValueDetailArray("" + day.id);
        assertEquals(11, rows.size());
        assertEquals(75, rows.get(0).heart_rate);    // (0 + 150) / 2
        assertEquals(120, rows.get(10).heart_rate);
        // The row speed is the value given to insert_recordValue, 5.
        assertEquals(5, rows.get(10).speed);
        // The dialog's OK returns to home and ends the workout.
        tapDialog(main.getString(R.string.ln_cardio_workout_dialog_done_ok));
        assertTrue(shown() instanceof FragmentHome);
        assertFalse(main.getPlay());
    }

    @Test
    public void reachingTheGoalSavesTheDayAndGoesHomeWithoutTheDialog() throws Exception {
        connect();
        // what Start stores for fat burn with a 1 minute goal
        PrefUtil.setPrefData(main, "CARDIO_WORK_SETTING_TYPE", "fatburn");
        PrefUtil.setPrefData(main, "CARDIO_WORK_SETTING_VALUE_TIME", "1");
        PrefUtil.setPrefData(main, "CARDIO_WORK_SETTING_VALUE_HEARTRATE", "117");
        PrefUtil.setPrefData(main, "CARDIO_WORK_SETTING_VALUE_TYPE", "time");
        // Called directly, so Start's checks for a goal and a heart rate are skipped.
        main.doCardioWorkout();
        Host.idle(100);
        // The fat burn label shows that the stored type was read.
        assertTrue(screen().contains(main.getString(R.string.app_cardio_target_type_fatburn)));
        setField(main, "tickTime", 595);          // 59.5 s on the clock
        // Real time for the timer to tick past 60 s, the 1 minute goal.
        Thread.sleep(800);
        Host.idle(100);     // the timer's ticks
        Host.idle(100);     // the screen change the last one committed
        assertTrue(shown() instanceof FragmentHome);
        // Reaching the goal ends the workout without the done dialog that Stop shows.
        assertNull(ShadowDialog.getLatestDialog());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        TheiaSQLiteAndroid.item_workList day = db.getWorkValueInDayArray(today).get(0);
        // Worktype 3 stands for fat burn, and the time goal of 1 minute is saved as time_m.
        assertEquals(3, day.worktype);
        assertEquals(1, day.time_m);
        // There are 11 detail rows again, though the timer ran for under a second of real time.
        assertEquals(11, db.getWorkValueDetailArray("" + day.id).size());
    }

    // ---- calendar, day list, day detail ----

    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** Two workouts today (30 and 12 kcal) and one on the 1st of last month (50 kcal). */
    void workoutsDone() {
        String today = DAY.format(new java.util.Date());
        // insert_dayWork returns the new row's id; update_dayWork then sets calories, distance,
        // minutes, seconds, peak and average rate, in the order the detail test reads them back:
        // 30, 2500, 75, 20, 151, 128.
        int a = db.insert_dayWork(today + " 07:10:00", 1);
        db.update_dayWork(a, 30, 2500, 75, 20, 151, 128);
        for (int i = 0; i < 11; i++) {
            // 11 detail rows with heart rate 100 to 110 and speed 40 to 50, which the detail chart
            // shows divided by ten.
            db.insert_workDetail(a, 100 + i, 40 + i);
        }
        // The evening workout is fat burn, type 3, so the day list has two rows in time order.
        db.update_dayWork(db.insert_dayWork(today + " 19:00:00", 3), 12, 800, 9, 5, 120, 110);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The 1st of last month, a day that always has a cell in that month's grid.
        last.set(Calendar.DATE, 1);
        db.update_dayWork(db.insert_dayWork(DAY.format(last.getTime()) + " 08:00:00", 2), 50, 1000, 10, 0, 130, 120);
    }

    GridView grid() {
        return main.findViewById(R.id.cardio_calendar_gridview_current_month);
    }

    /** The grid cell of a day of the shown month: its position after the blank cells. */
    int cell(Calendar month, int day) {
        // Cloned so the caller's Calendar is not moved to the 1st.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DATE, 1);
        // The grid starts weeks on Sunday: DAY_OF_WEEK is 1 for Sunday, so a month that begins on
        // a Wednesday (4) has 3 blank cells and day 10 sits at 3 + 10 - 1 = 12.
        return c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
    }

    boolean marked(int position) {
        // A fresh cell, with no view to reuse, shows the mark image only for days with a workout.
        View v = grid().getAdapter().getView(position, null, grid());
        return v.findViewById(R.id.item_calendar_iv_item_gridview).getVisibility() == View.VISIBLE;
    }

    /** Saturdays and Sundays are red, the other days black. */
    void weekendsRed() {
        for (int p = 0; p < grid().getCount(); p++) {
            TextView day = grid().getAdapter().getView(p, null, grid()).findViewById(R.id.item_calendar_tv_item_gridview);
            // Blank cells have no text and are compared with their own colour, so they always
            // pass; columns 0 and 6 are Sunday and Saturday in the layout cell assumes.
            assertEquals("cell " + p, day.length() == 0 ? day.getCurrentTextColor() : p % 7 == 0 || p % 7 == 6 ? Color.RED : Color.BLACK, day.getCurrentTextColor());
        }
    }

    void tapCell(int position) {
        // The view passed is built fresh rather than taken from the grid, as the grid may not have
        // laid out its children; the position doubles as the id.
        grid().performItemClick(grid().getAdapter().getView(position, null, grid()), position, position);
        Host.idle(500);
    }

    String total(int kcal) {
        // The month total in the same bracketed form the calendar shows.
        return "[" + main.getString(R.string.cardio_calendar_total) + ": " + kcal + "Kcal]";
    }

    @Test
    public void calendarMarksWorkoutDaysTotalsTheMonthAndFlingsChangeTheMonth() {
        workoutsDone();
        click(R.id.home_iv_result);
        assertTrue(shown() instanceof FragmentCardioCalendar);
        Calendar now = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("yyyy / MM", Locale.US).format(now.getTime()), text(R.id.cardio_calendar_tv_month));
        // 30 + 12 kcal from today's two workouts.
        assertEquals(total(42), text(R.id.cardio_calendar_tv_cal));
        int first = cell(now, 1), today = cell(now, now.get(Calendar.DATE));
        // Blank cells, then one cell per day; no trailing blanks fill the last week.
        assertEquals(first + now.getActualMaximum(Calendar.DATE), grid().getCount());
        for (int p = 0; p < first; p++) {
            assertEquals("", grid().getAdapter().getItem(p));
        }
        // Day items are their number as a string.
        assertEquals("1", grid().getAdapter().getItem(first));
        assertTrue(marked(today));
        // On the 1st the first cell is today's, so the 2nd stands in as the unmarked day.
        assertFalse(marked(today == first ? first + 1 : first));
        weekendsRed();

        // A drag to the right goes back one month.
        swipe(grid(), 200);                      // to last month
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy / MM", Locale.US).format(last.getTime()), text(R.id.cardio_calendar_tv_month));
        assertEquals(total(50), text(R.id.cardio_calendar_tv_cal));
        assertTrue(marked(cell(last, 1)));
        assertFalse(marked(cell(last, 2)));
        // The view of a marked cell is handed back as the view to reuse for an unmarked day, and
        // the mark must be hidden again.
        View recycled = grid().getAdapter().getView(cell(last, 1), null, grid());   // a marked cell scrolled away
        assertEquals(View.GONE, grid().getAdapter().getView(cell(last, 2), recycled, grid())
                .findViewById(R.id.item_calendar_iv_item_gridview).getVisibility());
        weekendsRed();
        // an unmarked day opens nothing; a marked day opens its list
        tapCell(cell(last, 2));
        assertTrue(shown() instanceof FragmentCardioCalendar);
        tapCell(cell(last, 1));
        assertTrue(shown() instanceof FragmentCardioCalendarDaily);
        // The selected day is stored as yyyy-MM-dd: the first eight characters of the date give
        // the year and month with the dash, and "01" the day.
        assertEquals(DAY.format(last.getTime()).substring(0, 8) + "01",
                PrefUtil.getPrefData(main, "CARDIO_CALENDAR_SELECTED_DATE_DB", ""));

        click(R.id.home_iv_result);
        swipe(grid(), -200);                     // to next month: nothing yet
        assertEquals(total(0), text(R.id.cardio_calendar_tv_cal));
        weekendsRed();
    }

    /** Checks the share button saved a PNG and opened a chooser for it. */
    void shared(String file) {
        Host.idle(200);
        // The share button writes the PNG under the app's external pictures directory.
        File png = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), file);
        assertTrue(png.length() > 0);
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND whose stream is a file Uri of that same PNG.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + png.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    void openToday() {
        workoutsDone();
        click(R.id.home_iv_result);
        Calendar now = Calendar.getInstance();
        // Today's cell, which workoutsDone marked.
        tapCell(cell(now, now.get(Calendar.DATE)));
    }

    @Test
    public void dayListShowsTheDaysWorkoutsOpensDetailGoesBackAndShares() {
        openToday();
        assertTrue(shown() instanceof FragmentCardioCalendarDaily);
        Calendar now = Calendar.getInstance();
        // Month and day in the title are not zero-padded.
        assertEquals(now.get(Calendar.YEAR) + ". " + (now.get(Calendar.MONTH) + 1) + ". " + now.get(Calendar.DATE),
                text(R.id.cardio_calendar_daily_title_date));
        ListView list = main.findViewById(R.id.cardio_calendar_daily_listview);
        assertEquals(2, list.getCount());
        List<String> rows = screen();
        // Row numbers "01" and "02" appear in that order.
        int at = rows.indexOf("01");
        assertTrue(at >= 0 && rows.indexOf("02") > at);
        // Times show as hours.minutes, so 75 min 20 s gives 1.15 and 9 min 5 s gives 0.09;
        // distances 2500 and 800 show as 2.5 and 0.8.
        assertTrue(rows.containsAll(java.util.Arrays.asList("1.15", "30", "2.5", "151", "128", "0.09", "12", "0.8", "120", "110")));

        // Row 1 is the 19:00 fat burn workout; getChildAt needs the list already laid out.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle(500);
        assertTrue(shown() instanceof FragmentCardioCalendarDailyDetail);
        assertTrue(screen().contains(main.getString(R.string.app_cardio_target_type_fatburn)));

        // Back from the detail returns to the day list.
        click(R.id.cardio_calendar_daily_detail_btn_back);
        assertTrue(shown() instanceof FragmentCardioCalendarDaily);
        click(R.id.cardio_calendar_daily_btn_sns);
        shared("screenshot_cardio_calendar_daily.png");
        click(R.id.cardio_calendar_daily_btn_back);
        assertTrue(shown() instanceof FragmentCardioCalendar);
    }

    @Test
    public void dayDetailShowsTheWorkoutAndItsChartGoesBackAndShares() {
        openToday();
        ListView list = main.findViewById(R.id.cardio_calendar_daily_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.idle(500);
        assertTrue(shown() instanceof FragmentCardioCalendarDailyDetail);
        // Row 0 is the morning cardio workout, type 1.
        assertEquals(main.getString(R.string.app_cardio_target_type_cardio), text(R.id.cardio_calendar_daily_detail_worktype));
        assertEquals("30", text(R.id.calories_value));
        assertEquals("75", text(R.id.min_value));
        assertEquals("20", text(R.id.sec_value));
        assertEquals("2.5", text(R.id.distance_value));
        assertEquals("151", text(R.id.item_cardio_calendar_daily_peak_hr));
        assertEquals("128", text(R.id.item_cardio_calendar_daily_ave_hr));
        LineChart chart = main.findViewById(R.id.cardio_calendar_daily_detail_view_chart);
        ILineDataSet speed = chart.getData().getDataSetByIndex(0), hr = chart.getData().getDataSetByIndex(1);
        assertEquals(11, speed.getEntryCount());
        assertEquals(4.0f, speed.getEntryForIndex(0).getY(), 0f);   // speed is kept x10
        assertEquals(5.0f, speed.getEntryForIndex(10).getY(), 0f);
        assertEquals(110f, hr.getEntryForIndex(10).getY(), 0f);
        // The x of the last point is 100, ten per index.
        assertEquals(100f, hr.getEntryForIndex(10).getX(), 0f);

        click(R.id.cardio_calendar_daily_detail_btn_sns);
        shared("screenshot_cardio_calendar_daily_detail.png");
        click(R.id.cardio_calendar_daily_detail_btn_back);
        assertTrue(shown() instanceof FragmentCardioCalendarDaily);
    }
}
