/*
 * Runs a single Bluetooth LE GATT session to one device. It connects, discovers services, and
 * looks up the TX, RX and AirPatch characteristics on the proprietary service. It then enables
 * notifications by writing client-config descriptors. Outgoing bytes are split into chunks and
 * written to RX. Every descriptor write, characteristic write and read is queued in a
 * TransactionQueue: the queue hands each item to onTransact, and the matching TheCallback handler
 * calls onConsumed to release the next one. onStartCommand must run before scanning or connecting,
 * because it creates mGattAdapter, and connectToDevice creates the queue and UUID lists that the
 * later steps use.
 */
package com.dalviza.impl;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.dalviza.Bluebit;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.TransactionQueue;
import com.dalviza.Util.UuidMatcher;
import com.dalviza.activiy.BluetoothActivity;
import com.dalviza.activiy.MainActivity;
import com.dalviza.gatt.Gatt;
import com.dalviza.gatt.GattAdapter;
import com.dalviza.gatt.GattCharacteristic;
import com.dalviza.gatt.GattDescriptor;
import com.dalviza.gatt.GattService;
import com.dalviza.impl.aosp.AospGattAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Also acts as the queue's consumer, so the queue calls back into onTransact on this same service.
 */
public class LeService extends Service implements TransactionQueue.Consumer<GattTransaction> {

	private static final int SHOW_CONNECTION_DIALOG = 0x1000;
	private static final int DISMISS_CONNECTION_DIALOG = 0x1001;
	private static final int CONSUME_TRANSACTION = 0x1002;
	private static final int DISMISS_TIMER_DIALOG = 0x1003;
	private static final int APPEND_MESSAGE = 0x1004;
	private static final int ECHO_STATE = 0x1005;

	/**
	 * Chunk size used by write() until an AirPatch reply supplies max_mtu, and the buffer size
	 * used by read().
	 */
	private static final int PAYLOAD_MAX = 20;
	private static final int MAX_LINES = 50;

	private static final int MENU_CLEAR = 0x501;

	private static final int CHOOSE_FILE = 0x101;
	private static final int COMPARE_FILE = 0x102;

	private static final int CONNECTION_DIALOG = 1;
	private static final int TIMER_DIALOG = 2;

	/**
	 * Target of connectToDevice; stopConnect and serviceDisconnect reset it to null.
	 */
	private BluetoothDevice mDevice;

	/**
	 * The three handles are filled by onDiscovered() and stay null until discovery, or when the
	 * service lacks that characteristic.
	 */
	private GattCharacteristic mTransTx;
	private GattCharacteristic mTransRx;
	private GattCharacteristic mAirPatch;
	/**
	 * Null until onStartCommand runs; startScan, connectGatt, getConnectedDevices and isConnected
	 * dereference it without a check.
	 */
	public GattAdapter mGattAdapter = null;

	public BluetoothAdapter.LeScanCallback mLeScanCallback;

	private ArrayList<CharSequence> mLogBuf;
	private ArrayList<UuidMatcher> mResults;
	private ArrayList<UUID> mUuids;
	private ArrayList<UuidMatcher> mOptions;

	/**
	 * Serializes GATT operations; created in connectToDevice, cleared when a link comes up, and
	 * cleared and nulled by serviceDisconnect, after which write() drops data.
	 */
	private TransactionQueue<GattTransaction> mQueue;
	private OutputStream mStream;
	private IBinder mBinder;
	private Gatt.Listener mListener;

	private List<Gatt.Listener> mListeners;
	private Gatt.Listener mCallback;
	/**
	 * Guards mListeners in addListener/rmListener and while events are passed on to them, and the
	 * teardown in releaseGatt.
	 */
	private Object mLock;

	private Calendar mStartTime;

	private static final String ECHO_ENABLED = "echo_function_is_enabled";
	private static final String INFO_CONTENT = "the_information_body";

	private boolean mGattReady = false;

	/**
	 * The constructor assigns it, so it holds the most recently constructed instance.
	 */
	public static LeService instance;

	public LeService() {
		instance = this;
	}

	/**
	 * An object built here by new has not gone through onCreate, so its mLock, mListeners, mBinder
	 * and mCallback stay null.
	 */
	public static synchronized LeService getInstance() {
		if (instance != null) return instance;
		instance = new LeService();
		return instance;
	}

	private Gatt mGatt = null;

	public class LocalBinder extends Binder {
		public LeService getService() {
			return LeService.this;
		}
	}

	public String m_strReceivedData = "";

	@Override
	public void onCreate() {
		super.onCreate();

		// The lock must exist before any addListener, rmListener or releaseGatt call, since those
		// synchronize on it.
		mLock = new Object();
		mCallback = new TheCallback();
		mListeners = new ArrayList<Gatt.Listener>();
		mBinder = new LocalBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseGatt();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CustomLog.d("Use AospGattAdapter");
		// The adapter receives mCallback, so all GATT events for connections it opens arrive in
		// TheCallback; each start command replaces the adapter.
		mGattAdapter = new AospGattAdapter(this, mCallback);

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void addListener(Gatt.Listener lis) {
		synchronized (mLock) {
			mListeners.add(lis);
		}
	}

	public boolean rmListener(Gatt.Listener lis) {
		synchronized (mLock) {
			return mListeners.remove(lis);
		}
	}

	/**
	 * Clears the ready flag, then disconnects before closing, all under mLock, and always leaves
	 * mGatt null.
	 */
	private void releaseGatt() {
		synchronized (mLock) {
			mGattReady = false;

			if (mGatt != null) {
				mGatt.disconnect();
				mGatt.close();
			}
			mGatt = null;
		}
	}

	/**
	 * Only one connection is kept: an existing one is closed first. Service discovery is requested
	 * right after connectGatt returns; its result arrives in onServicesDiscovered.
	 */
	public Gatt connectGatt(Context context, boolean autoConnect,
							BluetoothDevice device) {
		CustomLog.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ connectGatt");

		if (mGatt != null) {
			closeGatt(device);
			CustomLog.d("mGatt is not null");
		}
		if (mCallback == null)
			mCallback = new TheCallback();

		mGatt = mGattAdapter.connectGatt(context, autoConnect, mCallback,
				device);
		mGatt.discoverServices();
		return mGatt;
	}

	/**
	 * The device argument is not used; the single mGatt handle is closed and dropped.
	 */
	public void closeGatt(BluetoothDevice device) {
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
	}

	public boolean startScan(GattAdapter.LeScanCallback cb) {
		return mGattAdapter.startLeScan(cb);
	}

	public void stopScan(GattAdapter.LeScanCallback cb) {
		if (mGattAdapter != null)
			mGattAdapter.stopLeScan(cb);
	}

	/**
	 * Both arguments are ignored; this reconnects the existing mGatt, which must be non-null.
	 */
	public boolean connect(BluetoothDevice device, boolean autoConnect) {
		return mGatt.connect();
	}

	/**
	 * Teardown order: queue the notification-disable write, then for each connected device remove
	 * the bond through reflection and disconnect. Next, clear the stored address and turn the
	 * adapter off, re-enabling it 100 ms later. Finally, empty the collections and run stopConnect
	 * before mService is nulled.
	 */
	public void serviceDisconnect() {
		CustomLog.d("serviceDisconnect L");
		disableNotification();
		List<BluetoothDevice> bleutoothDevices = mGattAdapter
				.getConnectedDevices();
		CustomLog.d("pairedDevices size : " + bleutoothDevices.size());

		for (BluetoothDevice bleutooDevice : bleutoothDevices) {
			try {
				// removeBond is looked up by reflection; a failure for one device is only printed
				// and the loop continues with the next.
				Method m = bleutooDevice.getClass()
						.getMethod("removeBond", (Class[]) null);
				CustomLog.d("serviceDisconnect bleutooDevice Name : "+ bleutooDevice.getName());
				m.invoke(bleutooDevice, (Object[]) null);
				
				mService.disconnect(bleutooDevice);
				
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		if (mGattAdapter != null) {
			// An empty address makes isConnected() return false.
			mGattAdapter.setCurrentDeviceAddress("");
			mGattAdapter.getBluetoothAdapter().cancelDiscovery();
			mGattAdapter.getBluetoothAdapter().disable();
			
		    // The Handler binds to the calling thread's Looper, so this method must be called on a
		    // thread that has one, such as the main thread.
		    new Handler().postDelayed(new Runnable() {
		        public void run() {
		        	mGattAdapter.getBluetoothAdapter().enable();
		        }
		    }, 100);			
		}

		if (mQueue != null) {
			mQueue.clear();
			mQueue = null;
		}
		if (mResults != null) {
			mResults.clear();
			mResults = null;
		}
		if (mUuids != null) {
			mUuids.clear();
			mUuids = null;
		}
		if (mOptions != null) {
			mOptions.clear();
			mOptions = null;
		}

		// stopConnect only acts while mService is non-null, so it must run before mService is
		// cleared on the next line.
		stopConnect();
		mService = null;
		mDevice = null;
	}

	/**
	 * Disconnects at once and closes 100 ms later. The runnable re-checks mGatt because
	 * connectGatt or closeGatt may have replaced or cleared it in between.
	 */
	public void disconnect(final BluetoothDevice device) {
		CustomLog.d("f>LeService ->disconnect : " + device.getName());
		if (mGatt != null){
			mGatt.disconnect();
			
		    new Handler().postDelayed(new Runnable() {
		        public void run() {
		    		if (mGatt != null) {
		    			mGatt.close();
		    			mGatt = null;
		    		}
		        }
		    }, 100);			
		}
	}

	public List<BluetoothDevice> getConnectedDevices() {
		return mGattAdapter.getConnectedDevices();
	}

	public boolean discoverServices(BluetoothDevice device) {
		return mGatt.discoverServices();
	}

	/**
	 * Returns 0 without an adapter, which equals BluetoothProfile.STATE_DISCONNECTED.
	 */
	public int getConnectionState(BluetoothDevice device) {
		if (mGattAdapter != null)
			return mGattAdapter.getConnectionState(device);
		else
			return BluetoothProfile.STATE_DISCONNECTED;
	}

	/**
	 * This and the following pass-throughs ignore the device argument and act on mGatt, which must
	 * be non-null.
	 */
	public GattService getService(BluetoothDevice device, UUID uuidserivce) {
		return mGatt.getService(uuidserivce);
	}

	public List<GattService> getServices(BluetoothDevice device) {
		return mGatt.getServices();
	}

	public boolean readCharacteristic(GattCharacteristic chr) {
		return mGatt.readCharacteristic(chr);
	}

	public boolean writeCharacteristic(GattCharacteristic chr) {
		return mGatt.writeCharacteristic(chr);
	}

	public boolean readDescriptor(GattDescriptor dec) {
		return mGatt.readDescriptor(dec);
	}

	public boolean writeDescriptor(GattDescriptor dec) {
		return mGatt.writeDescriptor(dec);
	}

	/**
	 * Returns false instead of throwing when there is no connection; a null characteristic is
	 * passed straight to mGatt.
	 */
	public boolean setCharacteristicNotification(GattCharacteristic chr,
			boolean enable) {
		CustomLog.d("f> setCharacteristicNotification() : ");
		if (chr != null)
			CustomLog.d("chr is not null");
		else
			CustomLog.d("chr is null");
		if (mGatt != null)
			return mGatt.setCharacteristicNotification(chr, enable);
		return false;
	}

	public boolean ismGattReady() {
		return mGattReady;
	}

	public void setmGattReady(boolean mGattReady) {
		this.mGattReady = mGattReady;
	}

	/**
	 * Points mService at this service itself, so every later mService call runs on this instance.
	 * mService also serves as the "session active" flag checked elsewhere.
	 */
	public void initialize() {
		CustomLog.d("f > initialize");

		if (mService == null) {
			mService = this;
			if (mListener != null) mService.addListener(mListener);   // none on the first call
		}

		if (mListener == null)
			mListener = new TheCallback();
	}

	/**
	 * handle message passing
	 */
	@Override
	public void onTransact(GattTransaction trans) {
		if (trans.isForDescriptor()) {
			GattDescriptor desc = trans.desc;
			boolean sent = mService.writeDescriptor(desc);
			CustomLog.d("writing "
					+ desc.getCharacteristic().getUuid().toString()
					+ " descriptor:" + sent);
		} else if (trans.chr != null) {
			CustomLog.d("f>onTransact : " + trans.chr + "  type "
					+ trans.chr.getClass().getName());
			trans.chr.setValue(trans.value);
			if (trans.isWrite) {
				// Default write type requests a write with response from the peer.
				trans.chr.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				if (mService != null)
					mService.writeCharacteristic(trans.chr);
			} else {
				if (mService != null)
					mService.readCharacteristic(trans.chr);
			}
		}
	}

	/**
	 * Null until initialize(); stopConnect and serviceDisconnect null it again.
	 */
	public LeService mService;

	/**
	 * Descriptor reads and RSSI are forwarded to every registered listener; all other events are
	 * handled here.
	 */
	class TheCallback implements Gatt.Listener {
		@Override
		public void onCharacteristicChanged(Gatt gatt, GattCharacteristic chr) {

			byte[] b_array = chr.getValue();
			// Decoded with the platform default charset and kept in the public m_strReceivedData
			// field as the latest notification.
			m_strReceivedData = new String(b_array);

			CustomLog.d("on chr changed = " + m_strReceivedData);

			if (chr.getUuid().equals(Bluebit.CHR_ISSC_TRANS_TX))
			{
			}

			// AirPatch reply layout: bytes 0–1 must be 0x00 0x24 (0x24 is the request byte sent by
			// sendVendorMPEnable), byte 4 is a credit count, and bytes 2–3 give the MTU.
			if (chr.getUuid().equals(Bluebit.CHR_AIR_PATCH)
					&& b_array != null && b_array.length >= 5) {
				ByteBuffer buf = ByteBuffer.wrap(b_array);

				// The relative get() calls advance the position, and the second runs only if the
				// first matched. The later indexed reads do not depend on the position.
				if (buf.get() == 0x00 && buf.get() == 0x24) {
					byte credit_tmp = buf.get(4);
					// Integer.MAX_VALUE marks "no credit report yet"; the first report resets
					// credit to 0 and records max_credit.
					if (credit == Integer.MAX_VALUE) {
						credit = 0;
						max_credit = credit_tmp;
					}

					CustomLog.i("Add credit :" + credit_tmp);
					credit += credit_tmp;

					// ByteBuffer reads big-endian. For example, bytes 00 24 00 17 05 give
					// getShort(2) = 23, so mtu = 20 and credit grows by 5. A result of 0 or less
					// is ignored, since a zero chunk size would keep write() from ever finishing.
					int mtu = buf.getShort(2) - 3;
					if (mtu > 0) {
						max_mtu = mtu;
					}
				}
			}
		}

		/**
		 * Logs every byte, then releases the queue so the next transaction can run.
		 */
		@Override
		public void onCharacteristicRead(Gatt gatt, GattCharacteristic chr,
				int status) {
			CustomLog.e("read bluetooth data!!!!!");			
			CustomLog.d("read char, uuid=" + chr.getUuid().toString());
			byte[] vb = chr.getValue();
			CustomLog.d("get value, byte length:" + vb.length);

			for (int i = 0; i < vb.length; i++) {
				CustomLog.d("[" + i + "]" + Byte.toString(vb[i]));
			}
			mQueue.onConsumed();
		}

		/**
		 * The queue is released before the status is examined, so a failed write does not block
		 * later chunks.
		 */
		@Override
		public void onCharacteristicWrite(Gatt gatt, GattCharacteristic chr,
				int status) {
			// transaction consumed (serviceDisconnect may have dropped the queue since).
			if (mQueue != null) mQueue.onConsumed();

			if (chr.getUuid().equals(Bluebit.CHR_AIR_PATCH)) {
				CustomLog.i("Write AirPatch Characteristic:" + status);
			} else {

				// mSuccess and mFail count bytes, not writes, for every characteristic except
				// AirPatch.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mSuccess += chr.getValue().length;
				} else {
					mFail += chr.getValue().length;
				}
				String msg = String
						.format("CHECK FUNCTION LOG[RUPAUS] : %d bytes, success= %d, fail= %d, pending= %d",
								chr.getValue().length, mSuccess, mFail,
								mQueue.size());
				msgShow("wrote", msg);

				// Runs once, when the queue has drained and a start time was recorded, then clears
				// the start time.
				if (mQueue.size() == 0 && mStartTime != null) {
					Calendar calendar = Calendar.getInstance();
					long timeSpan = calendar.getTimeInMillis()
							- mStartTime.getTimeInMillis();
					msgShow("time",
							"spent " + (timeSpan / 1000) + " seconds");
					mStartTime = null;
				}
			}
		}

		@Override
		public void onConnectionStateChange(Gatt gatt, int status,
				int currentState) {
			CustomLog.d("f > onConnectionStateChange");

			BluetoothDevice state_device = null;
			String device_addr = "";

			// On connect, services are handled and the peer's address is recorded. On disconnect,
			// device_addr stays empty, which makes isConnected() false, and the activity receives
			// a null device.
			if (currentState == BluetoothProfile.STATE_CONNECTED) {				
				CustomLog.d("#################################################STATE_CONNECTED | "+mService.getConnectionState(mDevice));

				// a write sent into the last link as it dropped never completes: start the new link empty
				if (mQueue != null) mQueue.clear();
				onConnected();

				state_device = gatt.getDevice();
				device_addr = gatt.getDevice().getAddress();
			} else if (currentState == BluetoothProfile.STATE_DISCONNECTED) {
				CustomLog.d("#################################################STATE_DISCONNECTED | "+mService.getConnectionState(mDevice));
				
				MainActivity.getInstance().doStop();
			}

			if (mGattAdapter != null)
				mGattAdapter.setCurrentDeviceAddress(device_addr);

			BluetoothActivity.getInstance().updateBluetooth(state_device,
					currentState);
		}

		@Override
		public void onDescriptorRead(Gatt gatt, GattDescriptor des, int status) {
			synchronized (mLock) {
				Iterator<Gatt.Listener> l = mListeners.iterator();
				while (l.hasNext()) {
					Gatt.Listener lis = l.next();
					lis.onDescriptorRead(gatt, des, status);
				}
			}
		}

		/**
		 * Releases the queue first, as in onCharacteristicWrite.
		 */
		@Override
		public void onDescriptorWrite(Gatt gatt, GattDescriptor des, int status) {
			// transaction consumed (serviceDisconnect may have dropped the queue since).
			if (mQueue != null) mQueue.onConsumed();

			GattCharacteristic chr = des.getCharacteristic();
			if (chr.getUuid().equals(Bluebit.CHR_AIR_PATCH)) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					CustomLog.i("Write AirPatch Descriptor Success");
				}
			} else {

				if (status == BluetoothGatt.GATT_SUCCESS) {
					byte[] value = des.getValue();
					if (!Arrays.equals(value,
							des.getConstantBytes(22919))) {
						Arrays.equals(value,
								des.getConstantBytes(22920));
					}
				}
			}
		}

		@Override
		public void onReadRemoteRssi(Gatt gatt, int rssi, int status) {
			synchronized (mLock) {
				Iterator<Gatt.Listener> l = mListeners.iterator();
				while (l.hasNext()) {
					Gatt.Listener lis = l.next();
					lis.onReadRemoteRssi(gatt, rssi, status);
				}
			}
		}

		@Override
		public void onServicesDiscovered(Gatt gatt, int status) {
			onDiscovered();
		}
	};

	/**
	 * Does nothing unless a session is active. Disconnect schedules a deferred close, while
	 * closeGatt closes at once.
	 */
	private void stopConnect() {
		if (mService != null) {
			CustomLog.d("stop Connect mService!@#!@#!@");
			mService.disconnect(mDevice);
			mService.closeGatt(mDevice);
			mService = null;
			mDevice = null;
		}
	}

	/**
	 * Skips a new discovery when the handle already lists services, and goes straight to locating
	 * the characteristics.
	 */
	private void onConnected() {
		// discover
		List<GattService> svc = mService.getServices(mDevice);
		if (svc == null || svc.size() == 0) {
			CustomLog.d("no services, do discovery");
			mService.discoverServices(mDevice);
		} else {
			onDiscovered();
		}
	}
	/**
	 * Based only on the address stored by the connection callbacks, not on a live connection-state
	 * query.
	 */
	public boolean isConnected(){
		if(mGattAdapter.getCurrentDeviceAddress()==null||mGattAdapter.getCurrentDeviceAddress().isEmpty())
			return false;
		else 
			return true;
	}
	
	/**
	 * Collects service and characteristic UUIDs into mUuids. Only connectToDevice calls this
	 * overload; the discovery callback uses the no-argument onDiscovered.
	 */
	private void onDiscovered(BluetoothDevice device) {
		CustomLog.d("on discovered:");
		if (mService != null) {
			List<GattService> svcs = mService.getServices(device);
			CustomLog.d("discovered result:" + svcs.size());
			for (GattService svc : svcs) {
				appendService(svc);
			}
		}
	}

	private void appendService(GattService svc) {
		CustomLog.d("append Service:" + svc.getUuid().toString());
		appendUuid(svc.getUuid());
		// chrs
		List<GattCharacteristic> chrs = svc.getCharacteristics();
		for (GattCharacteristic chr : chrs) {
			CustomLog.d("  append chr:" + chr.getUuid().toString());
			appendUuid(chr.getUuid());
		}
	}

	/**
	 * Keeps mUuids free of duplicates with a linear contains check; mUuids must already exist, as
	 * connectToDevice creates it.
	 */
	public void addUuidInUiThread(UUID uuid) {
		if (mUuids.contains(uuid)) {
			return;
		}
		mUuids.add(uuid);
	}

	private void appendUuid(UUID uuid) {
		addUuidInUiThread(uuid);
	}

	/**
	 * Collections and the queue are created lazily, so a repeated call reuses them. If the device
	 * already reports connected, services are handled here; otherwise the work continues in
	 * onConnectionStateChange.
	 */
	public void connectToDevice(BluetoothDevice device) {
		if (mResults == null) {
			mResults = new ArrayList<UuidMatcher>();
		}
		if (mUuids == null) {
			mUuids = new ArrayList<UUID>();
		}
		if (mOptions == null) {
			mOptions = new ArrayList<UuidMatcher>();
			initOptions(mOptions);
		}
		if (mQueue == null) {
			mQueue = new TransactionQueue<GattTransaction>(this);
		}

		mDevice = device;

		// connect service
		if (mService == null) {
			initialize();
		}

		mService.connectGatt(this, false, mDevice);

		CustomLog.d("f>connectToDevice ");
		if (mService.getConnectionState(mDevice) == BluetoothProfile.STATE_CONNECTED) {
			CustomLog.d("already connected to device");

			List<GattService> svc = mService.getServices(mDevice);
			if (svc == null || svc.size() == 0) {
				CustomLog.d("start discovering services");
				mService.discoverServices(mDevice);
			} else {
				onDiscovered(mDevice);
			}
		}
	}

	/**
	 * Builds one UuidMatcher per device profile, lighting first and then transparent, each from a
	 * Bluebit UUID array.
	 */
	private void initOptions(ArrayList<UuidMatcher> options) {
		addLighting(options);
		addTransparent(options);
	}

	private void addTransparent(ArrayList<UuidMatcher> options) {
		UuidMatcher rules = new UuidMatcher();

		for (int i = 0; i < Bluebit.UUIDS_OF_TRANSPARENT.length; i++) {
			rules.addRule(Bluebit.UUIDS_OF_TRANSPARENT[i]);
		}
		options.add(rules);
	}

	private void addLighting(ArrayList<UuidMatcher> options) {
		UuidMatcher rules = new UuidMatcher();

		for (int i = 0; i < Bluebit.UUIDS_OF_LIGHTING.length; i++) {
			rules.addRule(Bluebit.UUIDS_OF_LIGHTING[i]);
		}
		options.add(rules);
	}

	/**
	 * A device without the proprietary service leaves all three characteristics null and gets no
	 * notification request. Any of the three characteristics may come back null.
	 */
	private void onDiscovered() {
		// Get tx rx characteristic
		GattService svc = mService.getService(mDevice,
				Bluebit.SERVICE_ISSC_PROPRIETARY);
		if (svc == null) {
			mTransTx = mTransRx = mAirPatch = null;
			return;
		}

		mTransTx = svc.getCharacteristic(Bluebit.CHR_ISSC_TRANS_TX);
		mTransRx = svc.getCharacteristic(Bluebit.CHR_ISSC_TRANS_RX);
		mAirPatch = svc.getCharacteristic(Bluebit.CHR_AIR_PATCH);

		CustomLog.d(String.format("found Tx:%b, Rx:%b, AirPatch:%b",
				mTransTx != null, mTransRx != null, mAirPatch != null));

		enableNotification();
	}

	/**
	 * Turns on local notification delivery, then queues the client-config descriptor write without
	 * starting the queue: an idle queue starts itself (posted to the main looper). Queuing needs
	 * mQueue from connectToDevice.
	 */
	private void enableNotification() {
		if (mService == null) {
			initialize();
		}

		boolean success = mService.setCharacteristicNotification(mTransTx,
				true);
		CustomLog.d("set notification:" + success);
		// enable notification (22919 selects the enable value, 22920 the disable value)
		if (mTransTx != null) {
			GattDescriptor dec = mTransTx
					.getDescriptor(Bluebit.DES_CLIENT_CHR_CONFIG);
			dec.setValue(dec
					.getConstantBytes(22919));
			GattTransaction trans = new GattTransaction(dec,
					dec.getConstantBytes(22919));
			mQueue.add(trans);
		}
	}

	/**
	 * Unlike enableNotification, this also calls process(), so on an idle queue the descriptor
	 * write goes out at once, before serviceDisconnect tears the link down.
	 */
	private void disableNotification() {
		boolean success = mService.setCharacteristicNotification(mTransTx,
				false);
		CustomLog.d("set notification:" + success);
		if (mTransTx != null) {
			CustomLog.d("disableNotification");

			GattDescriptor dec = mTransTx.getDescriptor(Bluebit.DES_CLIENT_CHR_CONFIG);
			dec.setValue(dec.getConstantBytes(22920));

			GattTransaction trans = new GattTransaction(dec, dec.getConstantBytes(22920));

			if(trans != null && mQueue != null){
				mQueue.add(trans);
				mQueue.process();
			}
		}
	}

	/**
	 * Queue order matters. The AirPatch notification enable goes first, so the reply to the 0x24
	 * request can reach onCharacteristicChanged; then come the 0x03 and 0x24 writes. Processing
	 * starts only after all three are queued.
	 */
	private void sendVendorMPEnable() {
		CustomLog.d("f>sendVendorMPEnable");
		if (mAirPatch == null) {
			return;
		}
		enableAirPatchNotification();

		byte[] mp_enable = { 0x03 };
		GattTransaction trans = new GattTransaction(mAirPatch, mp_enable);
		mQueue.add(trans);

		byte[] mtu_request = { 0x24 };
		trans = new GattTransaction(mAirPatch, mtu_request);
		mQueue.add(trans);

		mQueue.process();
	}

	private void enableAirPatchNotification() {
		GattTransaction trans;
		CustomLog.d("enableAirPatchNotification");

		boolean success = mService.setCharacteristicNotification(mAirPatch,
				true);
		CustomLog.d("set notification:" + success);

		GattDescriptor dec = mAirPatch
				.getDescriptor(Bluebit.DES_CLIENT_CHR_CONFIG);
		// Returns without queuing anything if the characteristic has no client-config descriptor.
		if (dec == null) {
			return;
		}

		byte[] bdata = dec.getConstantBytes(22919);
		if (bdata != null) {
			dec.setValue(bdata);
			trans = new GattTransaction(dec, bdata);
			if(trans != null && mQueue != null) mQueue.add(trans);
		}
	}

	/**
	 * Queues the disable write without calling process(); an idle queue starts itself.
	 */
	private void disableAirPatchNotification() {
		CustomLog.d("disableAirPatchNotification");

		boolean success = mService.setCharacteristicNotification(mAirPatch,
				false);
		CustomLog.d("set notification:" + success);
		GattDescriptor dec = mAirPatch
				.getDescriptor(Bluebit.DES_CLIENT_CHR_CONFIG);
		dec.setValue(dec.getConstantBytes(22920));
		GattTransaction trans = new GattTransaction(dec,
				dec.getConstantBytes(22920));
		mQueue.add(trans);
	}

	/**
	 * handle data send/receive
	 */
	private void writeToStream(byte[] value) {
		// A no-op while mStream is null; write errors are reported through msgShow instead of
		// being thrown.
		if (mStream != null) {
			try {
				mStream.write(value, 0, value.length);
				mStream.flush();
			} catch (IOException e) {
				msgShow("write fail", e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends received bytes back twice: over the air through write(), and to the stream.
	 */
	private void onEcho(byte[] data) {
		Bundle b = new Bundle();
		StringBuffer line = new StringBuffer();
		if (data == null) {
			line.append("Received empty data");
		} else {
			String str = new String(data);
			msgShow("recv", str);

			// echo on the air
			write(data);

			// echo on uart
			writeToStream(data);
			msgShow("echo", str);
		}

		b.putCharSequence(INFO_CONTENT, line);
	}

	/**
	 * Joins head and content as "head: content" and logs the result.
	 */
	private void msgShow(CharSequence head, CharSequence content) {
		StringBuffer content_str = new StringBuffer();
		Bundle b = new Bundle();
		content_str.append(head);
		content_str.append(": ");
		content_str.append(content);

		CustomLog.d(content_str.toString());

		b.putCharSequence(INFO_CONTENT, content_str.toString());
	}

	private void write(CharSequence cs) {
		// getBytes uses the platform default charset.
		write(cs.toString().getBytes());
	}

	public void write(String data) {
		CustomLog.d("f>Write : " + data + " | tobyte : " + data.getBytes());
		write(data.getBytes());
	}

	/**
	 * max_mtu starts at PAYLOAD_MAX and is replaced by the AirPatch MTU reply. credit uses
	 * Integer.MAX_VALUE as its initial marker.
	 */
	private int max_mtu = PAYLOAD_MAX;
	private int credit = Integer.MAX_VALUE;
	private int max_credit;
	private int mSuccess = 0;
	private int mFail = 0;

	/**
	 * Splits value into chunks of at most max_mtu bytes, each queued as a write to mTransRx. For
	 * example, 45 bytes with max_mtu 20 become 20, 20 and 5. process() is called only when the new
	 * chunk is the sole waiting entry; it does nothing while a transaction is out, and onConsumed
	 * then passes the chunk on (an idle queue also starts itself after add()). Without a queue,
	 * chunks are still sliced but dropped.
	 */
	private void write(byte[] value) {
		ByteBuffer buf = ByteBuffer.allocate(value.length);
		buf.put(value);
		buf.position(0);

		CustomLog.d("buf.remaining() : " + buf.remaining());
		while (buf.remaining() != 0) {
			byte[] sendMsg;
			if (buf.remaining() > max_mtu)
				sendMsg = new byte[max_mtu];
			else
				sendMsg = new byte[buf.remaining()];

			buf.get(sendMsg, 0, sendMsg.length);
			if (mQueue != null) {
				GattTransaction trans = new GattTransaction(mTransRx, sendMsg);
				mQueue.add(trans);
				if (mQueue.size() == 1) {
					mQueue.process();
				}
			}
		}
	}

	public void read() {
		if(mQueue != null){
			byte[] test = new byte[PAYLOAD_MAX];
			new GattTransaction(mTransTx, test, false);
			CustomLog.d("[RUPAUS] request read bluetooth data...");
		}
	}
}
