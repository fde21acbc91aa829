/*
 * Main screen that swaps Android fragments into the view_sub container from the top icons and the
 * side drawer, and runs one workout session at a time. doStart starts a 100 ms Timer whose ticks
 * are counted per speed level in stackValue and in tickTime. The speed setters send commands to
 * LeService through sendDate, which only sends while a session is playing, so doStart must set the
 * play flag first. getCalories and getDistance derive totals from stackValue, doStop saves them as
 * a Realm UserRecord, and init resets everything. Fragments and other callers reach this state
 * through the static instance.
 */
package com.dalviza.activiy;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opencsv.CSVWriter;
import com.dalviza.Fragment.FragmentCardio;
import com.dalviza.Fragment.FragmentCardioCalendar;
import com.dalviza.Fragment.FragmentCardioCalendarDaily;
import com.dalviza.Fragment.FragmentCardioCalendarDailyDetail;
import com.dalviza.Fragment.FragmentCardioWorkout;
import com.dalviza.Fragment.FragmentHome;
import com.dalviza.Fragment.FragmentRecord;
import com.dalviza.Fragment.FragmentTarget;
import com.dalviza.Fragment.FragmentTargetWorkout;
import com.dalviza.R;
import com.dalviza.Util.AlertUtil;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.ProjcetUtil;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.Util.view.BasicDialog;
import com.dalviza.impl.LeService;
import com.dalviza.model.User;
import com.dalviza.model.UserRecord;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for every top icon and drawer row, and its own touch
 * listener for the drawer, so onClick and onTouch tell the sources apart by comparing view
 * references.
 */
public class MainActivity extends RootActivity implements View.OnClickListener, View.OnTouchListener {


    /**
     * Set by the constructor, so it points at the most recently constructed activity; fragments,
     * the timer task and init reach shared state through it.
     */
    public static MainActivity instance = null;
    private ImageView ivBluetooth, ivHealth, ivResult, ivTarget, ivCadio;
    private LinearLayout ivSide;
    private LinearLayout ibSideMenuClose, ibSideMenuSetting;
    private TextView tvAge, tvHeight, tvWeight, tvName;
    private ImageView ivMale, ivFemale;
    private CircleImageView circleImageView;

    private DrawerLayout drawer;
    /**
     * The ten drawer rows, filled in onCreate from ids side_menu_btn_1 to side_menu_btn_10, so
     * index 0 is row 1 and index 9 is row 10.
     */
    private LinearLayout[] menus = new LinearLayout[10];

    /**
     * A whole-number step count derived as round(spdLv * 2) and forced to at least 1 by setSpeed;
     * for example spdLv 2.3 gives round(4.6) = 5.
     */
    private float speed = 1;
    /**
     * The current speed level in steps of 0.1, reset to 0.5 by init; addSpdLv keeps it between 0.5
     * and 6.
     */
    private float spdLv = 0.5f;

    private boolean isPlay = false;
    private boolean isPause = false;

    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Number of 100 ms timer ticks in the current session, so ten ticks make one second; doStop
     * stores it as the record's time.
     */
    private int tickTime = 0;

    private int distanceValue = 0;
    private int caloriesValue = 0;
    private int heartrateValue = 0;

    /**
     * Maps a speed level written as text, such as "1.5", to the number of ticks spent at that
     * level; getCalories and getDistance sum over it, so a session that changes speed is costed
     * level by level.
     */
    private HashMap<String, Integer> stackValue;

    /**
     * Loaded from the user record in userRefresh and used by getCalories; it stays 0 until a user
     * has been loaded.
     */
    public int weight = 0;   // 몸무게

    private FragmentHome fragmentHome;
    private FragmentTarget fragmentTarget;
    private FragmentCardio fragmentCardio;
    private FragmentCardioWorkout fragmentCardioWorkout;
    private FragmentCardioCalendar fragmentCardioCalendar;
    private FragmentCardioCalendarDaily fragmentCardioCalendarDaily;
    private FragmentCardioCalendarDailyDetail fragmentCardioCalendarDailyDetail;
    private FragmentTargetWorkout fragmentTargetWorkout;
    private FragmentRecord fragmentRecord;

    /**
     * The class name of the fragment last placed in view_sub, set by every do* screen method
     * before the replace; onTouch reads it to choose the next screen.
     */
    public String currentFragment;

    /**
     * Read from preferences with "-1" as the default and parsed with Integer.parseInt wherever a
     * Realm query or record needs it.
     */
    private String userNo;

    private RealmResults<UserRecord> userRecords;

    private View vMenu;

    /**
     * The x position of the last ACTION_DOWN on the drawer, compared with the ACTION_UP position
     * to detect a left swipe.
     */
    private int moveStartX = 0;
    /**
     * True from the moment sendDate queues a send until that send runs one second later; while it
     * is true, all messages except "<C10000S000>" are dropped.
     */
    private boolean isSendDelay = false;

    private ArrayList dataStack = new ArrayList();

    /**
     * Returns the stored instance if there is one; otherwise it constructs an activity, whose
     * constructor also stores itself, so both paths leave instance set.
     */
    public static synchronized MainActivity getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new MainActivity();
        return instance;
    }

    /**
     * Android builds activities through this constructor, so the activity the system creates
     * becomes the shared instance before onCreate runs.
     */
    public MainActivity() {
        instance = this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the display on for as long as this window is shown, so the screen does not sleep
        // during a workout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Realm must be initialised before getDefaultInstance; the realm field is then used by
        // doStop, doDatabackup and dataBackup.
        Realm.init(this);
        realm = Realm.getDefaultInstance();


        IntentFilter logFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        logFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);


        circleImageView = (CircleImageView) findViewById(R.id.side_menu_portrait);

        vMenu = findViewById(R.id.top_menu_group);

        ivBluetooth = (ImageView) findViewById(R.id.home_iv_bluetooth);
        ivHealth = (ImageView) findViewById(R.id.home_iv_health);
        ivResult = (ImageView) findViewById(R.id.home_iv_result);
        ivTarget = (ImageView) findViewById(R.id.home_iv_target);
        ivCadio = (ImageView) findViewById(R.id.home_iv_cadio);
        ivSide = (LinearLayout) findViewById(R.id.home_iv_sidemenu);

        ivFemale = (ImageView) findViewById(R.id.side_menu_iv_female);
        ivMale = (ImageView) findViewById(R.id.side_menu_iv_male);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setOnTouchListener(this);
        drawer.requestLayout();

        tvAge = (TextView) findViewById(R.id.side_menu_tv_age);
        tvHeight = (TextView) findViewById(R.id.side_menu_tv_height);
        tvWeight = (TextView) findViewById(R.id.side_menu_tv_weight);
        tvName = (TextView) findViewById(R.id.side_menu_tv_name);

        ibSideMenuClose = (LinearLayout) findViewById(R.id.side_menu_btn_close);
        ibSideMenuSetting = (LinearLayout) findViewById(R.id.side_menu_btn_setting);

        // Looks up each row id by name, so the layout must define all ten ids; findViewById would
        // otherwise return null and the setOnClickListener call would throw.
        for (int i = 0; i < 10; i++) {

            String menu_nm = "side_menu_btn_" + (i + 1);
            int resourceID = getResources().getIdentifier(menu_nm, "id", getPackageName());

            menus[i] = (LinearLayout) findViewById(resourceID);
            menus[i].setOnClickListener(this);
            menus[i].setTag("llSideMenu" + (i + 1));
        }

        // Shows the home fragment and selects the home icon before any listener is attached, so
        // the first screen is always home.
        doHome();

        ivBluetooth.setOnClickListener(this);
        ivHealth.setOnClickListener(this);
        ivResult.setOnClickListener(this);
        ivTarget.setOnClickListener(this);
        ivCadio.setOnClickListener(this);
        ivSide.setOnClickListener(this);
        ibSideMenuClose.setOnClickListener(this);
        ibSideMenuSetting.setOnClickListener(this);

        // Read before the target values are copied below, because the per-user keys include this
        // number.
        userNo = PrefUtil.getPrefData(this, "KEY_USER_ID", "-1");


        // Starts the Bluetooth LE service by its action name, restricted to this app's package.
        Intent intent = new Intent("com.dalviza.bluetooth.le.service");
        intent.setPackage("com.dalviza");
        startService(intent);

        // Copies each stored everyday target to a per-user key, so user 7 with a calorie target
        // gets SETTING_VALUE_CAL_7; doTarget reads these keys back. Targets that are not stored
        // are left untouched.
        String value_cal = PrefUtil.getPrefData(this, PrefUtil.SETTING_AVERYDAY_TARGET_CAL, null);
        String value_dist = PrefUtil.getPrefData(this, PrefUtil.SETTING_AVERYDAY_TARGET_DIST, null);
        String value_time = PrefUtil.getPrefData(this, PrefUtil.SETTING_AVERYDAY_TARGET_TIME, null);

        if (value_cal != null) {
            PrefUtil.setPrefData(this, "SETTING_VALUE_CAL_" + userNo, value_cal);
        }
        if (value_dist != null) {
            PrefUtil.setPrefData(this, "SETTING_VALUE_DIST_" + userNo, value_dist);
        }
        if (value_time != null) {
            PrefUtil.setPrefData(this, "SETTING_VALUE_TIME_" + userNo, value_time);
        }

        /* language check */
        String sysLN = Util.getSystemLanguage(MainActivity.this);

        // Resets the session state and also refreshes the user data a second time.
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {   // a workout's clock ends with its screen
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePrefData();
    }

    @Override
    protected void onResume() {
        // Refreshes the side menu every time the activity comes back, so user details changed in
        // another screen are shown.
        super.onResume();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userRefresh();
            }
        });
        loadPrefData();

    }

    /**
     * Starts a thread that does nothing but post back to the main thread, so the user lookup and
     * all view updates run on the main thread.
     */
    public void userRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        User user = ProjcetUtil.getUser(MainActivity.this);

                        // Defaults used when no user is found: the side menu shows 0 for age,
                        // height and weight, an empty name and the male icon, because "M" takes
                        // the else branch in refreshPortrait.
                        int age = 0;
                        int height = 0;
                        String sex = "M";
                        String name = "";
                        if (user != null) {
                            name = user.getName();
                            name  = Util.checkStringValue(name);

                            String portrait = user.getPortrait_path();
                            portrait = Util.checkStringValue(portrait);
                            // The portrait is only loaded when the stored path is non-empty;
                            // otherwise the image view keeps whatever it showed before.
                            if (circleImageView != null && portrait.length() > 0) {
                                ProjcetUtil.setPortrait(circleImageView, portrait, MainActivity.this);
                            }

                            sex = user.getSex();
                            sex = Util.checkStringValue(sex);

                            age = user.getAge();
                            height = user.getHeight();
                            // Updates the shared weight field as well as the text, so getCalories
                            // picks up a changed weight on the next call.
                            weight = user.getWeight();
                        }

                        if (tvAge != null) {
                            tvAge.setText("" + age);
                        }

                        if (tvHeight != null) {
                            tvHeight.setText("" + height);
                        }
                        if (tvWeight != null) {
                            tvWeight.setText("" + weight);
                        }
                        if (tvName != null) {
                            tvName.setText(name);
                        }

                        refreshPortrait(sex);

                    }
                });
            }
        }).start();
    }

    // 변수 초기화
    public void init() {
        // Resets the session: clears the per-level tick counts, the totals, the flags and the tick
        // count, sets the speed level back to 0.5, and cancels both the timer and its task. It
        // then tells the widget to refresh.
        userRefresh();


        if (stackValue != null) {
            stackValue.clear();
        } else {
            stackValue = new HashMap<String, Integer>();
        }

        distanceValue = 0;
        caloriesValue = 0;

        spdLv = 0.5f;

        // Passing 0 stores 1, because setSpeed replaces any value of 0 or less with 1.
        setSpeed(0f);
        setPlay(false);
        setPause(false);
        setTickTime(0);


        // The list is emptied rather than replaced, so holders of the same list see it cleared.
        if(dataStack != null){
            dataStack.clear();
        } else {
            dataStack = new ArrayList();
        }


        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Sent through getInstance, which returns this activity once it has been constructed.
        Intent intent = new Intent(WidgetProvider.WIDGET_UPDATE);
        getInstance().sendBroadcast(intent);
    }

    public void refreshPortrait(String sex) {
        // "F" selects the female icon and border; any other value, including an empty string,
        // selects the male ones.
        int sex_type = 0;

        int border = R.color.setting_female;
        if (sex.equals("F")) {
            sex_type = 0;
            border = R.color.setting_female;
        } else {
            sex_type = 1;
            border = R.color.setting_male;
        }
        if (ivFemale != null) {
            ivFemale.setVisibility(sex_type == 0 ? View.VISIBLE : View.GONE);
        }
        if (ivMale != null) {
            ivMale.setVisibility(sex_type == 0 ? View.GONE : View.VISIBLE);
        }

        if (circleImageView != null) {

            circleImageView.setBorderColor(ContextCompat.getColor(this, border));
        }

    }

    // 선택된 메뉴 표시
    public void refreshTopMenu(String menu) {
        // Clears the selection on all four top icons first, so at most one stays selected; the
        // keys are "target", "walkout", "record" and "cadio", and any other key leaves none
        // selected.
        if (ivHealth != null) {
            ivHealth.setSelected(false);
        }
        if (ivResult != null) {
            ivResult.setSelected(false);
        }
        if (ivTarget != null) {
            ivTarget.setSelected(false);
        }
        if (ivCadio != null) {
            ivCadio.setSelected(false);
        }

        if (menu.equals("target")) {
            if (ivTarget != null) {
                ivTarget.setSelected(true);
            }
        } else if (menu.equals("walkout")) {
            if (ivHealth != null) {
                ivHealth.setSelected(true);
            }
        } else if (menu.equals("record")) {
            if (ivResult != null) {
                ivResult.setSelected(true);
            }
        } else if (menu.equals("cadio")) {
            if (ivCadio != null) {
                ivCadio.setSelected(true);
            }
        }
    }


    @Override
    public void onClick(View view) {

        // While a session is playing, every branch that leaves the workout (Bluetooth, record,
        // target, home, cardio, opening the drawer) returns at once. Closing the drawer, the help,
        // share, support, backup, logout, drawer row 10 and settings still respond.
        if (view == ivBluetooth || view == menus[1]) {
            if (getPlay()) {
                return;
            }
            doBluetooth();

        } else if (view == ivResult || view == menus[5]) {
            if (getPlay()) {
                return;
            }
            doRecord();

        } else if (view == ivTarget || view == menus[3]) {
            if (getPlay()) {
                return;
            }
            doTarget();

        } else if (view == ivHealth || view == menus[4]) {
            if (getPlay()) {
                return;
            }
            doHome();

        } else if (view == ivCadio) {
            if (getPlay()) {
                return;
            }
            doCardio();

        } else if (view == ivSide) {
            if (getPlay()) {
                return;
            }
            if (drawer != null) {
                drawer.openDrawer(Gravity.START);
            }
        } else if (view == ibSideMenuClose) {
            if (drawer != null) {
                drawer.closeDrawers();
            }
        } else if (view == menus[0]) {
            doHowtouse();
        } else if (view == menus[2]) {
            doSnsshare();

        } else if (view == menus[6]) {
            doCscenter();

        } else if (view == menus[7]) {
            doDatabackup();

        } else if (view == menus[8]) {
            // Logout starts the login screen, clears the stored login through logoutPref and
            // finishes this activity.
            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            PrefUtil.logoutPref(MainActivity.this);
            finish();
        } else if (view == menus[9]) {
            doCardio();
        } else if (view == ibSideMenuSetting) {

            Intent i = new Intent(this, SettingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }


    /**
     * Each call builds a new fragment, so the screen state is not kept between visits, and
     * currentFragment is set before the replace so onTouch sees the new screen.
     */
    public void doHome() {
        refreshTopMenu("walkout");
        fragmentHome = new FragmentHome();
        currentFragment = fragmentHome.getClass().getName();


        fragmentReplace(R.id.view_sub, fragmentHome);

        if (drawer != null) {
            drawer.closeDrawers();
        }
    }

    public void doTarget() {

        refreshTopMenu("target");

        // The stored target name picks the per-user key: target "dist" and user "3" read
        // SETTING_VALUE_DIST_3. A stored value of "5000" gives 5000, and while a session plays
        // that opens the target workout screen. A value that is not a number makes parseInt throw.
        String SETTING_CURRENT_TARGET = PrefUtil.getPrefData(this, "CURRENT_SETTING_TARGET", null);
        int setting_value = 0;
        if(SETTING_CURRENT_TARGET != null){
            setting_value = Integer.parseInt(PrefUtil.getPrefData(this, "SETTING_VALUE_" + SETTING_CURRENT_TARGET.toUpperCase()+"_"+userNo, "0"));
        }

        if (getInstance().getPlay() && setting_value > 0) {
            doTargetWorkout();
        } else {
            fragmentTarget = new FragmentTarget();
            currentFragment = fragmentTarget.getClass().getName();
            fragmentReplace(R.id.view_sub, fragmentTarget);

            if (drawer != null) {
                drawer.closeDrawers();
            }
        }
    }

    public void doBluetooth() {
        // Hands control to the Bluetooth screen; the drawer is closed so it is not left open on
        // return.
        savePrefData();
        Intent intent = new Intent(this, BluetoothActivity.class);
        startActivity(intent);

        if (drawer != null) {
            drawer.closeDrawers();
        }
    }

    public void doCardio() {
        refreshTopMenu("cadio");

        fragmentCardio = new FragmentCardio();
        currentFragment = fragmentCardio.getClass().getName();
        fragmentReplace(R.id.view_sub, fragmentCardio);
        if (drawer != null) {
            drawer.closeDrawers();
        }
    }


    /**
     * Opened from outside this class; unlike the top-icon screens it leaves the top icon selection
     * unchanged.
     */
    public void doCardioWorkout() {
        fragmentCardioWorkout = new FragmentCardioWorkout();
        currentFragment = fragmentCardioWorkout.getClass().getName();
        fragmentReplace(R.id.view_sub, fragmentCardioWorkout);
        if (drawer != null) {
            drawer.closeDrawers();
        }
    }

    public void doCardioCalendarDaily() {
        fragmentCardioCalendarDaily = new FragmentCardioCalendarDaily();
        currentFragment = fragmentCardioCalendarDaily.getClass().getName();
        fragmentReplace(R.id.view_sub, fragmentCardioCalendarDaily);
        if (drawer != null) {
            drawer.closeDrawers();
        }
    }

    public void doCardioCalendarDailyDetail() {
        fragmentCardioCalendarDailyDetail = new FragmentCardioCalendarDailyDetail();
        currentFragment = fragmentCardioCalendarDailyDetail.getClass().getName();
        fragmentReplace(R.id.view_sub, fragmentCardioCalendarDailyDetail);
        if (drawer != null) {
            drawer.closeDrawers();
        }
    }


    public void doCscenter() {
        Intent cs = new Intent(MainActivity.this, CscenterActivity.class);
        cs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cs);

        if (drawer != null) {
            drawer.closeDrawers();
        }
    }


    /**
     * Finds the user's email, falling back to a placeholder address when the user record is
     * missing, and shows a confirm dialog. Only the OK button runs dataBackup, and both buttons
     * act only if AlertUtil still holds a dialog.
     */
    public void doDatabackup() {

        User user = realm.where(User.class).equalTo("no", Integer.parseInt(userNo)).findFirst();
        String userEmail = "USER@EMAIL.COM";
        if (user != null) {
            userEmail = user.getEmail();
        }

        String title = getResources().getString(R.string.databackup_databackup);
        String message = getResources().getString(R.string.databackup_message);
        String btnCancel = getResources().getString(R.string.databackup_cancel);
        String btnOk = getResources().getString(R.string.databackup_ok);

        BasicDialog dialog = AlertUtil.showAlert(MainActivity.this, title, message, btnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlertUtil.dialog != null) {
                    AlertUtil.dialog.dismiss();
                }
            }
        }, btnOk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlertUtil.dialog != null) {
                    AlertUtil.dialog.dismiss();
                    dataBackup();
                }
            }
        }, true);
        dialog.setEmail(userEmail);
        dialog.setTitleColor(ContextCompat.getColor(this, R.color.howtouse_title));
    }


    /**
     * On OK this shows a new record fragment and calls its share routine 100 ms later rather than
     * at once, giving the fragment time to be placed before the share runs.
     */
    public void doSnsshare() {

        String title = getResources().getString(R.string.app_sns_share);
        String message = getResources().getString(R.string.app_sns_share_message);
        String btnCancel = getResources().getString(R.string.dialog_cancel);
        String btnOk = getResources().getString(R.string.dialog_ok);

        AlertUtil.showAlert(MainActivity.this, title, message, btnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlertUtil.dialog != null) {
                    AlertUtil.dialog.dismiss();
                }
            }
        }, btnOk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlertUtil.dialog != null) {
                    AlertUtil.dialog.dismiss();

                    fragmentRecord = new FragmentRecord();
                    currentFragment = fragmentRecord.getClass().getName();
                    fragmentReplace(R.id.view_sub, fragmentRecord);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            fragmentRecord.doSnsShared();
                        }
                    }, 100);

                    if (drawer != null) {
                        drawer.closeDrawers();
                    }
                }
            }
        }, true).setTitleColor(ContextCompat.getColor(this, R.color.howtouse_title));
    }

    public void doHowtouse() {
        Intent i = new Intent(this, HowToUseActivity.class);
        startActivity(i);

    }


    public void doRecord() {
        refreshTopMenu("record");

        fragmentCardioCalendar = new FragmentCardioCalendar();
        currentFragment = fragmentCardioCalendar.getClass().getName();
        fragmentReplace(R.id.view_sub, fragmentCardioCalendar);

        if (drawer != null) {
            drawer.closeDrawers();
        }
    }

    /**
     * The target and speed are pushed into the new fragment 200 ms after the replace instead of at
     * once, so the fragment has been set up before they are applied.
     */
    public void doTargetWorkout() {
        fragmentTargetWorkout = new FragmentTargetWorkout();
        currentFragment = fragmentTargetWorkout.getClass().getName();
        fragmentReplace(R.id.view_sub, fragmentTargetWorkout);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                fragmentTargetWorkout.setTarget();
                fragmentTargetWorkout.refreshSpeed();
            }
        }, 200);

        if (drawer != null) {
            drawer.closeDrawers();
        }
    }


    /**
     * Without a connected LE device it only shows a dialog whose button opens the Bluetooth
     * screen, and returns with the session not started.
     */
    public void doStart() {
        if (!LeService.getInstance().isConnected()) {
            String sysLN = Util.getSystemLanguage(MainActivity.this);
            CustomLog.e("설정 언어 = "+sysLN);
            String msg = getString(R.string.basic_dialog_message);
            AlertUtil.showAlert(this, getString(R.string.basic_dialog_title), msg, getString(R.string.ln_mainactivity_dostart_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AlertUtil.dialog != null) {
                        AlertUtil.dialog.dismiss();
                        doBluetooth();
                    }
                }
            }, true);
            return;
        }
        // The play flag is set before anything is sent, because sendDate ignores every message
        // while a session is not playing.
        setPlay(true);
        setPause(false);

        // Any earlier task and timer are cancelled first, so a restart after doPause never has two
        // timers ticking.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Runs on the Timer thread but posts the counting to the main thread, so stackValue and
        // tickTime change only there. For example, 30 seconds at level 1.5 leaves {"1.5": 300} and
        // tickTime 300. The widget broadcast is sent from the timer thread on every tick.
        mTask = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String spdKey = spdLv + "";
                        Integer cnt = stackValue.get(spdKey);
                        if (cnt != null) {
                            stackValue.put(spdKey, cnt + 1);

                        } else {
                            stackValue.put(spdKey, 1);
                        }

                        tickTime++;

                    }
                });

                Intent intent = new Intent(WidgetProvider.WIDGET_UPDATE);
                getInstance().sendBroadcast(intent);
            }
        };

        mTimer = new Timer();
        // No initial delay, one tick every 100 ms.
        mTimer.schedule(mTask, 0, 100);
        sendDate("<C10005S000>");

    }

    /**
     * Ignored unless a session is playing. While a send is pending, other messages are dropped,
     * but "<C10000S000>" always gets through. The write happens one second later on a main-thread
     * Handler. Any other message is rebuilt from the speed level current at that moment, so the
     * caller's text is not what gets sent; for example level 2.5 sends "<C10025S000>".
     */
    public void sendDate(final String msg) {
        if (!getPlay()) return;

        if(!isSendDelay || msg.equals("<C10000S000>")){
            isSendDelay = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            isSendDelay = false;
                            String message = null;
                            if (msg.equals("<C10000S000>")) {

                                message = msg;
                            } else {
                                spdLv = getSpdLv();

                                // The decimal point is removed from the level text, so 0.5 gives
                                // "05" and "<C10005S000>", the same text doStart sends.
                                String value = (spdLv+"").replace(".","");
                                message = "<C100" + value + "S000>";
                            }
                            CustomLog.d("보낸메세지 : " + message);
                            LeService.getInstance().write(message);
                        }
                    }, 1000);
                }
            });
        }

    }

    /**
     * Unlike sendDate this does not check the play flag or the pending-send flag, and it always
     * writes "<C10000S000>" one second later.
     */
    public void sendDataForCheckHR() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        String command = "<C10000S000>";
                        CustomLog.d("보낸메세지 : " + command);
                        LeService.getInstance().write(command);
                    }
                }, 1000);
            }
        });
    }

    public void readData() {
        if (!getPlay()) return;
    }

    /**
     * Does nothing unless a session is playing. When called on the main thread, runOnUiThread runs
     * the block at once, before init below clears the play flag, so the "<C10000S000>" message
     * still passes sendDate's play check.
     */
    public void doStop() {

        CustomLog.d("f>doStop : " + isPlay);
        if (!isPlay) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (realm != null) {

                    // The new record number is the last stored record's number plus one, or 0 when
                    // there are none.
                    userRecords = realm.where(UserRecord.class).findAll();
                    int no = 0 ;
                    if(userRecords != null && userRecords.size() > 0){
                        UserRecord record = userRecords.last();
                        no = record.getNo() + 1;
                    }


                    final Date date = new Date();
                    final UserRecord model = new UserRecord();

                    model.setNo(no);
                    model.setUser_no(Integer.parseInt(userNo));
                    // Calories and distance are the values from the last getCalories and
                    // getDistance calls, since only those methods update the fields; time is
                    // stored in 100 ms ticks.
                    model.setCal(caloriesValue);
                    model.setDist(distanceValue);
                    model.setTime(getTickTime());

                    model.setCreated_at(date);
                    model.setUpdated_at(date);

                    realm.beginTransaction();
                    realm.copyToRealm(model);
                    realm.commitTransaction();
                }

                sendDate("<C10000S000>");
            }
        });


        // Cancels the timer and clears the counts only after the record above has been built from
        // them on the main thread.
        init();
    }

    /**
     * Keeps the play flag and the per-level counts, so a later doStart keeps counting from the
     * same totals. The timer is stopped, but the play check in sendDate still passes, so the pause
     * message is sent.
     */
    public void doPause() {
        setPause(true);
        savePrefData();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        sendDate("<C10000S000>");
    }

    public int getCalories() {
        int value = 0;

        // Each speed level is costed separately as level × 0.83 × weight / 420 × 1.23 × 10 per
        // tick, multiplied by its tick count, and added to an int. Weight 70 and level 1.5 give
        // about 2.552 per tick; 300 ticks give 765.675, which is cut to 765 and exported as 0.765.
        for (Map.Entry<String, Integer> entry : stackValue.entrySet()) {
            float src = Float.parseFloat(entry.getKey().replace(",", "."));
            float rate = (float) entry.getValue();


            float calories = (float) (src * 0.83 * weight / 420 * 1.23 * 10);

            value += calories * rate;
        }
        caloriesValue = value;
        return value;
    }

    public int getDistance() {
        int value = 0;

        for (Map.Entry<String, Integer> entry : stackValue.entrySet()) {
            // Each level contributes level × 277.77777 × ticks / 10, with the int sum cut after
            // each addition. Level 1.5 for 300 ticks gives about 12499.99, stored as 12499, which
            // the backup exports as "0.01".
            value += Float.parseFloat(entry.getKey().replace(",", ".")) * (277.77777f) * ((float) entry.getValue() / 10f);
        }

        distanceValue = value;

        return value;
    }

    // TODO : Play 상태
    /**
     * @param play 프레그먼트 상태
     * @return 현재 프레그먼트 플레그 상태
     * @brief 프레그먼트 플레그 설정 함수
     */
    public boolean setPlay(boolean play) {
        isPlay = play;
        savePrefData();
        return isPlay;
    }

    public boolean getPlay() {
        return isPlay;
    }

    // TODO : Speed
    /**
     * @param _spdLv 속도 레벨
     * @return 현재 속도 레벨
     * @brief Speed 레벨 설정 함수, 실제 적용되는 Speed값은 getSpdLv()함수 사용 필요
     */
    public float setSpdLv(float _spdLv) {
        spdLv = _spdLv;

        // Only a lower bound of 0.5 is applied here; addSpdLv also applies the upper bound of 6.
        if (spdLv <= 0.5f) {
            spdLv = 0.5f;
        }

        // Keeps speed in step with the level: level 0.5 gives 1 and level 3.0 gives 6.
        setSpeed(Math.round(spdLv * 2));
        savePrefData();

        String spd = String.format("%.1f", spdLv).replace(".","").replace(",","");
        // The text built here is not what gets sent, because sendDate rebuilds any message other
        // than "<C10000S000>" from the current level.
        String command = "<C100" + spdLv + "S000>";
        sendDate(command);

        return Float.parseFloat((spdLv + "").replace(",", "."));
    }

    public float addSpdLv(float _spdLv) {


        CustomLog.d("spdLv : "+spdLv+" | _spdLv : "+_spdLv);

        // Rounding to one decimal removes float drift from repeated steps, so 0.5 + 0.1 stays 0.6
        // instead of drifting past it.
        spdLv = Math.round((spdLv + _spdLv) * 10) / 10f;
        CustomLog.d("spdLv : "+spdLv);

        // The level is held between 0.5 and 6: 5.9 + 0.5 becomes 6, and 0.5 − 0.1 becomes 0.5.
        if (spdLv >= 6) {
            spdLv = 6f;
        }



        if (spdLv <= 0.5f) {
            spdLv = 0.5f;
        }

        setSpeed(Math.round(spdLv * 2));

        String spd = String.format("%.1f", spdLv).replace(".","").replace(",","");

        sendDate("<C100"+spdLv+"S000>");

        return Float.parseFloat((spdLv + "").replace(",", "."));
    }

    public float getSpdLv() {
        // Cuts the level's text to one digit after the point, so "1.5" stays 1.5 and a value
        // written "1.55" would become 1.5; a comma is turned into a point before parsing.
        String s = ((spdLv + "").replace(",", "."));
        int index = s.indexOf(".");

        // 소수점 첫째 자리까지만 사용
        return Float.parseFloat(s.substring(0, index + 2).replace(",", "."));
    }


    // TODO : User Speed
    /**
     * @param speed 현재 속도
     * @return 속도
     * @brief 운동 프레그먼트 속도 설정
     */
    public float setSpeed(float speed) {
        // Any value of 0 or less is stored as 1, which is why init can pass 0.
        this.speed = speed;
        if (this.speed <= 0) {
            this.speed = 1;
        }
        savePrefData();
        return this.speed;
    }

    public float getSpeed() {
        return this.speed;
    }

    // TODO : Pause
    /**
     * @param pause 프레그먼트 상태
     * @return 현재 프레그먼트 플레그 상태
     * @brief 프레그먼트 플레그 설정 함수
     */
    public boolean setPause(boolean pause) {
        isPause = pause;
        savePrefData();
        return isPause;
    }


    public boolean getPause() {
        return isPause;
    }

    // TODO : TickTime
    private void setTickTime(int tickTime) {
        // 사용자 데이터가 초기화 작업 시, 0으로 초기화
        this.tickTime = tickTime;
        savePrefData();
    }

    public int getTickTime() {
        return tickTime;
    }


    public void setMenuVisible(boolean visible) {
        if (vMenu != null) {
            // GONE rather than INVISIBLE, so the top menu gives up its space in the layout while
            // hidden.
            vMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Only while playing: writes the speed command straight to LeService without sendDate's
     * one-second delay or pending-send check, then reads the service's last received text. When
     * that text is longer than 10 characters, the characters at positions 7 to 9 are parsed as the
     * heart rate; anything else returns 0.
     */
    public int getHeartRate() {

        if(getPlay()){
            spdLv = getSpdLv();
            String command = "<C100" + (spdLv + "").replace(".", "") + "S000>";

            LeService.getInstance().write(command);

            String data = LeService.getInstance().m_strReceivedData;
            if (data.length() > 10) {

                String _hr = data.substring(7, 10);
                CustomLog.d("Heartrate = " + _hr);
                if (_hr.length() > 0) {
                    // parseInt throws if those three characters are not digits.
                    return Integer.parseInt(_hr);
                }
            }
        }

        return 0;

    }

    /**
     * Parses the same three characters as getHeartRate, but writes nothing and works whether or
     * not a session is playing.
     */
    public int getHeartRateForCheck() {

        String data = LeService.getInstance().m_strReceivedData;
        if (data.length() > 10) {

            String _hr = data.substring(7, 10);
            CustomLog.d("Heartrate = " + _hr);
            if (_hr.length() > 0) {
                return Integer.parseInt(_hr);
            }
        }
        return 0;

    }

    /**
     * Written at once, without the play check or delay that sendDate applies.
     */
    public void stopHeartRate() {
        LeService.getInstance().write("<C10000S000>");
    }

    public void dataBackup() {


        // Only the current user's records are exported; parseInt on the stored user id must
        // succeed before anything is written.
        RealmResults<UserRecord> list = realm.where(UserRecord.class).equalTo("user_no", Integer.parseInt(userNo)).findAll();

        try {

            String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // Named by today's date in the root of external storage, so a second backup on the
            // same day overwrites the first.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "user_"+date+".csv";
            CustomLog.d("path : "+path);
            CSVWriter writer = new CSVWriter(new FileWriter(path), ',', '"');


            try {
                // With no records the file is left empty, without even a header, but the email
                // below is still prepared and sent.
                if (list != null && list.size() > 0) {
                    CustomLog.d("users : " + list.size());

                    String arrStr[] = {
                            "no",
                            "user_no",
                            "cal",
                            "dist",
                            "time",
                            "created_at",
                            "updated_at"
                    };
                    writer.writeNext(arrStr);
                    for (int i = 0; i < list.size(); i++) {
                        UserRecord model = list.get(i);

                        int dist = model.getDist();

                        DecimalFormat numberFormat = new DecimalFormat("#.##");
                        // Distances are divided by 1,000,000 and shown with at most two decimals;
                        // calories are divided by 1000, and time is divided by 10 in integer
                        // division, turning 100 ms ticks into whole seconds.
                        String distStr = numberFormat.format((float)dist/1000000f);

                        String[] data = {
                                "" + model.getNo(), // no
                                ""+model.getUser_no(), //user_no
                                ""+ (float)model.getCal()/1000,    // cal
                                distStr,    // dist
                                "" + model.getTime()/10,  // time
                                "" + model.getCreated_at(),      // created_at
                                "" + model.getUpdated_at()       // updated_at
                        };
                        writer.writeNext(data);
                    }
                    CustomLog.d("finish input data");
                }

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");

                User user = realm.where(User.class).equalTo("no", Integer.parseInt(userNo)).findFirst();
                String userEmail = "USER@EMAIL.COM";
                if (user != null) {
                    userEmail = user.getEmail();
                }

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{userEmail});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "the subject");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("the content"));
                // The CSV is attached through a file URI built from the path above.
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                startActivity(emailIntent);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CustomLog.d("f>RecordView Csv Close");
                // The writer is closed even when writing or starting the email fails; the outer
                // catch only covers failure to open the file.
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 백버튼 */
    @Override
    public void onBackPressed() {

        // While playing, confirming the dialog ends the process at once without doStop, so the
        // running session is not saved; when nothing is playing the app exits without asking.
        if(getPlay()){
            AlertUtil.showAlert(MainActivity.this, getString(R.string.ln_mainactivity_backpressed_title), getString(R.string.ln_mainactivity_backpressed_msg), getString(R.string.ln_mainactivity_backpressed_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AlertUtil.dialog != null) {
                        AlertUtil.dialog.dismiss();
                    }


                    moveTaskToBack(true);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, getString(R.string.ln_mainactivity_backpressed_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AlertUtil.dialog != null) {
                        AlertUtil.dialog.dismiss();
                    }
                }
            }, true);
        }else{
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }



    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A swipe counts only when the pointer is released more than 100 px left of where it went
        // down: down at 400 and up at 250 gives 150, which qualifies.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moveStartX = (int) motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                // 왼쪽으로 스와이프하면 다음 화면으로 이동
                if (moveStartX - motionEvent.getX() > 100) {
                    // The checks run in order and each reads currentFragment as changed by any
                    // earlier one. Home goes to the target screen and returns at once. The target
                    // screens go to the calendar, whose name then fails the later checks, so one
                    // swipe moves exactly one screen. A record fragment, opened only by sharing,
                    // goes back home.
                    moveStartX = 0;
                    if (fragmentHome != null) {
                        if (currentFragment == fragmentHome.getClass().getName()) {
                            doTarget();
                            return false;
                        }
                    }

                    if (fragmentTarget != null) {
                        if (currentFragment != null) {
                            if (currentFragment == fragmentTarget.getClass().getName()) {
                                doRecord();
                            }
                        }
                    }
                    if (fragmentTargetWorkout != null) {
                        if (currentFragment == fragmentTargetWorkout.getClass().getName()) {
                            doRecord();
                        }
                    }

                    if (fragmentRecord != null) {
                        if (currentFragment == fragmentRecord.getClass().getName()) {
                            doHome();
                        }
                    }


                }
                break;
        }

        return false;
    }


    public void loadPrefData() {
    }

    public void savePrefData() {
    }
}
