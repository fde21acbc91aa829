/*
 * The phone's Bluetooth LE side as LeService sees it: scanning, opening GATT connections, and the
 * address of the device the app is connected to.
 */
package com.dalviza.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.List;

public interface GattAdapter {

    interface LeScanCallback {
        /**
         * One advertisement seen during a scan; a device is reported again for each one.
         */
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    /**
     * Opens a GATT connection to device; its events go to listener.
     */
    Gatt connectGatt(Context context, boolean autoConnect, Gatt.Listener listener,
                     BluetoothDevice device);

    /**
     * Starts a scan for LE devices, stopping any scan already running.
     */
    boolean startLeScan(LeScanCallback callback);

    /**
     * Stops the running scan.
     */
    void stopLeScan(LeScanCallback callback);

    /**
     * Devices with an open GATT connection.
     */
    List<BluetoothDevice> getConnectedDevices();

    /**
     * The GATT connection state of device, a BluetoothProfile.STATE_* value.
     */
    int getConnectionState(BluetoothDevice device);

    /**
     * Records the address of the connected device; "" when none.
     */
    void setCurrentDeviceAddress(String address);

    /**
     * The address recorded by setCurrentDeviceAddress; "" when no device is connected.
     */
    String getCurrentDeviceAddress();

    BluetoothAdapter getBluetoothAdapter();

    /**
     * The device with this hardware address, e.g. "00:11:22:AA:BB:CC".
     */
    BluetoothDevice getBluetoothDevice(String address);

    /**
     * Whether Bluetooth is turned on.
     */
    boolean getBluetoothEnalbe();
}
