/*
 * Lists Dalviza BLE devices from two sources and connects to or disconnects from them through the
 * BluetoothLeService singleton. One source is the devices saved in Realm for the current user; the
 * other is a live scan that keeps only names containing "dalviza". onCreate finds the views and
 * reads the user id from preferences. It then builds the scan-list adapter and either schedules a
 * scan 100 ms later, when no address is connected, or switches the Dalviza button to its on state.
 * Tapping a row calls doConnect, which shows a progress dialog and a 20-second timeout, and
 * records the device in Realm when connect succeeds. updateBluetooth takes an address and a
 * profile state, rewrites the "state" key in both lists, dismisses the dialog and refreshes the
 * adapters and buttons on the UI thread. Both lists are ArrayLists of JSONObject with "name" and
 * "addr" keys, and the adapters hold these same list references.
 */
package com.dalviza.activiy;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.R;
import com.dalviza.Util.AlertUtil;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.adapter.JsonArrayAdapter;
import com.dalviza.holder.BluetoothHolder;
import com.dalviza.model.ConnectionInfo;
import com.dalviza.soket.BluetoothLeService;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluetooth 설정 페이지
 */
public class BluetoothActivity_back170214 extends RootActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions for coarse location and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 100;
    /**
     * Only the plain buttons get click listeners; the "On" variants are only shown or hidden by
     * btnRefresh, so each side always displays exactly one of its pair.
     */
    private RelativeLayout mBtnLeft,
            mBtnRight,

    mBtnLeftOn,
            mBtnRightOn;

    private LinearLayout btnBluetoothSearch,
            llBack;
    /**
     * Built once in init and started on ivCircle while a scan runs.
     */
    private RotateAnimation rotate;


    /**
     * Duration in milliseconds of one full turn of the scan circle.
     */
    private int speed = 1000;

    private ImageView ivCircle;

    /**
     * Request code passed to startActivityForResult when asking the user to turn Bluetooth on.
     */
    private int REQUEST_ENABLE_BT = 1;

    /**
     * Assigned in the constructor, so it holds the most recently constructed instance.
     */
    public static BluetoothActivity_back170214 instance;

    /**
     * isDalviza picks which left button is visible and gates the right button in onClick;
     * isWearable only picks which right button btnRefresh shows.
     */
    private boolean isDalviza = false,
            isWearable = false;

    private ListView lvPair,                    // 페어링된 기기 리스트
            lvAvailble;                 // 스캔된 기기 리스트

    private ArrayList<JSONObject> pairArr,       // 페어링된 기기 데이터
            availbleArr;    // 스캔된 기기 데이터

    private JsonArrayAdapter pairAdapter, // 페어링 된 기기 표시용 어탭터
            availbleAdapter;    // 스캔된 기기 표시용 어댑터

    /**
     * User id read from preferences with default "-1"; it is passed to Integer.parseInt in every
     * Realm query, so a non-numeric value throws NumberFormatException there.
     */
    private String userNo = "";

    /**
     * Handler of the latest doConnect timeout; updateBluetooth sets it back to null.
     */
    private Handler mHandler;

    /**
     * At most one dialog is kept: every dismissal also sets this to null, and doConnect dismisses
     * any old one before showing a new one.
     */
    private ProgressDialog mProgressDialog;


    public BluetoothActivity_back170214() {
        instance = this;
    }

    /**
     * Returns the instance stored by the constructor, constructing one only when none exists yet.
     */
    public static synchronized BluetoothActivity_back170214 getInstance() {

        if (instance != null) {
            return instance;
        }
        instance = new BluetoothActivity_back170214();
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        // Realm must be initialised before getDefaultInstance; realm is an inherited field used by
        // the Realm queries below.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        mBtnLeft = (RelativeLayout) findViewById(R.id.bluetooth_btn_left);
        mBtnRight = (RelativeLayout) findViewById(R.id.bluetooth_btn_right);

        mBtnLeftOn = (RelativeLayout) findViewById(R.id.bluetooth_btn_dalviza_on);
        mBtnRightOn = (RelativeLayout) findViewById(R.id.bluetooth_btn_wearable_on);

        llBack = (LinearLayout) findViewById(R.id.btn_bluetooth_back);

        ivCircle = (ImageView) findViewById(R.id.bluetooth_circle_ani);

        lvPair = (ListView) findViewById(R.id.bluetooth_pair_list);
        lvAvailble = (ListView) findViewById(R.id.bluetooth_availble_list);

        btnBluetoothSearch = (LinearLayout) findViewById(R.id.btn_bluetooth_search);

        // Events
        llBack.setOnClickListener(this);
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        btnBluetoothSearch.setOnClickListener(this);

        // Must run before init and refreshPairedList, which query Realm by this id.
        userNo = PrefUtil.getPrefData(this, "KEY_USER_ID", "-1");

        // init needs the button views found above because it calls btnRefresh, and it creates both
        // lists before the item listeners can index into them.
        init();

        lvPair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes pairArr directly because pairAdapter was built on this same
                // list.
                JSONObject obj = pairArr.get(position);
                doConnect(obj);
            }
        });


        lvAvailble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = availbleArr.get(position);
                doConnect(obj);
            }
        });


        // A null or empty address means the service has no current connection.
        String addr = BluetoothLeService.getInstance().getCurrentConnecttionAddr();

        // Gives the service a chance to obtain its adapter; bleScan treats a still-null adapter as
        // a device without Bluetooth.
        if (BluetoothLeService.getInstance().mBluetoothAdapter == null) {
            BluetoothLeService.getInstance().initialize();
        }

        // With nothing connected, the scan is posted to run 100 ms later on the main thread, after
        // onCreate has returned.
        if (addr == null || addr.isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bleScan();
                }
            }, 100);
        } else {
            // A connection already exists, so the Dalviza button shows as on and no automatic scan
            // is started.
            isDalviza = true;
            btnRefresh();
        }

        // Runs in both branches so the saved devices for this user are always listed.
        refreshPairedList();
    }

    /**
     * Toggles the tapped device: if it is the current connection it is disconnected, otherwise a
     * connect is attempted and, on success, the device is saved in Realm for this user.
     */
    public void doConnect(JSONObject obj) {
        // Closes any earlier dialog so a second tap never leaves two dialogs open.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }


        mProgressDialog = ProgressDialog.show(BluetoothActivity_back170214.this, "", "연결중..", true);

        // Schedules stopConnection on the main thread 20000 ms (20 s) later as the timeout for
        // this attempt.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopConnection();
            }
        }, 20000);
        try {
            String addr = obj.getString("addr");
            // Scan entries built from a device with a null name have no "name" key, because
            // JSONObject.put with a null value removes the mapping, so has() is false and the
            // address is shown instead.
            String name = (obj.has("name") && obj.getString("name") != null) ? obj.getString("name") : obj.getString("addr");

            // 현재 연결되어 있는 디바이스면 연결 해제, 아니면 새로 연결
            BluetoothLeService.getInstance().bleScan(false);
            // Any running scan is stopped first; the current address is dereferenced with equals,
            // so the service must return a non-null string here.
            if (BluetoothLeService.getInstance().getCurrentConnecttionAddr().equals(addr)) {
                BluetoothLeService.getInstance().disconnect();
            } else {
                // Only a connect call that returns true leads to addConnect; addConnect writes to
                // Realm only, and pairArr is reloaded from Realm only by refreshPairedList.
                if (BluetoothLeService.getInstance().connect(addr)) {
                    availbleAdapter.notifyDataSetChanged();
                    addConnect(addr, name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Timeout path: closes the dialog, stops scanning, clears the service's connecting flag and
     * disconnects; any exception is caught so the delayed runnable cannot crash the activity.
     */
    private void stopConnection() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            BluetoothLeService.getInstance().bleScan(false);
            BluetoothLeService.getInstance().setConnecting(false);
            BluetoothLeService.getInstance().disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 페어링 된 리스트를 Realm에서 불러옴
     */
    private void refreshPairedList() {
        // Only rows whose userNo equals the parsed preference id are loaded.
        RealmResults<ConnectionInfo> results = realm.where(ConnectionInfo.class)
                .equalTo("userNo", Integer.parseInt(userNo))
                .findAll();

        if (results != null) {
            // The existing list is cleared rather than replaced because pairAdapter holds a
            // reference to it.
            if (pairArr != null) {
                pairArr.clear();
            } else {
                pairArr = new ArrayList<>();
            }
            for (int i = 0; i < results.size(); i++) {
                ConnectionInfo info = results.get(i);

                // Pair entries carry no "state" key; createPairList decides connection by
                // comparing "addr" with the service's current address instead.
                if (info != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("name", info.getName());
                        CustomLog.d("ADDR : " + info.getAddr() + " | ref : " + BluetoothLeService.getInstance().getCurrentConnecttionAddr());
                        obj.put("addr", info.getAddr());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pairArr.add(obj);
                }
            }
        }
        // Builds pairAdapter on the first call and only notifies it on later calls.
        createPairList();
    }

    /**
     * 현재 연결된 디바이스를 DB에 추가
     */
    public void addConnect(String addr, String name) {

        // Looks up an existing row for this user and address; a new row is written only when none
        // exists, so repeated connects to one device add no duplicates.
        ConnectionInfo info = realm.where(ConnectionInfo.class)
                .equalTo("userNo", Integer.parseInt(userNo))
                .equalTo("addr", addr)
                .findFirst();

        if (info == null) {

            // The new number is based on the count of all rows for every user: with 3 rows stored,
            // no becomes 4; with none, size 0 gives 1.
            RealmResults<ConnectionInfo> results = realm.where(ConnectionInfo.class).findAll();
            int no = 0;
            if (results != null) {
                no = results.size() + 1;
            }

            ConnectionInfo newInfo = new ConnectionInfo();
            newInfo.setNo(no);
            newInfo.setUserNo(Integer.parseInt(userNo));
            newInfo.setAddr(addr);
            newInfo.setName(name);
            newInfo.setUpdated_at(new Date());
            newInfo.setCreated_at(new Date());

            // copyToRealm needs an open write transaction, so the insert sits between begin and
            // commit.
            realm.beginTransaction();
            realm.copyToRealm(newInfo);
            realm.commitTransaction();
        }
    }

    /**
     * 스캔 List 생성
     */
    public void createScanList() {
        // The adapter is built once over availbleArr; later calls only notify it, which is enough
        // because the list is mutated in place.
        if (availbleAdapter != null) {
            availbleAdapter.notifyDataSetChanged();
        } else {
            availbleAdapter = new JsonArrayAdapter(BluetoothActivity_back170214.this, availbleArr, new JsonArrayAdapter.CustomJsonListView() {
                @Override
                public View listLayout(int index, View convertView, ViewGroup parent) {
                    // convertView is not reused; each call inflates a new row and attaches a fresh
                    // holder.
                    BluetoothHolder holder = new BluetoothHolder();
                    View vi = Util.inflateView(R.layout.item_bluetooth_list, BluetoothActivity_back170214.this);
                    holder.tvName = (TextView) vi.findViewById(R.id.bluetooth_name);
                    holder.tvConnectTag = (TextView) vi.findViewById(R.id.bluetooth_connect_tag);
                    holder.ivTarget = (ImageView) vi.findViewById(R.id.bluetooth_connect_target);

                    vi.setTag(holder);

                    // Guard for an empty list, in which case the row is returned with its layout
                    // defaults.
                    if (availbleArr != null && availbleArr.size() > 0) {
                        JSONObject obj = availbleArr.get(index);
                        String name;
                        try {

                            name = (obj.has("name") && obj.getString("name") != null) ? obj.getString("name") : obj.getString("addr");
                            holder.tvName.setText(name);
                            boolean isConnect = false;

                            // getInt throws JSONException when "state" is missing, and the catch
                            // below then skips the tag update. Bond-state values (10, 11 or 12)
                            // never equal 2, so a row is tagged only after the STATE_CONNECTED
                            // override in the scan callback or after updateBluetooth.
                            int state = obj.getInt("state");
                            // 2 : 연결됨
                            if (BluetoothProfile.STATE_CONNECTED == state) {
                                isConnect = true;
                                holder.tvConnectTag.setVisibility(View.VISIBLE);
                            } else {
                                holder.tvConnectTag.setVisibility(View.GONE);
                            }
                            holder.ivTarget.setSelected(isConnect);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return vi;
                }
            });

            // The adapter is attached once, when it is first built.
            if (lvAvailble != null) {
                lvAvailble.setAdapter(availbleAdapter);
            }
        }
    }

    /**
     * Pairing List 생성
     */
    public void createPairList() {
        // Same build-once-then-notify pattern as createScanList, over pairArr.
        if (pairAdapter != null) {
            pairAdapter.notifyDataSetChanged();
        } else {
            pairAdapter = new JsonArrayAdapter(BluetoothActivity_back170214.this, pairArr, new JsonArrayAdapter.CustomJsonListView() {
                @Override
                public View listLayout(int index, View convertView, ViewGroup parent) {
                    BluetoothHolder holder = new BluetoothHolder();
                    View vi = Util.inflateView(R.layout.item_bluetooth_list, BluetoothActivity_back170214.this);
                    holder.tvName = (TextView) vi.findViewById(R.id.bluetooth_name);
                    holder.tvConnectTag = (TextView) vi.findViewById(R.id.bluetooth_connect_tag);
                    holder.ivTarget = (ImageView) vi.findViewById(R.id.bluetooth_connect_target);

                    vi.setTag(holder);

                    // Pair rows have no "state" key, so the connected tag comes from comparing
                    // "addr" with the service's current address; that address must be non-null for
                    // equals to be called.
                    JSONObject obj = pairArr.get(index);
                    String name;
                    try {
                        name = (obj.has("name") && obj.getString("name") != null) ? obj.getString("name") : obj.getString("addr");
                        holder.tvName.setText(name);

                        String addr = obj.getString("addr");
                        boolean isConnect = false;
                        if (BluetoothLeService.getInstance().getCurrentConnecttionAddr().equals(addr)) {
                            isConnect = true;
                            holder.tvConnectTag.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvConnectTag.setVisibility(View.GONE);
                        }
                        holder.ivTarget.setSelected(isConnect);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    return vi;
                }
            });

            if (lvPair != null) {
                lvPair.setAdapter(pairAdapter);
            }
        }
    }

    /**
     * 초기화
     */
    public void init() {
        // The rotation is created once: a full turn about the view's centre, repeated without end
        // at a constant rate because of the linear interpolator.
        if (rotate == null) {
            rotate = new RotateAnimation(
                    0,
                    360,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setDuration(speed);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setRepeatMode(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
        }
        // The circle stays almost fully transparent until bleScan sets alpha to 1.
        if (ivCircle != null)
            ivCircle.setAlpha(0.001f);

        // Both lists must exist before createScanList, because the adapter keeps this exact list
        // reference.
        if (availbleArr == null) availbleArr = new ArrayList<>();
        if (pairArr == null) pairArr = new ArrayList<>();

        // btnRefresh dereferences the four button views, so init must run only after they are
        // found in onCreate.
        btnRefresh();
        createScanList();
    }

    /**
     * 버튼 변경
     */
    private void btnRefresh() {
        // Shows the on variant when the flag is set and the plain variant otherwise.
        if (isDalviza) {
            mBtnLeftOn.setVisibility(View.VISIBLE);
            mBtnLeft.setVisibility(View.GONE);
        } else {
            mBtnLeftOn.setVisibility(View.GONE);
            mBtnLeft.setVisibility(View.VISIBLE);
        }

        if (isWearable) {
            mBtnRightOn.setVisibility(View.VISIBLE);
            mBtnRight.setVisibility(View.GONE);
        } else {
            mBtnRightOn.setVisibility(View.GONE);
            mBtnRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @ID : ALL
     * 기능 : OnClickListener
     * 화면 : ALL
     */
    @Override
    public void onClick(View view) {

        // Back button closes the screen.
        if (view == llBack) {                       //  뒤로

            finish();
        } else if (view == mBtnLeft) {              //  워크로

            // Only flips the button's selected state; no connection is made here.
            boolean isSelected = mBtnLeft.isSelected();
            mBtnLeft.setSelected(!isSelected);
        } else if (view == mBtnRight) {             //  스마트웨어블

            // The wearable button does nothing but show an alert until a Dalviza is connected
            // (isDalviza true).
            if (!isDalviza) {
                AlertUtil.showAlert(BluetoothActivity_back170214.this, "", "워크로를 먼저 연결해주세요.", "확인", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AlertUtil.dialog != null) {
                            AlertUtil.dialog.dismiss();
                        }
                    }
                }, true);
                return;
            }

            boolean isSelected = mBtnRight.isSelected();
            mBtnRight.setSelected(!isSelected);


        } else if (view == btnBluetoothSearch) {    //  블루투스 서치

            // A tap while the service reports a scan in progress is ignored, so scans never
            // overlap from this button.
            if (BluetoothLeService.getInstance().mScanning)
                return;
            bleScan();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();


        // Scanning is stopped whenever the screen leaves the foreground.
        if (BluetoothLeService.getInstance() != null) {
            BluetoothLeService.getInstance().bleScan(false);
        }
    }


    /**
     *  커넥트가 업데이트 되면 리스트 갱신해라
     */
    public void updateBluetooth(String addr, final int state) {
        // state follows the profile values, where 2 is STATE_CONNECTED.
        CustomLog.d("updateBluetooth : " + addr);


        // Any state update ends the waiting phase, so the stored timeout handler reference and the
        // progress dialog are cleared.
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Any state other than 2, including connecting or disconnecting, turns the Dalviza button
        // off.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            isDalviza = true;
        } else {
            isDalviza = false;
        }

        CustomLog.d("updateBluetooth : " + isDalviza + " | CURRENT  : " + BluetoothLeService.getInstance().getCurrentConnecttionAddr());
        // Every entry is reset to 0 and only the matching address gets the new state, so at most
        // one row per list is marked: with A, B, C and addr B with state 2, the states become 0, 2
        // and 0.
        if (availbleArr != null) {
            for (JSONObject obj : availbleArr) {
                try {
                    String tmpAddr = obj.getString("addr");
                    obj.put("state", BluetoothProfile.STATE_DISCONNECTED);
                    if (tmpAddr.equals(addr)) {
                        obj.put("state", state);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // pairArr is updated only inside the availbleArr null check.
            for (JSONObject obj : pairArr) {
                try {
                    String tmpAddr = obj.getString("addr");
                    obj.put("state", BluetoothProfile.STATE_DISCONNECTED);
                    if (tmpAddr.equals(addr)) {
                        obj.put("state", state);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Adapter notifications and view changes are posted to the main thread, so this method
            // can be called from another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (availbleAdapter != null) {
                        availbleAdapter.notifyDataSetChanged();
                    }

                    if (pairAdapter != null) {
                        pairAdapter.notifyDataSetChanged();
                    }

                    btnRefresh();
                }
            });
        }
    }


    /**
     * Bluetooth - BLE Start Scan
     */
    public void bleScan() {
        // Old results are cleared before the permission check, so even a scan that ends up not
        // starting empties the list.
        if (availbleArr != null) availbleArr.clear();

        // The values follow PackageManager: 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        int permissionCheck = ContextCompat.checkSelfPermission(BluetoothActivity_back170214.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {


            // The adapter is still null after initialize in onCreate when the device has no
            // Bluetooth, so no scan is attempted.
            if (BluetoothLeService.getInstance().mBluetoothAdapter == null) {

                AlertUtil.showAlert(BluetoothActivity_back170214.this, "", "블루투스 미지원 단말기 입니다", "확인", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AlertUtil.dialog != null) {
                            AlertUtil.dialog.dismiss();
                        }
                    }
                }, true);

                return;
            }
            // When Bluetooth is off, the user is asked to enable it and no scan starts in this
            // call.
            if (!BluetoothLeService.getInstance().mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                if (ivCircle != null) {
                    ivCircle.setAlpha(1f);
                    ivCircle.startAnimation(rotate);
                }


                // Scan results are posted to the main thread so that availbleArr and its adapter
                // are changed only there.
                BluetoothAdapter.LeScanCallback mLeScanCallback =
                        new BluetoothAdapter.LeScanCallback() {
                            @Override
                            public void onLeScan(final BluetoothDevice device, final int rssi,
                                                 byte[] scanRecord) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A fresh entry is built for every result but is added
                                        // only if its address is new.
                                        JSONObject obj = new JSONObject();
                                        try {
                                            obj.put("name", device.getName());
                                            obj.put("addr", device.getAddress());
                                            obj.put("state", device.getBondState());
                                            // The BluetoothDevice object itself is stored under
                                            // "device" alongside the text fields.
                                            obj.put("device", device);
                                            if (device.getAddress().equals(BluetoothLeService.getInstance().getCurrentConnecttionAddr())) {
                                                obj.put("state", BluetoothProfile.STATE_CONNECTED);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        //스캔된 디바이스가 이미 추가된 목록에 있는지 탐색
                                        boolean isAdded = false;
                                        // Finds an existing entry by address and updates it: a
                                        // name is filled in once the device reports one, and the
                                        // state becomes connected if it is the current connection.
                                        for (JSONObject mObj : availbleArr) {
                                            try {
                                                if (mObj.getString("addr").equals(device.getAddress())) {
                                                    isAdded = true;
                                                    if (device.getName() != null)
                                                        mObj.put("name", device.getName());
                                                    if (device.getAddress().equals(BluetoothLeService.getInstance().getCurrentConnecttionAddr())) {
                                                        mObj.put("state", BluetoothProfile.STATE_CONNECTED);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (!isAdded) {
                                            try {
                                                // Only names containing "dalviza" in any case are
                                                // kept, e.g. "DALVIZA-01" lowercases to "dalviza-01"
                                                // and matches; devices without a name have no key
                                                // and are skipped.
                                                if (obj.has("name") && obj.get("name").toString().toLowerCase().contains("dalviza")) {
                                                    availbleArr.add(obj);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // The adapter is notified whenever the address was
                                            // new, even if the name filter rejected it.
                                            availbleAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        };
                // Two setScanCallback overloads: one takes the raw scan callback, the other takes
                // start and finish events.
                BluetoothLeService.getInstance().setScanCallback(mLeScanCallback);
                BluetoothLeService.getInstance().setScanCallback(new BluetoothLeService.Callbacks() {
                    @Override
                    public void ScanStart() {
                    }

                    // When the scan ends, the circle is hidden again and its animation is stopped.
                    @Override
                    public void ScanFinish() {
                        if (ivCircle != null) {
                            ivCircle.setAlpha(0.00001f);
                            ivCircle.clearAnimation();
                        }
                    }
                });
                // The scan starts only after both callbacks are registered.
                BluetoothLeService.getInstance().bleScan(true);
            }
        } else if (PackageManager.PERMISSION_DENIED == permissionCheck) {
            // The user's answer comes back through onRequestPermissionsResult with this request
            // code.
            ActivityCompat.requestPermissions(BluetoothActivity_back170214.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant reruns bleScan from the start; a denial or an empty result array does
            // nothing.
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bleScan();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {

        // A back press while the dialog is shown only closes the dialog; the next press finishes
        // the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            return;
        } else {
            finish();
        }
    }
}
