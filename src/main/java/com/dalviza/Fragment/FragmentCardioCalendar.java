/*
 * Shows a month grid of the signed-in user's cardio workout days and lets the user move between
 * months with horizontal flings. onCreateView opens a per-user SQLite helper and calls
 * setTodayGridCalendar, which rebuilds the day-label list and the parallel workout-flag list for
 * the current month offset. setCalendarDate queries each day of that month and totals its
 * calories. GridAdapter draws each cell from the two lists, and the fling listener changes
 * m_monthOffset and rebuilds everything. Tapping a flagged day stores the chosen date in
 * preferences, in a display form and a yyyy-MM-dd form, then asks MainActivity to show that day.
 */
package com.dalviza.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.R;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.ProjcetUtil;
import com.dalviza.Util.SQLite.TheiaSQLiteAndroid;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentCardioCalendar extends Fragment implements View.OnClickListener {
    private View view;

    private TextView m_calendar_tvDate, m_calendar_tvCal;
    private GridView m_calendar_gridView, m_calendar_dayofweek_gridView;
    /**
     * m_calendar_dayList and m_calendar_workList grow in lockstep, so index n in both describes
     * grid cell n; leading blank cells hold "" and 0.
     */
    private ArrayList<String> m_calendar_dayList, m_calendar_dayofweek_list;
    private ArrayList<Integer> m_calendar_workList;
    private GridAdapter m_calendar_gridAdapter;
    private GridAdapterDayOfWeek m_calendar_dayofweek_gridAdapter;
    private Calendar m_calendar_Calendar;
    /**
     * Months away from the current month: 0 shows this month, negative values earlier months,
     * positive values later ones.
     */
    private int m_monthOffset;

    private GestureDetectorCompat m_gestureDetector;

    /**
     * SQLITE
     */
    private TheiaSQLiteAndroid m_TASqlite;
    /**
     * m_lastYear and m_lastMonth (1-based) record the displayed month for GridAdapter's
     * Japanese-locale branch; m_lastDay is set here but overwritten by that adapter for every
     * non-blank cell it draws.
     */
    private int m_lastYear, m_lastMonth, m_lastDay;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cardio_calendar, null);

        m_calendar_tvDate = (TextView) view.findViewById(R.id.cardio_calendar_tv_month);
        m_calendar_tvCal = (TextView) view.findViewById(R.id.cardio_calendar_tv_cal);

        m_calendar_gridView = (GridView) view.findViewById(R.id.cardio_calendar_gridview_current_month);
        m_calendar_dayofweek_gridView = (GridView) view.findViewById(R.id.cardio_calendar_gridview_dayofweek);

        // Placeholder only; setCalendarDate, called through setTodayGridCalendar below, replaces
        // it with the month's real total.
        m_calendar_tvCal.setText("[TOTAL : Kcal]");

        String userID = "";
        String tempEmail = ProjcetUtil.getUser((MainActivity)getActivity()).getEmail();

        // Only when the email contains an '@' is the part before the first '@' used as the user id
        // for the SQLite helper; otherwise userID keeps its initial value.
        String[] emailArr = tempEmail.split("@");
        if(emailArr != null && emailArr.length > 1) userID = emailArr[0];

        m_TASqlite = new TheiaSQLiteAndroid(getActivity(), userID);

        // Every new view starts on the current month, whatever offset a previous view had reached.
        m_monthOffset = 0;
        m_lastYear = 0;
        m_lastMonth = 0;
        m_lastDay = 0;

        setTodayGridCalendar();

        m_calendar_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomLog.d("Click Item pos = " + position);

                // Only cells flagged 1 react; blank padding cells and days without records only
                // log.
                if (1 == m_calendar_workList.get(position)) {
                    CustomLog.d("Value Day");
                    // The calendar is rebuilt from now plus the offset because, after
                    // setCalendarDate, the field points at the first day of the month after the
                    // one shown.
                    m_calendar_Calendar = Calendar.getInstance();
                    m_calendar_Calendar.add(Calendar.MONTH, m_monthOffset);

                    SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.KOREA);
                    SimpleDateFormat sdfMonth = new SimpleDateFormat("M", Locale.KOREA);

                    String strCurYear = sdfYear.format(m_calendar_Calendar.getTime());
                    String strCurMonth = sdfMonth.format(m_calendar_Calendar.getTime());

                    String strCurDay = m_calendar_dayList.get(position);

                    String strCurDate = strCurYear + ". " + strCurMonth + ". " + strCurDay;
                    // Display form joins the year, the unpadded month and the day label with ". "
                    // separators.
                    PrefUtil.setPrefData(getActivity(), "CARDIO_CALENDAR_SELECTED_DATE", strCurDate);

                    /** RECORD 기록이 있으면.... */
                    SimpleDateFormat sdfCurDateDB = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                    // Flagged cells always come from setCalendarDate, which only adds numeric day
                    // labels, so this parse has a number to read.
                    int theDate = Integer.parseInt(m_calendar_dayList.get(position));
                    m_calendar_Calendar.set(Calendar.DATE, theDate);

                    // Zero-padded yyyy-MM-dd is the same format setCalendarDate uses for its
                    // database lookups, so the daily screen receives a matching key.
                    String strCurDateDB = sdfCurDateDB.format(m_calendar_Calendar.getTime());
                    PrefUtil.setPrefData(getActivity(), "CARDIO_CALENDAR_SELECTED_DATE_DB", strCurDateDB);

                    MainActivity mainActivity = (MainActivity)getActivity();
                    // getActivity returns null once the fragment is detached, so the call is
                    // skipped in that case.
                    if(mainActivity != null) mainActivity.doCardioCalendarDaily();
                } else {
                    CustomLog.d("Non Value Day");
                }
            }
        });

        m_gestureDetector = new GestureDetectorCompat(getActivity().getApplicationContext(), new MyGestureListener());
        // The detector's onDown returns false, so the down event is not consumed here and the
        // GridView still handles taps and item clicks itself.
        m_calendar_gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return m_gestureDetector.onTouchEvent(motionEvent);
            }
        });

        return view;
    }

    /**
     * Rebuilds both lists and both adapters from scratch for the month at m_monthOffset; it runs
     * from onCreateView and after every accepted swipe, so no state from the previous month
     * survives.
     */
    private void setTodayGridCalendar() {
        /** 요일 */
        m_calendar_dayofweek_list = new ArrayList<String>();
        m_calendar_dayofweek_list.add(getString(R.string.cardio_calendar_dayofweek_sunday));
        m_calendar_dayofweek_list.add(getString(R.string.cardio_calendar_dayofweek_monday));
        m_calendar_dayofweek_list.add(getString(R.string.cardio_calendar_dayofweek_tuesday));
        m_calendar_dayofweek_list.add(getString(R.string.cardio_calendar_dayofweek_wednesday));
        m_calendar_dayofweek_list.add(getString(R.string.cardio_calendar_dayofweek_thursday));
        m_calendar_dayofweek_list.add(getString(R.string.cardio_calendar_dayofweek_friday));
        m_calendar_dayofweek_list.add(getString(R.string.cardio_calendar_dayofweek_saturday));
        m_calendar_dayofweek_gridAdapter = new GridAdapterDayOfWeek(getActivity().getApplicationContext(), m_calendar_dayofweek_list);
        m_calendar_dayofweek_gridView.setAdapter(m_calendar_dayofweek_gridAdapter);

        m_calendar_dayList = new ArrayList<String>();     // current month day
        m_calendar_workList = new ArrayList<Integer>();   // day with work

        m_calendar_Calendar = Calendar.getInstance();

        // Adding months clamps the day when the target month is shorter; for example, the 31st
        // plus one month into a 30-day month gives the 30th. The day is reset to 1 below, so only
        // the month and year matter here.
        m_calendar_Calendar.add(Calendar.MONTH, m_monthOffset);

        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MM", Locale.KOREA);

        String strCurYear = sdfYear.format(m_calendar_Calendar.getTime());
        String strCurMonth = sdfMonth.format(m_calendar_Calendar.getTime());

        m_calendar_tvDate.setText(strCurYear + " / " + strCurMonth);

        m_lastYear = m_calendar_Calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get the usual month number.
        m_lastMonth = m_calendar_Calendar.get(Calendar.MONTH) + 1; // 0부터 시작
        m_lastDay = m_calendar_Calendar.get(Calendar.DAY_OF_MONTH);

        // 1일
        m_calendar_Calendar.set(Calendar.DATE, 1);

        // 1일 DAY_OF_WEEK
        int nDayNumOfWeek = m_calendar_Calendar.get(Calendar.DAY_OF_WEEK);

        // 빈 화면
        for (int i = 1; i < nDayNumOfWeek; i++) {
            // The padding count is DAY_OF_WEEK minus 1, with Sunday as 1, so day 1 lands under its
            // header column. If the 1st is a Wednesday (4), cells 0–2 are blanks and day 1 sits at
            // cell 3.
            m_calendar_dayList.add("");
            m_calendar_workList.add(0);
        }

        // The month passed in is the month the calendar already holds, and the calendar is still
        // on day 1, which setCalendarDate depends on.
        setCalendarDate(m_calendar_Calendar.get(Calendar.MONTH) + 1);
        m_calendar_gridAdapter = new GridAdapter(getActivity().getApplicationContext(), m_calendar_dayList);
        m_calendar_gridView.setAdapter(m_calendar_gridAdapter);
    }

    /**
     * Walks the calendar from the 1st through the last day of the month, appending each day label
     * and a 1/0 workout flag, and sums calories for flagged days into the header text. It expects
     * the calendar to start on day 1 and leaves it on the 1st of the following month.
     */
    private void setCalendarDate(int month) {
        int nTotalCalories = 0;
        SimpleDateFormat sdfFCurDateDB = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

        m_calendar_Calendar.set(Calendar.MONTH, month - 1);

        // Actual month length, for example 28 or 29 for February depending on the year, so the
        // loop adds exactly that many cells.
        int nMaxDay = m_calendar_Calendar.getActualMaximum(Calendar.DATE);
        int nDay = 0;
        while (nMaxDay > nDay) {
            m_calendar_dayList.add("" + (++nDay));

            // The date is formatted before the calendar advances, so the database key always
            // matches the label just added.
            String strCurDateDB = sdfFCurDateDB.format(m_calendar_Calendar.getTime());

            // A positive count flags the day, and calories are only fetched and summed for flagged
            // days.
            int nCnt = m_TASqlite.IsWorkValueInDay(strCurDateDB);
            if (nCnt > 0) {
                m_calendar_workList.add(1);
                int nCalories = m_TASqlite.getCaloriesWorkValueInDay(strCurDateDB);
                nTotalCalories += nCalories;
            } else {
                m_calendar_workList.add(0);
            }

            // After the last iteration this leaves the calendar on the next month's 1st.
            m_calendar_Calendar.add(Calendar.DATE, 1);
        }

        m_calendar_tvCal.setText(String.format("[" + getString(R.string.cardio_calendar_total) + ": %dKcal]", nTotalCalories));
    }

    /**
     * A fling whose finger moves rightward steps back one month; a leftward fling steps forward.
     */
    private void onSwipeRight() {
        m_monthOffset--;
        setTodayGridCalendar();
    }

    private void onSwipeLeft() {
        m_monthOffset++;
        setTodayGridCalendar();
    }

    private void onSwipeTop() { }
    private void onSwipeBottom() { }

    @Override
    public void onClick(View v) {}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * MAIN CALENDAR ADAPTER
     */
    private class GridAdapter extends BaseAdapter {
        private final List<String> list;
        private final LayoutInflater inflater;

        public GridAdapter(Context context, List<String> list) {
            this.list = list;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_calendar_gridview, parent, false);
                holder = new ViewHolder();
                holder.tvItemGridView = (TextView) convertView.findViewById(R.id.item_calendar_tv_item_gridview);
                convertView.setTag(holder);

                holder.ivItemGridView = (ImageView)convertView.findViewById(R.id.item_calendar_iv_item_gridview);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The text is set on every call because GridView recycles cell views between
            // positions.
            holder.tvItemGridView.setText("" + getItem(position));

            // The icon's visibility is reset in both branches so a recycled view never keeps a
            // previous cell's icon.
            if (1 == m_calendar_workList.get(position)) {
                holder.ivItemGridView.setVisibility(View.VISIBLE);
            } else {
                holder.ivItemGridView.setVisibility(View.GONE);
            }

            // Cells 0–35 whose index mod 7 is 0 or 6 sit in the first and last header columns
            // (Sunday, Saturday) and turn red; every other position is reset to black for the same
            // recycling reason.
            switch (position) {
                case 0:
                case 6:
                case 7:
                case 13:
                case 14:
                case 20:
                case 21:
                case 27:
                case 28:
                case 34:
                case 35:
                    holder.tvItemGridView.setTextColor(Color.RED); break;
                default:
                    holder.tvItemGridView.setTextColor(Color.BLACK); break;
            }

            /** J A P A N E S E */
            if (getActivity().getResources().getConfiguration().locale.getLanguage().equals("ja")) {
                // Under the Japanese locale, each non-blank cell's day number is parsed into
                // m_lastDay and checked against a fixed per-month table of day numbers for one
                // year. Matches are recolored red on top of the weekday coloring.
                if(holder.tvItemGridView.getText().toString().length() > 0) {
                    m_lastDay = Integer.parseInt(holder.tvItemGridView.getText().toString());

                    // Months missing from the switch, and every other year, keep only the weekday
                    // coloring.
                    if (2018 == m_lastYear) {
                        switch (m_lastMonth) {
                            case 1:
                                if ((1 == m_lastDay) || (8 == m_lastDay)) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 2:
                                if (12 == m_lastDay) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 3:
                                if (21 == m_lastDay) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 4:
                                if (30 == m_lastDay) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 5:
                                if ((3 == m_lastDay) || (4 == m_lastDay)) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 7:
                                if (16 == m_lastDay) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 9:
                                if ((17 == m_lastDay) || (24 == m_lastDay)) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 10:
                                if (8 == m_lastDay) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 11:
                                if (23 == m_lastDay) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }
                                break;
                            case 12:
                                if (24 == m_lastDay) {
                                    holder.tvItemGridView.setTextColor(Color.RED);
                                }

                                break;
                        }
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * DAY OF WEEK ADAPTER
     */
    private class GridAdapterDayOfWeek extends BaseAdapter {
        private final List<String> list;
        private final LayoutInflater inflater;

        public GridAdapterDayOfWeek(Context context, List<String> list) {
            this.list = list;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_calendar_dayofweek_gridview, parent, false);
                holder = new ViewHolder();
                holder.tvItemGridView = (TextView) convertView.findViewById(R.id.item_calendar_dayofweek_tv_gridview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvItemGridView.setText("" + getItem(position));
            // Header labels are always white, regardless of weekday.
            holder.tvItemGridView.setTextColor(Color.WHITE);

            return convertView;
        }
    }

    /**
     * Caches the cell's views in the view tag so recycled views skip findViewById. The day-of-week
     * adapter fills only the text view and leaves the image null.
     */
    private class ViewHolder {
        TextView tvItemGridView;
        ImageView ivItemGridView;
    }

    /**
     * Converts a horizontal fling on the day grid into a month change; vertical and short or slow
     * flings do nothing.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) { return false; }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: a fling with diffX −150, diffY 20 and velocityX −400 passes both 100
            // thresholds and is mostly horizontal, so onSwipeLeft moves forward one month.
            float diffX = (e2.getX() - e1.getX());
            float diffY = (e2.getY() - e1.getY());

            // only horizontal flings change the month
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) { onSwipeRight(); } else { onSwipeLeft(); }
                }
            }

            // Returns true for every fling, including ones that were ignored.
            return true;
        }
    }
}
