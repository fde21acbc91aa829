/*
 * Shows one stored workout in detail, chosen by the id that the daily list saved in preferences,
 * with its type, calories, duration, heart rates, distance and a line chart. onCreateView binds
 * the views, opens the per-user database, loads the summary record and fills the text fields. It
 * then calls three chart steps in order: initializeChart fixes the axes, loadWorkData reads the
 * per-sample heart rate and speed into two lists, and setChart turns those lists into line data
 * sets. The back button returns to the daily list, and the share button captures and shares a
 * screenshot.
 */
package com.dalviza.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalviza.R;
import com.dalviza.Util.ProjcetUtil;
import com.dalviza.Util.SQLite.TheiaSQLiteAndroid;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shares the loaded record, the group id and the two sample lists across the chart steps, so those
 * steps depend on onCreateView having set them first.
 */
public class FragmentCardioCalendarDailyDetail extends Fragment implements View.OnClickListener{

    private View view;

    private TextView m_tv_TitleDate;

    private LinearLayout m_llHealthInfo_Heartrate;
    private LinearLayout m_llHealthInfo_Speed;
    private TextView m_tv_Worktype;
    private TextView m_tv_HealthInfoCalories;
    private TextView m_tv_HealthInfoDistance;
    private TextView m_tv_HealthInfoTimeM;
    private TextView m_tv_HealthInfoTimeS;
    private TextView m_tv_CircleInfoPeakHR;
    private TextView m_tv_CircleInfoAveHR;

    private LineChart m_LineChart;

    private TheiaSQLiteAndroid m_TASqlite;

    private RelativeLayout m_rlBtnBack;
    private RelativeLayout m_rlBtnSNS;

    /**
     * Summary record for the selected workout; its worktype chooses the label and its totals fill
     * the text views.
     */
    private TheiaSQLiteAndroid.item_workList m_itemWorkList;

    /**
     * Record id read from preferences; it keys both the summary query and the per-sample detail
     * query.
     */
    private String m_groupID;

    /**
     * Heart rate samples in bpm and speed samples already divided by 10, filled by loadWorkData
     * and read by setChart.
     */
    private ArrayList<Float> m_arrChartLineDataHR ;
    private ArrayList<Float> m_arrChartLineDataSpeed ;

    /**
     * These values are compared with the record's worktype; any other value shows the fixed
     * fallback label.
     */
    public final int CARDIO_TYPE_CARDIO = 1;
    public final int CARDIO_TYPE_HPGOAL = 2;
    public final int CARDIO_TYPE_FATBURN = 3;

    public FragmentCardioCalendarDailyDetail() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_cardio_calendar_daily_detail,null);

        m_llHealthInfo_Heartrate = (LinearLayout) view.findViewById(R.id.target_heart_group);
        m_llHealthInfo_Speed = (LinearLayout) view.findViewById(R.id.target_speed_group);
        m_tv_Worktype = (TextView) view.findViewById(R.id.cardio_calendar_daily_detail_worktype);
        m_tv_HealthInfoCalories = (TextView) view.findViewById(R.id.calories_value);
        m_tv_HealthInfoDistance = (TextView) view.findViewById(R.id.distance_value);
        m_tv_HealthInfoTimeM = (TextView) view.findViewById(R.id.min_value);
        m_tv_HealthInfoTimeS = (TextView) view.findViewById(R.id.sec_value);
        m_tv_CircleInfoPeakHR = (TextView) view.findViewById(R.id.item_cardio_calendar_daily_peak_hr);
        m_tv_CircleInfoAveHR = (TextView) view.findViewById(R.id.item_cardio_calendar_daily_ave_hr);

        // The target heart rate and speed groups are hidden on this screen; the null checks allow
        // a layout that lacks either group.
        if (m_llHealthInfo_Heartrate!=null) m_llHealthInfo_Heartrate.setVisibility(View.GONE);
        if (m_llHealthInfo_Speed!=null) m_llHealthInfo_Speed.setVisibility(View.GONE);

        m_tv_TitleDate = (TextView)view.findViewById(R.id.cardio_calendar_daily_detail_title_date);

        m_rlBtnBack = (RelativeLayout)view.findViewById(R.id.cardio_calendar_daily_detail_btn_back);
        m_rlBtnBack.setOnClickListener(this);

        m_rlBtnSNS = (RelativeLayout)view.findViewById(R.id.cardio_calendar_daily_detail_btn_sns);
        m_rlBtnSNS.setOnClickListener(this);

        MainActivity activity = (MainActivity) getActivity();
        String[] value = ProjcetUtil.getUser(activity).getEmail().split("@");
        String strUserId="";
        if (value !=null && value.length>1){
            strUserId = value[0];
        }
        m_TASqlite = new TheiaSQLiteAndroid(getActivity(), strUserId);

        String Key = "CARDIO_CALENDAR_SELECTED_DATE";
        String Value = "0";
        Value = PrefUtil.getPrefData(getActivity(),Key,Value);
        m_tv_TitleDate.setText(Value);

        // Written by the daily list when a row is tapped; defaults to "0" if nothing was stored.
        m_groupID = PrefUtil.getPrefData(getActivity(),"CARDIO_CALENDAR_DAILY_WORK_VALUE_ID","0");
        m_itemWorkList = m_TASqlite.getWorkValueInDaySingle(m_groupID);

        //Target type
        switch(m_itemWorkList.worktype){
            case CARDIO_TYPE_CARDIO:
                m_tv_Worktype.setText(getString(R.string.app_cardio_target_type_cardio));
                break;
            case CARDIO_TYPE_HPGOAL:
                m_tv_Worktype.setText(getString(R.string.app_cardio_target_type_hrgoal));
                break;
            case CARDIO_TYPE_FATBURN:
                m_tv_Worktype.setText(getString(R.string.app_cardio_target_type_fatburn));
                break;
            // Unknown worktype values show a fixed English label instead of a string resource.
            default:
                m_tv_Worktype.setText("Cardio Worktype");
                break;
        }
        //Calories
        m_tv_HealthInfoCalories.setText(String.valueOf(m_itemWorkList.calories));
        //duration
        m_tv_HealthInfoTimeM.setText(String.valueOf(m_itemWorkList.time_m));
        m_tv_HealthInfoTimeS.setText(String.valueOf(m_itemWorkList.time_s));
        //Peak / Ave
        m_tv_CircleInfoPeakHR.setText(String.valueOf(m_itemWorkList.peak_hr));
        m_tv_CircleInfoAveHR.setText(String.valueOf(m_itemWorkList.ave_hr));
        //Distance Total
        float f = (float)m_itemWorkList.distance / 1000.0f;
        String strDistance="";
        // Metres are converted to kilometres with up to two decimals; for example, 2340 gives
        // "2.34".
        strDistance = new DecimalFormat("#.##").format(f);
        m_tv_HealthInfoDistance.setText(strDistance);

        //Chart
        m_LineChart = (LineChart) view.findViewById(R.id.cardio_calendar_daily_detail_view_chart);
        // The order matters: setChart reads the lists that loadWorkData creates, and it draws on
        // the axes set up just before.
        initializeChart();
        loadWorkData();
        setChart();

        return view;
    }

    /**
     * Turns off zoom, drag, legend and description so the chart is static, then fixes each axis
     * range.
     */
    private void initializeChart(){
        m_LineChart.setDrawGridBackground(false);
        m_LineChart.getDescription().setEnabled(false);
        m_LineChart.getLegend().setEnabled(false);
        m_LineChart.setPinchZoom(false);
        m_LineChart.setDoubleTapToZoomEnabled(false);
        m_LineChart.setDragEnabled(false);
        m_LineChart.setScaleEnabled(false);

        //bottom
        m_LineChart.getXAxis().setLabelCount(11);
        // Points are placed 10 apart starting at 0, so with this range of 0 to 100 the first 11
        // samples fill the width.
        m_LineChart.getXAxis().setAxisMinimum(0f);
        m_LineChart.getXAxis().setAxisMaximum(100f);
        m_LineChart.getXAxis().setDrawGridLines(false);
        m_LineChart.getXAxis().setTextColor(Color.WHITE);
        m_LineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        //left
        m_LineChart.getAxisLeft().setLabelCount(5);
        // Left axis is for the speed line, which uses the default left dependency, with a range of
        // 0 to 6.5.
        m_LineChart.getAxisLeft().setAxisMinimum(0.0f);
        m_LineChart.getAxisLeft().setAxisMaximum(6.5f);
        m_LineChart.getAxisLeft().setDrawGridLines(false);
        m_LineChart.getAxisLeft().setTextColor(Color.CYAN);

        //right
        m_LineChart.getAxisRight().setLabelCount(8);       //최대 라벨 계수를 설정
        // Right axis is for the heart rate line, with a range of 60 to 180 bpm.
        m_LineChart.getAxisRight().setAxisMinimum(60f);    //y축 최소값을 설정
        m_LineChart.getAxisRight().setAxisMaximum(180f);   //y축 최대값을 설정
        m_LineChart.getAxisRight().setDrawGridLines(false);
        m_LineChart.getAxisRight().setTextColor(Color.RED);


    }
    /**
     * Reads every sample row for the group id in query order and splits it into the two chart
     * series.
     */
    private void loadWorkData(){
        ArrayList<TheiaSQLiteAndroid.item_workDetailList> itemdataAll = m_TASqlite.getWorkValueDetailArray(m_groupID);

        m_arrChartLineDataHR = new ArrayList<>();
        m_arrChartLineDataSpeed = new ArrayList<>();

        int iWorkNumber=0;
        while (itemdataAll.size()>iWorkNumber){
            // Speed is cast to float before dividing by 10, so a stored 45 becomes 4.5 rather than
            // being cut to 4.
            TheiaSQLiteAndroid.item_workDetailList pItem = itemdataAll.get(iWorkNumber);
            iWorkNumber++;

            //Heart Rate
            m_arrChartLineDataHR.add((float)pItem.heart_rate);

            //Speed
            m_arrChartLineDataSpeed.add((float)pItem.speed/10);
        }
    }

    private void setChart(){

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // An empty series adds no data set; if both are empty, the chart gets a LineData with no
        // sets.
        if (m_arrChartLineDataSpeed.size()>0){
            ArrayList<Entry> values = new ArrayList<>();

            int pointCount=m_arrChartLineDataSpeed.size();
            for (int i = 0; pointCount>i;i++){
                // Sample i is placed at x = i*10, so the x axis counts sample index times ten.
                values.add(new Entry(i*10,m_arrChartLineDataSpeed.get(i)));
            }
            LineDataSet d = new LineDataSet(values,"");
            d.setLineWidth(1f);
            d.setDrawCircles(false);
            d.setValueTextSize(0f);
            d.setColor(Color.CYAN);

            dataSets.add(d);
        }

        if (m_arrChartLineDataHR.size()>0){
            ArrayList<Entry> values = new ArrayList<>();

            int pointCount=m_arrChartLineDataHR.size();
            for (int i = 0; pointCount>i;i++){
                values.add(new Entry(i*10,m_arrChartLineDataHR.get(i)));
            }
            LineDataSet d = new LineDataSet(values,"");
            d.setLineWidth(1f);
            d.setDrawCircles(false);
            d.setValueTextSize(0f);
            d.setColor(Color.RED);
            // Heart rate is bound to the right axis so that its 60 to 180 range does not share the
            // speed scale.
            d.setAxisDependency(YAxis.AxisDependency.RIGHT);

            dataSets.add(d);
        }

        LineData data = new LineData(dataSets);
        m_LineChart.setData(data);
        // invalidate makes the chart redraw with the new data.
        m_LineChart.invalidate();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        // Back goes to the daily list through MainActivity, which rebuilds that list from
        // preferences.
        if(view==m_rlBtnBack) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.doCardioCalendarDaily();
            }
        } else if(view==m_rlBtnSNS) {
            doSNS();
        }
    }

    /**
     * Same delayed capture and share flow as the daily list, but it uses the detail screenshot
     * helper.
     */
    private void doSNS(){
        final View rootView = getActivity().getWindow().getDecorView();

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String screenshotPath = Util.screenshot_cardio_calendar_daily_detail(rootView, getContext());
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");

                    Uri uri = Uri.parse("file://" + screenshotPath);
                    share.putExtra(Intent.EXTRA_STREAM,uri);

                    startActivity(Intent.createChooser(share,"공유"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },100);
    }
}
