/*
 * Runs a cardio workout screen on top of MainActivity, which holds the session (play, pause, speed
 * level, tick time, distance, calories, heart rate). Goal settings are read from preferences in
 * onCreateView, and the session starts at once. A 100 ms java.util.Timer posts each tick to the UI
 * thread. There, machine_refreshValue redraws the figures and the two-line chart and checks the
 * goal, and UpdateHeartRateAndDB samples heart rate, lowers the speed and logs records to SQLite.
 * Stopping or reaching the goal cancels the shared m_Timer/m_Task pair. It then averages the
 * logged records into 11 detail rows plus one day summary.
 */
package com.dalviza.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalviza.R;
import com.dalviza.Util.AlertUtil;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.ProjcetUtil;
import com.dalviza.Util.SQLite.TheiaSQLiteAndroid;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for all five machine buttons, so onClick tells them apart by the View
 * it receives.
 */
public class FragmentCardioWorkout extends Fragment implements View.OnClickListener
{
    // Linear Layout
    private LinearLayout m_llHealthInfo_Heartrate;
    private LinearLayout m_llHealthInfo_Speed;
    private LinearLayout m_llSeekbarGroup;

    // TextView
    private TextView m_tv_TypeName;
    private TextView m_tv_GoalNameAndValue;
    private TextView m_tv_TimeSecond;
    private TextView m_tv_TimeMinute;
    private TextView m_tv_Distance;
    private TextView m_tv_Calories;
    private TextView m_tv_CaloriesUnit;
    private TextView m_tv_CircleInfoSpeed;
    private TextView m_tv_CircleInfoBPM;

    // ImageButton
    private ImageButton m_ib_MachineStop;
    private ImageButton m_ib_MachinePasue;
    private ImageButton m_ib_MachineSpeedDown;
    private ImageButton m_ib_MachineSpeedUp;
    private ImageButton m_ib_MachineSpeedQuick;

    // Seekbar
    private SeekBar m_sbSeekbar;

    // Timer
    private Timer m_Timer;
    private TimerTask m_Task;
    /**
     * Set true whenever a timer is scheduled and false on every path that stops one; the tick
     * runnable reads it after each tick.
     */
    private boolean m_IsThread;

    // String Value
    private String m_SV_cardio_type;
    private String m_SV_cardio_calories;
    private String m_SV_cardio_distance;
    private String m_SV_cardio_time_m;
    /**
     * Never loaded from preferences, so the parsed seconds goal stays 0 and goal checks use
     * minutes only.
     */
    private String m_SV_cardio_time_s;
    private String m_SV_cardio_heartrate;
    private String m_SV_cardio_value_type;

    // Cardio types and goal value types
    public final int CARDIO_TYPE_CARDIO = 1;
    public final int CARDIO_TYPE_HPGOAL = 2;
    public final int CARDIO_TYPE_FATBURN = 3;

    /**
     * Selects which displayed figure machine_refreshValue compares with its goal.
     */
    private final int CARDIO_VALUE_TYPE_CALORIES = 1;
    private final int CARDIO_VALUE_TYPE_DISTANCE = 2;
    private final int CARDIO_VALUE_TYPE_TIME = 3;

    // Integer Value
    private int m_IV_cardio_type;
    private int m_IV_cardio_calories;
    private int m_IV_cardio_distance;
    private int m_IV_cardio_time_m;
    private int m_IV_cardio_time_s;
    private int m_IV_cardio_heartrate;
    private int m_IV_cardio_value_type;

    private int m_stackTimeValue = 0;
    /**
     * Counters are in timer ticks of 100 ms: the chart shifts every 60 ticks (6 s), heart rate is
     * read every 50 (5 s), speed is checked every 200 (20 s) and a record is logged every 30 (3
     * s).
     */
    private int m_chartUpdateCounter = 0;
    private int m_recordInsertCounter = 0;
    /**
     * Sequence number sent with each logged record; it becomes 1 on the first insert and grows by
     * one per insert.
     */
    private int m_recordInsertMinute = 0;
    private int m_heartrateUpdateCounter = 0;

    /**
     * Row id returned by insert_dayWork in machine_doStart; the detail rows and the summary
     * written at the end are attached to it.
     */
    private int m_lastDayGroupID = 0; // 마지막 운동정보 groupID

    /**
     * Raised in UpdateHeartRateAndDB and saved as heartrate_max in the summary.
     */
    private int m_peakHeartRate = 0; // 최대 심박수 저장값

    private boolean m_isSeekBar; //  Seekbar On/Off 상태값
    /**
     * Gate for machine_refreshValue: true after onAttach and onResume, false after onPause and
     * onDestroy.
     */
    private boolean m_isAttach;

    /**
     * Target copied from the heart-rate setting; current is 0 until the first 5 s sample.
     */
    private int m_CF_TargetHeartRate;
    private int m_CF_CurrentHeartRate;
    private int m_CF_SpeedCounter = 0;
    private int m_CF_BPMChangeCounter = 0;

    private TheiaSQLiteAndroid m_TASqlite;

    private MainActivity m_mainActivity;

    // View
    private View view;

    // Chart
    private LineChart m_LineChart;
    /**
     * Fixed windows of 11 samples, oldest first, plotted at x = 0, 10, …, 100.
     */
    private ArrayList<Float> m_arrChartLineDataSpeed;
    private ArrayList<Float> m_arrChartLineDataHR;


    /**
     * Pairs a heart-rate value with a date string.
     */
    private class cChartLineData {
        public String date;
        public int hr;

        public cChartLineData(int hr, String date) {
            this.date = date;
            this.hr = hr;
        }
    }


    /**
     * Opening this view begins a session. It reads the settings and binds the views, then sets up
     * the chart and database and calls machine_doStart before returning the view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_cardio_workout, null);

        m_llHealthInfo_Heartrate = (LinearLayout) view.findViewById(R.id.target_heart_group);
        m_llHealthInfo_Speed     = (LinearLayout) view.findViewById(R.id.target_speed_group);

        // The layout may lack these groups, so each is hidden only when found.
        if(null != m_llHealthInfo_Heartrate)
        {
            m_llHealthInfo_Heartrate.setVisibility(View.GONE);
        }

        if(null != m_llHealthInfo_Speed)
        {
            m_llHealthInfo_Speed.setVisibility(View.GONE);
        }

        m_tv_TypeName  = (TextView) view.findViewById(R.id.cardioworkout_type_name);
        m_tv_GoalNameAndValue  = (TextView) view.findViewById(R.id.cardioworkout_goal_name_and_value);

        m_IsThread = false;
        m_SV_cardio_type = "";
        m_SV_cardio_calories = "0";
        m_SV_cardio_distance = "0";
        m_SV_cardio_time_m = "0";
        m_SV_cardio_time_s = "0";
        m_SV_cardio_heartrate = "0";

        // A missing key yields "0", which matches no tag. An unset value type therefore falls to
        // the time goal, and an unset type falls to fat-burn.
        m_SV_cardio_type = PrefUtil.getPrefData(getActivity(), "CARDIO_WORK_SETTING_TYPE","0");
        m_SV_cardio_calories = PrefUtil.getPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_CALORIES", "0");
        m_SV_cardio_distance = PrefUtil.getPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_DISTANCE","0");
        m_SV_cardio_time_m = PrefUtil.getPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_TIME","0");
        m_SV_cardio_heartrate = PrefUtil.getPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_HEARTRATE", "0");
        m_SV_cardio_value_type = PrefUtil.getPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_TYPE", "0");

        String strGoallabel = "";
        // For example, "cal" with calories "300" gives the target-calories label, " : ", then 300
        // plus the calorie unit string.
        if(m_SV_cardio_value_type.equals("cal"))
        {
            m_IV_cardio_value_type = CARDIO_VALUE_TYPE_CALORIES;
            strGoallabel = getString(R.string.target_calories) + " : ";
            strGoallabel += m_SV_cardio_calories + getString(R.string.calorie_value);
        }
        else if(m_SV_cardio_value_type.equals("dis"))
        {
            m_IV_cardio_value_type = CARDIO_VALUE_TYPE_DISTANCE;
            strGoallabel = getString(R.string.target_distance) + " : ";
            strGoallabel += m_SV_cardio_distance + getString(R.string.distance_value);
        }
        else
        {
            m_IV_cardio_value_type = CARDIO_VALUE_TYPE_TIME;
            strGoallabel = getString(R.string.target_time) + " : ";
            strGoallabel += m_SV_cardio_time_m + getString(R.string.time_min_value);
        }

        m_tv_GoalNameAndValue.setText(strGoallabel);

        if(m_SV_cardio_type.equals("cardio"))
        {
            m_IV_cardio_type = CARDIO_TYPE_CARDIO;
        }
        else if(m_SV_cardio_type.equals("hpgoal"))
        {
            m_IV_cardio_type = CARDIO_TYPE_HPGOAL;
        }
        else
        {
            m_IV_cardio_type = CARDIO_TYPE_FATBURN;
        }

        // Each stored value must be a plain integer string, or Integer.parseInt throws
        // NumberFormatException and the view is never built.
        m_IV_cardio_calories = Integer.parseInt(m_SV_cardio_calories);
        m_IV_cardio_distance = Integer.parseInt(m_SV_cardio_distance);
        m_IV_cardio_time_m = Integer.parseInt(m_SV_cardio_time_m);
        m_IV_cardio_time_s = Integer.parseInt(m_SV_cardio_time_s);
        m_IV_cardio_heartrate = Integer.parseInt(m_SV_cardio_heartrate);

        // ImageButton
        m_ib_MachineStop = (ImageButton) view.findViewById(R.id.cardioworkout_btn_home_ib_stop);
        m_ib_MachinePasue = (ImageButton) view.findViewById(R.id.cardioworkout_btn_home_ib_pause);
        m_ib_MachineSpeedDown = (ImageButton) view.findViewById(R.id.cardioworkout_btn_home_ib_speed_down);
        m_ib_MachineSpeedUp = (ImageButton) view.findViewById(R.id.cardioworkout_btn_home_ib_speed_up);
        m_ib_MachineSpeedQuick = (ImageButton) view.findViewById(R.id.cardioworkout_btn_home_ib_speed_quick);

        // TextView
        m_tv_TimeMinute = (TextView) view.findViewById(R.id.min_value);
        m_tv_TimeSecond = (TextView) view.findViewById(R.id.sec_value);
        m_tv_Distance = (TextView) view.findViewById(R.id.distance_value);
        m_tv_Calories = (TextView) view.findViewById(R.id.calories_value);
        m_tv_CaloriesUnit = (TextView) view.findViewById(R.id.calories_unit);

        m_tv_CircleInfoSpeed = (TextView) view.findViewById(R.id.cardioworkout_info_value_km);
        m_tv_CircleInfoBPM = (TextView) view.findViewById(R.id.cardioworkout_info_value_bpm);

        // Seekbar
        m_llSeekbarGroup = (LinearLayout) view.findViewById(R.id.cardio_workout_seekbar_group);
        m_sbSeekbar = (SeekBar)view.findViewById(R.id.cardio_workout_seekbar);


        m_ib_MachineStop.setOnClickListener(this);
        m_ib_MachinePasue.setOnClickListener(this);
        m_ib_MachineSpeedDown.setOnClickListener(this);
        m_ib_MachineSpeedUp.setOnClickListener(this);
        m_ib_MachineSpeedQuick.setOnClickListener(this);

        m_LineChart = (LineChart)view.findViewById(R.id.cardio_workout_view_chart);
        m_arrChartLineDataSpeed = new ArrayList<Float>();
        m_arrChartLineDataHR = new ArrayList<Float>();

        // The activity instance is fetched only once and then reused by every session call below.
        if(null == m_mainActivity) {
            m_mainActivity = MainActivity.getInstance();
        }

        m_isSeekBar = false;
        // onAttach ran before this and set the flag; resetting it keeps machine_refreshValue idle
        // until onResume sets it again.
        m_isAttach = false;

        // initializeChart must run first, since setChart plots whatever the two lists hold.
        initializeChart();
        setChart();

        m_CF_TargetHeartRate = m_IV_cardio_heartrate; // 목표 심박수 기록
        m_CF_CurrentHeartRate = 0;

        // The database is named after the part of the user's email before the '@'; getActivity
        // must be a MainActivity for this cast.
        String[] arrNames = ProjcetUtil.getUser(((MainActivity)getActivity())).getEmail().split("@");
        String Name = "";
        if(arrNames != null && arrNames.length > 1) {
            Name = arrNames[0];
        }
        m_TASqlite = new TheiaSQLiteAndroid(getActivity(), Name);

        switch(m_IV_cardio_type)
        {
            case CARDIO_TYPE_CARDIO:
                m_tv_TypeName.setText(getString(R.string.app_cardio_target_type_cardio));
                break;
            case CARDIO_TYPE_HPGOAL:
                m_tv_TypeName.setText(getString(R.string.app_cardio_target_type_hrgoal));
                break;
            case CARDIO_TYPE_FATBURN:
                m_tv_TypeName.setText(getString(R.string.app_cardio_target_type_fatburn));
                break;
            default:
                break;
        }

        // The session starts before the seek bar listener is attached, so the first setProgress in
        // machine_refreshSpeed does not reach the listener.
        machine_doStart();

        // Selected means running; onClick pauses on a selected button and resumes otherwise.
        m_ib_MachinePasue.setSelected(true);


        m_sbSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress is a tenth of a level, e.g. 35 gives 3.5. While paused the level is
                // left alone, and machine_refreshSpeed moves the bar back to the current level.
                if(false == m_mainActivity.getPause())
                {
                    m_mainActivity.setSpdLv(progress / 10.0f);
                }

                machine_refreshSpeed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        return view;
    }

    private void initializeChart() {
        // Fills both windows with 11 zero points; the add methods rely on this length.
        for (int loop = 0; 11 > loop; loop++) {
            m_arrChartLineDataSpeed.add(0.0f);
            m_arrChartLineDataHR.add(0.0f);
        }

        m_LineChart.setDrawGridBackground(false);
        m_LineChart.getDescription().setEnabled(false);
        m_LineChart.getLegend().setEnabled(false);
        m_LineChart.setPinchZoom(false);
        m_LineChart.setDoubleTapToZoomEnabled(false);
        m_LineChart.setDragEnabled(false);
        m_LineChart.setScaleEnabled(false);

        // The x axis spans 0–100 with 11 labels, matching the x = index × 10 spacing used in
        // setChart.
        m_LineChart.getXAxis().setLabelCount(11);
        m_LineChart.getXAxis().setAxisMinimum(0.0f);
        m_LineChart.getXAxis().setAxisMaximum(100.0f);
        m_LineChart.getXAxis().setDrawGridLines(false);
        m_LineChart.getXAxis().setTextColor(Color.WHITE);
        m_LineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Left axis scales speed level from 0 to 6.5 (cyan); right axis scales heart rate from 60
        // to 180 (red).
        m_LineChart.getAxisLeft().setLabelCount(5);
        m_LineChart.getAxisLeft().setAxisMinimum(0.0f);
        m_LineChart.getAxisLeft().setAxisMaximum(6.5f);
        m_LineChart.getAxisLeft().setDrawGridLines(false);
        m_LineChart.getAxisLeft().setTextColor(Color.CYAN);

        m_LineChart.getAxisRight().setLabelCount(8);
        m_LineChart.getAxisRight().setAxisMinimum(60.0f);
        m_LineChart.getAxisRight().setAxisMaximum(180.0f);
        m_LineChart.getAxisRight().setDrawGridLines(false);
        m_LineChart.getAxisRight().setTextColor(Color.RED);
    }

    /**
     * Rebuilds both data sets from the current windows on each call and redraws.
     */
    private void setChart() {
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();

        // Speed Data
        ArrayList<Entry> entries = new ArrayList<>();
        int loopCount = m_arrChartLineDataSpeed.size();
        for (int loop = 0; loopCount > loop; loop++) {
            entries.add(new Entry(loop * 10, m_arrChartLineDataSpeed.get(loop)));
        }
        LineDataSet speeddataSet = new LineDataSet(entries, "");
        speeddataSet.setLineWidth(1.0f);
        speeddataSet.setDrawCircles(false);
        speeddataSet.setValueTextSize(0.0f);


        speeddataSet.setColor(Color.CYAN);

        lineDataSets.add(speeddataSet);

        // Heart Rate
        entries = new ArrayList<Entry>();
        loopCount = m_arrChartLineDataHR.size();
        for (int loop = 0; loopCount > loop; loop++) {
            entries.add(new Entry(loop * 10, m_arrChartLineDataHR.get(loop)));
        }
        LineDataSet hrdataSet = new LineDataSet(entries, "");
        hrdataSet.setLineWidth(1.0f);
        hrdataSet.setDrawCircles(false);
        hrdataSet.setValueTextSize(0.0f);
        hrdataSet.setColor(Color.RED);
        // Heart rate is bound to the right axis; the speed set stays on the default left axis.
        hrdataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineDataSets.add(hrdataSet);

        // add it to our chart data and set it
        LineData lineData = new LineData(lineDataSets);
        m_LineChart.setData(lineData);
        m_LineChart.invalidate();
    }

    /**
     * Drops the oldest sample and appends the newest, so the window keeps 11 entries; remove(0)
     * needs the list to be non-empty.
     */
    private void addChartValueSpeed(float value) {
        m_arrChartLineDataSpeed.remove(0);
        m_arrChartLineDataSpeed.add(value);
    }

    private void addChartValueHR(float value) {
        m_arrChartLineDataHR.remove(0);
        m_arrChartLineDataHR.add(value);
    }


    /**
     * Starts the session in MainActivity, then the tick timer. It clears the record table so that
     * only this session's records are aggregated later, and opens a day-work row.
     */
    private void machine_doStart()
    {
        machine_refreshSpeed();
        m_mainActivity.doStart();

        refreshStartBtn();
        startTimer();

        m_TASqlite.clear_recordTable();

        String strLocalTime = m_TASqlite.getLocalTime();
        m_lastDayGroupID = m_TASqlite.insert_dayWork(strLocalTime, m_IV_cardio_type);
    }

    /**
     * Resumes only an active session; the button shows running even when the early return skips
     * the rest.
     */
    private void machine_doResume()
    {
        m_ib_MachinePasue.setSelected(true);

        if(false == m_mainActivity.getPlay()) return;

        m_mainActivity.doStart();

        if(m_mainActivity.getPlay() && !m_mainActivity.getPause()) {
            m_IsThread = true;
            if(null != m_Timer) m_Timer.cancel(); // the start's timer, else both count

            // Same tick body as in startTimer: each run posts to the UI thread, and ticks posted
            // after m_Timer is nulled do nothing.
            m_Task = new TimerTask() {
                @Override
                public void run() {
                    m_mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != m_Timer) {
                                machine_refreshValue();

                                UpdateHeartRateAndDB();
                            }

                            if (!m_IsThread) {
                                Thread.interrupted();
                            }
                        }
                    });
                }
            };

            m_Timer = new Timer();
            m_Timer.schedule(m_Task, 0, 100);
        }
    }

    /**
     * Returns early only when the session is neither paused nor playing.
     */
    private void machine_doPause()
    {
        if(false == m_mainActivity.getPause() && false == m_mainActivity.getPlay()) return;

        m_ib_MachinePasue.setSelected(false);

        m_IsThread = false;

        // Both task and timer are cancelled and cleared so the tick runnable's m_Timer check drops
        // any tick already posted.
        if(null != m_Task) {
            m_Task.cancel();
            m_Task = null;
        }

        if(null != m_Timer){
            m_Timer.cancel();
            m_Timer = null;
        }

        m_mainActivity.doPause();

        // One last refresh so the shown figures match the moment of pause, if the fragment is
        // attached.
        machine_refreshValue();
    }

    /**
     * Stops the session and polling, writes the results, then shows a done dialog whose OK returns
     * home.
     */
    private void machine_doStop()
    {
        m_mainActivity.doStop();

        m_IsThread = false;

        if(null != m_Timer) {
            m_Timer.cancel();
            m_Timer = null;
        }
        if(null != m_Task) {
            m_Task.cancel();
            m_Task = null;
        }

        refreshStartBtn();

        // Aggregation reads the time, distance and calories views, so it must run before anything
        // clears or changes them.
        machine_updateResultToDatabase();

        AlertUtil.showAlert(getActivity(),
                getString(R.string.ln_cardio_workout_dialog_done_notice),
                getString(R.string.ln_cardio_workout_dialog_done_msg),
                getString(R.string.ln_cardio_workout_dialog_done_ok),
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss and the return home both happen only when AlertUtil.dialog exists.
                if(null != AlertUtil.dialog) {
                    AlertUtil.dialog.dismiss();

                    MainActivity activity = (MainActivity) getActivity();
                    if(null != activity) {
                        activity.doHome();
                    }
                }
            }
        }, true);
   }

    /**
     * Goal-reached path: the same teardown and result write as machine_doStop, but goes home at
     * once without a dialog.
     */
    private void machine_doneGoalCardio() {
        m_mainActivity.doStop();

        m_IsThread = false;

        if(null != m_Timer) {
            m_Timer.cancel();
            m_Timer = null;
        }
        if(null != m_Task) {
            m_Task.cancel();
            m_Task = null;
        }

        refreshStartBtn();

        machine_updateResultToDatabase();

        MainActivity activity = (MainActivity) getActivity();
        if(null != activity) {
            activity.doHome();
        }
    }

    /**
     * Splits the session's records into 11 equal periods and writes one average heart-rate/speed
     * detail row per period. It then updates the day-work row with totals read back from the
     * views.
     */
    private void machine_updateResultToDatabase()
    {
        int heartrate_sum = 0;

        int recordamoount = m_TASqlite.getRecordAmount();

        int pagesize = 0;
        // Integer division sets the period length, e.g. 50 records give 4 and 10 records give 0.
        if (recordamoount <= 0)
            pagesize = 0;
        else
            pagesize = recordamoount / 11;

        for (int loop = 0; 11 > loop; loop++) {
            ArrayList<TheiaSQLiteAndroid.item_workDetailList> arrWorkDetailList;
            // Period bounds are pagesize × loop and pagesize × (loop + 1); with pagesize 4 they
            // run 0–4, 4–8, … up to 40–44.
            arrWorkDetailList = m_TASqlite.getRecordValueArrayByPeriod((pagesize * loop), pagesize * (loop + 1));

            int heartrate_page_sum = 0;
            int speed_page_sum = 0;
            int avg_heartrate = 0;
            int avg_speed = 0;

            int loopCount = arrWorkDetailList.size();
            for (int loop1 = 0; loopCount > loop1; loop1++) {
                TheiaSQLiteAndroid.item_workDetailList temp = arrWorkDetailList.get(loop1);
                heartrate_page_sum += temp.heart_rate;
                speed_page_sum += temp.speed;

                CustomLog.d("machine_updateResultToDatabase period speed = " + temp.speed);
            }

            // The sum check keeps an empty period from dividing by zero; its average stays 0.
            if (heartrate_page_sum > 0)
                avg_heartrate = heartrate_page_sum / loopCount;

            if (speed_page_sum > 0)
                avg_speed = speed_page_sum / loopCount;

            arrWorkDetailList.clear();

            // Exactly 11 detail rows are written per session, including zero-average ones.
            m_TASqlite.insert_workDetail(m_lastDayGroupID, avg_heartrate, avg_speed);
            heartrate_sum += avg_heartrate;
        }

        // DecimalFormat may write a comma as decimal separator in some locales, so it is turned
        // back into a dot before parsing; calories are truncated.
        int calories = (int) Float.parseFloat(m_tv_Calories.getText().toString().replace(",", "."));
        // Displayed kilometres are scaled by 1000 and rounded, e.g. "1.23" becomes 1230.
        int distance = Math.round(Float.parseFloat(m_tv_Distance.getText().toString().replace(",", ".")) * 10.0f * 100.0f);
        int work_time_min = Integer.parseInt(m_tv_TimeMinute.getText().toString());
        int work_time_sec = Integer.parseInt(m_tv_TimeSecond.getText().toString());
        int heartrate_max = m_peakHeartRate;
        // Divides by all 11 periods, so zero-average periods pull the mean down.
        int heartrate_avg = heartrate_sum / 11;
        m_TASqlite.update_dayWork(m_lastDayGroupID, calories, distance, work_time_min, work_time_sec, heartrate_max, heartrate_avg);


        if(null != m_mainActivity)
        {
            m_mainActivity.stopHeartRate();
        }
    }

    /**
     * Only while playing, steps the speed level by 0.1 per press, then moves the seek bar to
     * match.
     */
    private void machine_speedChange(View v)
    {
        if(false == m_mainActivity.getPlay()) return;

        if(m_ib_MachineSpeedUp == v)
        {
            m_mainActivity.addSpdLv(0.1f);
        }
        else if(m_ib_MachineSpeedDown == v)
        {
            m_mainActivity.addSpdLv(-0.1f);
        }

        machine_refreshSpeed();
    }

    /**
     * Shows the seek bar group when m_isSeekBar is set and hides it otherwise.
     */
    private void machine_refreshSeekbar()
    {
        if(null != m_llSeekbarGroup)
        {
            if(true == m_isSeekBar)
            {
                m_llSeekbarGroup.setVisibility(View.VISIBLE);
            }
            else
            {
                m_llSeekbarGroup.setVisibility(View.GONE);
            }
        }
    }

    public void machine_refreshSpeed()
    {
        if(null == m_sbSeekbar) return;

        // Level to progress, e.g. 2.3 gives progress 23.
        int progress = (int)(Math.floor(m_mainActivity.getSpdLv()*10.0f));
        m_sbSeekbar.setProgress(progress);
    }

    /**
     * Runs on every tick while attached. It redraws the figures, shifts the chart every 60 ticks
     * and ends the session once the chosen goal is met.
     */
    private void machine_refreshValue()
    {
        if(!m_isAttach) return;

        // Tick time is divided by 10 before splitting, e.g. 1234 gives 123, shown as 2 min 3 sec.
        int tickTime = m_mainActivity.getTickTime() / 10;

        int min = tickTime / 60;
        int sec = tickTime % 60;

        if(null != m_tv_TimeSecond)
        {
            m_tv_TimeSecond.setText(sec + "");
        }

        if(null != m_tv_TimeMinute)
        {
            m_tv_TimeMinute.setText(min + "");
        }

        // Raw distance is scaled down by a million, e.g. 2,345,678 shows as "2.35".
        float distance = m_mainActivity.getDistance() / 1000000.0f;
        String strDistance = new DecimalFormat("#.##").format(distance);
        if(null != m_tv_Distance)
        {
            m_tv_Distance.setText(strDistance);
        }

        // Raw calories are scaled down by a thousand, e.g. 12,345 shows as "12.3".
        float calories = m_mainActivity.getCalories() / 1000.0f;

        String strCalories = new DecimalFormat("#.#").format(calories);
        if(null != m_tv_CaloriesUnit)
        {
            m_tv_CaloriesUnit.setText("Kcal");
        }

        if(null != m_tv_Calories)
        {
            m_tv_Calories.setText(strCalories);
        }

        float speed = m_mainActivity.getSpdLv();
        // Heart rate shown and charted is the last 5 s sample, not a fresh reading.
        float bpmChart = m_CF_CurrentHeartRate;
        int bpm = m_CF_CurrentHeartRate;

        if(null != m_tv_CircleInfoSpeed)
        {
            m_tv_CircleInfoSpeed.setText(speed + "");
        }

        if(null != m_tv_CircleInfoBPM)
        {
            m_tv_CircleInfoBPM.setText(bpm + "");
        }

        m_chartUpdateCounter ++;
        if(60 <= m_chartUpdateCounter) {
            m_chartUpdateCounter = 0;
            addChartValueSpeed(speed);
            addChartValueHR(bpmChart);
            setChart();
        }

        // The goal test parses the text just set, truncated to an integer: a distance of "2.99"
        // against goal 3 is not met, "3" is. A goal of 0 is met on the first refresh.
        switch (m_IV_cardio_value_type) {
            case CARDIO_VALUE_TYPE_CALORIES:
                if ((int) Float.parseFloat(m_tv_Calories.getText().toString().replace(",", ".")) >= m_IV_cardio_calories) {
                    machine_doneGoalCardio();
                }


                break;
            case CARDIO_VALUE_TYPE_DISTANCE:
                if ((int) Float.parseFloat(m_tv_Distance.getText().toString().replace(",", ".")) >= m_IV_cardio_distance) {
                    machine_doneGoalCardio();
                }


                break;
            case CARDIO_VALUE_TYPE_TIME:
                // Only whole minutes are compared; a 30-minute goal fires when the minute view
                // first shows 30.
                if (Integer.parseInt(m_tv_TimeMinute.getText().toString()) >= m_IV_cardio_time_m) {
                    machine_doneGoalCardio();
                }


                break;
            default:
                break;
        }
    }

    private void refreshStartBtn()
    {
        m_mainActivity.getPlay();
    }


    /**
     * Called once per tick after machine_refreshValue; each counter fires on its own period and
     * then resets to 0.
     */
    private void UpdateHeartRateAndDB() {
        m_heartrateUpdateCounter++;
        if (50 <= m_heartrateUpdateCounter) {
            m_heartrateUpdateCounter = 0;

            if(null != m_mainActivity)
            {
                m_CF_CurrentHeartRate = m_mainActivity.getHeartRate();
            }

            if (m_peakHeartRate < m_CF_CurrentHeartRate)
                m_peakHeartRate = m_CF_CurrentHeartRate;
        }

        // Slow down when the heart rate exceeds the target by more than 5 bpm
        m_CF_SpeedCounter++;
        if (200 <= m_CF_SpeedCounter) {
            m_CF_SpeedCounter = 0;
            if (m_mainActivity.getPlay()) {
                // With target 140, a reading of 146 lowers the level by 0.1 while 145 leaves it;
                // this check runs only while playing.
                if(m_CF_TargetHeartRate + 5 < m_CF_CurrentHeartRate) {
                    m_mainActivity.addSpdLv(-0.1f);

                    machine_refreshSpeed();
                }

                CustomLog.d("심박 체크 " + m_IV_cardio_heartrate + " : " + m_CF_CurrentHeartRate + " / " + m_CF_TargetHeartRate);
            }
        }

        m_recordInsertCounter++;
        if(30 <= m_recordInsertCounter) {
            m_recordInsertCounter = 0;

            m_recordInsertMinute++;

            int speed = 5;
            if(null != m_mainActivity)
            {
                // Speed is stored as level × 10 truncated, e.g. 3.5 is saved as 35; 5 is used only
                // if the activity is missing.
                speed = (int)(m_mainActivity.getSpdLv()*10.0f);
            }

            CustomLog.d("UpdateHeartRateAndDB save speed = " + speed);
            m_TASqlite.insert_recordValue(m_recordInsertMinute, m_CF_CurrentHeartRate, speed);
        }
    }

    /**
     * Stops polling while the fragment is not in front; the session in MainActivity is not paused
     * here.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        m_isAttach = false;
        m_IsThread = false;

        if(null != m_Task) {
            m_Task.cancel();
            m_Task = null;
        }

        if(null != m_Timer) {
            m_Timer.cancel();
            m_Timer = null;
        }
    }

    /**
     * Re-enables refresh; together with the check below, ticking restarts only for an unpaused
     * session.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        m_isAttach = true;

        if(false == m_mainActivity.getPause()) machine_doResume();   // a paused workout waits for the user
    }

    /**
     * Same teardown as onPause so no timer outlives the fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        m_isAttach = false;
        m_IsThread = false;

        if(null != m_Task) {
            m_Task.cancel();
            m_Task = null;
        }

        if(null != m_Timer) {
            m_Timer.cancel();
            m_Timer = null;
        }
    }

    /**
     * Dispatches by button: pause toggles on its selected state, stop ends the session, the arrows
     * step the speed, and the quick button toggles the seek bar.
     */
    @Override
    public void onClick(View v)
    {
        if(m_ib_MachinePasue == v)
        {
            if(m_ib_MachinePasue.isSelected())
            {
                machine_doPause();
            }
            else
            {
                machine_doResume();
            }
        }
        else if(m_ib_MachineStop == v)
        {
            machine_doStop();
        }
        else if((m_ib_MachineSpeedDown == v) || (m_ib_MachineSpeedUp == v))
        {
            machine_speedChange(v);
        }
        else if(m_ib_MachineSpeedQuick == v)
        {
            boolean sel = m_ib_MachineSpeedQuick.isSelected();

            // The seek bar can be opened only while playing, but it can always be closed.
            if(!sel) {
                if (false == m_mainActivity.getPlay()) return;

                m_isSeekBar = true;
            }
            else
            {
                m_isSeekBar = false;
            }

            machine_refreshSeekbar();

            m_ib_MachineSpeedQuick.setSelected((!sel));
        }
    }

    /**
     * Only marks the fragment attached; onCreateView later clears this again until onResume.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        m_isAttach = true;
    }


    /**
     * Replaces any running timer, then ticks every 100 ms starting at once.
     */
    public void startTimer() {
        if (null != m_Task) {
            m_Task.cancel();
            m_Task = null;
        }

        if (null != m_Timer) {
            m_Timer.cancel();
            m_Timer = null;
        }

        m_IsThread = true;

        // Timer runs on its own thread, so each tick is posted to the UI thread before touching
        // views or the database.
        m_Task = new TimerTask() {
            @Override
            public void run() {
                m_mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks still queued after a cancel find m_Timer null and skip the work.
                        if (null != m_Timer) {
                            machine_refreshValue();

                            UpdateHeartRateAndDB();
                        }

                        if (!m_IsThread) {
                            Thread.interrupted();
                        }
                    }
                });
            }
        };

        m_Timer = new Timer();
        m_Timer.schedule(m_Task, 0, 100);
    }
}
