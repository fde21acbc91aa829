/*
 * Shows two device lists and lets the user connect to one of them. The paired list is rebuilt from
 * ConnectionInfo rows in Realm for the current userNo. The available list is filled by a timed BLE
 * scan through LeService that keeps only devices whose name contains "dalviza". Rows are
 * JSONObjects holding name and addr, and scan hits also hold the BluetoothDevice and a state;
 * tapping a row runs doConnect, which stops scanning, shows a progress dialog and asks LeService
 * to connect. Connection changes arrive through updateBluetooth, which rewrites each row's state,
 * sets isDalviza and redraws the lists and header buttons on the UI thread.
 */
package com.dalviza.activiy;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dalviza.gatt.GattAdapter.LeScanCallback;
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

/**
 * 블루투스
 */
public class BluetoothActivity_back170210 extends RootActivity implements OnClickListener {
	/**
	 * Set by the constructor, so it points at the most recently created instance; getInstance
	 * returns it and only constructs a new object when none exists yet.
	 */
	public static BluetoothActivity_back170210 instance;
	public static synchronized BluetoothActivity_back170210 getInstance() {
		if (instance != null) { return instance; }
		instance = new BluetoothActivity_back170210();
		return instance;
	}
	public BluetoothActivity_back170210() { instance = this; }
	
	/**
	 * Duration in milliseconds of one full turn of the scan spinner animation.
	 */
	private int speed = 1000;
	private RotateAnimation rotate;
	
	private LinearLayout llBack;

	private LinearLayout btnBluetoothSearch;
	private ListView lvPair;
	private ListView lvAvailble;

	private JsonArrayAdapter pairAdapter;
	private JsonArrayAdapter availbleAdapter;

	/**
	 * Row data for the paired list; each element holds name and addr copied from a Realm
	 * ConnectionInfo row.
	 */
	private ArrayList<JSONObject> pairArr;
	/**
	 * Row data for the scan list; elements hold name, addr, device and state, where state 2 marks
	 * the address LeService reports as current.
	 */
	private ArrayList<JSONObject> availbleArr;

	private RelativeLayout mBtnLeft;
	private RelativeLayout mBtnRight;
	private RelativeLayout mBtnLeftOn;
	private RelativeLayout mBtnRightOn;

	/**
	 * Milliseconds a scan runs before the delayed stopScan call ends it.
	 */
	private int SCAN_PERIOD = 10000;
	/**
	 * Request code sent with the coarse-location permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 100;
	private ImageView ivCircle;
	
	/**
	 * Request code for the system prompt that asks to turn Bluetooth on.
	 */
	private int REQUEST_ENABLE_BT = 1;
	
	/**
	 * True while a connection is active; it decides which left header view is shown and gates the
	 * right button.
	 */
	private boolean isDalviza = false;
	private boolean isWearable = false;
	
	private ProgressDialog mProgressDialog;
	
	private String userNo = "";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		
		// Initialize Realm and open the default realm.
		Realm.init(this);
		// This realm backs the queries in refreshPairedList and addConnect.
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

		// The value goes through Integer.parseInt for every Realm query, so the default "-1"
		// matches rows stored with userNo -1, and a non-numeric value throws
		// NumberFormatException.
		userNo = PrefUtil.getPrefData(this, "KEY_USER_ID", "-1");
		
		// init must run after the lookups above, because btnRefresh and the spinner setup read
		// those views.
		init();
		
		// Both lists connect using the row at the tapped position; positions index straight into
		// the backing arrays.
		lvPair.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				JSONObject jsonObj = pairArr.get(pos);
				doConnect(jsonObj);
			}
		});

		lvAvailble.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				JSONObject jsonObj = availbleArr.get(pos);
				doConnect(jsonObj);
			}
		});

		// A non-empty GATT address means a device is already connected, so the header shows it as
		// on and no automatic scan starts. Otherwise the scan is posted 100 ms later, so it runs
		// after onCreate returns.
		String currentAddr = LeService.getInstance().mGattAdapter.getCurrentDeviceAddress();
		if (currentAddr != null && !currentAddr.isEmpty()) {
			isDalviza = true;
			
			btnRefresh();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bleScan();
				}
			}, 100L);
		}
		
		// Runs in both branches, so the paired list is always filled from Realm.
		refreshPairedList();
	}
	
	public void doConnect(JSONObject jsonObject) {
		// Any dialog still open from an earlier attempt is closed first, so only one progress
		// dialog exists at a time.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		try {
			String addr = jsonObject.getString("addr");
			// Falls back to the address when no name is stored; getString throws JSONException if
			// addr is missing, and the outer catch only logs it.
			String name = jsonObject.has("name") && jsonObject.getString("name") != null ? jsonObject.getString("name") : jsonObject.getString("addr");

			stopScan();
			LeService.getInstance().stopScan(new LeScanCallback() { @Override public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) { }});

			// Rows from a scan carry the BluetoothDevice itself, which replaces the one looked up
			// by address; paired rows built from Realm have no device key and keep the lookup.
			BluetoothDevice device = LeService.getInstance().mGattAdapter.getBluetoothDevice(addr);
			if (jsonObject.opt("device") != null) {
				CustomLog.d("getDevice");
				device = (BluetoothDevice) jsonObject.get("device");
			}

			mProgressDialog = ProgressDialog.show(this, "", "연결중..", true);
			
			final BluetoothDevice finalDevice = device;
			// Twenty seconds later the dialog is closed, and LeService.disconnect is called on this
			// device unless it is the connected one; updateBluetooth closes the dialog earlier when a
			// state change arrives.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!addr.equals(LeService.getInstance().mGattAdapter.getCurrentDeviceAddress())) {
						stopConnection(finalDevice);
					} else if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}, 20000L);

			if (device != null) {
				CustomLog.d("device is not null | TYPE " + device.getClass().getName());
			} else {
				CustomLog.d("device is null");
			}

			String currentAddr = LeService.getInstance().mGattAdapter.getCurrentDeviceAddress();

			CustomLog.d("currentAddr : " + currentAddr + " | addr : " + addr);
			
			// A connect is only requested when the chosen address differs from the current one;
			// picking the connected device just shows the dialog until the timer or
			// updateBluetooth closes it.
			if (!addr.equals(currentAddr)) {
				LeService.getInstance().connectToDevice(device);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void stopScan() {
		if (ivCircle != null) {
			// A near-zero alpha hides the spinner without changing its layout visibility.
			ivCircle.setAlpha(0.00001f);
			ivCircle.clearAnimation();
		}
		LeService.getInstance().stopScan(new LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			}
		});
	}
	
	private void stopConnection(BluetoothDevice device) {
		// Errors from the dismiss or the disconnect are caught and logged, so the delayed timer
		// callback never throws.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			LeService.getInstance().disconnect(device);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshPairedList() {
		// Only rows whose userNo equals the parsed preference value are listed.
		RealmResults<ConnectionInfo> results = realm.where(ConnectionInfo.class).equalTo("userNo", Integer.parseInt(userNo)).findAll();
        if (results != null) {
        	// Cleared in place rather than replaced, so the list object already handed to
        	// pairAdapter stays the one it reads.
        	if (pairArr != null) {
        		pairArr.clear();
        	} else {
        		pairArr = new ArrayList<>();
        	}
        	
        	for (int i = 0; i < results.size(); i++) {
        		ConnectionInfo connectionInfo = results.get(i);
                if (connectionInfo != null) {
                	JSONObject jsonObject = new JSONObject();
            		try {
	            		jsonObject.put("name", connectionInfo.getName());
						CustomLog.d("ADDR : " + connectionInfo.getAddr() + " | ref : " + BluetoothLeService.getInstance().getCurrentConnecttionAddr());
	            		jsonObject.put("addr", connectionInfo.getAddr());
            		} catch (JSONException e) {
						e.printStackTrace();
					}
            		pairArr.add(jsonObject);
                }
            }
        }
        // Builds the adapter on the first call and only notifies it on later calls.
        createPairList();
	}

	public void addConnect(String addr, String name) {
		// Inserts at most one row per userNo and addr pair; an existing match leaves Realm
		// unchanged, and the paired list is not refreshed here.
		ConnectionInfo connectionInfo = realm.where(ConnectionInfo.class).equalTo("userNo", Integer.parseInt(userNo)).equalTo("addr", addr).findFirst();
		if (connectionInfo == null) {
			RealmResults<ConnectionInfo> results = realm.where(ConnectionInfo.class).findAll();
			int no = 0;
			if (results != null) {
				// no is the count of all ConnectionInfo rows across every user plus one; for
				// example, 3 stored rows give no 4.
				no = results.size() + 1;
			}
			ConnectionInfo tmp = new ConnectionInfo();
			tmp.setNo(no);
			tmp.setUserNo(Integer.parseInt(userNo));
			tmp.setAddr(addr);
			tmp.setName(name);
			tmp.setUpdated_at(new Date());
			tmp.setCreated_at(new Date());

			// Realm writes must happen inside a transaction; copyToRealm stores the unmanaged tmp
			// object.
			realm.beginTransaction();
			realm.copyToRealm(tmp);
			realm.commitTransaction();
		}
	}
	
	public void createScanList() {
		// Only the first call builds the adapter, so availbleArr must stay the same list object
		// from init onward.
		if (availbleAdapter != null) {
			availbleAdapter.notifyDataSetChanged();
		} else {
			availbleAdapter = new JsonArrayAdapter(this, availbleArr, new JsonArrayAdapter.CustomJsonListView() {

				@Override
				public View listLayout(int pos, View view, ViewGroup vg) {
					// Every row inflates a fresh view and holder; the passed-in view is
					// overwritten, not reused.
					BluetoothHolder holder = new BluetoothHolder();
					view = Util.inflateView(R.layout.item_bluetooth_list, BluetoothActivity_back170210.this);

					holder.tvName = (TextView) view.findViewById(R.id.bluetooth_name);
					holder.tvConnectTag = (TextView) view.findViewById(R.id.bluetooth_connect_tag);
					holder.ivTarget = (ImageView) view.findViewById(R.id.bluetooth_connect_target);

					view.setTag(holder);

					if (availbleArr != null && availbleArr.size() > 0) {
						JSONObject object = availbleArr.get(pos);
						try {
							String deviceName = object.has("name") && object.getString("name") != null ? object.getString("name") : object.getString("addr");
							holder.tvName.setText(deviceName);
							int state = object.getInt("state");
							CustomLog.d("deviceName : " + deviceName + " / state : " + state);
							boolean isSelected = false;
							// State 2 is the value this class gives the current connection, shown
							// with the connect tag and a selected target icon.
							if (2 == state) {
								isSelected = true;
								holder.tvConnectTag.setVisibility(View.VISIBLE);
							} else {
								holder.tvConnectTag.setVisibility(View.GONE);
							}
							holder.ivTarget.setSelected(isSelected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					return view;
				}
			});
			
			if (lvAvailble != null) {
				lvAvailble.setAdapter(availbleAdapter);
			}
		}
	}

	public void createPairList() {
		if (pairAdapter != null) {
			pairAdapter.notifyDataSetChanged();
		} else {
			pairAdapter = new JsonArrayAdapter(this, pairArr, new JsonArrayAdapter.CustomJsonListView() {
				@Override
				public View listLayout(int pos, View view, ViewGroup vg) {
					BluetoothHolder holder = new BluetoothHolder();
					view = Util.inflateView(R.layout.item_bluetooth_list, BluetoothActivity_back170210.this);

					holder.tvName = (TextView) view.findViewById(R.id.bluetooth_name);
					holder.tvConnectTag = (TextView) view.findViewById(R.id.bluetooth_connect_tag);
					holder.ivTarget = (ImageView) view.findViewById(R.id.bluetooth_connect_target);

					view.setTag(holder);
					// Connection marking here compares addr with BluetoothLeService's current
					// connection address, not with the state key that updateBluetooth writes into
					// pairArr.
					JSONObject object = pairArr.get(pos);
					try {
						String deviceName = object.has("name") && object.getString("name") != null ? object.getString("name") : object.getString("addr");
						holder.tvName.setText(deviceName);
						String addr = object.getString("addr");
						String reference = BluetoothLeService.getInstance().getCurrentConnecttionAddr();
						if (reference.equals(addr)) {
							holder.tvConnectTag.setVisibility(View.VISIBLE);
						} else {
							holder.tvConnectTag.setVisibility(View.GONE);
						}
						holder.ivTarget.setSelected(reference.equals(addr));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return view;
				}
			});
			
			if (lvPair != null) {
				lvPair.setAdapter(pairAdapter);
			}
		}
	}
	
	public void init() {
		if (rotate == null) {
			// Spins ivCircle about its own centre once every speed milliseconds, repeating without
			// end at a constant rate.
			rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(speed);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setRepeatMode(-1);
			rotate.setInterpolator(new LinearInterpolator());
		}

		if (ivCircle != null) {
			// The spinner starts nearly invisible until bleScan raises its alpha to 1.
			ivCircle.setAlpha(0.001f);
		}

		// Both lists must exist before createScanList, which hands availbleArr to the adapter.
		if (availbleArr == null) {
			availbleArr = new ArrayList<>();
		}
		
		if (pairArr == null) {
			pairArr = new ArrayList<>();
		}
		
		btnRefresh();
		createScanList();
	}
	
	private void btnRefresh() {
		// Each header slot has an off view and an on view; exactly one of each pair is visible.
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

	@Override
	public void onClick(View v) {
		if (v == llBack) {
			finish();
		} else if (v == mBtnLeft) {
			// The left button only toggles its selected look; it starts no scan or connection.
			boolean isSelect = mBtnLeft.isSelected();
			mBtnLeft.setSelected(!isSelect);
		} else if (v== mBtnRight) {
			// The right button cannot toggle until isDalviza is true; the alert's button only
			// dismisses AlertUtil.dialog.
			if (!isDalviza) {
				AlertUtil.showAlert(this, "", "워크로를 먼저 연결해주세요.", "확인", new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AlertUtil.dialog != null) {
							AlertUtil.dialog.dismiss();
						}
					}
				}, true);
				return;
			}
			boolean isSelect = mBtnRight.isSelected();
			mBtnRight.setSelected(!isSelect);
		} else if (v == btnBluetoothSearch) {
			// Taps are ignored while BluetoothLeService reports a scan in progress.
			if (BluetoothLeService.getInstance().mScanning)
				return;
			bleScan();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void updateBluetooth(String addr, int state) {
		CustomLog.d("updateBluetooth : " + addr);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		// State 2 sets isDalviza; any other value clears it.
		if (state == 2) {
			isDalviza = true;
		} else {
			isDalviza = false;
		}
		
		if (availbleArr != null) {
			// Every row is reset to 0 and only rows matching addr get the new state; for example,
			// updateBluetooth("A", 2) over rows A and B gives A=2 and B=0, and a later ("A", 0)
			// leaves both at 0.
			for (JSONObject jsonObject : availbleArr) {
				try {
					String deviceAddr = jsonObject.getString("addr");
					jsonObject.put("state", 0);
					if (deviceAddr.equals(addr)) {
						jsonObject.put("state", state);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// pairArr is only walked when availbleArr is non-null; init creates both.
			for (JSONObject jsonObject : pairArr) {
				try {
					String pairAddr = jsonObject.getString("addr");
					jsonObject.put("state", 0);
					if (pairAddr.equals(addr)) {
						jsonObject.put("state", state);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Adapter notifications and button changes are posted to the UI thread, so this method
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
	
	// 블루투스 검색
	public void bleScan() { //TODO 위치 서비스 권한
		// Cleared in place so availbleAdapter keeps reading the same list; the view is not redrawn
		// until a scan result arrives.
		if (availbleArr != null) {
			availbleArr.clear();
		}
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

		// Only a result equal to -1, PERMISSION_DENIED, leads to the permission request below, and
		// onRequestPermissionsResult calls bleScan again once it is granted.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			CustomLog.d("LeService.getInstance().ismGattReady() : " + LeService.getInstance().ismGattReady());

			// With Bluetooth off, the system enable prompt is shown and no scan starts on this
			// call.
			if (!LeService.getInstance().mGattAdapter.getBluetoothEnalbe()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				if (ivCircle != null) {
					ivCircle.setAlpha(1.0f);
					ivCircle.startAnimation(rotate);
				}

				LeService.getInstance().startScan(new LeScanCallback() {
					@Override
					public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
						// Scan callbacks are moved onto the UI thread because they change
						// availbleArr and its adapter.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JSONObject jsonObject = new JSONObject();

								String currentAddr = LeService.getInstance().mGattAdapter.getCurrentDeviceAddress();

								CustomLog.d("CurrentAddress : " + currentAddr);
								boolean isExist = false;
								try {
									jsonObject.put("name", device.getName());
									jsonObject.put("addr", device.getAddress());
									jsonObject.put("device", device);
									// The device LeService already holds is marked with state 2.
									if (device.getAddress().equals(currentAddr)) {
										jsonObject.put("state", 2);
									} else {
										jsonObject.put("state", 0);
									}
									CustomLog.d("STATE : " + jsonObject.getInt("state"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Rows are keyed by address: a repeat sighting updates the stored
								// name when the new one is non-null and adds no row.
								for (JSONObject object : availbleArr) {
									try {
										String tmpAddr = object.getString("addr");
										if (tmpAddr.equals(device.getAddress())) {
											isExist = true;
											if (device.getName() != null) {
												object.put("name", device.getName());
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								if (!isExist) {
									try {
										// Only new devices whose name contains "dalviza", ignoring
										// case, are listed, and unnamed devices are skipped; the
										// adapter is notified even when nothing was added.
										if (jsonObject.has("name") && jsonObject.get("name").toString().toLowerCase().contains("dalviza")) {
											availbleArr.add(jsonObject);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									availbleAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				});

				// The scan stops SCAN_PERIOD ms after it starts, which also hides the spinner.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopScan();
					}
				}, SCAN_PERIOD);
			}
			return;
		} else if (PackageManager.PERMISSION_DENIED == permissionCheck) {
			// ask for permission
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Restarts the scan as soon as the location permission is granted; a refusal
					// leaves the list empty.
					bleScan();
				}
				return;
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open progress dialog; the activity only finishes when no dialog is
		// showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		} else {
			finish();
		}
	}
}
