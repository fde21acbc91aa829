/*
 * Drives the main screen through whole user flows under Robolectric: free workout, speed limits,
 * saved records, targets, target workout, the record summary with share, and the data backup mail.
 * open signs in a 70 kg user and must run first, since every helper reads main. connect adds a
 * simulated treadmill whose commands list the tests inspect, so it must precede any lastCommand
 * call. record writes Realm rows backdated by whole days. The tests then click views by id, let
 * time pass with run or Host.idle, and check screen texts, stored rows, preferences and the
 * intents started. Host.close after each test ends the app before the next one.
 */
package com.dalviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalviza.Fragment.FragmentHome;
import com.dalviza.Fragment.FragmentRecord;
import com.dalviza.Fragment.FragmentTarget;
import com.dalviza.Fragment.FragmentTargetParent;
import com.dalviza.Fragment.FragmentTargetWorkout;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.BluetoothActivity;
import com.dalviza.activiy.MainActivity;
import com.dalviza.impl.LeService;
import com.dalviza.model.User;
import com.dalviza.model.UserRecord;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import treadmill.Treadmill;

/** Free workout, targets, target workout, record summary with share and data backup. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    @After
    public void close() {
        Host.close();
    }

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000, used to backdate records.
     */
    private static final long DAY = 86400000L;
    private MainActivity main;
    /**
     * Stays null until connect, so lastCommand before connect throws.
     */
    private Treadmill treadmill;

    /** User 1 (70 kg) is logged in; the app starts from its icon and reaches the main screen. */
    private void open() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        User user = new User();
        user.setNo(1);
        user.setName("Kim");
        user.setEmail("kim@mail.com");
        user.setSex("M");
        user.setAge(30);
        user.setWeight(70);
        user.setHeight(175);
        main = Host.signedIn(user);
    }

    private void connect() {
        treadmill = new Treadmill("DALVIZA-01", "00:11:22:33:AA:BB");
        // The app later shows this rate as "88".
        treadmill.heartRate = 88;
        LeService.getInstance().connectToDevice(treadmill.device);
        // The connection is only asserted after 100 ms of looper time.
        Host.idle(100);
        assertTrue(LeService.getInstance().isConnected());
    }

    private static void record(int no, int userNo, int cal, int dist, int time, long daysAgo) {
        UserRecord r = new UserRecord();
        r.setNo(no);
        r.setUser_no(userNo);
        r.setCal(cal);
        r.setDist(dist);
        r.setTime(time);
        // For example, daysAgo 2 puts created_at 172,800,000 ms before now, which is two days back
        // for the app's date grouping.
        r.setCreated_at(new Date(System.currentTimeMillis() - daysAgo * DAY));
        r.setUpdated_at(r.getCreated_at());
        Host.store(r);
    }

    private static RealmResults<UserRecord> records() {
        // Holds rows of every user, in Realm's order; tests pick rows with get(0) or last().
        return Realm.getDefaultInstance().where(UserRecord.class).findAll();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Gives work posted by the click 20 ms of looper time to run before the test reads the
        // screen.
        Host.idle(20);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private List<String> texts(int id) {
        return Host.texts(main.findViewById(id));
    }

    private Fragment shown() {
        // The fragment currently in the main screen's content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.view_sub);
    }

    private static Dialog dialog() {
        // Null when no dialog was shown, so the chained findViewById calls would throw.
        return ShadowDialog.getLatestDialog();
    }

    private String lastCommand() {
        return treadmill.commands.get(treadmill.commands.size() - 1);
    }

    /** Lets the app's real-time timers run for about ms while the main looper follows. */
    private static void run(long ms) throws InterruptedException {
        // Sleeps in real 50 ms steps as well as idling, because the app's timers follow the wall
        // clock; ms is rounded up to a multiple of 50, so run(1100) makes 22 steps.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            Host.idle(50);
        }
    }

    @Test
    public void freeWorkoutNeedsTheTreadmillThenRunsPausesAndStops() throws Exception {
        open();
        // Without a treadmill, start leaves play off and its dialog's right button opens the
        // Bluetooth screen.
        click(R.id.home_ib_spd_start);
        assertFalse(main.getPlay());
        dialog().findViewById(R.id.basic_dialog_right).performClick();
        assertEquals(BluetoothActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        connect();
        click(R.id.home_ib_spd_start);
        assertTrue(main.getPlay());
        run(1200);
        // Each command tracks the speed in tenths, as in this run: 0.5 pairs with 005, 0.7 with
        // 007 and 6.0 with 060.
        assertEquals("<C10005S000>", lastCommand());
        // Ticks are tenths of a second, so 1.2 s of running must give at least 10.
        assertTrue(main.getTickTime() >= 10 && main.getCalories() > 0 && main.getDistance() > 0);
        assertTrue(Integer.parseInt(text(R.id.sec_value)) >= 1);

        // Two steps of 0.1 from the starting 0.5 give 0.7.
        click(R.id.home_ib_spd_up);
        click(R.id.home_ib_spd_up);
        assertEquals("0.7", text(R.id.home_tv_spd_value));
        run(1100);
        assertEquals("<C10007S000>", lastCommand());

        click(R.id.home_ib_spd_quick);
        ((SeekBar) main.findViewById(R.id.home_seekBar)).setProgress(60);
        // Progress 60 followed by a step up gives 6.0, the top speed, which the cap checked in
        // speedStepsByATenthBetweenHalfAndSix keeps from going higher.
        click(R.id.home_ib_spd_up);
        assertEquals("6.0", text(R.id.home_tv_spd_value));
        run(1100);
        assertEquals("<C10060S000>", lastCommand());

        // a long press steps down each 100 ms until the finger lifts
        View down = main.findViewById(R.id.home_ib_spd_down);
        down.performLongClick();
        run(350);
        down.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        run(300);
        // Going from 6.0 to 5.6 is four steps in the 350 ms before the finger lifts; the 300 ms
        // after the lift add none.
        assertEquals("5.6", text(R.id.home_tv_spd_value));
        // a touch that the system cancels ends the steps too
        View up = main.findViewById(R.id.home_ib_spd_up);
        up.performLongClick();
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        run(300);
        // The cancel comes right after the press, so only one step up is taken, from 5.6 to 5.7.
        assertEquals("5.7", text(R.id.home_tv_spd_value));
        click(R.id.home_ib_spd_down);
        // a pause at once: the treadmill still gets the new speed, then the stop
        click(R.id.home_ib_play);
        run(1100);
        // The pause follows the step down at once, and both reach the treadmill in order: speed
        // 056, then 000.
        assertEquals(Arrays.asList("<C10056S000>", "<C10000S000>"),
                treadmill.commands.subList(treadmill.commands.size() - 2, treadmill.commands.size()));
        int paused = main.getTickTime();
        run(300);
        // Ticks do not advance while paused.
        assertEquals(paused, main.getTickTime());
        // The centre area resumes: ticks grow again and the treadmill gets the paused speed back.
        click(R.id.home_rl_center);
        run(1100);
        assertTrue(main.getTickTime() > paused);
        assertEquals("<C10056S000>", lastCommand());
        assertEquals("88", text(R.id.heartrate_value));

        int ticks = main.getTickTime();
        click(R.id.home_ib_pause);
        assertFalse(main.getPlay());
        UserRecord saved = records().get(0);
        assertEquals(1, saved.getUser_no());
        // The saved time can exceed the ticks read before stop, since the timer may run once more.
        assertTrue(saved.getTime() >= ticks && saved.getCal() > 0 && saved.getDist() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_ll_spd_play_wrap).getVisibility());
        // Stop resets the shown time and distance to 0 and the speed to its 0.5 minimum.
        assertEquals(Arrays.asList("0", "0", "0.5"),
                Arrays.asList(text(R.id.sec_value), text(R.id.distance_value), text(R.id.home_tv_spd_value)));
        run(1100);
        assertEquals("<C10000S000>", lastCommand());
    }

    @Test
    public void speedStepsByATenthBetweenHalfAndSix() {
        open();
        // Covers every tenth from 0.5 to 5.9; the zero delta demands that each step lands exactly
        // on i/10f.
        for (int i = 5; i < 60; i++) {
            main.setSpdLv(i / 10f);
            main.addSpdLv(0.1f);
            assertEquals((i + 1) / 10f, main.getSpdLv(), 0f);
            main.addSpdLv(-0.1f);
            assertEquals(i / 10f, main.getSpdLv(), 0f);
        }
        main.setSpdLv(6f);
        // At 6 a further step is refused; setting 0.1 is raised to 0.5, and stepping down from 0.5
        // stays there.
        assertEquals(6f, main.addSpdLv(0.1f), 0f);
        main.setSpdLv(0.1f);
        assertEquals(0.5f, main.getSpdLv(), 0f);
        assertEquals(0.5f, main.addSpdLv(-0.1f), 0f);
    }

    @Test
    public void stopSavesTheNextRecordWithCaloriesAndDistanceFromSpeedAndWeight() throws Exception {
        open();
        // A row of user 2 with number 4 makes the new row number 5, so numbering follows the
        // highest stored number across users.
        record(4, 2, 100, 100, 100, 1);
        connect();
        click(R.id.home_ib_spd_start);
        run(1000);
        click(R.id.home_ib_pause);
        UserRecord saved = records().last();
        int ticks = saved.getTime();
        assertEquals(5, saved.getNo());
        // 0.5 km/h for ticks of 0.1 s: 13.9 mm and 0.85 cal (70 kg) a tick; the shown sum may be a tick behind
        assertEquals(0.5 * 1e6 / 36000 * ticks, saved.getDist(), 15);
        assertEquals(0.5 * 0.83 * 70 / 420 * 1.23 * 10 * ticks, saved.getCal(), 2);
    }

    /** The cover-flow page in the middle of the target pager. */
    private FragmentTargetParent page() {
        ViewPager pager = main.findViewById(R.id.target_viewpager);
        // The tag is the one FragmentPagerAdapter gives its pages, looked up in the target
        // fragment's child manager.
        return (FragmentTargetParent) shown().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.target_viewpager + ":" + pager.getCurrentItem());
    }

    @Test
    public void targetsAreChosenSavedAndShownAgainstTodaysRecords() throws Exception {
        open();
        // Only today's rows of user 1 count: 50000 shows as 50 kcal, 2000000 as 2 km and 6000
        // tenths as 10 min; the 2-day-old row and user 2's row are ignored.
        record(0, 1, 50000, 2000000, 6000, 0);
        record(1, 1, 90000, 9000000, 9000, 2);
        record(2, 2, 70000, 9000000, 9000, 0);
        // Target keys end in the user number, here _1.
        PrefUtil.setPrefData(main, "SETTING_VALUE_CAL_1", "100");
        PrefUtil.setPrefData(main, "SETTING_VALUE_TIME_1", "20");
        click(R.id.home_iv_target);
        Host.idle(500);
        assertTrue(shown() instanceof FragmentTarget);
        // 50 of 100 kcal and 10 of 20 min give 50%, while distance has no target and shows 0%.
        assertEquals(Arrays.asList("Calories", "50", "%", "Today", "50", "kcal", "Target", "100", "kcal",
                "Distance", "0", "%", "Today", "2", "km", "Target", "0", "km",
                "Time", "50", "%", "Today", "10", "min", "0", "sec", "Target", "20", "min", "0", "sec",
                "Start target workout"), texts(R.id.target_group_info));
        // At this point register only opens a dialog; after a target is set it opens the workout.
        click(R.id.target_btn_register);
        assertEquals(main.getString(R.string.ln_fragmenttarget_onclick_title),
                ((TextView) dialog().findViewById(R.id.basic_dialog_title)).getText().toString());
        dialog().dismiss();

        click(R.id.target_btn_right);
        Host.idle(500);
        assertEquals("dist", page().targetName);
        page().mTarget.performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("Target distance", "Close", "0", "km", "Every day", "Set target"),
                texts(R.id.target_group_setting));
        ((TextView) main.findViewById(R.id.target_et_value)).setText("");   // a cleared field sets no target
        click(R.id.target_btn_setting);
        // An emptied field is stored as "0", not left unset.
        assertEquals("0", PrefUtil.getPrefData(main, "SETTING_VALUE_DIST_1", ""));
        page().mTarget.performClick();
        Host.idle(100);
        ((TextView) main.findViewById(R.id.target_et_value)).setText("4");
        // Ticking the check before saving also writes the value under the every-day distance key.
        click(R.id.target_setting_btn_check);
        click(R.id.target_btn_setting);
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(main).getAll();
        assertEquals(Arrays.asList("dist", "4", "4"), Arrays.asList(prefs.get("CURRENT_SETTING_TARGET"),
                prefs.get("SETTING_VALUE_DIST_1"), prefs.get(PrefUtil.SETTING_AVERYDAY_TARGET_DIST)));
        // 2 km of the 4 km target gives 50%.
        assertEquals(Arrays.asList("Distance", "50", "%", "Today", "2", "km", "Target", "4", "km"),
                texts(R.id.target_btn_info_dist));

        click(R.id.target_btn_left);
        Host.idle(200);
        // The setting panel follows the pager, so moving left shows the calorie target filled with
        // the stored 100.
        assertEquals("Target calories", text(R.id.target_setting_title));
        assertEquals("100", text(R.id.target_et_value));
        click(R.id.target_btn_close);
        click(R.id.target_btn_register);
        Host.idle(300);
        // Register now opens the target workout for the current target, distance at 4 km.
        assertTrue(shown() instanceof FragmentTargetWorkout);
        assertEquals("Target distance : 4km", text(R.id.target_btn_pager_value_name));
    }

    @Test
    public void targetWorkoutStopsItselfAtTheTargetAndGoesHome() throws Exception {
        open();
        // 595 tenths is 59.5 s today, half a second short of the 1 min target set below.
        record(0, 1, 1000, 1000, 595, 0);
        PrefUtil.setPrefData(main, PrefUtil.CURRENT_SETTING_TARGET, "time");
        PrefUtil.setPrefData(main, "SETTING_VALUE_TIME_1", "1");
        connect();
        click(R.id.home_iv_target);
        Host.idle(500);
        click(R.id.target_btn_register);
        Host.idle(300);
        assertEquals("Target time : 1min", text(R.id.target_btn_pager_value_name));
        click(R.id.home_rl_center);
        assertTrue(main.getPlay());
        assertEquals(Arrays.asList("0:59", "/", "1:0"), texts(R.id.walkout_value_info).subList(0, 3));
        assertEquals(98, ((ProgressBar) main.findViewById(R.id.warkout_progress_bar)).getProgress());
        // Two seconds easily cover the missing half second, so the workout stops itself and
        // returns home.
        run(2000);
        assertTrue(shown() instanceof FragmentHome);
        assertFalse(main.getPlay());
        UserRecord saved = records().last();
        // Number 1 follows the only stored row, number 0.
        assertEquals(1, saved.getNo());
        assertTrue(saved.getTime() >= 5);
    }

    private FragmentRecord openRecordAndShare() {
        // Opening the record screen first asks whether to share; the right button confirms, and
        // the two idles let the screen change and the share run.
        click(R.id.side_menu_btn_3);
        assertEquals(main.getString(R.string.app_sns_share),
                ((TextView) dialog().findViewById(R.id.basic_dialog_title)).getText().toString());
        dialog().findViewById(R.id.basic_dialog_right).performClick();
        Host.idle(150);
        Host.idle(150);
        return (FragmentRecord) shown();
    }

    @Test
    public void recordSummaryShowsTodayAgainstTargetsAWeekChartAndShares() throws Exception {
        open();
        record(0, 1, 50000, 2000000, 6000, 0);
        // This row is two days old, so its 1.5 kcal lands at index 5 of the seven-day chart,
        // oldest first, with today's 50 last; user 2's row is left out.
        record(1, 1, 1500, 20000, 600, 2);
        record(2, 2, 70000, 9000000, 9000, 0);
        PrefUtil.setPrefData(main, "SETTING_VALUE_CAL_1", "100");
        openRecordAndShare();
        assertEquals(Arrays.asList("Calories", "50", "%", "Today", "50", "kcal", "Target", "100", "kcal"),
                texts(R.id.target_btn_info_cal));
        ILineDataSet kcal = ((LineChart) main.findViewById(R.id.chart1)).getData().getDataSetByIndex(0);
        float[] days = new float[kcal.getEntryCount()];
        for (int i = 0; i < days.length; i++) {
            days[i] = kcal.getEntryForIndex(i).getY();
        }
        assertTrue(Arrays.equals(new float[]{0, 0, 0, 0, 0, 1.5f, 50}, days));

        // The share is a chooser wrapping an image send whose stream is a non-empty PNG file.
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_menu_group).getVisibility());
    }

    @Test
    public void chartButtonsMoveTheDaysShown() {
        open();
        for (int day = 0; day < 12; day++) {
            // Twelve rows of user 1, one for each day from today back to 11 days ago.
            record(day, 1, 1000 * day, 0, 10, day);
        }
        openRecordAndShare();
        LineChart chart = main.findViewById(R.id.chart1);
        float end = chart.getLowestVisibleX();
        // The x values run from 0 to 11 and a third of that range is visible, so the view starting
        // at the right end has its left edge at 11 − 11/3 ≈ 7.33.
        assertEquals(11 - 11 / 3f, end, 0.01f);
        for (int i = 0; i < 8; i++) {
            click(R.id.record_btn_chart_l);
        }
        assertEquals(4f, chart.getLowestVisibleX(), 0f);
        // Twelve presses are more than the way back needs, and the view stops at the same right
        // end, so moves are bounded there.
        for (int i = 0; i < 12; i++) {
            click(R.id.record_btn_chart_r);
        }
        assertEquals(end, chart.getLowestVisibleX(), 0f);
    }

    @Test
    public void dataBackupWritesTheUsersCsvAndMailsIt() throws Exception {
        open();
        record(0, 1, 50000, 2000000, 6000, 0);
        // User 2's row must not reach the file, which leaves the header and two lines.
        record(1, 2, 70000, 9000000, 9000, 0);
        record(2, 1, 1500, 20000, 605, 2);
        click(R.id.side_menu_btn_8);
        assertTrue(Host.texts(dialog().getWindow().getDecorView()).contains("kim@mail.com"));
        dialog().findViewById(R.id.basic_dialog_right).performClick();
        Intent mail = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("kim@mail.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        File csv = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("user_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".csv", csv.getName());
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(3, lines.size());
        assertEquals("\"no\",\"user_no\",\"cal\",\"dist\",\"time\",\"created_at\",\"updated_at\"", lines.get(0));
        // Calories are shown divided by 1000 and distance divided by 1,000,000 (2000000 → 2), and
        // time is in whole seconds from tenths (6000 → 600).
        assertTrue(lines.get(1).startsWith("\"0\",\"1\",\"50.0\",\"2\",\"600\",\""));
        // 1500 becomes 1.5 and 20000 becomes 0.02, and 605 tenths truncates to 60 s.
        assertTrue(lines.get(2).startsWith("\"2\",\"1\",\"1.5\",\"0.02\",\"60\",\""));
    }
}
