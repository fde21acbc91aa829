/*
 * A GATT descriptor, wrapping android.bluetooth.BluetoothGattDescriptor; used for the client
 * characteristic config that turns a characteristic's notifications on and off.
 */
package com.dalviza.gatt;

import android.bluetooth.BluetoothGattDescriptor;

public class GattDescriptor {

    /**
     * Keys of getConstantBytes.
     */
    private static final int ENABLE_NOTIFICATION = 22919;
    private static final int DISABLE_NOTIFICATION = 22920;

    private final BluetoothGattDescriptor mDes;

    public GattDescriptor(BluetoothGattDescriptor des) {
        mDes = des;
    }

    BluetoothGattDescriptor getImpl() {
        return mDes;
    }

    /**
     * The characteristic this descriptor belongs to.
     */
    public GattCharacteristic getCharacteristic() {
        return new GattCharacteristic(mDes.getCharacteristic());
    }

    public byte[] getValue() {
        return mDes.getValue();
    }

    /**
     * Sets the value the next write sends.
     */
    public boolean setValue(byte[] value) {
        return mDes.setValue(value);
    }

    /**
     * The client config value for a key: 22919 enables notifications, 22920 disables them;
     * null for any other key.
     */
    public byte[] getConstantBytes(int type) {
        switch (type) {
            case ENABLE_NOTIFICATION:
                return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            case DISABLE_NOTIFICATION:
                return BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            default:
                return null;
        }
    }
}
