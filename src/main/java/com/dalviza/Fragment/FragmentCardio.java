/*
 * Builds a cardio workout setup screen. A cover-flow pager cycles through three kinds of program
 * card; the centred card sets the program type, which fixes a heart-rate target and decides which
 * value tiles can be edited. Tapping an enabled tile opens an inline panel, and confirming it
 * copies the typed value onto that tile. While the fragment is resumed, a two-second timer asks
 * the hosting activity for a heart-rate reading whenever the Bluetooth LE service is connected.
 * The workout button checks that a program, a target and a heart rate are set and that a reading
 * above zero exists, then saves everything to preferences and hands control to the activity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.R;
import com.dalviza.Util.AlertUtil;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.ProjcetUtil;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.MainActivity;
import com.dalviza.impl.LeService;
import com.dalviza.model.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.crosswall.lib.coverflow.CoverFlow;

/**
 * Serves as the single click listener for its own views; onClick tells the sources apart by
 * comparing view identity.
 */
public class FragmentCardio extends Fragment implements View.OnClickListener{

    private View view;
    /**
     * The four scroll items are the tap targets for the value panel; whether a tap opens it
     * depends on the selected state of the matching rlCardioInfo tile.
     */
    private LinearLayout llCardioValueSettingGroup, llCardioScrollItemCal, llCardioScrollItemDis, llCardioScrollItemTime,llCardioScrollItemHeart;

    private RelativeLayout rlTargetWorkout;
    private ViewPager viewPager;
    private CoverFlow coverFlow;
    private ArrayList<Fragment> arrayList;
    /**
     * The card currently highlighted; targetSelect un-highlights it and removes its click listener
     * before moving to another card.
     */
    private FragmentTargetParent selecteTarget;

    /**
     * Holds the selected card's targetName ("cardio", "hpgoal" or "fatburn" are the values acted
     * on); empty means no program, which blocks the workout button.
     */
    private String currentSettingType = "";
    /**
     * Set in onAttach and never cleared here; targetSelect, getHrData, setTargetValueByPosition
     * and showValueSettingView return early until it is true.
     */
    private boolean isAttach = false;

    private ImageButton ibCloseValueSetting;
    private RelativeLayout rlCardioValueSettingBtnSetting;
    private TextView tvValueSettingTitle, tvValueSettingType;
    private ImageView ivValueSettingIcon;
    private EditText etValueSettingValue;

    /**
     * Gates whether scrolling or selecting a page highlights a card; it is only ever assigned true
     * in this class.
     */
    private boolean isSelect = true;

    private MainActivity mainActivity;

    // screen data ----------------
    private TextView tvCaloriesValue, tvDistanceValue, tvTimeValueM,tvTimeValueS,tvHeartRateValue;
    /**
     * Their selected state marks which value tiles may be edited; setTargetValueByPosition and
     * showValueSettingView switch it on and off.
     */
    private RelativeLayout rlCardioInfoCal, rlCardioInfoDis, rlCardioInfoTime,rlCardioInfoHR;

    /**
     * Which tile (1 calories, 2 distance, 3 time, 4 heart rate) the panel was last opened for, so
     * confirming knows where to write the value.
     */
    private int iLastSelectedType = 0;
    private ArrayList<CardioPresetData> m_arrCardioPreset;
    /**
     * Which single target metric the user set ("cal", "dis" or "time"); saved under
     * CARDIO_WORK_SETTING_VALUE_TYPE.
     */
    private String strCardioSelectValue = "";
    /**
     * Last heart rate read from the activity by getHrData; the workout starts only when it is
     * above zero.
     */
    private int m_lastHeartrateValue ;

    // 입력값 체크 flag
    private boolean m_IsSetValueTarget = false;
    /**
     * Both flags must be true before the workout button does anything; a page change resets them.
     */
    private boolean m_IsSetValueHeartRate = false;

    /**
     * Bundles five text values, all starting as empty strings: calories, distance, time in minutes
     * and seconds, and heart rate.
     */
    public class CardioPresetData {

        public String m_calories;
        public String m_distance;

        public String m_time_m;
        public String m_time_s;
        public String m_heartrate;

        public CardioPresetData() {

            m_calories= "";
            m_distance= "";
            m_time_m = "";
            m_time_s = "";
            m_heartrate = "";

        }

    }

    /**
     * m_Timer also works as the "running" marker: the UI-thread runnable checks it so a tick
     * queued just before stopTimer does nothing.
     */
    private Timer m_Timer;
    private TimerTask m_Task;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cardio, null);

        llCardioValueSettingGroup = view.findViewById(R.id.cardio_value_setting_group);
        llCardioScrollItemCal = view.findViewById(R.id.cardio_scrollview_item_cal);
        llCardioScrollItemDis = view.findViewById(R.id.cardio_scrollview_item_dis);
        llCardioScrollItemTime = view.findViewById(R.id.cardio_scrollview_item_time);
        llCardioScrollItemHeart = view.findViewById(R.id.cardio_scrollview_item_heart);
        ibCloseValueSetting = view.findViewById(R.id.cardio_value_setting_btn_close);
        ivValueSettingIcon = view.findViewById(R.id.cardio_value_setting_title_icon);
        tvValueSettingTitle = view.findViewById(R.id.cardio_value_setting_title_name);
        tvValueSettingType = view.findViewById(R.id.cardio_value_setting_type);
        etValueSettingValue = view.findViewById(R.id.cardio_value_setting_edit_value);
        rlCardioValueSettingBtnSetting = view.findViewById(R.id.cardio_value_setting_btn_setting);
        rlTargetWorkout = view.findViewById(R.id.cardio_btn_workout);
        // screen data ----------------
        rlCardioInfoCal = view.findViewById(R.id.cardio_btn_info_cal);
        rlCardioInfoDis = view.findViewById(R.id.cardio_btn_info_dis);
        rlCardioInfoTime = view.findViewById(R.id.cardio_btn_info_time);
        rlCardioInfoHR = view.findViewById(R.id.cardio_btn_info_heart);

        tvCaloriesValue = view.findViewById(R.id.cardio_tv_cal_value);
        tvDistanceValue = view.findViewById(R.id.cardio_tv_dis_value);
        tvTimeValueM = view.findViewById(R.id.cardio_tv_time_m_value);
        tvTimeValueS = view.findViewById(R.id.cardio_tv_time_s_value);
        tvHeartRateValue = view.findViewById(R.id.cardio_tv_heartrate_value);

        m_arrCardioPreset = new ArrayList<CardioPresetData>();

        rlTargetWorkout.setOnClickListener(this);

        ibCloseValueSetting.setOnClickListener(this);

        llCardioScrollItemCal.setOnClickListener(this);
        llCardioScrollItemDis.setOnClickListener(this);
        llCardioScrollItemTime.setOnClickListener(this);
        llCardioScrollItemHeart.setOnClickListener(this);

        rlCardioValueSettingBtnSetting.setOnClickListener(this);

        viewPager = view.findViewById(R.id.cardio_pager_viewpager);

        // Starts at zero so the workout cannot start until the timer has fetched a real reading.
        m_lastHeartrateValue = 0;

        // initScreen must run before startTimer because it caches mainActivity, which the timer
        // task uses to reach the UI thread.
        initScreen();

        initViewPager();

        // Highlights index 1 (a fat-burn card) at once; about 300 ms later the call posted by
        // initViewPager re-selects position 3000, which is index 3, a cardio card.
        targetSelect(1);

        startTimer();

        return view;
    }


    /**
     * Resets the screen: hides the value panel and shows "0" on every readout. It also caches the
     * host activity on first use.
     */
    public void initScreen() {

        if( null == mainActivity )
        {
            mainActivity = (MainActivity) getActivity();
        }


        if( null != llCardioValueSettingGroup ) {
            llCardioValueSettingGroup.setVisibility(View.GONE);
        }

        if( null != tvCaloriesValue ) {
            tvCaloriesValue.setText( "0" );
        }

        if( null != tvDistanceValue ) {
            tvDistanceValue.setText( "0" );
        }

        if( null != tvTimeValueM ) {
            tvTimeValueM.setText( "0" );
        }

        if( null != tvTimeValueS ) {
            tvTimeValueS.setText( "0" );
        }

        if( null != tvHeartRateValue ) {
            tvHeartRateValue.setText("0");
        }
    }


    /**
     * Cancels any existing task and timer first, so the call from onCreateView followed by the one
     * from onResume leaves one timer, not two.
     */
    public void startTimer() {
        if( null != m_Task ) {
            m_Task.cancel();
            m_Task = null;
        }
        if( null != m_Timer ) {
            m_Timer.cancel();
            m_Timer = null;
        }

        m_Task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the request is moved to the
                // UI thread before touching the activity or views.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( null != m_Timer ) {
                            // 심박수 데이터 요청
                            getHrData();
                        }
                    }
                });
            }
        };

        m_Timer = new Timer();
        // First run is immediate (delay 0), then every 2000 ms.
        m_Timer.schedule(m_Task, 0, 2000);
    }

    /**
     * Cancelling sets both fields to null, which also makes ticks already posted to the UI thread
     * skip getHrData.
     */
    public void stopTimer() {

        if( null != m_Task ) {
            m_Task.cancel();
            m_Task = null;
        }
        if( null != m_Timer ) {
            m_Timer.cancel();
            m_Timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the timer here as well as in onPause, so no task outlives the fragment.
        stopTimer();
    }

    public void initViewPager() {
        // Nine card instances, three of each kind in a repeating cardio, fat-burn, HP-goal order;
        // the adapter maps pager positions onto them modulo 9.
        arrayList = new ArrayList<>();
        arrayList.add(new FragmentCardioItemCardio());
        arrayList.add(new FragmentCardioItemFatBurn());
        arrayList.add(new FragmentCardioItemHPGoal());
        arrayList.add(new FragmentCardioItemCardio());
        arrayList.add(new FragmentCardioItemFatBurn());
        arrayList.add(new FragmentCardioItemHPGoal());
        arrayList.add(new FragmentCardioItemCardio());
        arrayList.add(new FragmentCardioItemFatBurn());
        arrayList.add(new FragmentCardioItemHPGoal());
        // Uses the child fragment manager because the cards are nested inside this fragment.
        final MyPagerAdapterClass mpac = new MyPagerAdapterClass(getChildFragmentManager(), arrayList);

        // the pager's own swipe changes the program (this screen has no arrow buttons)
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        viewPager.setAdapter(mpac);
        // Starts near the middle of the huge page range so swiping works both ways; 3000 % 9 = 3
        // (cardio), 2999 % 9 = 2 (HP goal) and 3001 % 9 = 4 (fat burn), restoring the previous
        // program when the view is rebuilt.
        int position = 3000;
        if (currentSettingType.equals("hpgoal")) {
            position = 2999;
        } else if (currentSettingType.equals("fatburn")) {
            position = 3001;
        }

        viewPager.setCurrentItem(position);
        if (currentSettingType != null && !currentSettingType.isEmpty()) {
            isSelect = true;
        }

        final int finalPosition = position;
        // Delayed by 300 ms, likely so the card fragments have been attached and have views before
        // they are highlighted and the tile values are filled in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                targetSelect(finalPosition);
                setTargetValueByPosition();
            }
        }, 300);

        // Keeps up to five pages alive (current ± 2); five neighbouring positions always map to
        // five different indices modulo 9, so no card instance is shown twice at once.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Re-highlights the card under the current scroll position on every scroll step,
                // so the highlight follows the swipe before the page settles.
                if (isSelect) {
                    targetSelect(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A settled page also recomputes the tile values and the heart-rate target for the
                // new program.
                targetSelect(position);
                setTargetValueByPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Applies the library's cover-flow look to the same pager: side pages scaled by 0.3, the
        // margin from a dimension resource, no extra spacing.
        coverFlow = new CoverFlow.Builder()
                .with(viewPager)
                .scale(0.3f)
                .pagerMargin(getResources().getDimensionPixelSize(R.dimen.overlap_pager_margin))
                .spaceSize(0f)
                .build();
    }

    /**
     * Serves the nine shared card fragments over Integer.MAX_VALUE positions.
     */
    private class MyPagerAdapterClass extends FragmentPagerAdapter {
        private ArrayList arrList;

        public MyPagerAdapterClass(FragmentManager fm, ArrayList arr) {
            super(fm);
            arrList = arr;
        }

        @Override
        public Fragment getItem(int position) {
            return getView(position);
        }

        public Fragment getView(int position) {
            // Example: position 3005 gives 3005 % 9 = 8, the last HP-goal card.
            int pos = position % 9;
            return (Fragment) arrList.get(pos);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the fragment from its manager in a committed transaction instead of the base
            // class's default handling, so the same instance can be handed out again for another
            // position with the same index.
            Fragment v = (Fragment) object;
            FragmentTransaction transaction = v.getFragmentManager().beginTransaction();
            transaction.remove(v);
            transaction.commit();
        }

        @Override
        public int getCount() {
            // Makes the pager effectively endless; the real content is only the nine cards.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Runs on each timer tick. It does nothing unless the fragment is attached and the LE service
     * reports a connection.
     */
    public void getHrData() {
        if (!isAttach) {
            return;
        }

        if( LeService.getInstance().isConnected() ) {
            MainActivity act = (MainActivity) getActivity();
            if( null != act ) {

                // 심박수 데이타 요청.
                act.sendDataForCheckHR();
                // Stores whatever heart rate the activity currently holds, right after sending the
                // request.
                m_lastHeartrateValue = act.getHeartRateForCheck();

                CustomLog.d("return Heart Rate = "+ m_lastHeartrateValue);
            }
        }
    }

    /**
     * Maps a pager position to a card and makes it the current program. The previous card loses
     * its highlight and click listener, and the program type is cleared before the new one is set.
     */
    public void targetSelect(int position) {
        if (!isAttach) {
            return;
        }

        int realPos = position%9;
        CustomLog.d("cardio targetSelect realPos : "+realPos+ " / "+position);

        final FragmentTargetParent target = ((FragmentTargetParent) arrayList.get(realPos));

        if (selecteTarget != null) {
            selecteTarget.selecteItem(false);
            selecteTarget.mTarget.setOnClickListener(null);
        }
        // Cleared first so that, if no new card is highlighted, the workout button sees no
        // program.
        currentSettingType = "";

        if (target != null) {
            if (isSelect) {
                target.selecteItem(true);
                selecteTarget = target;
                currentSettingType = target.targetName;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 100);

            }

            if (target.mTarget != null) {
                // Tapping the card itself also selects it and sets the program type, but does not
                // recompute the tile values.
                target.mTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSelect = true;
                        target.selecteItem(true);
                        selecteTarget = target;
                        currentSettingType = target.targetName;
                    }
                });
            }
        }
    }

    /**
     * Recomputes the default targets for the current program. Calories, time and distance become
     * editable and show 0. The heart-rate target comes from 220 minus the user's age.
     */
    public void setTargetValueByPosition() {
        if (!isAttach) {
            return;
        }

        MainActivity act = (MainActivity) getActivity();
        if( null != act ) {

            User user = ProjcetUtil.getUser(act);

            // Heart rate is editable only for the HP-goal program; the other two fill it in
            // automatically below.
            rlCardioInfoCal.setSelected(true);
            rlCardioInfoTime.setSelected(true);
            rlCardioInfoDis.setSelected(true);
            rlCardioInfoHR.setSelected(false);

            // 입력값 체크 flag reset
            m_IsSetValueTarget = false;
            m_IsSetValueHeartRate = false;

            int targetCalories = 0;
            int targetTime = 0;
            int targetHeartRate = 0;

            if( null != currentSettingType ) {
                if (currentSettingType.equals("cardio")) {
                    // Example: age 40 gives (220 - 40) * 0.75 = 135 for cardio, and 180 * 0.65 =
                    // 117 for fat burn; the cast truncates toward zero.
                    targetHeartRate = (int) ((float) (220 - user.getAge()) * 0.75);
                    m_IsSetValueHeartRate = true;
                } else if (currentSettingType.equals("hpgoal")) {
                    // HP goal leaves the heart-rate target at 0 and its flag false, so the user
                    // must enter one through the panel.
                    rlCardioInfoHR.setSelected(true);
                } else if (currentSettingType.equals("fatburn")) {
                    targetHeartRate = (int) ((float) (220 - user.getAge()) * 0.65);
                    m_IsSetValueHeartRate = true;
                }
            }

            // Every readout, distance and both time fields included, is reset to 0 here, so any
            // target entered earlier is discarded on a page change.
            if( null != tvCaloriesValue ) {
                tvCaloriesValue.setText( "" + targetCalories  );
            }

            if( null != tvDistanceValue ) {
                tvDistanceValue.setText( "" + targetCalories  );
            }

            if( null != tvTimeValueM ) {
                tvTimeValueM.setText( "" + targetTime  );
            }

            if( null != tvTimeValueS ) {
                tvTimeValueS.setText( "" + targetTime  );
            }

            if( null != tvHeartRateValue ) {
                tvHeartRateValue.setText(""+targetHeartRate);
            }
        }
    }

    /**
     * With flag true it opens the panel for tile Type (1 to 4) and resets the input to "0". With
     * flag false it hides the panel, and only when Type is 1 does it copy the input onto the tile
     * recorded in iLastSelectedType.
     */
    public void showValueSettingView( boolean flag, int Type ) {

        if (!isAttach) {
            return;
        }

        // 해당 프래그먼트가 떠있는 액티비티가 살아있는지 확인
        if( null == getActivity() ) {
            return;
        }

        int visible = View.VISIBLE;
        if( false == flag ) {
            visible = View.GONE;
        }

        if( null != llCardioValueSettingGroup ) {
            llCardioValueSettingGroup.setVisibility(visible);
        }

        if( true == flag ) {

            String strTitle = "";
            String strType = "";
            int nIconRes = R.drawable.icon_cardio_cal;

            // Recorded before the switch, so even an unknown Type is remembered, though it hides
            // the panel and later writes nothing.
            iLastSelectedType = Type;

            switch( Type ) {

                case 1 : strTitle = getString(R.string.cardio_setting_info_name_calories);
                    strType = getString( R.string.cardio_setting_info_name_calories_value );
                    nIconRes = R.drawable.icon_cal;
                    break;

                case 2 : strTitle = getString(R.string.cardio_setting_info_name_distance);
                    strType = getString( R.string.cardio_setting_info_name_distance_value );
                    nIconRes = R.drawable.icon_dist;
                    break;

                case 3 : strTitle = getString(R.string.cardio_setting_info_name_time);

                    strType = getString( R.string.cardio_setting_info_name_time_value_m );
                    nIconRes = R.drawable.icon_time;
                    break;

                case 4 : strTitle = getString(R.string.cardio_setting_info_name_heart);
                    strType = getString( R.string.cardio_setting_info_name_heart_value );
                    nIconRes = R.drawable.icon_heartrate;
                    break;

                default :
                    llCardioValueSettingGroup.setVisibility(View.GONE);
                    break;
                    
            }

            // An empty title means the Type was not 1 to 4, so the labels are left unchanged.
            if( strTitle.length() > 0 ) {

                if( null != tvValueSettingTitle ) {
                    tvValueSettingTitle.setText(strTitle);
                }

                if( null != tvValueSettingType ) {
                    tvValueSettingType.setText(strType);
                }

                if( null != ivValueSettingIcon ) {
                    ivValueSettingIcon.setImageDrawable( ContextCompat.getDrawable(getActivity(), nIconRes));
                }

                if( null != etValueSettingValue ) {
                    etValueSettingValue.setText(0+"");
                }
            }

        }
        else {

            // 설정화면 데이타 셋팅
            String strResult = etValueSettingValue.getText().toString();

            // Type 1 means "confirm"; any other value, such as the 0 sent by the close button,
            // hides the panel and keeps the tiles as they were.
            if( 1 == Type ) {

                switch (iLastSelectedType) {
                    case 1:
                        tvCaloriesValue.setText(strResult);
                        // Choosing one target metric disables the other two tiles, so only one of
                        // calories, distance or time can be set until a page change re-enables
                        // them.
                        rlCardioInfoTime.setSelected(false);
                        rlCardioInfoDis.setSelected(false);
                        strCardioSelectValue = "cal";

                        m_IsSetValueTarget = true;
                        break;

                    case 2:
                        tvDistanceValue.setText(strResult);
                        rlCardioInfoCal.setSelected(false);
                        rlCardioInfoTime.setSelected(false);
                        strCardioSelectValue = "dis";

                        m_IsSetValueTarget = true;
                        break;

                    case 3:
                        tvTimeValueM.setText(strResult);
                        // Time is entered in whole minutes; seconds are forced to "0".
                        tvTimeValueS.setText("0");
                        rlCardioInfoCal.setSelected(false);
                        rlCardioInfoDis.setSelected(false);
                        strCardioSelectValue = "time";

                        m_IsSetValueTarget = true;
                        break;

                    case 4:
                        // Sets only the heart-rate flag, so a target metric still has to be set
                        // for the workout button to act.
                        tvHeartRateValue.setText(strResult);

                        m_IsSetValueHeartRate = true;
                        break;
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stops polling while the screen is not in the foreground; onResume starts it again.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        startTimer();
    }

    /**
     * Dispatches clicks by comparing v with the stored views.
     */
    @Override
    public void onClick(View v) {

        if( v == rlTargetWorkout )
        {

            // The first check is the program type; without one, the else branch below shows a
            // prompt dialog.
            if (currentSettingType != null && currentSettingType.length() > 0) {

                final MainActivity act = (MainActivity) getActivity();

                if (null != act) {

                    // 심박수, 목표설정 체크
                    if( true == m_IsSetValueHeartRate && true == m_IsSetValueTarget ) {

                        // With both values set but no LE connection, a dialog is shown whose
                        // button dismisses it and asks the activity to start the Bluetooth flow.
                        if( !LeService.getInstance().isConnected() ) {

                            CustomLog.e( "설정 언어 = "+ Util.getSystemLanguage( getContext() ) );

                            String title = getString( R.string.basic_dialog_title );
                            String msg = getString( R.string.basic_dialog_message );
                            String btn = getString( R.string.ln_mainactivity_dostart_btn );

                                // The final true argument is passed through to AlertUtil as given.
                                AlertUtil.showAlert(getActivity(), title, msg, btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AlertUtil.dialog != null) {
                                            AlertUtil.dialog.dismiss();
                                            MainActivity act = (MainActivity) getActivity();
                                            act.doBluetooth();
                                        }
                                    }
                                }, true);
                            }
                            else {

                                // When connected but the last reading is still 0, the tap does
                                // nothing, and no message is shown.
                                if( m_lastHeartrateValue > 0 ) {

                                    // Stores the values as their displayed text under fixed
                                    // preference keys, for later reading elsewhere; time is stored
                                    // as minutes only.
                                    PrefUtil.setPrefData(getActivity(), "CARDIO_WORK_SETTING_TYPE", currentSettingType);
                                    PrefUtil.setPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_CALORIES", tvCaloriesValue.getText().toString());
                                    PrefUtil.setPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_DISTANCE", tvDistanceValue.getText().toString());
                                    PrefUtil.setPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_TIME", tvTimeValueM.getText().toString());
                                    PrefUtil.setPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_HEARTRATE", tvHeartRateValue.getText().toString());
                                    PrefUtil.setPrefData(getActivity(), "CARDIO_WORK_SETTING_VALUE_TYPE", strCardioSelectValue);

                                    // Polling stops before the activity switches to the workout.
                                    stopTimer();
                                    act.doCardioWorkout();
                                }
                            }
                    }


                }
            } else {
                // No program is selected: only a dismissable prompt is shown.
                CustomLog.e( "설정 언어 = "+ Util.getSystemLanguage( getActivity() ) );

                String msg = getString( R.string.ln_fragmenttarget_onclick_msg );
                String title = getString( R.string.ln_fragmenttarget_onclick_title );
                String btn = getString( R.string.ln_fragmenttarget_onclick_btn );

                AlertUtil.showAlert(getActivity(), title, msg, btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AlertUtil.dialog != null) {
                            AlertUtil.dialog.dismiss();
                        }
                    }
                }, true);
            }


        } else if( v == llCardioValueSettingGroup ) {

        }
        else if( v == ibCloseValueSetting ) {

            // The close button passes Type 0, so the panel hides without copying the typed value;
            // the setting button instead passes 1 to apply it.
            showValueSettingView( false, 0 );

        }
        else if( v == llCardioScrollItemCal ) {
            // 선택되었을 경우에만 설정화면 활성화
            if( true == rlCardioInfoCal.isSelected() ) {

                // Each tile opens the panel only while its info tile is selected, so disabled
                // metrics cannot be edited.
                showValueSettingView(true, 1);
            }
        }
        else if( v == llCardioScrollItemDis ) {
            // 선택되었을 경우에만 설정화면 활성화
            if( true == rlCardioInfoDis.isSelected() ) {

                showValueSettingView( true, 2 );
            }
        }
        else if( v == llCardioScrollItemTime ) {
            // 선택되었을 경우에만 설정화면 활성화
            if( true == rlCardioInfoTime.isSelected() ) {

                showValueSettingView( true, 3 );
            }
        }
        else if( v == llCardioScrollItemHeart ) {
            // Heart rate is selectable only after the HP-goal program is chosen.
            if( true == rlCardioInfoHR.isSelected() ) {
                showValueSettingView(true, 4);
            }
        }
        else if( v == rlCardioValueSettingBtnSetting ) {

            // 설정화면 데이타 셋팅

            showValueSettingView( false, 1 );

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the early-return guards pass during the first view
        // setup.
        isAttach = true;
    }

}
