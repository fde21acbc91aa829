/*
 * Shows the list of workouts recorded on the calendar day the user picked, and lets the user open
 * one workout or share a screenshot of the screen. onCreateView opens the per-user workout
 * database, fills the list through setDailyWorkValue and sets the title from a stored preference.
 * Two preferences link the calendar to this screen: a display date used for the title and a
 * database date used for the query. A tapped row stores its record id under a preference key and
 * asks MainActivity to show the detail screen, which reads that id back.
 */
package com.dalviza.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.R;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.ProjcetUtil;
import com.dalviza.Util.SQLite.TheiaSQLiteAndroid;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the views and the database helper for the daily list; the list rows live in the inner
 * adapter, which the click listener reads by position.
 */
public class FragmentCardioCalendarDaily extends Fragment implements View.OnClickListener{

    private View view;

    private TextView m_tv_title_date;
    private ListView m_lvDailyWork;
    private WorkListViewAdapter m_lvAdapter;

    private RelativeLayout m_rlBtnBack;
    private RelativeLayout m_rlBtnSNS;
    private LinearLayout m_llFooterGroupApp;
    private LinearLayout m_llFooterGroupSns;

    /**
     * Database helper opened for the current user's id; it is used only by setDailyWorkValue to
     * load the day's workouts.
     */
    private TheiaSQLiteAndroid m_TASqlite;

    public FragmentCardioCalendarDaily() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_cardio_calendar_daily,null);

        MainActivity activity = (MainActivity) getActivity();
        // The user id is the part of the account email before the first '@'; if the email has no
        // '@', split returns one element and the id stays empty.
        String[] value = ProjcetUtil.getUser(activity).getEmail().split("@");
        String strUserId="";
        if (value !=null && value.length>1){
            strUserId = value[0];
        }

        m_TASqlite = new TheiaSQLiteAndroid(getActivity(), strUserId);

        m_tv_title_date = (TextView)view.findViewById(R.id.cardio_calendar_daily_title_date);

        m_lvDailyWork = (ListView)view.findViewById(R.id.cardio_calendar_daily_listview);


        // Runs only after m_TASqlite and m_lvDailyWork are assigned, because it queries the
        // database and attaches a new adapter to the list.
        setDailyWorkValue();

        m_lvDailyWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position indexes the adapter's list directly, because the adapter shows
                // m_ListData in order with no filtering.
                WorkListViewData item = m_lvAdapter.m_ListData.get(i);

                CustomLog.d("onItemClick " + i +" " + item.m_str_WorkNumber + " " + item.m_str_ValueKcal + " "
                        + item.m_str_ValueHour + " "
                + item.m_str_ValueKm + " "
                        + item.m_str_ValuePeakHR +  " "+ item.m_str_ValueAveHR);

                // Stores the database id of the workout, not the row position; the detail fragment
                // reads this key to load that one record.
                PrefUtil.setPrefData(getActivity(),"CARDIO_CALENDAR_DAILY_WORK_VALUE_ID",Integer.toString(item.m_id));

                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.doCardioCalendarDailyDetail();
                }
            }
        });

        m_rlBtnBack = (RelativeLayout)view.findViewById(R.id.cardio_calendar_daily_btn_back);
        m_rlBtnBack.setOnClickListener(this);
        m_rlBtnSNS = (RelativeLayout)view.findViewById(R.id.cardio_calendar_daily_btn_sns);
        m_rlBtnSNS.setOnClickListener(this);

        m_llFooterGroupApp = (LinearLayout)view.findViewById(R.id.cardio_calendar_view_footer_group_app);
        m_llFooterGroupSns = (LinearLayout)view.findViewById(R.id.cardio_calendar_view_footer_group_sns);

        // The title uses the display form of the selected date, while setDailyWorkValue queries
        // with the separate database key.
        String Key = "CARDIO_CALENDAR_SELECTED_DATE";
        String Value = "0";
        Value = PrefUtil.getPrefData(getActivity(),Key,Value);

        m_tv_title_date.setText(Value);

        return view;
    }

    /**
     * Builds a new adapter, attaches it and appends one formatted row per workout stored under the
     * selected database date, in the order the query returns them.
     */
    private void setDailyWorkValue(){

        // A fresh adapter each call means rows from an earlier load are never carried over.
        m_lvAdapter = new WorkListViewAdapter(getActivity());

        m_lvDailyWork.setAdapter(m_lvAdapter);

        String CurrentDate = "0";
        // Falls back to "0" when no date has been stored, and that value is passed to the query as
        // is.
        CurrentDate = PrefUtil.getPrefData(getActivity(),"CARDIO_CALENDAR_SELECTED_DATE_DB",CurrentDate);

        ArrayList<TheiaSQLiteAndroid.item_workList> itemdataAll = m_TASqlite.getWorkValueInDayArray(CurrentDate);

        int iWorkNumber=0;
        while (itemdataAll.size()>iWorkNumber){
            TheiaSQLiteAndroid.item_workList pItem = itemdataAll.get(iWorkNumber);

            // Incremented before formatting, so the first row is labelled "01", the second "02",
            // and so on.
            iWorkNumber++;

            String itemWorkNumber;
            itemWorkNumber = String.format("%02d",iWorkNumber);

            String strKcal = String.format("%d",pItem.calories);
            String strPeak = String.format("%d",pItem.peak_hr);
            String strAve = String.format("%d",pItem.ave_hr);

            //Time
            String strHour="";
            int hour = pItem.time_m;
            // Splits total minutes into hours and leftover minutes; for example, time_m 135 gives
            // hour 2 and minute 15, shown as "2.15".
            hour = hour/60;
            int minute = pItem.time_m;
            minute = pItem.time_m - (hour*60);
            strHour = String.format("%d.%02d",hour,minute);
            CustomLog.d("minute = " + pItem.time_m + " / " + strHour);

            //Distance in km
            String strKm="";
            // Distance is stored in metres and shown in kilometres with at most one decimal; for
            // example, 2340 gives 2.34 and displays "2.3".
            float f_km = (float)pItem.distance;
            f_km = f_km / 1000.0f;
            strKm = new DecimalFormat("#.#").format(f_km);

            m_lvAdapter.addItem(pItem.id,itemWorkNumber,strHour,strKcal,strKm,strPeak,strAve);
        }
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
        // Buttons are told apart by reference against the stored views.
        if(view==m_rlBtnBack) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.doRecord();
            }
        } else if(view==m_rlBtnSNS) {
            doSNS();
        }
    }

    /**
     * Takes a screenshot of the whole window and offers it to any app that accepts an image
     * through ACTION_SEND.
     */
    private void doSNS(){
        final View rootView = getActivity().getWindow().getDecorView();

        // The capture runs 100 ms later on the main thread's Handler rather than inside the click
        // callback.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String screenshotPath = Util.screenshot_cardio_calendar_daily(rootView, getContext());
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

    /**
     * Keeps the display rows as preformatted strings plus the database id, and binds them to the
     * row layout.
     */
    private class WorkListViewAdapter extends BaseAdapter{

        private Context m_context = null;
        private ArrayList<WorkListViewData> m_ListData = new ArrayList<WorkListViewData>();

        public WorkListViewAdapter(Context context) {
            m_context = context;
        }

        @Override
        public int getCount() {
            return m_ListData.size();
        }

        @Override
        public Object getItem(int i) {
            return m_ListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Returns the position; the database id is kept in WorkListViewData.m_id and read by
            // the click listener.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int pos = position;

            viewHolder holder = null;
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder stored in their tag, so findViewById runs once per row view.
            if (convertView == null) {
                holder=new viewHolder();

                LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_calendar_daily_work_item, parent, false);

                holder.m_tv_WorkNumber = (TextView)convertView.findViewById(R.id.item_calendar_daily_info_tv_number);

                holder.m_tv_ValueHour = (TextView)convertView.findViewById(R.id.item_cardio_calendar_daily_value_hour);
                holder.m_tv_ValueKcal = (TextView)convertView.findViewById(R.id.item_cardio_calendar_daily_value_kcal);
                holder.m_tv_ValueKm = (TextView)convertView.findViewById(R.id.item_cardio_calendar_daily_value_km);
                holder.m_tv_ValuePeakHR = (TextView)convertView.findViewById(R.id.item_cardio_calendar_daily_value_peakhr);
                holder.m_tv_ValueAveHR = (TextView)convertView.findViewById(R.id.item_cardio_calendar_daily_value_avehr);

                convertView.setTag(holder);
            }else{
                holder = (viewHolder) convertView.getTag();
            }

            WorkListViewData item = m_ListData.get(pos);
            holder.m_tv_WorkNumber.setText(item.m_str_WorkNumber);

            holder.m_tv_ValueHour .setText(item.m_str_ValueHour );
            holder.m_tv_ValueKcal .setText(item.m_str_ValueKcal );
            holder.m_tv_ValueKm .setText(item.m_str_ValueKm );
            holder.m_tv_ValuePeakHR .setText(item.m_str_ValuePeakHR );
            holder.m_tv_ValueAveHR .setText(item.m_str_ValueAveHR);

            return convertView;
        }

        /**
         * Appends without calling notifyDataSetChanged, so rows added after the list is shown
         * would need that call before they appear.
         */
        public void addItem(int id,String str_WorkNumber,String str_ValueHour, String str_ValueKcal, String str_ValueKm,String str_ValuePeakHR,String str_ValueAveHR) {
            WorkListViewData addItem = new WorkListViewData();

            addItem.m_id = id;
            addItem.m_str_WorkNumber  =   str_WorkNumber ;
            addItem.m_str_ValueHour  =    str_ValueHour  ;
            addItem.m_str_ValueKcal  =    str_ValueKcal  ;
            addItem.m_str_ValuePeakHR  =  str_ValuePeakHR  ;
            addItem.m_str_ValueAveHR  =   str_ValueAveHR ;
            addItem.m_str_ValueKm  =   str_ValueKm ;

            m_ListData.add(addItem);
        }
    }

    /**
     * One list row: the database id plus the display strings that setDailyWorkValue formats.
     */
    private class WorkListViewData {
        public int m_id;
        public String m_str_WorkNumber ;
        public String m_str_ValueHour  ;
        public String m_str_ValueKcal  ;
        public String m_str_ValuePeakHR  ;
        public String m_str_ValueAveHR ;
        public String m_str_ValueKm;

        public void WorkListViewData() {}
    }

    /*
     * 리스트뷰 최대한 빠르게 구성하기 위해 캐쉬 저장 객체
     */
    private class viewHolder {
        public TextView m_tv_WorkNumber ;
        public TextView m_tv_ValueHour  ;
        public TextView m_tv_ValueKcal  ;
        public TextView m_tv_ValuePeakHR ;
        public TextView m_tv_ValueAveHR ;
        public TextView m_tv_ValueKm ;

        public void viewHolder() {}
    }
}
