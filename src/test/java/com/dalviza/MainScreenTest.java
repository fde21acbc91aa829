/*
 * Checks the main screen of a signed-in user: the top buttons, the side drawer, left swipes
 * between screens, the back button, and the how-to-use and customer centre screens the drawer
 * opens. main(sex) stores a user and launches the app through Host.signedIn, and Host.close after
 * each test ends what was started. Helpers tap and let the looper run, send hand-made swipes, draw
 * frames so the drawer can slide, and read the next started intent, the fragment in view_sub and
 * the texts of the latest BasicDialog. Activities the app starts are only inspected through next()
 * unless a test calls Host.follow, which starts them and returns the one shown.
 */
package com.dalviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.Util.data.PrefUtil;
import com.dalviza.Util.view.BasicDialog;
import com.dalviza.activiy.BluetoothActivity;
import com.dalviza.activiy.CscenterActivity;
import com.dalviza.activiy.HowToUseActivity;
import com.dalviza.activiy.LoginActivity;
import com.dalviza.activiy.MainActivity;
import com.dalviza.activiy.SettingActivity;
import com.dalviza.model.User;

import de.hdodenhof.circleimageview.CircleImageView;


import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void close() {
        Host.close();
    }

    /** Stores a user as sign-up and log-in would, then opens the app from its icon. */
    static MainActivity main(String sex) {
        User user = new User();
        user.setNo(1);
        user.setName("Mina");
        user.setEmail("mina@mail.example");
        user.setSex(sex);
        user.setAge(31);
        user.setHeight(165);
        user.setWeight(54);
        MainActivity main = Host.signedIn(user);
        Host.idle(500);
        return main;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle(500);
    }

    /** A finger moving across a view at height y, from fromX to toX, in 100 ms. */
    static void swipe(View view, float fromX, float toX, float y) {
        // Unlike the swipe in CardioTest, the moves are sent without letting the clock run between
        // them; from 300 to 20 the finger passes 230, 160, 90 and 20, 25 ms apart, before lifting.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        Host.idle(500);
    }

    /** The drawer slides as the window draws its frames (Robolectric does not draw by itself). */
    static void slide(Activity activity) {
        // 30 frames at 16 ms cover about half a second of the drawer's slide; the bitmap only
        // receives the drawing, and its size is not the window's.
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            activity.getWindow().getDecorView().draw(new Canvas(frame));
            Host.idle(16);
        }
    }

    static Intent next() {
        // Each call takes the next started intent off the queue, so two calls read two different
        // starts; null when none is left.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    static String shown(MainActivity main) {
        // Throws if the container holds no fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.view_sub).getClass().getSimpleName();
    }

    static BasicDialog dialog() {
        // The cast fails if the latest dialog is of another kind.
        return (BasicDialog) ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void drawerShowsTheUserAndTopButtonsOpenTheirScreens() {
        MainActivity main = main("F");
        ViewGroup bar = main.findViewById(R.id.top_menu_group);
        // Each top-bar button's last child is its label, and with text measured as drawn none may
        // wrap onto a second line.
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup button = (ViewGroup) bar.getChildAt(i);
            assertEquals(1, ((TextView) button.getChildAt(button.getChildCount() - 1)).getLineCount());
        }
        tap(main, R.id.home_iv_sidemenu);
        slide(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        List<String> texts = Host.texts(main.findViewById(R.id.drawer_layout));
        // Name, age, height and weight come from the stored user.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mina", "31", "165", "54")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.side_menu_iv_female).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.side_menu_iv_male).getVisibility());
        // A female user gets the female icon and the female border colour.
        assertEquals(ContextCompat.getColor(main, R.color.setting_female),
                ((CircleImageView) main.findViewById(R.id.side_menu_portrait)).getBorderColor());

        tap(main, R.id.side_menu_btn_close);
        slide(main);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        int[] buttons = {R.id.home_iv_target, R.id.home_iv_result, R.id.home_iv_cadio, R.id.home_iv_health};
        String[] screens = {"FragmentTarget", "FragmentCardioCalendar", "FragmentCardio", "FragmentHome"};
        // Each top button opens its screen and becomes the only selected one.
        for (int i = 0; i < screens.length; i++) {
            tap(main, buttons[i]);
            assertEquals(screens[i], shown(main));
            for (int other : buttons) {
                assertEquals(other == buttons[i], main.findViewById(other).isSelected());
            }
        }
        // The Bluetooth button starts the device activity, which is not followed.
        tap(main, R.id.home_iv_bluetooth);
        assertEquals(BluetoothActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void maleUserGetsTheMaleIconAndBorder() {
        MainActivity main = main("M");
        assertEquals(View.GONE, main.findViewById(R.id.side_menu_iv_female).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.side_menu_iv_male).getVisibility());
        assertEquals(ContextCompat.getColor(main, R.color.setting_male),
                ((CircleImageView) main.findViewById(R.id.side_menu_portrait)).getBorderColor());
        // no portrait stored: the placeholder stays
        assertEquals(R.drawable.img_portrait_default,
                shadowOf(((CircleImageView) main.findViewById(R.id.side_menu_portrait)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerItemsDoWhatTheirMenuSays() {
        MainActivity main = main("F");
        // Each entry pairs a drawer item number with what it should do: start an activity class,
        // show a fragment by name, or open a dialog whose title is the string resource. Item 9
        // comes last because it opens login and finishes the main screen.
        Object[][] items = {
                {1, HowToUseActivity.class}, {2, BluetoothActivity.class}, {3, R.string.app_sns_share},
                {4, "FragmentTarget"}, {5, "FragmentHome"}, {6, "FragmentCardioCalendar"},
                {7, CscenterActivity.class}, {8, R.string.databackup_databackup}, {10, "FragmentCardio"},
                {0, SettingActivity.class}, {9, LoginActivity.class}};
        for (Object[] item : items) {
            int no = (Integer) item[0];
            // Item 0 is the setting button; the others are looked up by the id name side_menu_btn_
            // followed by the number.
            tap(main, no == 0 ? R.id.side_menu_btn_setting
                    : main.getResources().getIdentifier("side_menu_btn_" + no, "id", main.getPackageName()));
            if (item[1] instanceof Class) {
                assertEquals("item " + no, ((Class<?>) item[1]).getName(), next().getComponent().getClassName());
            } else if (item[1] instanceof String) {
                assertEquals("item " + no, item[1], shown(main));
            } else {
                assertTrue(dialog().isShowing());
                assertEquals(main.getString((Integer) item[1]), text(R.id.basic_dialog_title));
                // The backup dialog also shows the user's email.
                if (no == 8) {
                    assertEquals("mina@mail.example", text(R.id.basic_dialog_email));
                }
                // Dismissed so the next item is tapped on the bare screen.
                dialog().dismiss();
            }
        }
        // Finishing comes from item 9.
        assertTrue(main.isFinishing());
    }

    @Test
    public void duringAWorkoutTheTopButtonsDoNothing() {
        MainActivity main = main("F");
        main.setPlay(true); // the app's own start needs a connected treadmill
        for (int id : new int[]{R.id.home_iv_bluetooth, R.id.side_menu_btn_2, R.id.home_iv_target,
                R.id.home_iv_result, R.id.home_iv_cadio, R.id.home_iv_sidemenu}) {
            // The list includes a drawer item and the drawer button itself.
            tap(main, id);
        }
        // Nothing was started, the screen did not change and the drawer stayed shut.
        assertNull(next());
        assertEquals("FragmentHome", shown(main));
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void leftSwipeMovesOneStep() {
        MainActivity main = main("F");
        // along the top bar's edge: below it the screens' scroll views take the touch
        View drawer = main.findViewById(R.id.drawer_layout);
        // From home each left swipe goes one screen on; the calendar is the last, so a third swipe
        // keeps it.
        String[] steps = {"FragmentTarget", "FragmentCardioCalendar", "FragmentCardioCalendar"};
        for (String step : steps) {
            swipe(drawer, 300, 20, 2);
            assertEquals(step, shown(main));
        }
        tap(main, R.id.side_menu_btn_3);
        // The share dialog's right button runs the share.
        dialog().findViewById(R.id.basic_dialog_right).performClick();
        for (int i = 0; i < 12; i++) {
            Host.idle(100); // the share takes its screenshot, then the top bar comes back
        }
        // After the share the records screen shows; a left swipe from it goes home, where a right
        // swipe does nothing.
        assertEquals("FragmentRecord", shown(main));
        swipe(drawer, 300, 20, 2);
        assertEquals("FragmentHome", shown(main));
        swipe(drawer, 20, 300, 2);
        assertEquals("FragmentHome", shown(main));
    }

    @Test
    public void leftSwipeFromATargetWorkoutGoesToRecords() {
        MainActivity main = main("F");
        // A calorie target of 100, stored as the target screen would store it.
        PrefUtil.setPrefData(main, "CURRENT_SETTING_TARGET", "cal");
        PrefUtil.setPrefData(main, "SETTING_VALUE_CAL_1", "100");
        main.setPlay(true); // the app's own start needs a connected treadmill
        View drawer = main.findViewById(R.id.drawer_layout);
        swipe(drawer, 300, 20, 2);
        // With a target workout running, the left swipe from home shows the target workout screen
        // instead of the target setup.
        assertEquals("FragmentTargetWorkout", shown(main));
        swipe(drawer, 300, 20, 2);
        assertEquals("FragmentCardioCalendar", shown(main));
    }

    @Test
    public void backLeavesTheAppAndAsksFirstDuringAWorkout() {
        MainActivity main = main("F");
        main.setPlay(true); // the app's own start needs a connected treadmill
        // During a workout, back asks first.
        main.onBackPressed();
        assertTrue(dialog().isShowing());
        assertEquals(main.getString(R.string.ln_mainactivity_backpressed_title), text(R.id.basic_dialog_title));
        // The right button closes the question and keeps the app open.
        dialog().findViewById(R.id.basic_dialog_right).performClick();
        assertFalse(dialog().isShowing());
        assertFalse(main.isFinishing());
        main.setPlay(false);
        main.onBackPressed();
        // Without a workout, back shows no new dialog: the one shown earlier is still the only one
        // ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(main.isFinishing());
        // Leaving also kills the app's process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    static int background(Activity activity) {
        // The drawable resource the how-to background was made from.
        return shadowOf(activity.findViewById(R.id.howtouse_background).getBackground()).getCreatedFromResId();
    }

    static int image(Activity activity, String lang, int step) {
        // The resource id of a language's picture for a step, 0 if no such drawable exists.
        return activity.getResources().getIdentifier("workout_instruction_" + lang + "_" + step, "drawable",
                activity.getPackageName());
    }

    @Test
    @Config(qualifiers = "fr") // no French pictures: the English ones show
    public void howToUseShowsStepOneAndSwipesInACycle() {
        MainActivity main = main("F");
        tap(main, R.id.side_menu_btn_1);
        Activity howTo = Host.follow(main);
        assertEquals(image(howTo, "en", 1), background(howTo));
        View back = howTo.findViewById(R.id.howtouse_background);
        // A drag to the right from step 1 wraps to step 7, then left drags go from 7 to 1 and from
        // 1 to 2: seven steps in a cycle.
        swipe(back, 20, 300, 200);
        assertEquals(image(howTo, "en", 7), background(howTo));
        swipe(back, 300, 20, 200);
        assertEquals(image(howTo, "en", 1), background(howTo));
        swipe(back, 300, 20, 200);
        assertEquals(image(howTo, "en", 2), background(howTo));
    }

    static List<String> warnings(Activity cs) {
        // Only visible lines count.
        return Host.texts(cs.findViewById(R.id.cscenter_warning_group));
    }

    static Activity customerCentre() {
        // Drawer item 7 starts the customer centre, which follow then starts and returns.
        MainActivity main = main("F");
        tap(main, R.id.side_menu_btn_7);
        return Host.follow(main);
    }

    @Test
    public void customerCentreShowsTheWarningsCallsAndOpensItsPages() {
        Activity cs = customerCentre();
        List<String> lines = warnings(cs);
        // The default resources show 22 warning lines, the last being the 22nd warning string.
        assertEquals(22, lines.size());
        assertEquals(cs.getString(R.string.cscenter_warning_line22), lines.get(21));
        // With the phone permission granted, the call button starts ACTION_CALL directly.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(cs, R.id.cscenter_btn_call);
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-000-0000", call.getDataString());
        // The home and map buttons start views of their pages.
        tap(cs, R.id.cscenter_btn_home);
        assertEquals("http://www.company.example/", next().getDataString());
        tap(cs, R.id.cscenter_btn_navi);
        assertEquals("https://maps.example/place/company", next().getDataString());
        tap(cs, R.id.btn_cscenter_back);
        // Back finishes the customer centre.
        assertTrue(cs.isFinishing());
    }

    @Test
    public void callWithoutThePhonePermissionShowsTheToast() {
        Activity cs = customerCentre();
        tap(cs, R.id.cscenter_btn_call);
        // Without the permission no call starts, and a toast begins with the not-permitted text.
        assertNull(next());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(cs.getString(R.string.ln_cscenter_toast_not_permission)));
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseSystemGetsItsOwnWarningsTargetsAndImages() {
        Activity cs = customerCentre();
        List<String> lines = warnings(cs);
        // The Japanese resources show 13 warning lines, starting with the first warning string.
        assertEquals(13, lines.size());
        assertEquals(cs.getString(R.string.cscenter_warning_line1), lines.get(0));
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(cs, R.id.cscenter_btn_call);
        // The number, home page and map differ from the default ones.
        assertEquals("tel:00-0000-0000", next().getDataString());
        tap(cs, R.id.cscenter_btn_home);
        assertEquals("http://www.partner.example", next().getDataString());
        tap(cs, R.id.cscenter_btn_navi);
        assertEquals("https://maps.example/place/partner", next().getDataString());
        // Started directly; Japanese step pictures exist, so step 1 uses them.
        Activity howTo = Host.start(new Intent(cs, HowToUseActivity.class));
        assertEquals(image(howTo, "ja", 1), background(howTo));
    }
}
