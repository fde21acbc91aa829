/*
 * One GATT client connection to a device, wrapping android.bluetooth.BluetoothGatt. Its events
 * arrive in a Gatt.Listener given to GattAdapter.connectGatt.
 */
package com.dalviza.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Gatt {

    /**
     * GATT events of a connection. They may arrive on a binder thread, not the main thread.
     */
    public interface Listener {
        /**
         * A notification or indication: chr holds the new value.
         */
        void onCharacteristicChanged(Gatt gatt, GattCharacteristic chr);

        void onCharacteristicRead(Gatt gatt, GattCharacteristic chr, int status);

        void onCharacteristicWrite(Gatt gatt, GattCharacteristic chr, int status);

        /**
         * newState is a BluetoothProfile state, e.g. STATE_CONNECTED or STATE_DISCONNECTED.
         */
        void onConnectionStateChange(Gatt gatt, int status, int newState);

        void onDescriptorRead(Gatt gatt, GattDescriptor des, int status);

        void onDescriptorWrite(Gatt gatt, GattDescriptor des, int status);

        void onReadRemoteRssi(Gatt gatt, int rssi, int status);

        void onServicesDiscovered(Gatt gatt, int status);
    }

    private final BluetoothGatt mGatt;

    public Gatt(BluetoothGatt gatt) {
        mGatt = gatt;
    }

    public BluetoothDevice getDevice() {
        return mGatt.getDevice();
    }

    /**
     * Reconnects a connection that was disconnected.
     */
    public boolean connect() {
        return mGatt.connect();
    }

    public void disconnect() {
        mGatt.disconnect();
    }

    /**
     * Releases the connection; no event arrives after this.
     */
    public void close() {
        mGatt.close();
    }

    /**
     * Starts service discovery; the result arrives in Listener.onServicesDiscovered.
     */
    public boolean discoverServices() {
        return mGatt.discoverServices();
    }

    /**
     * The discovered services, empty before discovery.
     */
    public List<GattService> getServices() {
        List<GattService> services = new ArrayList<GattService>();
        for (BluetoothGattService svc : mGatt.getServices()) {
            services.add(new GattService(svc));
        }
        return services;
    }

    /**
     * The discovered service with this UUID, or null.
     */
    public GattService getService(UUID uuid) {
        BluetoothGattService svc = mGatt.getService(uuid);
        return svc == null ? null : new GattService(svc);
    }

    /**
     * Result in Listener.onCharacteristicRead.
     */
    public boolean readCharacteristic(GattCharacteristic chr) {
        return mGatt.readCharacteristic(chr.getImpl());
    }

    /**
     * Writes the characteristic's current value; result in Listener.onCharacteristicWrite.
     */
    public boolean writeCharacteristic(GattCharacteristic chr) {
        return mGatt.writeCharacteristic(chr.getImpl());
    }

    /**
     * Result in Listener.onDescriptorRead.
     */
    public boolean readDescriptor(GattDescriptor des) {
        return mGatt.readDescriptor(des.getImpl());
    }

    /**
     * Writes the descriptor's current value; result in Listener.onDescriptorWrite.
     */
    public boolean writeDescriptor(GattDescriptor des) {
        return mGatt.writeDescriptor(des.getImpl());
    }

    /**
     * Turns local delivery of the characteristic's notifications on or off. The device sends
     * them only after its client config descriptor is written as well.
     */
    public boolean setCharacteristicNotification(GattCharacteristic chr, boolean enable) {
        return mGatt.setCharacteristicNotification(chr.getImpl(), enable);
    }
}
