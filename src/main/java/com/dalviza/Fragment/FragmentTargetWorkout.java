/*
 * Drives a workout screen that tracks progress toward one goal (calories, distance or time) chosen
 * in preferences. onCreateView binds views and listeners, then init adds up this user's stored
 * UserRecord rows from today into stack totals and, when MainActivity reports play, starts a 100
 * ms Timer that posts refreshValue to the UI thread. refreshValue adds those stacks to the
 * activity's live tick time, calories and distance, updates the labels and the progress bar, and
 * calls doStop once progress reaches 100. Start, pause, resume and stop are delegated to
 * MainActivity, whose getPlay and getPause flags decide each branch, while this fragment owns the
 * timer and the Realm instance.
 */
package com.dalviza.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalviza.R;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.Util.view.AnimationUtil;
import com.dalviza.activiy.MainActivity;
import com.dalviza.model.UserRecord;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentTargetWorkout extends Fragment implements View.OnClickListener {
    private View view, targetView;
    private RelativeLayout rlCenter;
    private LinearLayout llSpdWrap, llSpdPlayWrap, llBtnPlay, llValueInfo;
    private LinearLayout llTimeGroup, llCalGroup, llSpdGroup, llDistGroup;
    private ImageView ivPauseIcon, ivTargetIcon;
    private ImageButton ibSpdDown, ibSpdUp, ibPause, ibPlay, ibSpdQuick;
    private TextView tvSpeedValue, tvTimeMin, tvTimeSec, tvCalories, tvHeartrate, tvDistance, tvCalUnit, tvTargetValue, tvTargetName1, tvTargetName2, tvTargetCurrValue, tvTargetNameAndValue;
    private ProgressBar pbProg;
    private TimerTask mTask;
    private Timer mTimer;
    private MainActivity mainActivity;
    private LinearLayout llSpdQuick;
    private SeekBar mSeekbar;
    /**
     * Whether the quick-speed seek bar panel is open; refreshSeekbar reads it to expand or
     * collapse the panel and to shift the center area.
     */
    private boolean isSeekbar = false;
    /**
     * Set by a long press and cleared on touch up or cancel; the repeating speed step checks it
     * before each 100 ms repost.
     */
    private boolean isLongUp = false;
    private boolean isLongDown = false;
    /**
     * Target amount as stored in preferences; refreshValue scales a calorie target by 1000 and a
     * time target by 60 before comparing it. init resets it to "0", so progress reads zero until
     * setTarget loads it again.
     */
    private String stValue = "0";
    /**
     * True from onAttach or onResume until onPause; refreshValue returns at once while it is
     * false, so ticks that arrive after pausing touch no views.
     */
    private boolean isAttach = false;
    /**
     * Holds "cal", "dist" or "time" once setTarget has run; while it is empty, refreshValue takes
     * the zero-progress branch.
     */
    private String currentTarget = "";
    /**
     * Starts at 100 so the first refreshValue shows a heart rate at once; after that the rate is
     * read every 50 refreshes, about every 5 s at the 100 ms timer period.
     */
    private int heartrateTick = 100;

    private Realm realm;
    private SimpleDateFormat sdf;
    private String today;
    /**
     * Totals from records saved earlier today, added to the live values; time is in seconds
     * because createRecordData divides each stored time by 10.
     */
    private int stackCalValue = 0;
    private int stackDistValue = 0;
    private int stackTimeValue = 0;

    /**
     * User id from preferences with "-1" as the fallback; it is parsed as an int for the Realm
     * query and appended to the target preference keys.
     */
    private String userNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_target_workout, null);

        // Realm must be initialised before the default instance is fetched; onDestroyView closes
        // this instance.
        Realm.init(getActivity());
        realm = Realm.getDefaultInstance();
        // today is the yyyyMMdd string that createRecordData compares each record's creation date
        // with, so only records from the same calendar day are counted.
        sdf = new SimpleDateFormat("yyyyMMdd");
        today = sdf.format(new Date());

        // The target widgets sit inside an optional wrapper; each one stays null when the wrapper
        // is absent, which is why later code null-checks them.
        targetView = view.findViewById(R.id.workout_target_wrap);
        if (targetView != null) {
            pbProg = (ProgressBar) targetView.findViewById(R.id.warkout_progress_bar);
            ivTargetIcon = (ImageView) targetView.findViewById(R.id.workout_target_icon);
            tvTargetValue = (TextView) targetView.findViewById(R.id.workout_target_value);
            tvTargetName1 = (TextView) targetView.findViewById(R.id.workout_target_name1);
            tvTargetName2 = (TextView) targetView.findViewById(R.id.workout_target_name2);
            tvTargetCurrValue = (TextView) targetView.findViewById(R.id.workout_target_current_value);
            llBtnPlay = (LinearLayout) targetView.findViewById(R.id.walkout_play);
            llValueInfo = (LinearLayout) targetView.findViewById(R.id.walkout_value_info);
            tvTargetNameAndValue = (TextView) targetView.findViewById(R.id.target_btn_pager_value_name);
        }
        tvHeartrate = (TextView) view.findViewById(R.id.heartrate_value);
        tvCalories = (TextView) view.findViewById(R.id.calories_value);
        tvDistance = (TextView) view.findViewById(R.id.distance_value);
        tvTimeMin = (TextView) view.findViewById(R.id.min_value);
        tvTimeSec = (TextView) view.findViewById(R.id.sec_value);
        tvCalUnit = (TextView) view.findViewById(R.id.calories_unit);
        tvSpeedValue = (TextView) view.findViewById(R.id.speed_value);
        mSeekbar = (SeekBar) view.findViewById(R.id.workout_home_seekBar);
        rlCenter = (RelativeLayout) view.findViewById(R.id.home_rl_center);
        llSpdWrap = (LinearLayout) view.findViewById(R.id.home_ll_spd_wrap);
        llSpdPlayWrap = (LinearLayout) view.findViewById(R.id.home_ll_spd_play_wrap);
        ivPauseIcon = (ImageView) view.findViewById(R.id.home_iv_pause_icon);
        ibPause = (ImageButton) view.findViewById(R.id.home_ib_pause);
        ibPlay = (ImageButton) view.findViewById(R.id.home_ib_play);
        ibSpdUp = (ImageButton) view.findViewById(R.id.home_ib_spd_up);
        ibSpdDown = (ImageButton) view.findViewById(R.id.home_ib_spd_down);
        ibSpdQuick = (ImageButton) view.findViewById(R.id.home_ib_spd_quick);
        llSpdQuick = (LinearLayout) view.findViewById(R.id.workout_home_ll_spd_quick);
        llSpdGroup = (LinearLayout) view.findViewById(R.id.target_speed_group);
        llCalGroup = (LinearLayout) view.findViewById(R.id.target_cal_group);
        llDistGroup = (LinearLayout) view.findViewById(R.id.target_dist_group);
        llTimeGroup = (LinearLayout) view.findViewById(R.id.target_time_group);

        ibPlay.setOnClickListener(this);
        ibPause.setOnClickListener(this);
        ibSpdUp.setOnClickListener(this);
        ibSpdDown.setOnClickListener(this);
        // A long press starts a speed step that reposts itself; the touch listener below ends it
        // by clearing the flag on release. Returning false leaves the long click unconsumed, so a
        // click is also delivered on release.
        ibSpdUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongUp = true;
                spdUpLongButton();
                return false;
            }
        });
        // Returning false lets the event continue on to the click and long-click handling.
        ibSpdUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongUp = false;
                }
                return false;
            }
        });
        ibSpdDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongDown = true;
                spdDownLongButton();
                return false;
            }
        });
        ibSpdDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongDown = false;
                }
                return false;
            }
        });
        ibSpdQuick.setOnClickListener(this);
        rlCenter.setOnClickListener(this);

        if (llBtnPlay != null) llBtnPlay.setVisibility(View.VISIBLE);
        if (llValueInfo != null) llValueInfo.setVisibility(View.GONE);

        // Progress counts tenths of a speed level, so position 35 sets level 3.5. While paused the
        // level is not changed, and refreshSpeed moves the bar back to the current level.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (!mainActivity.getPause()) {
                    mainActivity.setSpdLv(i / 10f);
                }
                refreshSpeed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Must be read before init, because createRecordData queries by this id.
        userNo = PrefUtil.getPrefData(getActivity(), "KEY_USER_ID", "-1");
        // isSeekbar starts false, so this collapses the quick panel and places the center area
        // with no extra offset.
        refreshSeekbar();
        init();

        return view;
    }

    /**
     * Recomputes the stacks from scratch by scanning every record of this user, oldest first, and
     * adding those created today: records of 200 and 150 cal give stackCalValue 350. Time is
     * divided by 10 per record, so a stored 905 adds 90 seconds, truncating each record on its
     * own.
     */
    private void createRecordData() {
        stackCalValue = 0;
        stackDistValue = 0;
        stackTimeValue = 0;

        RealmResults<UserRecord> results = realm.where(UserRecord.class)
                .equalTo("user_no", Integer.parseInt(userNo))
                .findAll().sort("created_at", Sort.ASCENDING);

        if (results != null) {
            if (results.size() > 0) {
                for (int i = 0; i < results.size(); i++) {
                    UserRecord record = results.get(i);
                    if (record != null) {
                        if (sdf.format(record.getCreated_at()).equals(today)) {
                            stackCalValue += record.getCal();
                            stackDistValue += record.getDist();
                            stackTimeValue += (record.getTime() / 10);
                        }
                    }
                }
            }
        }

        CustomLog.d("STACK CAL VALUE : " + stackCalValue + " | STACK DIST VALUE : " + stackDistValue + " | STACK TIME VALUE : " + stackTimeValue);
    }

    /**
     * Places the center area so the ani_02 bitmap is vertically centered in the window height left
     * after the status bar and the 70 dp target wrap, then raises it by 30 dp plus _pos dp. For
     * example, 1800 px left and a 400 px bitmap give 700 before those offsets are subtracted.
     */
    private void setCenterPosition(int _pos) {
        int pos = 0;
        // A zero or negative offset adds no shift.
        if (_pos > 0) {
            pos = Util.PixelFromDP(_pos, getActivity());
        }
        int add = Util.PixelFromDP(30, getActivity());
        int total_height = Util.getWindowSize(getActivity(), false);
        int statusBar_height = Util.getStatusBarHeight(getActivity());
        int targetWrap_height = Util.PixelFromDP(70, getActivity());

        total_height -= statusBar_height + targetWrap_height;

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ani_02);
        CustomLog.d("(total_height/2 - (bm.getHeight()/2) ) : " + (total_height / 2 - (bm.getHeight() / 2)));
        CustomLog.d("(total_height/2 - (bm.getHeight()/2) ) + pos : " + ((total_height / 2 - (bm.getHeight() / 2)) - pos) + " | pos : " + pos);
        rlCenter.setY((total_height / 2 - (bm.getHeight() / 2)) - pos - add);
    }

    /**
     * Picks the start button background by name from currentTarget, such as
     * "workout_start_icon_dist", then shows the start button while not playing and the live value
     * block while playing.
     */
    public void refreshStartBtn() {
        if (llBtnPlay != null) {
            int btnIconId = getResources().getIdentifier("workout_start_icon_" + currentTarget, "drawable", getActivity().getPackageName());
            Drawable d = ContextCompat.getDrawable(getActivity(), btnIconId);
            llBtnPlay.setBackground(d);
        }

        if (mainActivity.getPlay()) {
            if (llBtnPlay != null) llBtnPlay.setVisibility(View.GONE);
            if (llValueInfo != null) llValueInfo.setVisibility(View.VISIBLE);
        } else {
            if (llBtnPlay != null) llBtnPlay.setVisibility(View.VISIBLE);
            if (llValueInfo != null) llValueInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isAttach = true;
        if (!mainActivity.getPause()) doResume();   // a paused workout waits for the user
    }

    @Override
    public void onPause() {
        // isAttach is cleared before the cancels, so a tick already posted to the UI thread
        // returns early; no further ticks come until onResume or a start creates a new timer.
        super.onPause();
        isAttach = false;
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with getDefaultInstance in onCreateView.
        realm.close();
    }

    /**
     * Repeats a speed step every 100 ms while the long-press flag holds: each run changes the
     * speed once and reposts, and the first check after release ends the chain.
     */
    public void spdUpLongButton() {
        if (!isLongUp) return;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speedChange(ibSpdUp);
                spdUpLongButton();
            }
        }, 100);
    }

    public void spdDownLongButton() {
        if (!isLongDown) return;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speedChange(ibSpdDown);
                spdDownLongButton();
            }
        }, 100);
    }

    /**
     * The center area works as one toggle: when not playing it starts, when playing and paused it
     * resumes, and when playing and running it pauses. ibPlay calls doPause and ibPause calls
     * doStop.
     */
    @Override
    public void onClick(View v) {
        if (v == ibPlay || v == rlCenter) {
            if (v == rlCenter) {
                if (mainActivity.getPlay()) {
                    if (mainActivity.getPause()) {
                        doResume();
                    } else {
                        doPause();
                    }
                } else {
                    doStart();
                }
            } else {
                doPause();
            }
        } else if (v == ibPause) {
            doStop();
        } else if (v == ibSpdUp || v == ibSpdDown) {
            speedChange(v);
        } else if (v == ibSpdQuick) {
            // The quick seek bar can be opened only during play but can be closed at any time; the
            // selected state flips only when the handler does not return early.
            boolean isSelected = ibSpdQuick.isSelected();
            if (!isSelected) {
                if (!mainActivity.getPlay()) return;
                isSeekbar = true;
                refreshSeekbar();
            } else {
                isSeekbar = false;
                refreshSeekbar();
            }

            ibSpdQuick.setSelected(!isSelected);
        }
    }

    /**
     * Mirrors the activity's level onto the bar as floor(level * 10), so 2.47 gives 24. A changed
     * value fires onProgressChanged, which, while running, writes the truncated level i / 10 back
     * to the activity.
     */
    public void refreshSpeed() {
        if (mSeekbar != null) {
            mSeekbar.setProgress((int) Math.floor(mainActivity.getSpdLv() * 10f));
        }
    }

    /**
     * Resets the screen to its idle state: rebuilds today's stacks, clears the target value to
     * "0", shows the play wrapper, and restarts the timer only if the activity still reports play.
     */
    public void init() {

        createRecordData();

        // mainActivity is filled here on first use, so the seek bar listener and the click
        // handlers depend on init having run from onCreateView.
        if (mainActivity == null) mainActivity = MainActivity.getInstance();
        stValue = "0";

        if (ibPlay != null) ibPause.setSelected(true);
        if (llSpdWrap != null) llSpdWrap.setVisibility(View.GONE);
        if (llSpdPlayWrap != null) llSpdPlayWrap.setVisibility(View.VISIBLE);
        // If this changes the bar, onProgressChanged runs, and when the activity is not paused it
        // sets the speed level to 0.1.
        if (mSeekbar != null) mSeekbar.setProgress(1);

        if (ivPauseIcon != null)
            ivPauseIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.txt_speed));

        refreshValue();

        if (mainActivity.getPlay()) {
            startTimer();
        }
    }

    /**
     * An open panel raises the center area by a further 30 dp to make room; a closed panel uses no
     * extra offset.
     */
    public void refreshSeekbar() {
        if (isSeekbar) {
            AnimationUtil.expand(llSpdQuick);
            setCenterPosition(30);
        } else {
            AnimationUtil.collapse(llSpdQuick);
            setCenterPosition(0);
        }
    }

    /**
     * The bar is synced before mainActivity.doStart, and refreshStartBtn runs after it so the
     * button reflects whatever play flag doStart leaves.
     */
    public void doStart() {
        if (llSpdWrap != null) llSpdWrap.setVisibility(View.VISIBLE);
        if (llSpdPlayWrap != null) llSpdPlayWrap.setVisibility(View.GONE);

        refreshSpeed();
        mainActivity.doStart();
        refreshStartBtn();

        startTimer();
    }

    /**
     * Ignored unless playing; each step adds or subtracts 0.1 of a level, then resyncs the bar,
     * whose listener may write the value back in truncated form.
     */
    public void speedChange(View v) {
        if (!mainActivity.getPlay()) return;

        if (v == ibSpdUp) {
            mainActivity.addSpdLv(0.1f);
        } else if (v == ibSpdDown) {
            mainActivity.addSpdLv(-0.1f);
        }

        refreshSpeed();


    }

    /**
     * Loads the chosen goal from preferences, defaulting to "cal", and its per-user amount from a
     * key such as "SETTING_VALUE_TIME_7" for user 7, defaulting to "0". It hides the live block of
     * that same metric and fills the target icon, value and labels. It then runs refreshValue and
     * refreshStartBtn so both use the new target. An unrecognised target leaves the key empty.
     */
    public void setTarget() {
        String key = "";
        String name = "";
        Drawable icon = null;


        currentTarget = PrefUtil.getPrefData(MainActivity.getInstance(), PrefUtil.CURRENT_SETTING_TARGET, "cal");

        if (currentTarget.equals("cal")) {
            key = "SETTING_VALUE_CAL" + "_" + userNo;
            name = getResources().getString(R.string.calorie_value);

            icon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_cal);

            if (llCalGroup != null) llCalGroup.setVisibility(View.GONE);
        } else if (currentTarget.equals("dist")) {
            key = "SETTING_VALUE_DIST" + "_" + userNo;
            name = getResources().getString(R.string.distance_value);
            icon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_dist);

            if (llDistGroup != null) llDistGroup.setVisibility(View.GONE);
        } else if (currentTarget.equals("time")) {
            key = "SETTING_VALUE_TIME" + "_" + userNo;
            name = getResources().getString(R.string.time_min_value);
            icon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_time);

            if (llTimeGroup != null) llTimeGroup.setVisibility(View.GONE);
        }

        stValue = PrefUtil.getPrefData(getActivity(), key, "0");

        if (ivTargetIcon != null) ivTargetIcon.setImageDrawable(icon);

        if (tvTargetValue != null) {
            if (currentTarget.equals("time")) {
                // The stored time target is whole minutes: "20" becomes 1200 seconds and shows as
                // "20:0", since the seconds are not zero-padded.
                int _sec = Integer.parseInt(stValue) * 60;
                int _min = _sec / 60;
                int _tempSec = _sec % 60;
                tvTargetValue.setText(_min + ":" + _tempSec);
            } else {
                tvTargetValue.setText(stValue);
            }
        }

        if (tvTargetName2 != null) {
            if (currentTarget.equals("time")) {
                tvTargetName2.setText(getResources().getString(R.string.time_sec_value));
                tvTargetName2.setVisibility(View.VISIBLE);
            } else {
                tvTargetName2.setText(getResources().getString(R.string.time_sec_value));
                tvTargetName2.setVisibility(View.GONE);
            }
        }

        if (tvTargetName1 != null) {
            tvTargetName1.setText(name);
        }

        refreshValue();
        refreshStartBtn();

        String key_name = "";
        String key_value = "";

        // Builds one label from the target title, " : ", the amount and the unit name.
        if (currentTarget.equals("cal")) {
            key_name = getString(R.string.target_calories) + " : ";
            key_value = stValue + name;

            key_value = key_name + key_value;
        } else if (currentTarget.equals("dist")) {
            key_name = getString(R.string.target_distance) + " : ";
            key_value = stValue + name;

            key_value = key_name + key_value;
        } else if (currentTarget.equals("time")) {
            key_name = getString(R.string.target_time) + " : ";
            key_value = stValue + name;

            key_value = key_name + key_value;
        }
        tvTargetNameAndValue.setText(key_value);

    }

    /**
     * Returns only when the activity is neither playing nor paused. Otherwise the refresh timer is
     * dropped before mainActivity.doPause, and a last refreshValue shows the values at the moment
     * of pausing.
     */
    public void doPause() {
        if (!mainActivity.getPause() && !mainActivity.getPlay()) return;

        ibPlay.setSelected(true);

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mainActivity.doPause();
        refreshValue();
    }

    /**
     * When nothing is playing, this marks the play button and returns. Otherwise it restarts the
     * activity and, if the activity then reports play without pause, replaces any running timer
     * with a new 100 ms refresh.
     */
    public void doResume() {
        ibPlay.setSelected(true);

        if (!mainActivity.getPlay()) return;

        mainActivity.doStart();

        if (ivPauseIcon != null)
            ivPauseIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.txt_speed));

        CustomLog.d("다시시작");

        if (mainActivity.getPlay() && !mainActivity.getPause()) {
            if (mTimer != null) mTimer.cancel();   // init's timer, else two run
            mTask = new TimerTask() {
                @Override
                public void run() {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick posted after mTimer has been cleared skips the refresh.
                            if (mTimer != null) {
                                refreshValue();
                            }
                        }
                    });
                }
            };

            mTimer = new Timer();
            mTimer.schedule(mTask, 0, 100);
        }
    }

    /**
     * Tells the activity to stop, drops the timer, and closes the quick panel and clears its
     * state; init then resets the screen and recomputes today's stacks. Because init also resets
     * stValue to "0", the refreshValue inside it gets zero progress, so a doStop called from
     * refreshValue does not trigger a second stop.
     */
    public void doStop() {
        CustomLog.d("TARGET WALK OUT STOP!!!");

        mainActivity.doStop();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        ibSpdQuick.setSelected(false);

        if (isSeekbar) {
            AnimationUtil.collapse(llSpdQuick);
            isSeekbar = false;
        }

        init();
        refreshStartBtn();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    /**
     * Replaces any earlier task and timer so only one refresh chain runs, then schedules
     * refreshValue every 100 ms with no initial delay. The work is posted to the UI thread because
     * Timer runs its own thread and views must be changed on the main thread.
     */
    public void startTimer() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTask = new TimerTask() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshValue();
                    }
                });
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTask, 0, 100);
    }

    private void refreshValue() {
        if (!isAttach) return;

        // Tick time divided by 10 gives seconds: tick 1234 plus 60 stacked seconds gives 183,
        // which shows as 3 min 3 sec.
        int totalSec = (mainActivity.getTickTime() / 10) + stackTimeValue;
        int min = totalSec / 60;
        int sec = totalSec % 60;

        if (tvTimeSec != null) tvTimeSec.setText(sec + "");
        if (tvTimeMin != null) tvTimeMin.setText(min + "");

        int _calValue = mainActivity.getCalories() + stackCalValue;

        String calValue = _calValue + "";
        String calUnit = getResources().getString(R.string.calorie_value);

        // From 1000 up, calories switch to the kilo unit with one decimal, so 1540 shows "1.5".
        if (_calValue >= 1000) {
            calUnit = getResources().getString(R.string.calorie_k_value);
            calValue = new DecimalFormat("#.#").format(_calValue / 1000f);
        }

        if (tvCalUnit != null) tvCalUnit.setText(calUnit);
        if (tvCalories != null) tvCalories.setText(calValue);

        // Distance is divided by 1,000,000 and shown with at most two decimals, so 2345678 becomes
        // "2.35".
        float distValue = (mainActivity.getDistance() + stackDistValue) / 1000000f;
        String distStr = new DecimalFormat("#.##").format(distValue);

        if (tvDistance != null) tvDistance.setText(distStr);

        float targetVal;
        float currVal;
        // stValue must be an integer string. Each target is scaled to the units of the current
        // value: a calorie target of 3 gives 3000, a time target of 20 gives 1200 seconds, and
        // distance is compared unchanged.
        float _stValue = Integer.parseInt(stValue);
        if (currentTarget.equals("cal")) {

            tvTargetCurrValue.setText(calValue);

            if (tvTargetName1 != null) tvTargetName1.setText(calUnit);

            targetVal = _stValue * 1000;
            currVal = _calValue;

        } else if (currentTarget.equals("dist")) {
            tvTargetCurrValue.setText(distStr);

            targetVal = _stValue;
            currVal = distValue;

        } else if (currentTarget.equals("time")) {

            tvTargetCurrValue.setText(min + ":" + sec);
            targetVal = _stValue * 60;
            currVal = min * 60 + sec;

        } else {
            targetVal = 0;
            currVal = 0;
        }

        float prog = 0;

        // Progress is the percentage of the target, capped at 100, and stays 0 for a zero target
        // or when nothing has been done yet: 1500 of 3000 gives 50.
        if (currVal > 0) {
            if (!stValue.equals("0")) {
                prog = (currVal / targetVal) * 100;
            } else {
                prog = 0;
            }

            if (prog >= 100) {
                prog = 100;
            } else if (stValue.equals("0")) {
                prog = 0;
            }

            // target reached: stop the workout and return home
            if (100 <= prog) {
                doStop();
                MainActivity m = (MainActivity) getActivity();
                if (m != null) {
                    m.doHome();
                }
            }
        }
        // Rounded to the nearest whole percent for the bar.
        if (pbProg != null) pbProg.setProgress(Math.round(prog));

        if (tvSpeedValue != null) tvSpeedValue.setText(mainActivity.getSpdLv() + "");

        ++heartrateTick;

        if (heartrateTick >= 50) {
            int hr = mainActivity.getHeartRate();

            if (tvHeartrate != null) tvHeartrate.setText(hr + "");
            heartrateTick = 0;
        }
    }
}
