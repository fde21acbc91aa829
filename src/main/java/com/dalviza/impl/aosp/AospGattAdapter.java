/*
 * GattAdapter over the platform's android.bluetooth API (BluetoothManager, BluetoothAdapter,
 * BluetoothDevice.connectGatt, BluetoothGatt). GATT events of the connections it opens are turned
 * into Gatt.Listener calls.
 */
package com.dalviza.impl.aosp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dalviza.gatt.Gatt;
import com.dalviza.gatt.GattAdapter;
import com.dalviza.gatt.GattCharacteristic;
import com.dalviza.gatt.GattDescriptor;

import java.util.List;

/**
 * A single mCallback serves every connection this adapter opens, and at most one platform scan
 * callback is kept, wrapping the caller's.
 */
public class AospGattAdapter implements GattAdapter {

    private final BluetoothManager mManager;
    private final BluetoothAdapter mAdapter;

    /**
     * Receives the events of every connection this adapter opens; connectGatt replaces it with
     * the listener it is given.
     */
    private Gatt.Listener mListener;

    /**
     * The platform callback of the running scan, null when none runs.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback;

    /**
     * Only stored and returned here; it reads "" until setCurrentDeviceAddress is called.
     */
    private String mCurrentAddress = "";

    public AospGattAdapter(Context context, Gatt.Listener listener) {
        mManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = mManager.getAdapter();
        // Receives events until the first connectGatt replaces it.
        mListener = listener;
    }

    @Override
    public Gatt connectGatt(Context context, boolean autoConnect, Gatt.Listener listener,
                            BluetoothDevice device) {
        // Set before connectGatt so the listener is in place before the platform can deliver the
        // first event to mCallback.
        mListener = listener;
        // Every callback wraps its gatt in a new Gatt, so listeners get a different wrapper object
        // than the one returned here.
        return new Gatt(device.connectGatt(context, autoConnect, mCallback));
    }

    @Override
    public boolean startLeScan(final LeScanCallback callback) {
        // A new wrapper is made on each call, so the old one must be stopped first, or it would
        // keep scanning with no reference left to stop it.
        if (mScanCallback != null) {
            mAdapter.stopLeScan(mScanCallback);
        }
        mScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Each scan result goes to the caller's callback unchanged.
                callback.onLeScan(device, rssi, scanRecord);
            }
        };
        // mScanCallback stays set even when the platform returns false, so a later stopLeScan
        // still passes it to the adapter.
        return mAdapter.startLeScan(mScanCallback);
    }

    /**
     * Stops the running scan whatever callback is passed: callers hand in a new object each
     * time, not the one they started the scan with.
     */
    @Override
    public void stopLeScan(LeScanCallback callback) {
        // Does nothing when no scan was started, so repeated calls are harmless.
        if (mScanCallback != null) {
            mAdapter.stopLeScan(mScanCallback);
            mScanCallback = null;
        }
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        // Answered by the system BluetoothManager for the GATT profile rather than from anything
        // this adapter records.
        return mManager.getConnectedDevices(BluetoothProfile.GATT);
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        // Returns one of the BluetoothProfile state constants, such as STATE_CONNECTED.
        return mManager.getConnectionState(device, BluetoothProfile.GATT);
    }

    @Override
    public void setCurrentDeviceAddress(String address) {
        mCurrentAddress = address;
    }

    @Override
    public String getCurrentDeviceAddress() {
        return mCurrentAddress;
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        return mAdapter;
    }

    @Override
    public BluetoothDevice getBluetoothDevice(String address) {
        // The platform throws IllegalArgumentException for an address that is not a valid
        // Bluetooth address.
        return mAdapter.getRemoteDevice(address);
    }

    @Override
    public boolean getBluetoothEnalbe() {
        return mAdapter.isEnabled();
    }

    /**
     * Forwards the platform's GATT events to mListener, wrapping their objects.
     */
    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // mListener is read again for each event, so a listener set by a later connectGatt
            // receives the very next event.
            mListener.onConnectionStateChange(new Gatt(gatt), status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mListener.onServicesDiscovered(new Gatt(gatt), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic chr,
                                         int status) {
            mListener.onCharacteristicRead(new Gatt(gatt), new GattCharacteristic(chr), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic chr,
                                          int status) {
            mListener.onCharacteristicWrite(new Gatt(gatt), new GattCharacteristic(chr), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chr) {
            // The notified value is carried by the characteristic object itself; no status is
            // passed here.
            mListener.onCharacteristicChanged(new Gatt(gatt), new GattCharacteristic(chr));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor des,
                                     int status) {
            mListener.onDescriptorRead(new Gatt(gatt), new GattDescriptor(des), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor des,
                                      int status) {
            mListener.onDescriptorWrite(new Gatt(gatt), new GattDescriptor(des), status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            mListener.onReadRemoteRssi(new Gatt(gatt), rssi, status);
        }
    };
}
