/*
 * Drives the home screen of a speed-controlled session that MainActivity runs and stores. Taps on
 * the center panel, play, stop and speed buttons call MainActivity's start, pause, stop and speed
 * methods, then refreshView redraws the screen from MainActivity's getPlay and getPause flags.
 * While playing and not paused, a java.util.Timer posts refreshValue to the UI thread every 100 ms
 * to show elapsed time, calories, distance and heart rate. A chained RotateAnimation keeps
 * spinning the center image. The isAttach flag, set in onAttach and onResume and cleared in
 * onPause, gates both refresh paths.
 */
package com.dalviza.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalviza.R;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.Util;
import com.dalviza.Util.view.AnimationUtil;
import com.dalviza.activiy.MainActivity;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Button and panel taps all arrive in the single onClick below, which picks the action by
 * comparing the view with the stored widget fields.
 */
public class FragmentHome extends Fragment implements View.OnClickListener {
    // ui
    private View view;
    private ImageButton ibPause, ibPlay, ibSpdUp, ibSpdDown, ibSpdQuick;
    private TextView tvHeartrate, tvCalories, tvDistance, tvTimeSec, tvTimeMin, tvCalUnit, tvSpd;
    private RelativeLayout rlCenter;
    private ImageView ivCenter, ivPauseIcon;
    /**
     * Two-frame blinking icon built in setView, alternating icon_pause and txt_speed, started
     * while paused and stopped otherwise.
     */
    private AnimationDrawable animation;
    // timer
    private Timer mTimer;
    /**
     * Paired with mTimer above; startTimer makes a new pair each time, because a cancelled Timer
     * or an already scheduled TimerTask cannot be scheduled again.
     */
    private TimerTask mTask;
    /**
     * Built only on the first turn call and reused afterwards, so its start angle keeps the speed
     * read at that moment.
     */
    private RotateAnimation anim;
    /**
     * Filled lazily from MainActivity.getInstance in refreshView or init; methods that use it
     * without a check rely on one of those having run first.
     */
    private MainActivity mainActivity;
    private ImageButton ibSpdStart;
    private LinearLayout llSpdWrap, llSpdPlayWrap, llSpdQuick, llSpdGroup;
    // fragment resume check
    private boolean isAttach = false;
    // seekbar
    private SeekBar mSeekbar;
    /**
     * True while the quick speed panel llSpdQuick is expanded; refreshSeekbar reads it to expand
     * or collapse the panel and shift the center.
     */
    private boolean isSeekbar = false;
    // spd
    private boolean isLongUp = false;
    /**
     * isLongUp above and this flag keep the 100 ms repeat loops of a held speed button going; the
     * touch listeners clear them on release or cancel, which ends the loop at its next check.
     */
    private boolean isLongDown = false;
    /**
     * Starts at 100, above the threshold of 50, so the very first refreshValue shows the heart
     * rate instead of waiting for 50 ticks.
     */
    private int heartrateTick = 100;

    public FragmentHome() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_home, null);
        // setView looks up children of view, so it must run after the inflate above has assigned
        // it.
        setView();
        return view;
    }

    private void setView() {
        // ui
        mSeekbar = (SeekBar) view.findViewById(R.id.home_seekBar);
        rlCenter = (RelativeLayout) view.findViewById(R.id.home_rl_center);
        llSpdWrap = (LinearLayout) view.findViewById(R.id.home_ll_spd_wrap);
        llSpdPlayWrap = (LinearLayout) view.findViewById(R.id.home_ll_spd_play_wrap);
        ivCenter = (ImageView) view.findViewById(R.id.home_iv_center);
        ivPauseIcon = (ImageView) view.findViewById(R.id.home_iv_pause_icon);
        ibPause = (ImageButton) view.findViewById(R.id.home_ib_pause);
        ibPlay = (ImageButton) view.findViewById(R.id.home_ib_play);
        // btn
        ibSpdUp = (ImageButton) view.findViewById(R.id.home_ib_spd_up);
        ibSpdDown = (ImageButton) view.findViewById(R.id.home_ib_spd_down);
        ibSpdQuick = (ImageButton) view.findViewById(R.id.home_ib_spd_quick);
        tvSpd = (TextView) view.findViewById(R.id.home_tv_spd_value);
        ibSpdStart = (ImageButton) view.findViewById(R.id.home_ib_spd_start);
        llSpdQuick = (LinearLayout) view.findViewById(R.id.home_ll_spd_quick);
        llSpdGroup = (LinearLayout) view.findViewById(R.id.target_speed_group);
        // info
        tvHeartrate = (TextView) view.findViewById(R.id.heartrate_value);
        tvCalories = (TextView) view.findViewById(R.id.calories_value);
        tvDistance = (TextView) view.findViewById(R.id.distance_value);
        tvTimeMin = (TextView) view.findViewById(R.id.min_value);
        tvTimeSec = (TextView) view.findViewById(R.id.sec_value);
        tvCalUnit = (TextView) view.findViewById(R.id.calories_unit);
        // click event
        ibPlay.setOnClickListener(this);
        ibPause.setOnClickListener(this);
        ibSpdUp.setOnClickListener(this);
        // A long press sets the flag and starts the repeating step loop; returning false leaves
        // the event unconsumed.
        ibSpdUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isLongUp = true;
                spdUpLongButton();

                return false;
            }
        });
        // Returning false lets the button keep its normal press, click and long-click handling;
        // this listener only watches for the finger leaving.
        ibSpdUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongUp = false;
                }

                return false;
            }
        });
        ibSpdDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isLongDown = true;
                spdDownLongButton();

                return false;
            }
        });
        ibSpdDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongDown = false;
                }

                return false;
            }
        });
        ibSpdDown.setOnClickListener(this);
        ibSpdQuick.setOnClickListener(this);
        ibSpdStart.setOnClickListener(this);
        rlCenter.setOnClickListener(this);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // change speed
                if (!mainActivity.getPause()) {
                    // Progress maps to speed level in tenths, e.g. progress 35 gives 3.5. While
                    // paused the speed is left alone, and refreshSpeed then puts the text and bar
                    // back to the stored speed, so dragging has no lasting effect.
                    mainActivity.setSpdLv((float) i / 10);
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
        // Frames show for 1000 ms each; the loop is set just below, and refreshView starts or
        // stops it.
        animation = new AnimationDrawable();
        animation.addFrame((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.icon_pause), 1000);
        animation.addFrame((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.txt_speed), 1000);
        ivPauseIcon.setImageDrawable(animation);
        animation.setOneShot(false);

        if (llSpdGroup != null) {
            llSpdGroup.setVisibility(View.GONE);
        }

        // onAttach runs before onCreateView and has already set isAttach, so this call is not
        // skipped on first creation.
        refreshView();
        refreshSeekbar();
    }

    /**
     * center position
     *
     * @param pos
     */
    private void setCenterPosition(int pos) {
        // A positive pos is in dp and is converted to pixels; zero or negative means no lift.
        if (pos > 0) {
            pos = Util.PixelFromDP(pos, getActivity());
        } else {
            pos = 0;
        }

        // Usable height is the window size Util.getWindowSize returns, minus the status bar and a
        // 70 dp band.
        int total_height = Util.getWindowSize(getActivity(), false);
        total_height = total_height - (Util.getStatusBarHeight(getActivity()) + Util.PixelFromDP(70, getActivity()));

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ani_02);
        CustomLog.d("(total_height/2 - (bm.getHeight()/2) ) : " + (total_height / 2 - (bm.getHeight() / 2)));
        CustomLog.d("(total_height/2 - (bm.getHeight()/2) ) + pos : " + (total_height / 2 - (bm.getHeight() / 2) - pos) + " | pos : " + pos);
        // Centers the panel vertically using the ani_02 bitmap's height, then lifts it by pos;
        // e.g. usable height 1000 px, bitmap 400 px and pos 60 px gives y = 500 - 200 - 60 = 240.
        rlCenter.setY((total_height / 2 - (bm.getHeight() / 2)) - pos);
    }

    /**
     * spd up long button
     */
    public void spdUpLongButton() {
        // Each pass posts the next one only while the flag stays set, so clearing it on ACTION_UP
        // or ACTION_CANCEL stops the chain.
        if (!isLongUp) {
            return;
        }

        // The Handler binds to the calling UI thread's looper, so speedChange and the next step
        // run on the UI thread about every 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speedChange(ibSpdUp);
                spdUpLongButton();
            }
        }, 100);
    }

    /**
     * spd down long button
     */
    public void spdDownLongButton() {
        if (!isLongDown) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speedChange(ibSpdDown);
                spdDownLongButton();
            }
        }, 100);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing isAttach makes refreshView and refreshValue no-ops, and cancelling the timer
        // stops the periodic UI posts while the fragment is not visible.
        isAttach = false;

        // stop timer
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables refreshing; refreshView restarts the timer and rotation if a session is
        // playing.
        isAttach = true;
        refreshView();
    }

    public void refreshView() {
        // Skipped while detached or paused, so widgets are not touched when the fragment is off
        // screen.
        if (!isAttach) {
            return;
        }

        // main
        if (mainActivity == null) {
            mainActivity = MainActivity.getInstance();
        }

        // Playing shows the speed controls and spinning center and hides the start controls; any
        // other state falls through to init, which resets the screen.
        if (mainActivity.getPlay()) {
            if (llSpdWrap != null) {
                llSpdWrap.setVisibility(View.VISIBLE);
            }

            if (llSpdPlayWrap != null) {
                llSpdPlayWrap.setVisibility(View.GONE);
            }

            if (ivCenter != null) {
                ivCenter.setVisibility(View.VISIBLE);
            }

            if (mainActivity.getPause()) {
                if (ibPlay != null) {
                    ibPlay.setSelected(true);
                }

                // Paused: blink between the pause icon and speed text.
                if (animation != null) {
                    ivPauseIcon.setImageDrawable(animation);
                    animation.start();
                }
            } else {
                if (ibPlay != null) {
                    ibPlay.setSelected(true);
                }

                // Running: show the static speed text and stop blinking; getActivity is checked
                // because ContextCompat needs a Context.
                if (ivPauseIcon != null && getActivity() != null) {
                    Drawable img = ContextCompat.getDrawable(getActivity(), R.drawable.txt_speed);

                    if (img != null) {
                        ivPauseIcon.setImageDrawable(img);
                    }
                }

                if (animation != null) {
                    animation.stop();
                }
            }

            // spd lv
            refreshSpeed();
            // start timer
            startTimer();
            // turn image
            turn();
        } else {
            // initial
            init();
        }
    }

    /**
     * RefreshSeekbar
     */
    public void refreshSeekbar() {
        // Expanded panel lifts the center by 30 dp; collapsed puts it back at the plain centered
        // position.
        if (isSeekbar) {
            AnimationUtil.expand(llSpdQuick);
            setCenterPosition(30);
        } else {
            AnimationUtil.collapse(llSpdQuick);
            setCenterPosition(0);
        }
    }

    /**
     * start game
     */
    public void doStart() {
        // MainActivity changes the session state first, so refreshView then takes the playing
        // branch and starts the timer and rotation.
        mainActivity.doStart();
        refreshView();
    }

    /**
     * change speed
     *
     * @param v
     */
    public void speedChange(View v) {
        // Ignored unless a session is playing; only ibSpdUp and ibSpdDown change the speed, and
        // any other view just refreshes the display.
        if (!mainActivity.getPlay()) {
            return;
        }

        if (v == ibSpdUp) {
            // Each step is 0.1 level; any limits on the result are up to addSpdLv.
            mainActivity.addSpdLv(0.1f);
        } else if (v == ibSpdDown) {
            mainActivity.addSpdLv(-0.1f);
        }

        refreshSpeed();
    }

    /**
     * do pause
     */
    public void doPause() {
        // Acts when MainActivity reports playing or paused; the blinking icon is shown before the
        // session state changes.
        if (mainActivity.getPause() || mainActivity.getPlay()) {
            ibPlay.setSelected(true);

            if (animation != null) {
                ivPauseIcon.setImageDrawable(animation);
                animation.start();
            }

            // Task and timer are cancelled before MainActivity is told to pause, so no
            // refreshValue post is scheduled after the pause.
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            // play > pause mode
            mainActivity.doPause();
        }
    }

    /**
     * do resume
     */
    public void doResume() {
        CustomLog.d("Home > doResume");

        ibPlay.setSelected(true);

        // pause > play mode
        mainActivity.doStart();

        // Set before refreshView so the redraw and timer restart are not skipped by the attach
        // guard.
        isAttach = true;

        refreshView();
    }

    /**
     * do stop
     */
    public void doStop() {
        // stop
        mainActivity.doStop();

        // stop timer
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Redraws from whatever state MainActivity reports after doStop; the timer was already
        // cancelled above.
        refreshView();
    }

    @Override
    public void onClick(View v) {
        // The center panel cycles by state (not playing starts, paused resumes, running pauses),
        // while the play button always pauses.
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
            // ibPause stops the session rather than pausing it.
            doStop();
        } else if (v == ibSpdDown || v == ibSpdUp) {
            speedChange(v);
        } else if (v == ibSpdQuick) {
            // The button's selected state records whether the quick panel is open; opening is
            // refused unless a session is playing, but closing is always allowed.
            boolean status = ibSpdQuick.isSelected();

            if (!status) {
                if (!mainActivity.getPlay()) {
                    return;
                }

                isSeekbar = true;
                refreshSeekbar();
            } else {
                isSeekbar = false;
                refreshSeekbar();
            }

            // Toggled only after the panel changed; the early return above leaves it unchanged.
            ibSpdQuick.setSelected(!status);
        } else if (v == ibSpdStart) {
            doStart();
        }
    }

    /**
     * start timer
     */
    public void startTimer() {
        // Any running timer is cancelled first, so repeated calls from refreshView leave only one
        // timer posting updates.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimer == null) {
            // TimerTask runs on the Timer's background thread, so the UI update is posted to the
            // main thread through runOnUiThread.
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

            // First run is immediate, then every 100 ms, which refreshValue's 50-tick heart rate
            // counter relies on.
            mTimer.schedule(mTask, 0, 100);
        }
    }

    /**
     * refresh speed lv
     */
    public void refreshSpeed() {
        // Text shows the raw float speed level; the bar shows it in tenths.
        if (tvSpd != null) {
            tvSpd.setText(mainActivity.getSpdLv() + "");
        }

        if (mSeekbar != null) {
            // Progress is speed times ten rounded down, e.g. level 2.5 gives progress 25; setting
            // it fires the seekbar listener when the value changes.
            mSeekbar.setProgress((int) Math.floor(mainActivity.getSpdLv() * 10));
        }
    }

    /**
     * onInitialize
     */
    public void init() {
        // main
        if (mainActivity == null) {
            // Lazily fetched here too, because refreshView can reach init before anything else set
            // it.
            mainActivity = MainActivity.getInstance();
        }

        // main init
        mainActivity.init();

        if (ibPlay != null) {
            ibPlay.setSelected(true);
        }

        if (llSpdWrap != null) {
            llSpdWrap.setVisibility(View.GONE);
        }

        if (llSpdPlayWrap != null) {
            llSpdPlayWrap.setVisibility(View.VISIBLE);
        }

        if (ivCenter != null) {
            ivCenter.setVisibility(View.GONE);
        }

        if (mSeekbar != null) {
            // If the progress changes, the seekbar listener fires and, unless MainActivity reports
            // paused, sets the speed level to 0.1.
            mSeekbar.setProgress(1);
        }

        // set unit
        String caloUnit = getResources().getString(R.string.calorie_value);

        // set value
        if (tvCalories != null) {
            tvCalories.setText("0");
        }

        if (tvDistance != null) {
            tvDistance.setText("0");
        }

        if (tvHeartrate != null) {
            tvHeartrate.setText("0");
        }

        if (tvTimeMin != null) {
            tvTimeMin.setText("0");
        }

        if (tvTimeSec != null) {
            tvTimeSec.setText("0");
        }

        if (tvCalUnit != null) {
            tvCalUnit.setText(caloUnit);
        }

        if (ivPauseIcon != null) {
            ivPauseIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.txt_speed));
        }

        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * Rotate image
     */
    public void turn() {
        // Stops the rotation chain once the session is no longer playing or is paused;
        // onAnimationEnd calls back into this method.
        if (!mainActivity.getPlay() || mainActivity.getPause()) {
            return;
        }

        if (anim == null) {
            // Pivot is the view's own center (0.5, 0.5 relative to self) with a constant-rate
            // interpolator.
            anim = new RotateAnimation(mainActivity.getSpeed(), 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new LinearInterpolator());
        }

        // animation listener
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Each finished run bakes a rotation into the image matrix and calls turn again, so
            // the image keeps turning step by step.
            @Override
            public void onAnimationEnd(Animation animation) {
                Matrix matrix = ivCenter.getImageMatrix();
                // Rotates by the current speed value around the view's center; ScaleType.MATRIX is
                // set so the view uses this matrix.
                matrix.postRotate(mainActivity.getSpeed(), (float) (ivCenter.getWidth() / 2), (float) (ivCenter.getHeight() / 2));
                ivCenter.setScaleType(ImageView.ScaleType.MATRIX);
                ivCenter.setImageMatrix(matrix);

                // rotate
                turn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // start animation
        ivCenter.startAnimation(anim);
    }

    /**
     * refresh ui
     */
    private void refreshValue() {
        // Guard matters because timer posts can still be queued on the UI thread after onPause has
        // run.
        if (!isAttach) {
            return;
        }

        // Tick time divided by ten gives seconds, e.g. tick 7530 gives 753 seconds, shown as 12
        // min 33 sec.
        int time = mainActivity.getTickTime() / 10;
        // time
        int min = time / 60;
        int sec = time % 60;

        if (tvTimeSec != null) {
            tvTimeSec.setText(sec + "");
        }

        if (tvTimeMin != null) {
            tvTimeMin.setText(min + "");
        }

        // calorie
        int kcalValue = mainActivity.getCalories();
        // Calories from MainActivity, replaced below with a value in thousands.
        String caloValue = kcalValue + "";
        String caloUnit = "";

        if (getActivity() != null && getResources() != null) {
            caloUnit = getResources().getString(R.string.calorie_value);
        }

        // When the fragment is attached, this second lookup overrides the first, so the shown unit
        // is calorie_k_value, matching the division by 1000.
        if (getActivity() != null && getResources() != null) {
            caloUnit = getResources().getString(R.string.calorie_k_value);
        }

        DecimalFormat format = new DecimalFormat("#.#");
        // Pattern "#.#" keeps at most one decimal, e.g. 2500 gives 2.5 and 3000 gives "3".
        caloValue = format.format(kcalValue / 1000f);

        if (tvCalUnit != null) {
            tvCalUnit.setText(caloUnit);
        }

        if (tvCalories != null) {
            tvCalories.setText(caloValue);
        }

        // distance
        float dist = mainActivity.getDistance();
        // Raw distance is divided by 1,000,000 and shown with up to two decimals, e.g. 2,500,000
        // gives "2.5".
        dist = dist / (float) (100 * 10000);
        DecimalFormat df = new DecimalFormat("#.##");
        String distance = df.format(dist);

        if (tvDistance != null) {
            tvDistance.setText(distance);
        }

        // Heart rate refreshes on every 50th tick, about every 5 seconds at the 100 ms timer rate.
        heartrateTick++;

        if (heartrateTick >= 50) {
            int heartrateInt = mainActivity.getHeartRate();

            if (tvHeartrate != null) tvHeartrate.setText(heartrateInt + "");

            heartrateTick = 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        // fragment resume check
        super.onAttach(context);

        // Set here, before onCreateView, so the refreshView call at the end of setView is not
        // skipped.
        isAttach = true;
    }
}
