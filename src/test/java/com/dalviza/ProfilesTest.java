/*
 * Robolectric tests that drive the app's profile screens end to end: the splash that opens login
 * or main, sign-up with a gallery or camera portrait, picking a user from the login list, editing
 * the profile in settings, logging out, and the rules for empty fields, user numbering and day
 * counts. Each test seeds users with store and login state with PrefUtil, launches screens through
 * Host, then checks views and the saved rows, which storedUsers reads back as JSON from
 * default.realm. Gallery, pickedImage and takenPhoto play the gallery and camera apps by feeding
 * results into the activity. Screens that fill in the user on a background thread are read only
 * after settle.
 */
package com.dalviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.IntroActivity;
import com.dalviza.activiy.LoginActivity;
import com.dalviza.activiy.MainActivity;
import com.dalviza.activiy.SettingActivity;
import com.dalviza.activiy.SignUpActivity;
import com.dalviza.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics lets Bitmap really encode and decode pixels, so the portrait width checks (8 for
 * imageFile, 16 for takenPhoto) can tell which image was loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilesTest {

    /**
     * JUnit calls this after every test, even one that fails, so Host.close runs each time.
     */
    @After
    public void close() {
        Host.close();
    }

    // ---- auto-login, sign up, log in, settings, log out ----

    @Test
    public void autoLoginOpensMainWithTheStoredUser() throws Exception {
        // A stored user 4 plus AUTO_LOGIN_ID "4" is what sends the splash straight to the main
        // screen.
        store(4, "Ara", daysAgo(0), "");
        PrefUtil.setPrefData(Host.app(), PrefUtil.AUTO_LOGIN_ID, "4");
        Activity splash = Host.launch();
        // Covers the splash's 2 s delay before it opens the next screen.
        Host.idle(2000);
        // The drawer name is filled in after a background read, so settle runs before the name is
        // checked.
        Activity main = settle(Host.follow(splash));
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
        // KEY_USER_ID is expected to be copied from the auto-login id.
        assertEquals("4", PrefUtil.getPrefData(Host.app(), PrefUtil.KEY_USER_ID, null));
        assertEquals("Ara", text(main, R.id.side_menu_tv_name));
    }

    @Test
    public void signUpWithGalleryPortraitSavesFirstUserAndLoginListsIt() throws Exception {
        Activity login = toLogin();
        login.findViewById(R.id.login_btn_register).performClick();
        Activity signUp = Host.follow(login);
        assertTrue(signUp instanceof SignUpActivity);

        // the photo button: permissions, then the gallery/camera choice, then the gallery app
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView portrait = signUp.findViewById(R.id.signup_btn_portrait);
        // Gallery is registered under the "media" authority before the camera flow, since its call
        // method acts as the media scanner for the photo file.
        Robolectric.setupContentProvider(Gallery.class, "media");
        signUp.findViewById(R.id.signup_btn_photo).performClick();
        // The dialog's right button leads to the camera, answered here by takenPhoto.
        ShadowDialog.getLatestDialog().findViewById(R.id.basic_dialog_right).performClick();
        takenPhoto(shadowOf(signUp).getNextStartedActivityForResult().intent, signUp);
        // 16 is the size of takenPhoto's bitmap, so this shows the camera photo was loaded.
        assertEquals(16, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
        signUp.findViewById(R.id.signup_btn_photo).performClick();
        // The left button leads to the gallery; picking with a null path gives a cursor whose DATA
        // is null, and the portrait ends up with a null bitmap.
        ShadowDialog.getLatestDialog().findViewById(R.id.basic_dialog_left).performClick();
        pickedImage(shadowOf(signUp).getNextStartedActivityForResult().intent, signUp, null);
        assertNull(((BitmapDrawable) portrait.getDrawable()).getBitmap());

        signUp.findViewById(R.id.signup_btn_photo).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(choice.getWindow().getDecorView()).contains(signUp.getString(R.string.alert_select_photo_title)));
        choice.findViewById(R.id.basic_dialog_left).performClick();
        // Choosing an option must close the dialog before the pick request goes out.
        assertFalse(choice.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The returned path is the image file's path; it is the portrait_path expected in the
        // saved row below.
        String image = pickedImage(pick.intent, signUp, imageFile());
        assertEquals(View.VISIBLE, portrait.getVisibility());
        // 8 is imageFile's size, so the gallery pick replaced the camera photo.
        assertEquals(8, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());

        type(signUp, R.id.signup_et_name, "Mina");
        type(signUp, R.id.signup_et_email_id, "mina");
        type(signUp, R.id.signup_et_email_addr, "mail.com");
        type(signUp, R.id.signup_et_age, "31");
        type(signUp, R.id.signup_et_weight, "55");
        type(signUp, R.id.signup_et_height, "163");
        signUp.findViewById(R.id.signup_btn_sex_female).performClick();
        signUp.findViewById(R.id.signup_btn_signup).performClick();
        assertTrue(signUp.isFinishing());

        Activity back = Host.follow(signUp);
        assertTrue(back instanceof LoginActivity);
        List<String> texts = Host.texts(back.getWindow().getDecorView());
        // A user just created has last logged in today, so the login row shows "today".
        assertTrue(texts.toString(), texts.contains("Mina") && texts.contains("today"));
        JSONObject row = storedUsers().getJSONObject(0);
        // With no users stored, the first one gets number 0.
        assertEquals(0, row.getInt("no"));
        assertEquals("mina@mail.com|31|55|163|F|" + image, row.getString("email") + "|" + row.getInt("age") + "|"
                + row.getInt("weight") + "|" + row.getInt("height") + "|" + row.getString("sex") + "|" + row.getString("portrait_path"));
        for (String date : new String[] {"created_at", "updated_at", "last_login_date"}) {
            // Each of the three timestamps must be within 60 s of now.
            assertTrue(date, Math.abs(row.getLong(date) - System.currentTimeMillis()) < 60_000);
        }
    }

    @Test
    public void loginListsUsersExpandsOneRowAndLogsTheChosenOneIn() throws Exception {
        String face = imageFile();
        // Ara has no portrait and logged in today; Bo has the 8 px face and last logged in 3 days
        // ago.
        store(0, "Ara", daysAgo(0), "");
        store(1, "Bo", daysAgo(3), face);
        Activity login = toLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_user_list_group).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_tv_no_registered_user).getVisibility());
        ListView list = login.findViewById(R.id.login_user_list_view);
        assertEquals("[Ara, today]", Host.texts(list.getChildAt(0)).toString());
        assertEquals("[Bo, Last login 3 day(s) ago]", Host.texts(list.getChildAt(1)).toString());
        ImageView portrait = list.getChildAt(1).findViewById(R.id.login_item_portrait);
        assertEquals(8, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());

        // Clicking row 0 and then row 1 must leave only row 1 expanded, so one click collapses the
        // other row.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        assertFalse(expanded(list.getChildAt(0)));
        assertTrue(expanded(list.getChildAt(1)));

        // The chosen user's login button opens the main screen and saves that user's number under
        // both preference keys.
        list.getChildAt(1).findViewById(R.id.login_btn_login).performClick();
        Activity main = Host.follow(login);
        assertTrue(main instanceof MainActivity);
        assertEquals("1", PrefUtil.getPrefData(Host.app(), PrefUtil.KEY_USER_ID, null));
        assertEquals("1", PrefUtil.getPrefData(Host.app(), PrefUtil.AUTO_LOGIN_ID, null));
        // Logging in rewrites Bo's last_login_date to now, so it is 0 whole days old.
        assertEquals(0, daysSince(storedUsers().getJSONObject(1).getLong("last_login_date")));
    }

    @Test
    public void settingsShowAndSaveTheProfileAndTheDrawerShowsItOnResume() throws Exception {
        String face = imageFile();
        store(3, "Jin", daysAgo(0), face);
        Activity main = loginAs(3);
        main.findViewById(R.id.side_menu_btn_setting).performClick();
        Activity setting = Host.follow(main);
        assertTrue(setting instanceof SettingActivity);
        // The email is shown split at "@": "jin" in the id field, "home.net" in the address field.
        assertEquals("Jin|jin|home.net|40|175|70", text(setting, R.id.setting_tv_name) + "|" + text(setting, R.id.setting_et_email_id)
                + "|" + text(setting, R.id.setting_et_email_addr) + "|" + text(setting, R.id.setting_et_age)
                + "|" + text(setting, R.id.setting_et_height) + "|" + text(setting, R.id.setting_et_weight));
        assertTrue(setting.findViewById(R.id.setting_btn_male).isSelected());
        ImageView portrait = setting.findViewById(R.id.setting_portrait);
        assertEquals(8, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        portrait.performClick();
        // Gallery with a null path clears the portrait, then the camera sets a 16 px photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.basic_dialog_left).performClick();
        pickedImage(shadowOf(setting).getNextStartedActivityForResult().intent, setting, null);
        assertNull(((BitmapDrawable) portrait.getDrawable()).getBitmap());
        portrait.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.basic_dialog_right).performClick();
        String photo = takenPhoto(shadowOf(setting).getNextStartedActivityForResult().intent, setting);
        assertEquals(16, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());

        // the pencil swaps the label for an edit field; the keyboard's done key puts it back
        setting.findViewById(R.id.setting_btn_name_change).performClick();
        EditText name = setting.findViewById(R.id.setting_et_name);
        assertEquals(View.GONE, setting.findViewById(R.id.setting_tv_name).getVisibility());
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("Jinny");
        // The done key must hide the edit field, show the label again and copy the typed name into
        // it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_tv_name).getVisibility());
        assertEquals("Jinny", text(setting, R.id.setting_tv_name));

        type(setting, R.id.setting_et_email_addr, "work.org");
        type(setting, R.id.setting_et_age, "41");
        type(setting, R.id.setting_et_height, "176");
        type(setting, R.id.setting_et_weight, "68");
        setting.findViewById(R.id.setting_btn_female).performClick();
        // Saving finishes the screen; the row count stays 1, so user 3 is updated in place rather
        // than added again.
        setting.findViewById(R.id.setting_btn_register).performClick();
        assertTrue(setting.isFinishing());
        JSONArray users = storedUsers();
        assertEquals(1, users.length());
        JSONObject row = users.getJSONObject(0);
        // portrait_path is the camera file, the last image chosen.
        assertEquals("3|Jinny|jin@work.org|41|176|68|F|" + photo, row.getInt("no") + "|" + row.getString("name") + "|"
                + row.getString("email") + "|" + row.getInt("age") + "|" + row.getInt("height") + "|"
                + row.getInt("weight") + "|" + row.getString("sex") + "|" + row.getString("portrait_path"));

        // back on the main screen: the phone resumes it and the drawer reads the row again
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle(main);
        assertEquals("Jinny|41|176|68", text(main, R.id.side_menu_tv_name) + "|" + text(main, R.id.side_menu_tv_age)
                + "|" + text(main, R.id.side_menu_tv_height) + "|" + text(main, R.id.side_menu_tv_weight));
        // Sex F must show the female icon and hide the male one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.side_menu_iv_female).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.side_menu_iv_male).getVisibility());
        portrait = main.findViewById(R.id.side_menu_portrait);
        assertEquals(16, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void logoutClearsTheLoginAndTheNextStartShowsLogin() throws Exception {
        store(2, "Ara", daysAgo(0), "");
        Activity main = loginAs(2);
        // This drawer button must finish main, open login and remove both login preferences.
        main.findViewById(R.id.side_menu_btn_9).performClick();
        assertTrue(main.isFinishing());
        assertTrue(Host.follow(main) instanceof LoginActivity);
        assertNull(PrefUtil.getPrefData(Host.app(), PrefUtil.KEY_USER_ID, null));
        assertNull(PrefUtil.getPrefData(Host.app(), PrefUtil.AUTO_LOGIN_ID, null));

        // With the preferences gone, a fresh start from the splash lands on login.
        assertTrue(toLogin() instanceof LoginActivity);
    }

    // ---- rules ----

    @Test
    public void signUpAlertsEachEmptyFieldInOrderThenNumbersAfterTheLastUser() throws Exception {
        // Numbers 0 and 7 leave a gap, so the new user must get 7 + 1 = 8, not the count of 2.
        store(0, "Ara", daysAgo(0), "");
        store(7, "Bo", daysAgo(0), "");
        Activity signUp = Host.start(new Intent(Host.app(), SignUpActivity.class));
        // Pairs of field id and the alert text expected while that field is empty; the email id
        // and address share one message.
        int[][] steps = {
            {R.id.signup_et_name, R.string.ln_signupactivity_doregister_name},
            {R.id.signup_et_email_id, R.string.ln_signupactivity_doregister_email},
            {R.id.signup_et_email_addr, R.string.ln_signupactivity_doregister_email},
            {R.id.signup_et_age, R.string.ln_signupactivity_doregister_age},
            {R.id.signup_et_weight, R.string.ln_signupactivity_doregister_weight},
            {R.id.signup_et_height, R.string.ln_signupactivity_doregister_height},
        };
        // Each click alerts about the first empty field in the list; typing "5" into it moves the
        // next click on to the following field.
        for (int[] step : steps) {
            signUp.findViewById(R.id.signup_btn_signup).performClick();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(signUp.getString(step[1]), ((TextView) alert.findViewById(R.id.basic_dialog_content)).getText().toString());
            // The right button closes the alert; the screen stays open and nothing is saved while
            // any field is empty.
            alert.findViewById(R.id.basic_dialog_right).performClick();
            assertFalse(alert.isShowing());
            assertFalse(signUp.isFinishing());
            assertEquals(2, storedUsers().length());
            type(signUp, step[0], "5");
        }
        // with every field filled the user gets the last user's number + 1
        signUp.findViewById(R.id.signup_btn_signup).performClick();
        assertTrue(signUp.isFinishing());
        // Index 2 is the third row, the one just added.
        assertEquals(8, storedUsers().getJSONObject(2).getInt("no"));
    }

    @Test
    public void daysSinceLastLoginCountCalendarDays() throws Exception {
        // Ara logs in at 00:00:01 today and Bo 2 s earlier, at 23:59:59 yesterday; 2 s apart, yet
        // Bo must show 1 day, so days are counted by calendar date, not by 24 h spans.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        store(0, "Ara", c.getTime(), "");
        c.add(Calendar.SECOND, -2);
        store(1, "Bo", c.getTime(), "");
        ListView list = toLogin().findViewById(R.id.login_user_list_view);
        assertEquals("[Ara, today]", Host.texts(list.getChildAt(0)).toString());
        assertEquals("[Bo, Last login 1 day(s) ago]", Host.texts(list.getChildAt(1)).toString());
    }

    // ---- the host's and the test's part ----

    /**
     * A gallery-like provider for the picked image's URI: one row whose DATA column is the file.
     * As the phone's media provider it also scans the file a camera request names.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; pickedImage sets it and query
         * reads it.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and every filter and returns one row whose DATA column holds path, which
         * may be null.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Answers a scan of the file path arg with that file's file: URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {   // the media scanner
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The gallery app answers the pick with the URI of an image whose file is at path. */
    private static String pickedImage(Intent request, Activity activity, String path) throws Exception {
        // The path is set before the provider is registered again, so the next query returns it.
        Gallery.path = path;
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The "media" authority in this URI is where Gallery is registered.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // Handed to the activity as if the gallery app had answered the pending request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        // Returns the path given, null when the pick carries no file.
        return Gallery.path;
    }

    /** The camera app writes a 16 px photo to the file the request names and answers OK. */
    private static String takenPhoto(Intent request, Activity activity) throws Exception {
        // The camera request must carry a file URI in EXTRA_OUTPUT; the PNG is written to that
        // URI's path.
        File photo = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, because the photo is already in the file.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        return photo.getAbsolutePath();
    }

    private static String imageFile() throws Exception {
        // Each call overwrites the same cache file with an 8 x 8 PNG.
        File file = new File(Host.app().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            face.eraseColor(0xFFD04030);
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Only the number, name, last login and portrait vary; the other fields are fixed so tests can
     * expect them.
     */
    private static void store(int no, String name, Date lastLogin, String portrait) {
        User user = new User();
        user.setNo(no);
        user.setName(name);
        user.setEmail("jin@home.net");
        user.setAge(40);
        user.setHeight(175);
        user.setWeight(70);
        user.setSex("M");
        user.setPortrait_path(portrait);
        user.setLast_login_date(lastLogin);
        Host.store(user);
    }

    /**
     * default.realm is read as UTF-8 JSON, with users stored as an array under User's full class
     * name, in stored order.
     */
    private static JSONArray storedUsers() throws Exception {
        File file = new File(Host.app().getFilesDir(), "default.realm");
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        return root.getJSONArray(User.class.getName());
    }

    /** The splash, its 2 s, and the screen it opens. */
    private static Activity toLogin() {
        Activity splash = Host.launch();
        assertTrue(splash instanceof IntroActivity);
        Host.idle(2000);
        return Host.follow(splash);
    }

    /** Logs a stored user in as LoginActivity does, then starts the app like the user would. */
    private static Activity loginAs(int no) throws Exception {
        // Writes the same two keys a login from the list writes, so the splash opens main for this
        // user.
        PrefUtil.setPrefData(Host.app(), PrefUtil.KEY_USER_ID, "" + no);
        PrefUtil.setPrefData(Host.app(), PrefUtil.AUTO_LOGIN_ID, "" + no);
        Activity main = toLogin();
        assertTrue(main instanceof MainActivity);
        return settle(main);
    }

    /** MainActivity reads the user on a thread that posts back to the main looper. */
    private static Activity settle(Activity activity) throws Exception {
        // The sleep gives the background read time to finish; the idle then runs what it posted to
        // the main looper.
        Thread.sleep(150);
        Host.idle(50);
        return activity;
    }

    /**
     * A row counts as expanded only when the login button and the auto-login layout are visible
     * and the background is selected.
     */
    private static boolean expanded(View row) {
        return row.findViewById(R.id.login_item_btn_login).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.login_item_layout_autologin).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.login_item_btn_bg).isSelected();
    }

    /**
     * 86_400_000 ms is 24 h; 3 days gives now minus 259,200,000 ms.
     */
    private static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - days * 86_400_000L);
    }

    /**
     * Integer division drops the remainder, so anything under 24 h old is 0.
     */
    private static long daysSince(long millis) {
        return (System.currentTimeMillis() - millis) / 86_400_000L;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * The id must belong to a TextView or one of its subclasses, such as EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
