/*
 * The Bluetooth LE scan and connection of the earlier Bluetooth screen copies
 * (BluetoothActivity_back170210 / _back170214): one shared instance that scans with a callback the
 * screen sets, connects to one device by address and keeps its address while it is connected.
 * Connection changes are reported to BluetoothActivity_back170214.updateBluetooth.
 */
package com.dalviza.soket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.dalviza.activiy.BluetoothActivity_back170214;

public class BluetoothLeService {

    /**
     * Start and end of a scan; called on the main thread.
     */
    public interface Callbacks {
        void ScanStart();

        void ScanFinish();
    }

    /**
     * How long a scan runs before it stops by itself, in milliseconds.
     */
    private static final long SCAN_PERIOD = 10000;

    private static BluetoothLeService instance;

    /**
     * Null until initialize(), and after it on a phone without Bluetooth.
     */
    public BluetoothAdapter mBluetoothAdapter;

    /**
     * True while a scan runs.
     */
    public boolean mScanning = false;

    /**
     * True from connect() until the connection state changes or setConnecting(false).
     */
    private boolean mConnecting = false;

    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private Callbacks mCallbacks;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Address of the connected device, "" when none.
     */
    private String mCurrentAddr = "";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            bleScan(false);
        }
    };

    public static synchronized BluetoothLeService getInstance() {
        if (instance == null) {
            instance = new BluetoothLeService();
        }
        return instance;
    }

    /**
     * Gets the phone's Bluetooth adapter.
     */
    public void initialize() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public String getCurrentConnecttionAddr() {
        return mCurrentAddr;
    }

    /**
     * The callback that receives the devices found by the next scans.
     */
    public void setScanCallback(BluetoothAdapter.LeScanCallback callback) {
        mLeScanCallback = callback;
    }

    /**
     * The callbacks told when a scan starts and finishes.
     */
    public void setScanCallback(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * true starts a scan that stops by itself after SCAN_PERIOD; false stops a running scan.
     */
    public void bleScan(boolean enable) {
        if (enable) {
            mHandler.removeCallbacks(mStopScan);
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            if (mCallbacks != null) {
                mCallbacks.ScanStart();
            }
        } else if (mScanning) {
            mHandler.removeCallbacks(mStopScan);
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (mCallbacks != null) {
                mCallbacks.ScanFinish();
            }
        }
    }

    public void setConnecting(boolean connecting) {
        mConnecting = connecting;
    }

    /**
     * Starts a connection to the device with this address; the result arrives later through
     * updateBluetooth. Returns false while an earlier attempt is still going on, or when there
     * is no adapter. An earlier connection is closed first.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || mConnecting) {
            return false;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // connectGatt does not use its context argument.
        mBluetoothGatt = device.connectGatt(null, false, mGattCallback);
        mConnecting = true;
        return true;
    }

    /**
     * Disconnects; the connection is closed when the device reports the disconnection.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mConnecting = false;
            String addr = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mCurrentAddr = addr;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mCurrentAddr = "";
                gatt.close();
                if (gatt == mBluetoothGatt) {
                    mBluetoothGatt = null;
                }
            }
            BluetoothActivity_back170214.getInstance().updateBluetooth(addr, newState);
        }
    };
}
