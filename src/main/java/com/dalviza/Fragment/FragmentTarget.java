/*
 * Shows today's exercise progress toward a user-chosen target in calories, distance or time, and
 * lets the user pick one of the three and set its value. onCreateView adds today's stored Realm
 * records into the stack fields. init then resets every display and either starts a 100 ms timer,
 * while MainActivity reports play, or refreshes once. Each refresh adds the activity's live counts
 * to those sums and turns them into percentages of targets kept in preferences. A coverflow pager
 * of nine repeating pages drives selection: targetSelect marks a page, and showSettingView swaps
 * the info panel for an editor bound to that type's preference key, which the settings button
 * writes back.
 */
package com.dalviza.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.R;
import com.dalviza.Util.AlertUtil;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.crosswall.lib.coverflow.CoverFlow;

/**
 * Acts as its own click listener for the workout, settings, every-day check and close controls;
 * onClick tells them apart by comparing view references.
 */
public class FragmentTarget extends Fragment implements View.OnClickListener {

    private RelativeLayout rlTargetInfoCal, rlTargetInfoDist, rlTargetInfoTime, rlTargetWorkout;
    private RelativeLayout rlTargetSetting;  // 설정버튼
    private ImageButton ibClose;    // 설정 닫기 버튼
    private EditText etSettingValue;
    private TextView tvTargetSettingType;
    private TextView tvTargetInfoCal, tvTargetInfoDist, tvTargetInfoMin, tvTargetInfoSec;
    private TextView tvTargetConsumptionDist, tvTargetConsumptionCal;    // 소모 거리, 칼로리
    private TextView tvSettingTitle;    // 설정팝업 타이틀(칼로리, 거리, 시간)
    private TextView tvTargetConsumptionMin, tvTargetConsumptionSec;
    private ImageView ivSettingIcon; // 설정팝업 아이콘(칼로리, 거리, 시간)
    private LinearLayout llTargetInfoGroup, llTargetSettingGroup;
    private LinearLayout llSettingCheck;
    private ProgressBar pbCal, pbDist, pbTime;
    private TextView tvProgCal, tvProgDist, tvProgTime;
    private TextView tvCalUnit, tvCalTargetUnit;    // 칼로리 단위
    private View vProgCal, vProgDist, vProgTime;
    /**
     * Keys are cal, dist and time, the same strings currentSettingType holds, so refreshTargetInfo
     * can highlight the row whose key matches the chosen type.
     */
    private HashMap<String, RelativeLayout> hmTarget;   // 목표정보 관리맵

    private String currentSettingType = ""; // 현재 적용된 메뉴 설정값(시간|거리|칼로리)
    /**
     * showSettingView rewrites this to the per-user key of the shown type, and the settings button
     * saves under whatever it holds; an unknown type leaves the previous key in place.
     */
    private String prfKey = "SETTING_VALUE_CAL";    // 설정저장 pref key

    private LinearLayout llBtnLeft, llBtnRight;

    /**
     * Read from preferences with default "-1"; it is appended to every target key and parsed as an
     * int for the Realm query, so it must hold a whole number.
     */
    private String userNo = "";

    private SimpleDateFormat sdf;   // 날짜 포맷
    private String today; // 오늘날짜
    private Realm realm;

    /**
     * These are today's totals from stored records, added onto the live activity counts on every
     * refresh; time is held in the same units timeUpdate splits into minutes and seconds.
     */
    private int stackCalValue = 0;
    private int stackDistValue = 0;
    private int stackTimeValue = 0;

    private MainActivity mainActivity;  // 부모 클래스

    private ViewPager viewPager;
    private ArrayList<Fragment> arrayList;
    private View view;

    private FragmentTargetParent selecteTarget; // 선택된 종목

    private CoverFlow coverFlow;

    private TimerTask mTask;
    private Timer mTimer;

    /**
     * True from onAttach or onResume until onPause; targetSelect, refreshTargetInfo and
     * showSettingView return at once while it is false.
     */
    private boolean isAttach = false;
    /**
     * Once true, each page the pager scrolls over or lands on becomes the selected target and
     * opens the editor; it starts true only when a type was saved earlier, otherwise a tap on a
     * page sets it.
     */
    private boolean isSelect = false;

    private boolean isSetTargetValue = false;    // 설정버튼을 온전히 눌러서 설정값 저장이 되었는지 여부

    private Date firstDate;

    /**
     * Builds the screen in a fixed order: views are found before init writes to them, userNo is
     * read before createRecordData queries by it, and currentSettingType is read before
     * initViewPager picks the start page from it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_target, null);

        //오늘 날짜
        sdf = new SimpleDateFormat("yyyyMMdd");
        // Each record's created_at is formatted the same way and compared with this string, so
        // only records from the current calendar day in the device's default time zone count.
        today = sdf.format(new Date());

        // Realm.init must run before getDefaultInstance; this instance is closed in onDestroyView.
        Realm.init(getActivity());
        realm = Realm.getDefaultInstance();

        viewPager = (ViewPager) view.findViewById(R.id.target_viewpager);

        //원형프로그레스
        vProgCal = view.findViewById(R.id.target_progress_cal);
        vProgDist = view.findViewById(R.id.target_progress_dist);
        vProgTime = view.findViewById(R.id.target_progress_time);
        if (vProgCal != null) {
            tvProgCal = (TextView) vProgCal.findViewById(R.id.target_setting_tv_percent);
            pbCal = (ProgressBar) vProgCal.findViewById(R.id.circularProgressbar);
        }

        tvCalUnit = (TextView) view.findViewById(R.id.calories_unit);   // 칼로리 단위
        tvCalTargetUnit = (TextView) view.findViewById(R.id.target_calories_unit);  // 목표칼로리 단위

        if (vProgDist != null) {
            tvProgDist = (TextView) vProgDist.findViewById(R.id.target_setting_tv_percent);
            pbDist = (ProgressBar) vProgDist.findViewById(R.id.circularProgressbar);
        }
        if (vProgTime != null) {
            tvProgTime = (TextView) vProgTime.findViewById(R.id.target_setting_tv_percent);
            pbTime = (ProgressBar) vProgTime.findViewById(R.id.circularProgressbar);
        }
        rlTargetInfoCal = (RelativeLayout) view.findViewById(R.id.target_btn_info_cal);
        rlTargetInfoDist = (RelativeLayout) view.findViewById(R.id.target_btn_info_dist);
        rlTargetInfoTime = (RelativeLayout) view.findViewById(R.id.target_btn_info_time);
        rlTargetWorkout = (RelativeLayout) view.findViewById(R.id.target_btn_register);
        rlTargetSetting = (RelativeLayout) view.findViewById(R.id.target_btn_setting);
        ibClose = (ImageButton) view.findViewById(R.id.target_btn_close);
        etSettingValue = (EditText) view.findViewById(R.id.target_et_value);
        tvTargetSettingType = (TextView) view.findViewById(R.id.target_setting_type);
        tvTargetInfoCal = (TextView) view.findViewById(R.id.target_tv_cal_value);
        tvTargetInfoDist = (TextView) view.findViewById(R.id.target_tv_dist_value);
        tvTargetInfoMin = (TextView) view.findViewById(R.id.target_tv_min_value);
        tvTargetInfoSec = (TextView) view.findViewById(R.id.target_tv_sec_value);
        tvTargetConsumptionDist = (TextView) view.findViewById(R.id.target_tv_dist_consumption_value);
        tvTargetConsumptionCal = (TextView) view.findViewById(R.id.target_tv_cal_consumption_value);
        tvSettingTitle = (TextView) view.findViewById(R.id.target_setting_title);
        tvTargetConsumptionMin = (TextView) view.findViewById(R.id.target_tv_min_consumption_value);
        tvTargetConsumptionSec = (TextView) view.findViewById(R.id.target_tv_sec_consumption_value);
        ivSettingIcon = (ImageView) view.findViewById(R.id.target_setting_title_icon);
        llTargetInfoGroup = (LinearLayout) view.findViewById(R.id.target_group_info);
        llTargetSettingGroup = (LinearLayout) view.findViewById(R.id.target_group_setting);
        llSettingCheck = (LinearLayout) view.findViewById(R.id.target_setting_btn_check);

        llBtnLeft = (LinearLayout) view.findViewById(R.id.target_btn_left);
        llBtnRight = (LinearLayout) view.findViewById(R.id.target_btn_right);

        rlTargetWorkout.setOnClickListener(this);
        rlTargetSetting.setOnClickListener(this);
        llSettingCheck.setOnClickListener(this);
        ibClose.setOnClickListener(this);

        hmTarget = new HashMap<>();
        hmTarget.put("cal", rlTargetInfoCal);
        hmTarget.put("dist", rlTargetInfoDist);
        hmTarget.put("time", rlTargetInfoTime);

        userNo = PrefUtil.getPrefData(getActivity(), "KEY_USER_ID", "-1");

        currentSettingType = PrefUtil.getPrefData(getActivity(), PrefUtil.CURRENT_SETTING_TARGET, "");
        createRecordData();
        init(); //정보값 초기화

        initViewPager();

        // Paging only happens through these two buttons, since the pager's touch listener swallows
        // swipes; each moves exactly one page with smooth scrolling.
        llBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
            }
        });
        llBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        });
        return view;
    }

    /**
     * Adds calories, distance and time of this user's records created today onto the stack fields.
     * Time is divided by ten per record with integer division, so a record with time 25 adds 2 and
     * its remainder is dropped.
     */
    private void createRecordData() {

        // Integer.parseInt throws if userNo is not numeric; the default "-1" parses and queries
        // user_no -1.
        RealmResults<UserRecord> results = realm.where(UserRecord.class).equalTo("user_no", Integer.parseInt(userNo)).findAll().sort("created_at", Sort.ASCENDING);

        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                UserRecord rd = results.get(i);
                if (rd != null) {
                    if (sdf.format(rd.getCreated_at()).equals(today)) {
                        stackCalValue += rd.getCal();
                        stackDistValue += rd.getDist();
                        stackTimeValue += (rd.getTime() / 10);
                    }
                }
            }
        }
        CustomLog.d("STACK CAL VALUE : " + stackCalValue + " | STACK DIST VALUE : " + stackDistValue + " | STACK TIME VALUE : " + stackTimeValue);
    }

    /**
     * Clearing isAttach and the timer turns pending ticks, delayed selections and editor calls
     * into no-ops while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isAttach = false;
        // Nulling mTimer also makes a tick already posted to the UI thread skip its refresh,
        // because the posted runnable checks mTimer first.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // realm is used only by createRecordData, which runs in onCreateView before this close.
        realm.close();
    }

    /**
     * Re-reads the saved target type, which may have changed while paused, and resets the display;
     * init restarts the timer if a workout is playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        isAttach = true;
        currentSettingType = PrefUtil.getPrefData(getActivity(), PrefUtil.CURRENT_SETTING_TARGET, "");
        init();
    }

    /**
     * Sets up an endless pager whose pages cycle calorie, distance and time targets, starts it on
     * the saved type and routes page changes to targetSelect. The nine fragments are created once
     * and shared by every position that maps to them.
     */
    public void initViewPager() {

        arrayList = new ArrayList<>();
        arrayList.add(new FragmentTargetItemCal());
        arrayList.add(new FragmentTargetItemDist());
        arrayList.add(new FragrmentTargetItemTime());
        arrayList.add(new FragmentTargetItemCal());
        arrayList.add(new FragmentTargetItemDist());
        arrayList.add(new FragrmentTargetItemTime());
        arrayList.add(new FragmentTargetItemCal());
        arrayList.add(new FragmentTargetItemDist());
        arrayList.add(new FragrmentTargetItemTime());

        MyPagerAdapterClass adapter = new MyPagerAdapterClass(getChildFragmentManager(), arrayList);

        // 목표설정 페이지 터치 이벤트 방지
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        viewPager.setAdapter(adapter);
        // 현재 페이지 설정
        int startItem = 3000;
        if (currentSettingType.equals("time")) {
            startItem = 2999;
        } else if (currentSettingType.equals("dist")) {
            startItem = 3001;
        }
        viewPager.setCurrentItem(startItem);

        // A saved type means selection follows the pager from the start; otherwise nothing is
        // selected until a page is tapped.
        if (currentSettingType != null && currentSettingType.isEmpty() == false) {
            isSelect = true;
        }

        final int finalStartItem = startItem;
        // The start page is selected 300 ms later on the main thread; if the fragment has been
        // paused by then, isAttach makes the call do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                targetSelect(finalStartItem);
            }
        }, 300);

        // Two pages on each side stay alive, five in all, each with a different index mod 9, so no
        // shared fragment is needed at two positions at once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // While selecting, every scroll frame reselects the page at position i, the one on
                // the left during a drag, so the highlight and editor follow the motion.
                if (isSelect) {
                    targetSelect(i);
                }
            }

            // Landing on a page always calls targetSelect, which still highlights only when
            // isSelect is true.
            @Override
            public void onPageSelected(int i) {
                targetSelect(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Applies the coverflow library to the pager with a 0.3 scale, the overlap margin from
        // resources and no extra spacing.
        coverFlow = new CoverFlow.Builder()
                .with(viewPager)
                .scale(0.3f)
                .pagerMargin(getResources().getDimensionPixelSize(R.dimen.overlap_pager_margin))
                .spaceSize(0f)
                .build();
    }

    /**
     * Moves the selection to the page at pager position i: the old page loses its highlight and
     * tap listener, and the new page gets a listener that selects it and opens the editor at once.
     * When isSelect is false the type stays empty, so the workout button shows its alert until a
     * page is tapped.
     */
    public void targetSelect(int i) {

        if (isAttach == false) {
            return;
        }
        // Positions repeat every nine pages, so 3004 maps to index 4, a distance page in the
        // shared list.
        int realPos = i % 9;

        CustomLog.d("targetSelect realPos : "+realPos + " / "+i);

        final FragmentTargetParent target = (FragmentTargetParent) arrayList.get(realPos);

        if (selecteTarget != null) {
            selecteTarget.selecteItem(false);
            selecteTarget.mTarget.setOnClickListener(null);
        }

        // Cleared first so that, when nothing gets selected, no type is left for the workout
        // button or the row highlight.
        currentSettingType = "";

        if (target != null) {
            if (isSelect) {
                target.selecteItem(true);
                selecteTarget = target;
                currentSettingType = target.targetName;
                // The editor opens 100 ms later; showSettingView reads currentSettingType when it
                // runs, so after a run of scroll calls the last selected type is the one shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSettingView(true);
                    }
                }, 100);
            }

            // When mTarget is still null the page gets no tap listener until targetSelect runs for
            // it again.
            if (target.mTarget != null) {
                target.mTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        isSelect = true;
                        target.selecteItem(true);
                        selecteTarget = target;
                        currentSettingType = target.targetName;
                        showSettingView(true);
                    }
                });
            }
        }
    }

    /**
     * Returns the screen to its info view with every figure, bar and percentage at zero, then
     * fills them continuously or once depending on whether MainActivity reports a workout in
     * progress.
     */
    public void init() {
        // mainActivity is cached on first use; the timer, the update methods and this play check
        // all reach the activity's state through it.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }

        if (llTargetInfoGroup != null) llTargetInfoGroup.setVisibility(View.VISIBLE);
        if (llTargetSettingGroup != null) llTargetSettingGroup.setVisibility(View.GONE);

        if (etSettingValue != null) etSettingValue.setText("0");
        if (tvTargetInfoCal != null) tvTargetInfoCal.setText("0");
        if (tvTargetInfoDist != null) tvTargetInfoDist.setText("0");
        if (tvTargetInfoSec != null) tvTargetInfoSec.setText("0");
        if (tvTargetInfoMin != null) tvTargetInfoMin.setText("0");
        if (tvTargetConsumptionDist != null) tvTargetConsumptionDist.setText("0");
        if (tvTargetConsumptionCal != null) tvTargetConsumptionCal.setText("0");
        if (tvTargetConsumptionMin != null) tvTargetConsumptionMin.setText("0");
        if (tvTargetConsumptionSec != null) tvTargetConsumptionSec.setText("0");
        if (pbCal != null) pbCal.setProgress(0);
        if (pbDist != null) pbDist.setProgress(0);
        if (pbTime != null) pbTime.setProgress(0);

        if (tvProgCal != null) tvProgCal.setText("0");
        if (tvProgDist != null) tvProgDist.setText("0");
        if (tvProgTime != null) tvProgTime.setText("0");

        if (llSettingCheck != null) llSettingCheck.setSelected(false);

        // While playing, the timer refreshes every 100 ms; otherwise one refresh shows today's
        // stored totals plus the activity's current counts.
        if (mainActivity.getPlay() == true) {
            setTimer();
        } else {
            refreshTargetInfo();
        }

        isSetTargetValue = false;
    }

    /**
     * Replaces any running timer with one that fires at once and then every 100 ms on its own
     * thread, handing each tick to the UI thread because views may only be changed there.
     */
    public void setTimer() {
        // 이전 타이머가 남아있으면 정리
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick can be posted just before onPause cancels the timer; this check
                        // makes that late tick skip its refresh.
                        if (mTimer != null) {
                            refreshTargetInfo();
                        }
                    }
                });
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTask, 0, 100);
    }

    /**
     * Shows elapsed time and its share of the target minutes saved under SETTING_VALUE_TIME_ plus
     * userNo. Example: tick 1234 gives 123, plus stackTimeValue 60 gives 183, shown as 3 min 3
     * sec; with a 10-minute target, 183 / 600 * 100 = 30.5, rounded to 31.
     */
    public void timeUpdate() {
        int sec = mainActivity.getTickTime();

        sec = sec / 10;
        sec += stackTimeValue;

        int min = sec / 60;
        sec %= 60;

        String targetTime = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_TIME_" + userNo, "0");
        float nowTime = (min * 60f) + sec;

        if (tvTargetInfoMin != null) {
            // The info field shows the target minutes, while the elapsed minutes and seconds go to
            // the consumption fields.
            tvTargetInfoMin.setText(targetTime);
        }

        if (tvTargetConsumptionMin != null)
            tvTargetConsumptionMin.setText("" + min);
        if (tvTargetConsumptionSec != null)
            tvTargetConsumptionSec.setText("" + sec);

        // At zero elapsed time the bar and percentage keep the zeros init wrote; a "0" target
        // gives 0 percent instead of a division, and Integer.parseInt needs the saved target in
        // whole minutes.
        if (nowTime > 0) {
            float per = 0;
            if (!targetTime.equals("0"))
                per = (nowTime / (Integer.parseInt(targetTime) * 60f)) * 100;

            if (per < 100 && targetTime.equals("0")) {
                per = 0;
            }
            if (pbTime != null) {
                pbTime.setProgress(Math.round(per));
            }
            if (tvProgTime != null) {
                tvProgTime.setText("" + Math.round(per));
            }
        }
    }

    /**
     * Shows calories burned against a target stored in thousands, switching to the k unit at 1000
     * and above for both figures.
     */
    public void caloriesUpdate() {
        int calValue = mainActivity.getCalories();
        calValue = calValue + stackCalValue;

        String strCalValue = "" + calValue;
        String strTargetValue = "";  // 목표치

        DecimalFormat format = new DecimalFormat("#.#");

        String unit = getResources().getString(R.string.calorie_value);
        String calTargetUint = getResources().getString(R.string.calorie_value); // 목표치 단위

        // Example: 1530 burned becomes 1.53 and is shown as 1.5 with the k unit; below 1000 the
        // plain count and plain unit stay.
        float value = calValue / 1000f;

        if (calValue >= 1000) {
            unit = getResources().getString(R.string.calorie_k_value);
            strCalValue = format.format(value);
        }

        String prefTargetValue = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_CAL_" + userNo, "0");
        strTargetValue = prefTargetValue;

        // The saved target is in thousands and must be a whole number: "2" becomes 2000, shown as
        // 2 with the k unit, and 1530 burned gives 1530 / 2000 * 100 = 76.5, rounded to 77. A "0"
        // target keeps the plain unit and shows 0.
        int targetVal = Integer.parseInt(prefTargetValue);
        // 목표가 설정된 경우 오른쪽 목표치 실시간 업데이트
        float targetCalValue = targetVal * 1000;


        if(targetCalValue >= 1000) {
            calTargetUint = getResources().getString(R.string.calorie_k_value);
            strTargetValue = format.format(targetCalValue/1000f);
        }

        // Progress is written only when something was burned; with no target it stays 0 rather
        // than dividing by zero.
        if (calValue > 0) {
            float per = 0;
            if (!prefTargetValue.equals("0"))
                per = ((float) calValue / targetCalValue) * 100;

            if (per < 100 && prefTargetValue.equals("0")) {
                per = 0;
            }

            if (pbCal != null) {
                pbCal.setProgress(Math.round(per));
            }
            if (tvProgCal != null) {
                tvProgCal.setText("" + Math.round(per));
            }
        }

        if (tvCalTargetUnit != null) {
            tvCalTargetUnit.setText(calTargetUint);
        }

        // 상단 소모칼로리
        if (tvTargetConsumptionCal != null) {
            tvTargetConsumptionCal.setText(strCalValue);
        }

        // 하단 1000kcal 이상 일때
        if (tvCalUnit != null) {
            tvCalUnit.setText(unit);
        }

        if (tvTargetInfoCal != null) {
            tvTargetInfoCal.setText(strTargetValue);
        }
    }

    // 목표 운동 정보 갱신
    public void refreshTargetInfo() {
        // Runs on every timer tick, once from init, or after a save. Each row is highlighted only
        // if its key equals currentSettingType, and all three figures are recomputed whichever is
        // chosen; HashMap order only decides the sequence of these independent updates.
        if (isAttach == false) {
            return;
        }

        for (Map.Entry<String, RelativeLayout> entry : hmTarget.entrySet()) {
            String key = entry.getKey();
            RelativeLayout rl = entry.getValue();
            // 현재 설정값과 일치
            if (currentSettingType != null && currentSettingType.equals(key)) {
                rl.setSelected(true);
            } else {
                rl.setSelected(false);
            }

            if (key.equals("cal")) {
                caloriesUpdate();
            } else if (key.equals("time")) {
                timeUpdate();
            } else if (key.equals("dist")) {
                distanceUpdate();
            }
        }
    }

    /**
     * Divides the live plus stored distance by 1,000,000 and shows up to two decimals against the
     * whole-number target under SETTING_VALUE_DIST_ plus userNo. Example: 2,500,000 gives 2.5, and
     * a target of 5 gives 50 percent.
     */
    private void distanceUpdate() {
        float distValue = mainActivity.getDistance();
        distValue = (distValue + stackDistValue) / 1000000;
        DecimalFormat format = new DecimalFormat("#.##");
        String value = format.format(distValue);

        String targetDist = PrefUtil.getPrefData(getActivity(), "SETTING_VALUE_DIST_" + userNo, "0");

        if (tvTargetInfoDist != null) {
            tvTargetInfoDist.setText(targetDist);
        }
        if (tvTargetConsumptionDist != null) {
            tvTargetConsumptionDist.setText(value);
        }

        // As in the other updates, a zero total leaves the zeros from init and a "0" target gives
        // 0 percent.
        if (distValue > 0) {
            float per = 0;
            if (!targetDist.equals("0"))
                per = (distValue / Integer.parseInt(targetDist)) * 100;
            if (per < 100 && targetDist.equals("0")) {
                per = 0;
            }
            if (pbDist != null) {
                pbDist.setProgress(Math.round(per));
            }
            if (tvProgDist != null) {
                tvProgDist.setText("" + Math.round(per));
            }
        }
    }

    /**
     * 타겟설정 레이아웃 보여짐설정
     *
     * @param isShow true : 목표설정 보임 / false : 기본화면만 보임
     */
    public void showSettingView(boolean isShow) {

        // These guards stop the method once the fragment is paused or detached, which covers the
        // delayed calls posted by targetSelect.
        if(isAttach == false) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        int settingVisiblity;
        int infoVisiblity;

        // The info and settings panels are always shown opposite each other.
        if (isShow == false) {
            infoVisiblity = View.VISIBLE;
            settingVisiblity = View.GONE;
        } else {
            infoVisiblity = View.GONE;
            settingVisiblity = View.VISIBLE;
        }
        if (llTargetInfoGroup != null) llTargetInfoGroup.setVisibility(infoVisiblity);
        if (llTargetSettingGroup != null) llTargetSettingGroup.setVisibility(settingVisiblity);

        String strType = "";
        String title = "";
        String everydaySetting = "";
        // The calorie icon is the default; title and unit stay empty and prfKey keeps its last
        // value when no known type is chosen.
        int iconId = R.drawable.icon_cal;
        if (currentSettingType != null) {
            if (currentSettingType.equals("cal")) {
                strType = getResources().getString(R.string.calorie_k_value);
                title = getResources().getString(R.string.target_calories);
                // Pointing prfKey at the shown type makes the settings button save under that
                // type's per-user key; the every-day entry is read with a null default.
                prfKey = "SETTING_VALUE_CAL_" + userNo;  // 칼로리설정 prf키
                everydaySetting = PrefUtil.getPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_CAL, null);
            } else if (currentSettingType.equals("dist")) {
                strType = getResources().getString(R.string.distance_value);
                title = getResources().getString(R.string.target_distance);
                iconId = R.drawable.icon_dist;
                prfKey = "SETTING_VALUE_DIST_" + userNo;
                everydaySetting = PrefUtil.getPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_DIST, null);
            } else if (currentSettingType.equals("time")) {
                strType = getResources().getString(R.string.app_min_value);
                title = getResources().getString(R.string.target_time);
                iconId = R.drawable.icon_time;
                prfKey = "SETTING_VALUE_TIME_" + userNo;
                everydaySetting = PrefUtil.getPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_TIME, null);
            }
        }

        // The check box mirrors whether an every-day entry is present for this type; tapping it in
        // onClick changes only the box until the settings button saves.
        if (llSettingCheck != null) {
            if (everydaySetting != null) {
                llSettingCheck.setSelected(true);
            } else {
                llSettingCheck.setSelected(false);
            }
        }
        String value = "0";
        // The editor is loaded with the saved target, or "0" when nothing is stored under prfKey.
        value = PrefUtil.getPrefData(getActivity(), prfKey, "0");
        if (tvSettingTitle != null) tvSettingTitle.setText(title);
        if (tvTargetSettingType != null) tvTargetSettingType.setText(strType);
        if (ivSettingIcon != null)
            ivSettingIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), iconId));
        if (etSettingValue != null) etSettingValue.setText(value);
    }

    /**
     * 매일설정유뮤 저장
     *
     * @param isSetting 매일설정 여부
     */
    private void everyDaySetting(boolean isSetting) {
        // Copies the entered value to the type's every-day entry when checked, or stores null
        // there when unchecked; with no known type nothing is written. Only the settings button
        // calls this, right after the main target is saved.
        if (isSetting) {
            String value = etSettingValue.getText().toString();
            if (currentSettingType.equals("cal")) {
                PrefUtil.setPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_CAL, value);
            } else if (currentSettingType.equals("dist")) {
                PrefUtil.setPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_DIST, value);
            } else if (currentSettingType.equals("time")) {
                PrefUtil.setPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_TIME, value);
            }
        } else {
            if (currentSettingType.equals("cal")) {
                PrefUtil.setPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_CAL, null);
            } else if (currentSettingType.equals("dist")) {
                PrefUtil.setPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_DIST, null);
            } else if (currentSettingType.equals("time")) {
                PrefUtil.setPrefData(getActivity(), PrefUtil.SETTING_AVERYDAY_TARGET_TIME, null);
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view == rlTargetWorkout) {  // 운동 시작하기
            // Starting a target workout needs a chosen type; otherwise an alert is shown whose
            // single button only dismisses it.
            if (currentSettingType != null && currentSettingType.length() > 0) {
                MainActivity activity = (MainActivity) getActivity();

                if (activity != null) {
                    activity.doTargetWorkout();
                }
            } else {
                CustomLog.e("설정 언어 = " + Util.getSystemLanguage(getActivity()));
                String msg = getString(R.string.ln_fragmenttarget_onclick_msg);
                String title = getString(R.string.ln_fragmenttarget_onclick_title);
                String btn = getString(R.string.ln_fragmenttarget_onclick_btn);

                AlertUtil.showAlert(getActivity(),
                        title,
                        msg,
                        btn,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AlertUtil.dialog != null) {
                                    AlertUtil.dialog.dismiss();
                                }
                            }
                        }, true);
            }
        } else if (view == llSettingCheck) {    // 매일설정 체크
            boolean isSelected = llSettingCheck.isSelected();
            llSettingCheck.setSelected(!isSelected);

        } else if (view == ibClose) { // 타겟설정 닫기
            showSettingView(false);
        } else if (view == rlTargetSetting) {   // 목표설정완료
            // The type and value are saved first, so the refresh that follows measures against the
            // new target before the editor closes.
            if (etSettingValue.length() == 0) etSettingValue.setText("0");   // a cleared field is no target
            PrefUtil.setPrefData(getActivity(), PrefUtil.CURRENT_SETTING_TARGET, currentSettingType);   // 지금 무슨값으로 적용할지
            PrefUtil.setPrefData(getActivity(), prfKey, etSettingValue.getText().toString());
            everyDaySetting(llSettingCheck.isSelected());
            refreshTargetInfo();
            showSettingView(false);
            isSetTargetValue = true;
        }
    }

    /**
     * Enables the isAttach-guarded methods as soon as the fragment is attached, before onResume
     * runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    //Adapter Class
    private class MyPagerAdapterClass extends FragmentPagerAdapter {
        /**
         * Refers to the same nine fragments as arrayList.
         */
        private ArrayList arrList;

        public MyPagerAdapterClass(FragmentManager fm, ArrayList list) {
            super(fm);
            arrList = list;
        }

        /**
         * Any position resolves to one of the shared fragments through getView.
         */
        @Override
        public Fragment getItem(int i) {
            return getView(i);
        }

        /**
         * position % 9 picks the fragment, so positions 5 and 14 both give index 5, the time page.
         */
        public Fragment getView(int position) {
            int realPos = position % 9;
            return (Fragment) arrList.get(realPos);
        }

        /**
         * 페이지가 사라질 때 프래그먼트를 직접 제거
         **/
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing rather than detaching means that when the same shared fragment is needed at
            // a new position, the adapter finds no fragment under the new tag and adds the
            // instance from getItem again.
            Fragment fragment = (Fragment) object;
            FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }

        /**
         * Integer.MAX_VALUE pages make the pager effectively endless to the right, and starting
         * near 3000 leaves about 3000 steps to the left.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }
    }
}
