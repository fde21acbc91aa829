/*
 * Lets the user find and connect to BLE devices whose names contain "dalviza". It shows two lists:
 * devices this user connected to before, stored in Realm as ConnectionInfo rows, and devices found
 * by a timed scan through LeService. Each row is a JSONObject with name, addr and optionally
 * device and state keys, and the two JsonArrayAdapters draw straight from the shared ArrayLists,
 * so those lists are refilled in place and never replaced. Tapping a row calls doConnect, which
 * either disconnects the current device or starts a connection guarded by a progress dialog and a
 * 20 second timeout. updateBluetooth takes a connection result, saves the device, closes the
 * dialog, marks the matching rows and refreshes the buttons.
 */
package com.dalviza.activiy;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dalviza.R;
import com.dalviza.Util.AlertUtil;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;
import com.dalviza.adapter.JsonArrayAdapter;
import com.dalviza.gatt.GattAdapter;
import com.dalviza.holder.BluetoothHolder;
import com.dalviza.impl.LeService;
import com.dalviza.model.ConnectionInfo;
import com.dalviza.soket.BluetoothLeService;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothActivity extends RootActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions for the coarse location permission and matched
     * again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 100;

    /**
     * Set by the constructor to the most recently created activity, so code outside the activity
     * can reach the live screen.
     */
    public static BluetoothActivity instance;

    private GoogleApiClient client;

    private LinearLayout llBack;
    private RelativeLayout mBtnLeft, mBtnRight, mBtnLeftOn, mBtnRightOn;
    private LinearLayout btnBluetoothSearch;


    private ImageView ivCircle;
    private RotateAnimation rotate;
    private ListView lvPair, lvAvailble;

    private ArrayList<JSONObject> pairArr, availbleArr;

    private JsonArrayAdapter pairAdapter, availbleAdapter;

    /**
     * Length in milliseconds of one full turn of the scanning circle; init uses it as the rotation
     * duration.
     */
    private int speed = 1000;
    /**
     * How long a scan runs, in milliseconds, before the delayed task posted by bleScan calls
     * stopScan.
     */
    private int SCAN_PERIOD = 10000;

    /**
     * Request code for the system prompt that asks the user to turn Bluetooth on.
     */
    private int REQUEST_ENABLE_BT = 1;

    /**
     * Selects which of the left button pair btnRefresh shows, and gates the right button in
     * onClick; set when a current device exists at start or an update reports state 2.
     */
    private boolean isDalviza = false;
    /**
     * Selects which of the right button pair btnRefresh shows.
     */
    private boolean isWearable = false;

    /**
     * User id read from preferences in onCreate; every Realm query parses it with
     * Integer.parseInt, so it must hold a numeric string such as the "-1" fallback.
     */
    private String userNo = "";

    /**
     * Returns the last constructed activity; if there is none, it constructs one with new, and
     * that constructor also stores it in instance.
     */
    public static synchronized BluetoothActivity getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new BluetoothActivity();
        return instance;
    }

    /**
     * Shown during a connection attempt; each path that ends the attempt dismisses it and sets it
     * to null, so a non-null, showing dialog means an attempt is in progress.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created fresh for each connection attempt to post the 20 second timeout; updateBluetooth
     * drops the reference once a result arrives.
     */
    private Handler mHandler;

    /**
     * Publishes each new activity as instance, so a recreated screen replaces the earlier
     * reference.
     */
    public BluetoothActivity() {
        instance = this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        // Realm has to be initialised before getDefaultInstance; the instance opened here serves
        // refreshPairedList and addConnect.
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

        llBack.setOnClickListener(this);

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        btnBluetoothSearch.setOnClickListener(this);

        // Read before init and refreshPairedList because the paired list query filters on it.
        userNo = PrefUtil.getPrefData(this, "KEY_USER_ID", "-1");
        // init creates availbleArr and pairArr and attaches the scan adapter, so it must run
        // before the click listeners or scan callbacks can touch those lists.
        init();

        lvPair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter draws from, so each row maps to
                // exactly one JSON object.
                JSONObject json = pairArr.get(i);
                doConnect(json);
            }
        });


        lvAvailble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject json = availbleArr.get(i);
                doConnect(json);
            }
        });


        // A non-empty current address from the gatt adapter means a device is already connected:
        // the left button switches to its on state and no scan starts. Otherwise a scan begins 100
        // ms later.
        String currentAddr = LeService.getInstance().mGattAdapter.getCurrentDeviceAddress();
        CustomLog.d(" IS ENABLED :  " + LeService.getInstance().mGattAdapter.getCurrentDeviceAddress());
        if (currentAddr != null && !currentAddr.isEmpty()) {
            isDalviza = true;
            btnRefresh();
        } else {
            // Posted to run shortly after onCreate returns rather than inside it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bleScan();
                }
            }, 100);
        }


        // Runs after the branch above, so the paired list draws with the current device already
        // marked.
        refreshPairedList();

        // App Indexing client; onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * Toggles the connection for a tapped row. If the row's addr equals the gatt adapter's current
     * address, it sets the result and disconnects. Otherwise it shows the connecting dialog,
     * schedules a 20 second timeout and asks LeService to connect. Any open dialog is closed and
     * the scan is stopped first.
     */
    public void doConnect(JSONObject json) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        try {
            String addr = json.getString("addr");
            stopScan();

            // The device is first looked up by address; a BluetoothDevice stored under "device" by
            // a scan result replaces that lookup. Paired list rows carry only name and addr, so
            // they depend on the lookup.
            BluetoothDevice device = null;
            if (LeService.getInstance().mGattAdapter != null) {
                device = LeService.getInstance().mGattAdapter.getBluetoothDevice(addr);
            }

            if (json.has("device") && json.get("device") != null) {
                device = (BluetoothDevice) json.get("device");
            }


            // Starts as an empty string, so with no gatt adapter no non-empty address can match
            // and the code takes the connect path.
            String currentAddr = "";
            if (LeService.getInstance().mGattAdapter != null) {
                currentAddr = LeService.getInstance().mGattAdapter.getCurrentDeviceAddress();
            }
            CustomLog.d("currentAddr : " + currentAddr + " | addr : " + addr);

            if (currentAddr.equals(addr)) {
                CustomLog.d("연결 해제");
                // The activity result is set to 2 before the service disconnects.
                setResult(2);
                LeService.getInstance().serviceDisconnect();

            } else {
                CustomLog.d("연결 시도");

                mProgressDialog = ProgressDialog.show(BluetoothActivity.this, "", getString(R.string.ln_bluetooth_connecting), true);

                mHandler = new Handler();

                // The anonymous Runnable can only capture an effectively final local, and device
                // is reassigned above, so a final copy is made.
                final BluetoothDevice finalDevice = device;
                // give up the connection attempt after 20 seconds
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopConnection(finalDevice);
                    }
                }, 20000);
                // The timeout is posted before the request is sent; updateBluetooth is the method
                // in this class that closes the dialog when a result arrives.
                LeService.getInstance().connectToDevice(device);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Hides the rotating circle with a near-zero alpha, stops its animation, then asks LeService
     * to stop scanning with a callback that ignores results. Called before connecting and by the
     * delayed task in bleScan.
     */
    private void stopScan() {

        if (ivCircle != null) {
            ivCircle.setAlpha(0.00001f);
            ivCircle.clearAnimation();
        }

        LeService.getInstance().stopScan(new GattAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                return;
            }
        });

    }

    /**
     * Runs when the 20 second connection timeout fires: closes the dialog and disconnects the
     * device. Any exception is printed and swallowed, so it does not escape the posted Runnable.
     */
    private void stopConnection(BluetoothDevice device) {
        try {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            LeService.getInstance().disconnect(device);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds pairArr from this user's ConnectionInfo rows. The existing ArrayList is reused when
     * present because pairAdapter was built on that instance. For example, two stored rows for
     * user 5 produce two objects with name and addr and no state key. createPairList then builds
     * or notifies the adapter.
     */
    private void refreshPairedList() {
        RealmResults<ConnectionInfo> resultAll = realm.where(ConnectionInfo.class).equalTo("userNo", Integer.parseInt(userNo)).findAll();

        if (resultAll != null) {
            if (pairArr != null) {
                pairArr.clear();
            } else {
                pairArr = new ArrayList<>();
            }

            for (int i = 0; i < resultAll.size(); i++) {
                ConnectionInfo conn = resultAll.get(i);
                if (conn != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("name", conn.getName());
                        json.put("addr", conn.getAddr());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pairArr.add(json);
                }
            }
        }
        createPairList();
    }


    /**
     * Saves a connected device for the current user at most once: if a row with the same userNo
     * and addr already exists, nothing is written. The work runs on the UI thread, where the realm
     * instance was opened, since Realm instances are confined to their thread.
     */
    public void addConnect(final String addr, final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (realm != null) {
                    ConnectionInfo conn = realm.where(ConnectionInfo.class).equalTo("userNo", Integer.parseInt(userNo))
                            .equalTo("addr", addr).findFirst();
                    if (conn == null) {
                        // The new no is the count of all rows, across every user, plus one. For
                        // example, with 3 rows stored the new row gets no 4.
                        RealmResults<ConnectionInfo> resultAll = realm.where(ConnectionInfo.class).findAll();

                        int no = 0;
                        if (resultAll != null) {
                            no = resultAll.size() + 1;
                        }

                        conn = new ConnectionInfo();
                        conn.setNo(no);
                        conn.setUserNo(Integer.parseInt(userNo));
                        conn.setAddr(addr);
                        conn.setName(name);
                        conn.setUpdated_at(new Date());
                        conn.setCreated_at(new Date());

                        // copyToRealm is wrapped in a write transaction, as Realm requires for any
                        // write.
                        realm.beginTransaction();
                        realm.copyToRealm(conn);
                        realm.commitTransaction();
                    }
                }
            }
        });
    }

    /**
     * The first call builds the adapter over availbleArr and attaches it to the list view; later
     * calls only notify it, because the adapter keeps the list reference.
     */
    public void createScanList() {
        if (availbleAdapter != null) {
            availbleAdapter.notifyDataSetChanged();
        } else {
            availbleAdapter = new JsonArrayAdapter(this, availbleArr, new JsonArrayAdapter.CustomJsonListView() {
                @Override
                public View listLayout(int position, View convertView, ViewGroup parent) {
                    BluetoothHolder holder = new BluetoothHolder();
                    convertView = Util.inflateView(R.layout.item_bluetooth_list, BluetoothActivity.this);
                    holder.tvName = (TextView) convertView.findViewById(R.id.bluetooth_name);
                    holder.tvConnectTag = (TextView) convertView.findViewById(R.id.bluetooth_connect_tag);
                    holder.ivTarget = (ImageView) convertView.findViewById(R.id.bluetooth_connect_target);
                    convertView.setTag(holder);

                    if (availbleArr != null && availbleArr.size() > 0) {
                        JSONObject json = availbleArr.get(position);

                        try {
                            String deviceName;
                            // A row without a name key shows its address instead. Android's
                            // JSONObject.put removes the key when given null, so a nameless device
                            // ends up here.
                            if (json.has("name") && json.getString("name") != null) {
                                deviceName = json.getString("name");
                            } else {
                                deviceName = json.getString("addr");
                            }
                            holder.tvName.setText(deviceName);

                            // State 2 shows the connected tag and selects the target icon; any
                            // other value hides the tag. If state is missing, getInt throws and
                            // the catch leaves the row showing only its name.
                            int state = json.getInt("state");

                            CustomLog.d("deviceName : " + deviceName + " / state : " + state);

                            boolean isConnect = false;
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
                    return convertView;
                }
            });

            if (lvAvailble != null)
                lvAvailble.setAdapter(availbleAdapter);
        }
    }


    /**
     * Uses the same row layout as the scan list, but decides "connected" by comparing the row's
     * addr with the gatt adapter's current address when the row is drawn. It does not read the
     * state key.
     */
    public void createPairList() {
        if (pairAdapter != null) {
            pairAdapter.notifyDataSetChanged();
        } else {
            pairAdapter = new JsonArrayAdapter(this, pairArr, new JsonArrayAdapter.CustomJsonListView() {
                @Override
                public View listLayout(int position, View convertView, ViewGroup parent) {
                    BluetoothHolder holder = new BluetoothHolder();
                    convertView = Util.inflateView(R.layout.item_bluetooth_list, BluetoothActivity.this);
                    holder.tvName = (TextView) convertView.findViewById(R.id.bluetooth_name);
                    holder.tvConnectTag = (TextView) convertView.findViewById(R.id.bluetooth_connect_tag);
                    holder.ivTarget = (ImageView) convertView.findViewById(R.id.bluetooth_connect_target);
                    convertView.setTag(holder);

                    // Unlike the scan list, this reads the row without a size guard, so position
                    // must be within pairArr.
                    JSONObject json = pairArr.get(position);
                    try {
                        String deviceName;
                        if (json.has("name") && json.getString("name") != null) {
                            deviceName = json.getString("name");
                        } else {
                            deviceName = json.getString("addr");
                        }
                        holder.tvName.setText(deviceName);

                        String devAddr = json.getString("addr");
                        boolean isConnect = false;

                        String currentDeviceAddr = "";
                        if (LeService.getInstance().mGattAdapter != null) {
                            currentDeviceAddr = LeService.getInstance().mGattAdapter.getCurrentDeviceAddress();
                        }

                        if (currentDeviceAddr.equals(devAddr)) {
                            isConnect = true;
                            holder.tvConnectTag.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvConnectTag.setVisibility(View.GONE);
                        }
                        holder.ivTarget.setSelected(isConnect);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return convertView;
                }
            });

            if (lvPair != null)
                lvPair.setAdapter(pairAdapter);
        }
    }

    /**
     * Builds the rotation once: a full turn about the view's centre every speed milliseconds,
     * repeating forever at constant speed. The circle stays nearly invisible until a scan starts.
     * The lists are created only if missing, then the buttons and scan adapter are set up.
     */
    public void init() {
        if (rotate == null) {
            rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setDuration(speed);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setRepeatMode(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
        }

        if (ivCircle != null) {
            ivCircle.setAlpha(0.001f);
        }

        if (availbleArr == null) {
            availbleArr = new ArrayList<>();
        }

        if (pairArr == null) {
            pairArr = new ArrayList<>();
        }

        btnRefresh();
        createScanList();
    }


    /**
     * Each pair shows exactly one layout: the "on" variant when its flag is set, the plain variant
     * otherwise.
     */
    private void btnRefresh() {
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
     * Back finishes the screen, and the left button only flips its selected state. The right
     * button shows an alert and does nothing else until isDalviza is set. Search starts a scan.
     */
    @Override
    public void onClick(View v) {

        if (v == llBack) {
            finish();
        } else if (v == mBtnLeft) {
            boolean isSelected = mBtnLeft.isSelected();
            mBtnLeft.setSelected(!isSelected);
        } else if (v == mBtnRight) {
            if (!isDalviza) {
                AlertUtil.showAlert(this, "", getString(R.string.ln_bluetooth_alert_need_dalviza_first),
                        getString(R.string.ln_bluetooth_alert_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AlertUtil.dialog != null) {
                                    AlertUtil.dialog.dismiss();
                                }
                            }
                        }, true);
                return;
            }
            boolean isSelected = mBtnRight.isSelected();
            mBtnRight.setSelected(!isSelected);
        } else if (v == btnBluetoothSearch) {

            // Does nothing while BluetoothLeService reports that a scan is running, so a second
            // scan does not start on top of it.
            if (BluetoothLeService.getInstance().mScanning) {
                return;
            }
            bleScan();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Handles a connection result for a device, using an empty addr and name when device is null.
     * State 2 saves the device through addConnect and sets isDalviza; any other state clears it.
     * Every row's state is reset to 0 and only rows whose addr matches get the new state. For
     * example, with rows A and B, a call with B and state 2 leaves A at 0 and B at 2.
     */
    public void updateBluetooth(BluetoothDevice device, int state) {

        final String addr;
        final String deviceName;

        if (device != null) {
            addr = device.getAddress();
            deviceName = device.getName();
        } else {
            addr = "";
            deviceName = "";
        }

        if (state == BluetoothProfile.STATE_CONNECTED) {
            addConnect(addr, deviceName);
        }

        CustomLog.d("updateBluetooth : " + addr);

        // Once any result arrives, the handler reference is dropped and the connecting dialog is
        // closed.
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (state == BluetoothProfile.STATE_CONNECTED) {
            isDalviza = true;
        } else {
            isDalviza = false;
        }

        if (availbleArr != null) {
            for (JSONObject json : availbleArr) {
                try {
                    String tmpAddr = json.getString("addr");
                    json.put("state", BluetoothProfile.STATE_DISCONNECTED);
                    if (tmpAddr.equals(addr)) {
                        json.put("state", state);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This loop sits inside the availbleArr null check; both lists are created together in
            // init.
            for (JSONObject json : pairArr) {
                try {
                    String tmpAddr = json.getString("addr");
                    json.put("state", BluetoothProfile.STATE_DISCONNECTED);
                    if (tmpAddr.equals(addr)) {
                        json.put("state", state);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Adapter updates and button changes are posted with runOnUiThread, so this method can
            // be called from a thread other than the UI thread.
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
     * Does the same as the device overload, but takes the address directly and writes nothing to
     * Realm.
     */
    public void updateBluetooth(String addr, int state) {

        CustomLog.d("updateBluetooth : " + addr);

        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (state == BluetoothProfile.STATE_CONNECTED) {
            isDalviza = true;
        } else {
            isDalviza = false;
        }

        if (availbleArr != null) {
            for (JSONObject json : availbleArr) {
                try {
                    String tmpAddr = json.getString("addr");
                    json.put("state", BluetoothProfile.STATE_DISCONNECTED);
                    if (tmpAddr.equals(addr)) {
                        json.put("state", state);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (JSONObject json : pairArr) {
                try {
                    String tmpAddr = json.getString("addr");
                    json.put("state", BluetoothProfile.STATE_DISCONNECTED);
                    if (tmpAddr.equals(addr)) {
                        json.put("state", state);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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
     * Clears the scan list, then checks the coarse location permission. If it is granted and
     * Bluetooth is off, it asks the system to enable Bluetooth and returns without scanning. If
     * Bluetooth is on, it starts the animation and the scan and schedules stopScan after
     * SCAN_PERIOD. If the permission is denied, it requests it, and a grant reruns this method
     * through onRequestPermissionsResult.
     */
    public void bleScan() {
        if (availbleArr != null) {
            availbleArr.clear();
            createScanList(); // the list must not keep showing rows that are gone
        }

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            CustomLog.d("LeService.getInstance().ismGattReady() : " + LeService.getInstance().ismGattReady());
            if (!LeService.getInstance().mGattAdapter.getBluetoothEnalbe()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                return;
            }

            if (ivCircle != null) {
                ivCircle.setAlpha(1.0f);
                ivCircle.startAnimation(rotate);
            }
            LeService.getInstance().startScan(new GattAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Each result becomes a row with name, addr and the device itself.
                            // State is 2 when the address equals the current device's address and
                            // 0 otherwise.
                            JSONObject json = new JSONObject();
                            String currentAddr = LeService.getInstance().mGattAdapter.getCurrentDeviceAddress();
                            CustomLog.d("CurrentAddress : " + currentAddr);
                            try {
                                json.put("name", device.getName());
                                json.put("addr", device.getAddress());
                                json.put("device", device);

                                if (device.getAddress().equals(currentAddr)) {
                                    json.put("state", BluetoothProfile.STATE_CONNECTED);
                                } else {
                                    json.put("state", BluetoothProfile.STATE_DISCONNECTED);
                                }

                                CustomLog.d("STATE : " + json.getInt("state"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Rows are unique by address. A device already listed only has its
                            // name updated, and only when this result carries one. For example, a
                            // device first seen without a name gets its name when a later result
                            // includes it.
                            boolean isAdded = false;

                            for (JSONObject data : availbleArr) {
                                try {
                                    String tmpAddr = data.getString("addr");
                                    if (tmpAddr.equals(device.getAddress())) {
                                        isAdded = true;
                                        if (device.getName() != null) {
                                            data.put("name", device.getName());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A new device is listed only when its name contains "dalviza" in any
                            // letter case. For example, "DALVIZA-01" passes, and a nameless device
                            // never does because it has no name key.
                            if (!isAdded) {
                                // only devices whose name contains "dalviza" are listed
                                try {
                                    if (json.has("name")) {
                                        String deviceName = json.get("name").toString();
                                        if (deviceName.toLowerCase().contains("dalviza")) {
                                            availbleArr.add(json);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Notifies for every new address, whether or not the filter above
                                // added it.
                                availbleAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            // Each call to bleScan schedules its own stop after SCAN_PERIOD milliseconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, SCAN_PERIOD);

        } else if (PackageManager.PERMISSION_DENIED == permissionCheck) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
        }

    }

    /**
     * An empty result array means the request was cancelled; only a grant of the location
     * permission reruns bleScan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    bleScan();

                }
                return;
            }
        }
    }


    /**
     * Ends the indexing action that onStart began, then disconnects the client, mirroring the
     * order in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * When the connecting dialog is open, the first back press only closes it and the activity
     * stays. The connection request and its posted timeout are left running.
     */
    @Override
    public void onBackPressed() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        } else {
            finish();
        }
    }

    /**
     * Builds a completed view action describing this page; onStart and onStop each build the same
     * action to start and end indexing.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Bluetooth Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Connects the App Indexing client before starting the view action that onStop ends.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }
}
