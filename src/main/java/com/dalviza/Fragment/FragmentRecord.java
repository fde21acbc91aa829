/*
 * Summarises a user's workout records: today's calories, distance and time with progress against
 * stored targets, plus a daily calorie line chart. onCreateView binds the views and reads the user
 * id and targets from preferences. createRecordData then folds Realm UserRecord rows into per-day
 * totals in mChartData, refresh shows today's totals from that map, and setChart turns the map
 * into a date-ordered Data list that setData plots. The Data list and chartPos are shared with
 * onClick, whose left and right buttons scroll the chart one point at a time. doSnsShared sets
 * isSns so refresh shows a share layout, captures the window for a share chooser, then switches
 * back.
 */
package com.dalviza.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.dalviza.R;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.MainActivity;
import com.dalviza.model.UserRecord;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 *  What       : 운동끝난후 요약정보 Fragment
 *
 */

public class FragmentRecord extends Fragment implements View.OnClickListener {
    private View view;
    private View vInfoGroup, vProgCal, vProgDist, vProgTime, vConsumCal;

    private RelativeLayout rlSnsShared, rlTargetInfoCal, rlTargetInfoDist, rlTargetInfoTime, rlSnsFooter;
    private LineChart mChart;
    private LinearLayout mBtnL, mBtnR, llSpdGroup, llSnsTitle, llTitleDefault, llChartTitle;
    private ProgressBar pbTime, pbDist, pbCal;

    private TextView tvTimeMin, tvTimeSec;
    private TextView tvHeartrate, tvCalories, tvDistance;
    private TextView tvTargetSettingType, tvTargetInfoMin, tvTargetInfoSec, tvTargetInfoDist, tvTargetInfoCal;
    private TextView tvCalUnit, tvCalTargetUnit, tvCalInfoUnit;
    private TextView tvTargetConsumptionMin, tvTargetConsumptionSec, tvTargetConsumptionDist, tvTargetConsumptionCal;
    private TextView tvProgTime, tvProgDist, tvProgCal;

    /**
     * Formats as yyyyMMdd, both for today and for the mChartData keys; such keys sort as plain
     * strings in date order, which the TreeMap in setChart relies on.
     */
    private SimpleDateFormat sdf;
    /**
     * Key of the current day in mChartData, fixed when the view is created.
     */
    private String today;
    /**
     * Creation time of the earliest record, or the time of the query when the user has no records;
     * setChart counts padding days backwards from it.
     */
    private Date firstDate;
    /**
     * X position the chart was last moved to; starts at the last point and is stepped and clamped
     * by onClick.
     */
    private float chartPos = 0;

    private Realm realm;

    /**
     * Keys are yyyyMMdd day strings; each value holds "cal" as a Float in thousands of the stored
     * unit, "dist" and "time" as summed totals, and "date" as an MM/dd axis label.
     */
    private HashMap<String, HashMap> mChartData; // 최종 차트 데이터를 담을 객체
    /**
     * Chart points in ascending date order; a point's index is both its x value and its lookup
     * index for the axis label.
     */
    private ArrayList<Data> data;

    /**
     * Read from preferences with default "-1"; it is parsed as an int for the Realm query and
     * appended to the target preference keys.
     */
    private String userNo = "";
    /**
     * Target strings as stored in preferences, where "0" means no target is set.
     */
    private String stTargetCalValue = "0", stTargetDistValue = "0", stTargetTimeValue = "0";

    /**
     * When true, refresh shows the share title and footer and hides the normal title, chart title,
     * share button and action bar menu.
     */
    private boolean isSns = false;  //sns shared

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_record, null);
        sdf = new SimpleDateFormat("yyyyMMdd");
        today = sdf.format(new Date());
        // Realm.init must run before getDefaultInstance; the instance opened here is closed in
        // onDestroyView.
        Realm.init(getActivity());
        realm = Realm.getDefaultInstance();

        vInfoGroup = (View) view.findViewById(R.id.target_info_group);
        vProgCal = (View) view.findViewById(R.id.target_progress_cal);
        vProgDist = (View) view.findViewById(R.id.target_progress_dist);
        vProgTime = (View) view.findViewById(R.id.target_progress_time);
        vConsumCal = (View) view.findViewById(R.id.consumption_cal_group);

        // The three progress groups are optional in the layout; if one is absent its fields stay
        // null and every later use checks for null.
        if (vProgCal != null) {
            tvProgCal = (TextView) vProgCal.findViewById(R.id.target_setting_tv_percent);
            pbCal = (ProgressBar) vProgCal.findViewById(R.id.circularProgressbar);
        }
        // vConsumCal and vInfoGroup are used without a null check, so the layout must contain both
        // groups.
        tvCalUnit = (TextView) vConsumCal.findViewById(R.id.calories_unit);
        tvCalTargetUnit = (TextView) view.findViewById(R.id.target_calories_unit);
        tvCalInfoUnit = (TextView) vInfoGroup.findViewById(R.id.calories_unit);

        if (vProgDist != null) {
            tvProgDist = (TextView) vProgDist.findViewById(R.id.target_setting_tv_percent);
            pbDist = (ProgressBar) vProgDist.findViewById(R.id.circularProgressbar);
        }

        if (vProgTime != null) {
            tvProgTime = (TextView) vProgTime.findViewById(R.id.target_setting_tv_percent);
            pbTime = (ProgressBar) vProgTime.findViewById(R.id.circularProgressbar);
        }

        mChart = (LineChart) view.findViewById(R.id.chart1);
        rlSnsShared = (RelativeLayout) view.findViewById(R.id.record_btn_sns_shared);
        rlTargetInfoCal = (RelativeLayout) view.findViewById(R.id.target_btn_info_cal);
        rlTargetInfoDist = (RelativeLayout) view.findViewById(R.id.target_btn_info_dist);
        rlTargetInfoTime = (RelativeLayout) view.findViewById(R.id.target_btn_info_time);
        rlSnsFooter = (RelativeLayout) view.findViewById(R.id.sns_shared_footer);

        mBtnL = (LinearLayout) view.findViewById(R.id.record_btn_chart_l);
        mBtnR = (LinearLayout) view.findViewById(R.id.record_btn_chart_r);
        llSnsTitle = (LinearLayout) view.findViewById(R.id.sns_shared_title);
        llTitleDefault = (LinearLayout) view.findViewById(R.id.sns_shared_default);
        llChartTitle = (LinearLayout) view.findViewById(R.id.chart_title_group);
        llSpdGroup = (LinearLayout) view.findViewById(R.id.target_speed_group);

        tvTargetSettingType = (TextView) view.findViewById(R.id.target_setting_type);
        tvTargetInfoCal = (TextView) view.findViewById(R.id.target_tv_cal_value);
        tvTargetInfoDist = (TextView) view.findViewById(R.id.target_tv_dist_value);
        tvTargetInfoMin = (TextView) view.findViewById(R.id.target_tv_min_value);
        tvTargetInfoSec = (TextView) view.findViewById(R.id.target_tv_sec_value);

        tvTargetConsumptionDist = (TextView) view.findViewById(R.id.target_tv_dist_consumption_value);
        tvTargetConsumptionCal = (TextView) view.findViewById(R.id.target_tv_cal_consumption_value);
        tvTargetConsumptionMin = (TextView) view.findViewById(R.id.target_tv_min_consumption_value);
        tvTargetConsumptionSec = (TextView) view.findViewById(R.id.target_tv_sec_consumption_value);

        tvHeartrate = (TextView) view.findViewById(R.id.heartrate_value);
        tvCalories = (TextView) view.findViewById(R.id.calories_value);
        tvDistance = (TextView) view.findViewById(R.id.distance_value);
        tvTimeMin = (TextView) view.findViewById(R.id.min_value);
        tvTimeSec = (TextView) view.findViewById(R.id.sec_value);

        // The share button is the only trigger for doSnsShared.
        rlSnsShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSnsShared();
            }
        });

        mBtnL.setOnClickListener(this);
        mBtnR.setOnClickListener(this);

        // Marks the three target info buttons as selected from the start.
        if (rlTargetInfoCal != null) rlTargetInfoCal.setSelected(true);
        if (rlTargetInfoDist != null) rlTargetInfoDist.setSelected(true);
        if (rlTargetInfoTime != null) rlTargetInfoTime.setSelected(true);
        if (llSpdGroup != null) llSpdGroup.setVisibility(View.GONE);

        // Targets are stored per user under keys ending in the user id; timeUpdate, distanceUpdate
        // and caloriesUpdate read the same keys again on each call.
        userNo = PrefUtil.getPrefData(getActivity(), "KEY_USER_ID", "-1");
        stTargetCalValue = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_CAL_" + userNo, "0");
        stTargetDistValue = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_DIST_" + userNo, "0");
        stTargetTimeValue = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_TIME_" + userNo, "0");

        // Order matters: the map must exist before createRecordData fills it, refresh reads
        // today's entry, and setChart then pads and sorts the same map.
        mChartData = new HashMap();
        createRecordData();
        refresh();
        setChart();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the Realm instance obtained in onCreateView, so each created view opens exactly
        // one instance and closes it.
        realm.close();
    }

    public void doSnsShared() {
        // Switches to the share layout first so the screenshot shows the share title and footer
        // instead of the buttons.
        isSns = true;
        refresh();
        // Captures the whole window's decor view, so the image includes everything on screen, not
        // only this fragment.
        final View capView = getActivity().getWindow().getDecorView();     //for bitmap
        Handler mHandler = new Handler();
        // The 100 ms delay gives the view hierarchy time to lay out and draw the share layout
        // before the screenshot is taken.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = Util.screenshot(capView, getContext());
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                    startActivity(Intent.createChooser(share, "공유"));

                    // Restores the normal layout once the chooser has been started.
                    isSns = false;
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    private void createRecordData() {
        // Integer.parseInt requires userNo to be a numeric string; the "-1" default is numeric.
        RealmResults<UserRecord> results = realm.where(UserRecord.class).equalTo("user_no", Integer.parseInt(userNo)).findAll();
        if (results != null) {
            // Sorting ascending puts the earliest record at index 0, which becomes firstDate.
            results = results.sort("created_at", Sort.ASCENDING);
        }
        // Set before the emptiness check so that, with no records, setChart pads the seven days
        // before the current date.
        firstDate = new Date(); //초기화
        if (results != null && results.size() > 0) {

        } else {
            return;
        }

        String date = "";
        firstDate = results.get(0).getCreated_at();

        for (int i = 0; i < results.size(); i++) {
            UserRecord userRecord = results.get(i);
            if (userRecord != null) {
                // Axis label for the record's day; it is stored only when the day's entry is first
                // created, so later records of that day keep the first label.
                date = (new SimpleDateFormat("MM/dd").format(userRecord.getCreated_at()));

                // Records from the same calendar day share one key and are summed into a single
                // chart point.
                String day = sdf.format(userRecord.getCreated_at());
                CustomLog.d("USER NO : " + userRecord.getUser_no() + "| Cal : " + userRecord.getCal() + "| Dist : " + userRecord.getDist() + "| Time : " + userRecord.getTime() + " | Date : " + day);
                if (mChartData.containsKey(day)) {
                    HashMap m = mChartData.get(day);
                    // These casts work because the first put for the day stored a Float for cal
                    // and the record getters' boxed values for time and dist.
                    float totalCal = (float) m.get("cal");
                    int totalTime = (int) m.get("time");
                    int totalDist = (int) m.get("dist");
                    // Calories are divided by 1000 per record; records of 1200 and 800 on one day
                    // give a total of 2.0.
                    m.put("cal", totalCal + (userRecord.getCal() / 1000f));      // Set cal Value (Kcal)
                    m.put("dist", totalDist + userRecord.getDist());             // Set dist Value
                    // time / 10 is integer division done per record before summing, so records of
                    // 125 and 37 add 12 + 3 = 15.
                    m.put("time", totalTime + (userRecord.getTime() / 10));      // Set Time Value

                    // 값 추가
                    mChartData.put(day, m);
                } else {
                    HashMap m = new HashMap();
                    m.put("cal", (userRecord.getCal() / 1000f));             // Set cal
                    m.put("date", date);
                    m.put("dist", userRecord.getDist());             // Set dist
                    m.put("time", userRecord.getTime() / 10);      // Set Time

                    mChartData.put(day, m);
                }
            }
        }
        CustomLog.d("mChartData : " + mChartData.toString());
    }

    /**
     * Fills today's totals into the summary views, applies the share or normal layout per isSns,
     * then passes the totals to the three target-progress updaters.
     */
    private void refresh() {
        CustomLog.d("refresh: " + today);
        float calorie = 0;
        int distance = 0;
        int min = 0;
        int sec = 0;
        int time = 0;

        // With no record today every value stays zero, and the updaters then leave their progress
        // at the zeros set below.
        if (mChartData != null && mChartData.containsKey(today)) {
            CustomLog.d(mChartData.toString());
            HashMap m = mChartData.get(today);
            // Multiplies by 1000 to undo the division in createRecordData, so calorie is back in
            // the stored unit: 1.53 becomes 1530.
            calorie = ((float) m.get("cal") * 1000);
            distance = (int) m.get("dist");
            time = (int) m.get("time");
            // time is treated as seconds: 754 gives 12 min 34 s.
            min = time / 60;
            sec = time % 60;
            CustomLog.d("TODAY DATA > TIME : " + time + " | CAL : " + calorie + " | DIST : " + distance + " | DATE : " + m.get("date"));
        }

        DecimalFormat df = new DecimalFormat("#.##");
        // Distance is shown divided by one million with at most two decimals: 2345678 displays as
        // "2.35".
        String distanceNum = df.format(distance / 1000000f);

        /******************* CAL DATA UPDATE START *********************/
        // 1000cal 이상일 경우 neat 포맷 적용
        String strCalData = "" + calorie;
        String strUnit = getResources().getString(R.string.calorie_value);             // Kcal, cal
        DecimalFormat format = new DecimalFormat("#.#");
        String _calorie = format.format(calorie);

        // From 1000 up the value is shown in the larger unit with one decimal: 1530 displays as
        // "1.5" with calorie_k_value.
        if (calorie >= 1000) {
            strUnit = getResources().getString(R.string.calorie_k_value);
            _calorie = format.format((calorie / 1000f));
        }

        if (tvCalInfoUnit != null) tvCalInfoUnit.setText(strUnit);
        if (tvCalories != null) tvCalories.setText(_calorie);
        /******************* CAL DATA UPDATE END *********************/

        if (tvDistance != null) tvDistance.setText("" + distanceNum);
        // Heart rate is always shown as "0".
        if (tvHeartrate != null) tvHeartrate.setText("0");
        if (tvTimeMin != null) tvTimeMin.setText("" + min);
        if (tvTimeSec != null) tvTimeSec.setText("" + sec);

        if (isSns) {
            if (llSnsTitle != null) llSnsTitle.setVisibility(View.VISIBLE);
            if (rlSnsFooter != null) rlSnsFooter.setVisibility(View.VISIBLE);
            if (llChartTitle != null) llChartTitle.setVisibility(View.GONE);
            if (llTitleDefault != null) llTitleDefault.setVisibility(View.GONE);
            if (rlSnsShared != null) rlSnsShared.setVisibility(View.GONE);
        } else {
            if (llSnsTitle != null) llSnsTitle.setVisibility(View.GONE);
            if (rlSnsFooter != null) rlSnsFooter.setVisibility(View.GONE);
            if (llChartTitle != null) llChartTitle.setVisibility(View.VISIBLE);
            if (llTitleDefault != null) llTitleDefault.setVisibility(View.VISIBLE);
            if (rlSnsShared != null) rlSnsShared.setVisibility(View.VISIBLE);
        }

        // Progress is reset here because each updater writes progress only when its value is
        // positive; without this a shown value from an earlier call could remain.
        if (pbTime != null) pbTime.setProgress(0);
        if (tvProgTime != null) tvProgTime.setText("0");
        if (pbDist != null) pbDist.setProgress(0);
        if (tvProgDist != null) tvProgDist.setText("0");
        if (pbCal != null) pbCal.setProgress(0);
        if (tvProgCal != null) tvProgCal.setText("0");

        // actionbar menu setting
        MainActivity.getInstance().setMenuVisible(!isSns);

        // These receive calorie in the stored unit, distance raw and time in seconds, matching the
        // scales each updater expects.
        caloriesUpdate(calorie);
        distanceUpdate(distance);
        timeUpdate(time);
    }
    /**
     * Time Data Update
     *
     * @param time saved running Time
     */
    public void timeUpdate(int time) {
        // time is in seconds; the time target in preferences is in minutes.
        int min = time / 60;
        int sec = time % 60;
        // Read again from preferences on each call, so a changed target shows up on the next
        // refresh.
        String strTargetTime = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_TIME_" + userNo, "0");

        // Rebuilds the same second count from min and sec, as a float for the percentage division.
        float _time = (float) (min * 60 + sec);

        if (tvTargetInfoMin != null) tvTargetInfoMin.setText(""+strTargetTime);
        if (tvTargetConsumptionMin != null) tvTargetConsumptionMin.setText("" + min);
        if (tvTargetConsumptionSec != null) tvTargetConsumptionSec.setText("" + sec);

        // Zero time leaves the progress at the values refresh set before calling this.
        if (_time > 0) {
            float percent = 0;
            if (!strTargetTime.equals("0")) {
                // Converts the minute target to seconds: 900 s against a target of "30" gives 900
                // / 1800 * 100 = 50.
                percent = _time / (Integer.parseInt(strTargetTime) * 60f) * 100;
            } else {
                percent = 0;
            }

            if (percent >= 100 || !strTargetTime.equals("0")) {
                percent = percent;
            } else {
                percent = 0;
            }

            // Math.round gives the whole percent; ProgressBar keeps progress within its max, while
            // the text can show values above 100.
            if (pbTime != null) pbTime.setProgress(Math.round(percent));
            if (tvProgTime != null) tvProgTime.setText("" + Math.round(percent));
        }
    }

    /**
     * Distance Data Update
     *
     * @param dist Running Save Distance
     */

    private void distanceUpdate(int dist) {
        // Same scale as the distance display in refresh: 3000000 becomes 3.
        float _dist = (dist / 1000000f);
        DecimalFormat df = new DecimalFormat("#.##");
        String distanceNum = df.format(_dist);
        // The distance target is stored in the displayed units and is shown as stored;
        // Integer.parseInt requires it to be a whole number.
        String strTargetDist = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_DIST_" + userNo, "0");

        if (tvTargetInfoDist != null) tvTargetInfoDist.setText(strTargetDist);
        if (tvTargetConsumptionDist != null) tvTargetConsumptionDist.setText("" + distanceNum);

        if (_dist > 0) {
            float percent = 0;

            if (!strTargetDist.equals("0")) {
                // 3000000 raw distance against a target of "5" gives 3 / 5 * 100 = 60.
                percent = _dist / Integer.parseInt(strTargetDist) * 100;
            } else {
                percent = 0;
            }

            if (percent >= 100 || !strTargetDist.equals("0")) {
                percent = percent;
            } else {
                percent = 0;
            }

            // As for time, the text shows the rounded percent, which can exceed the bar's max.
            if (pbDist != null) pbDist.setProgress(Math.round(percent));
            if (tvProgDist != null) tvProgDist.setText("" + Math.round(percent));
        }
    }

    /**
     * Calories Data Update
     *
     * @param cal saved running Calories
     */
    public void caloriesUpdate(float cal) {
        String data = "" + cal;      //cal
        String targetValue = "0";
        // The current value switches to the larger unit from 1000 up, as in refresh.
        String strUnit = getResources().getString(R.string.calorie_value);
        DecimalFormat format = new DecimalFormat("#.#");
        String _calorie = format.format(cal);

        if (cal >= 1000) {
            strUnit = getResources().getString(R.string.calorie_k_value);
            // cal is a float, so this division keeps the fraction: 2450 shows as "2.5".
            _calorie = format.format((cal / 1000));
        }
        float _cal = cal;
        // The calorie target is stored in thousands of the stored unit, the same scale as the
        // "cal" chart values.
        targetValue = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_CAL_" + userNo, "0");

        String calTargetUnit = getResources().getString(R.string.calorie_value);
        // Multiplying by 1000 puts the target on the same scale as cal; a target of "2" becomes
        // 2000.
        String _targetData = format.format(Integer.parseInt(targetValue) * 1000);

        int targetCal = Integer.parseInt(targetValue) * 1000;

        // Any target of at least "1" reaches 1000 here and is shown in the larger unit: 2000
        // becomes "2".
        if (targetCal >= 1000) {
            calTargetUnit = getResources().getString(R.string.calorie_k_value);
            _targetData = format.format((targetCal / 1000.0f));
        }

        if (_cal > 0) {
            float percent = 0;
            if (!targetValue.equals("0")) {
                // Both sides use the stored unit: 1500 against a target of "2" (2000) gives 75.
                percent = _cal / targetCal * 100;
            } else {
                percent = 0;
            }

            if (percent >= 100 || !targetValue.equals("0")) {
                percent = percent;
            } else {
                percent = 0;
            }

            if (pbCal != null) pbCal.setProgress(Math.round(percent));
            if (tvProgCal != null) tvProgCal.setText("" + Math.round(percent));
        }

        // The unit and value labels are set whatever cal is, unlike the progress above, which
        // needs cal > 0.
        if (tvCalTargetUnit != null) tvCalTargetUnit.setText(calTargetUnit);
        CustomLog.d("_cal : " + (cal / 1000f) + " | targetValue : " + targetValue + " | " + targetValue.getClass().getName());
        if (tvTargetConsumptionCal != null) tvTargetConsumptionCal.setText("" + _calorie);
        if (tvCalUnit != null) tvCalUnit.setText(strUnit);
        if (tvTargetInfoCal != null) tvTargetInfoCal.setText(_targetData);
    }

    /**
     * Pads the day map to at least seven entries, sorts it by date into the Data list, sets zoom,
     * scroll and axes, and passes the list to setData.
     */
    private void setChart() {
        //Chart 기본 설정
        // no description text
        mChart.getDescription().setEnabled(false);

        // Pinch and double-tap zoom are off, so zoom is only what the data-size rule below sets.
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);

        data = new ArrayList<>();

        //Chart 데이터 초기화
        if (mChartData != null) {
            // 맨 처음 기록된 날짜보다 이전의 일주일 날짜 데이타 생성
            // mChartData 갯수와 일주일을 비교 후 모자라면 추가해주자

            CustomLog.d("FIRST DATE : " + sdf.format(firstDate));
            // 데이터 길이
            if (mChartData.size() < 7) {
                // With 3 recorded days, 4 zero entries are added for the 4 days before firstDate,
                // giving a week in total.
                int size = 7 - mChartData.size();
                for (int i = 1; i <= size; i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(firstDate);
                    // Counts backwards from the earliest record, so padding keys never clash with
                    // recorded days or with today.
                    cal.add(Calendar.DATE, -i);

                    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd");
                    String sDate = dateformat.format(cal.getTime());
                    CustomLog.d("DATE : " + sDate + " | " + i);

                    // +일주일 데이터 추가
                    HashMap m = new HashMap();
                    m.put("cal", (0f));             // Set cal
                    m.put("date", sDate);
                    m.put("dist", 0);             // Set dist
                    m.put("time", 0);      // Set Time

                    // The padding is keyed by yyyyMMdd like real days, so it sorts ahead of them
                    // in the TreeMap.
                    mChartData.put(sdf.format(cal.getTime()), m);
                }
            }

            // 날짜순으로 정렬
            TreeMap<String, HashMap<String, Object>> tm;
            Iterator<String> it;

            if (mChartData != null) {
                // A TreeMap orders the yyyyMMdd keys oldest first, which fixes the x order of the
                // points.
                tm = new TreeMap(mChartData);
                it = tm.keySet().iterator();

                HashMap<String, HashMap<String, Object>> hashMap = new HashMap<>();
                String strDate = null;
                while (it.hasNext()) {
                    String key = it.next();

                    HashMap m = tm.get(key);
                    hashMap.put(key, m);

                    CustomLog.d(key + " : " + m + " | " + m.get("cal").getClass().getName());
                    // Every "cal" value is a Float, whether from createRecordData or the 0f
                    // padding, so this unboxing cast holds.
                    float value = (float) m.get("cal");
                    // Rounds to one decimal; the comma replace matters because in locales that use
                    // a decimal comma DecimalFormat writes one, and Float.parseFloat accepts only
                    // a dot.
                    String sValue = new DecimalFormat("#.#").format(value);
                    strDate = (String) m.get("date");
                    // 소수점이 콤마로 표시되는 경우 점으로 바꿔준다.
                    sValue = sValue.replace(",", ".");

                    CustomLog.d("key : " + key + " | DATE : " + strDate + "| VALUE : " + Float.parseFloat(sValue));
                    // Points are appended in sorted order, so list index equals chart x value.
                    data.add(new Data(Float.parseFloat(sValue), strDate));
                }
            }
            CustomLog.d("mChartData : " + mChartData.size());
            CustomLog.d("ALLDATA START ============================================================");
            CustomLog.d("ALLDATA END ============================================================");
        }
        CustomLog.d("data.size() : " + data.size());
        //Data 갯수에 따라 Zoom 비율 변경
        if (data.size() < 10) {
            // Up to 9 points fit unzoomed, 10 to 29 get a 3x horizontal zoom, and 30 or more get
            // 5x.
            mChart.zoomToCenter(1f, 1f); //기본값
        } else if (data.size() < 30) {
            mChart.zoomToCenter(3f, 1f);
        } else {
            mChart.zoomToCenter(5f, 1f);
        }

        // Y축
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);

        //X축 초기 포커스 위치
        mChart.moveViewToX(data.size());
        // Starts the left and right buttons from the newest end, where the view was just moved.
        chartPos = data.size();

        XAxis xAxis = mChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setTextColor(Color.WHITE);
        xAxis.disableGridDashedLine();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Clamps the axis value into the list's index range; the list always holds at
                // least seven points after the padding above.
                return data.get(Math.min(Math.max((int) value, 0), data.size() - 1)).date;
            }
        });

        // Clears earlier limit lines so a second setup does not draw duplicate lines.
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

        // AXIS
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(false);

        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);
        // Only the left axis is shown, starting at zero.
        mChart.getAxisRight().setEnabled(false);
        mChart.setGridBackgroundColor(Color.TRANSPARENT);

        //Data 넣어서 차트 보여주기
        setData(data);
        // The 100 ms animation runs after setData has set the data.
        mChart.animateX(100);

        Legend l = mChart.getLegend();
        // With no legend form and an empty data set label, the legend shows nothing visible.
        l.setForm(Legend.LegendForm.NONE);
    }

    @Override
    public void onClick(View v) {
        // Each tap moves one point; chartPos is held within 0 to data.size() and then applied to
        // the chart.
        if (v == mBtnL) {
            CustomLog.d("!!!mBtnL");
            chartPos = chartPos - 1f;
            if (chartPos <= 0) {
                chartPos = 0;
            }
        } else if (v == mBtnR) {
            chartPos = chartPos + 1f;
            if (chartPos >= data.size()) {
                chartPos = data.size();
            }
        }
        mChart.moveViewToX(chartPos);
    }

    private void setData(ArrayList<Data> chartData) {
        // Each point's x is its list index and its y is its daily calorie total.
        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < chartData.size(); i++) {
            Data d = chartData.get(i);
            values.add(new Entry(i, d.cal));
        }

        LineDataSet set1;

        // If the chart already has a data set, its values are replaced and the chart is notified,
        // keeping the existing styling.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, "");

            set1.setColor(Color.CYAN);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.5f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setDrawFilled(true);
            set1.disableDashedLine();


            set1.setFormLineWidth(0f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(0f);

            // The gradient fill drawable is used on API 18 and above; older devices get a plain
            // black fill.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this.getActivity(), R.drawable.fade_chart);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData dt = new LineData(dataSets);
            // set data
            mChart.setData(dt);

        }


    }

    /**
     * One chart point: a day's calorie total rounded to one decimal and its MM/dd axis label.
     */
    private class Data {
        public Data(float cal, String date) {
            this.date = date;
            this.cal = cal;
        }

        public String date;
        public float cal;
    }
}
