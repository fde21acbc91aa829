/*
 * A GATT characteristic, wrapping android.bluetooth.BluetoothGattCharacteristic. Wrappers of the
 * same characteristic share its value.
 */
package com.dalviza.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public class GattCharacteristic {

    private final BluetoothGattCharacteristic mChr;

    public GattCharacteristic(BluetoothGattCharacteristic chr) {
        mChr = chr;
    }

    BluetoothGattCharacteristic getImpl() {
        return mChr;
    }

    public UUID getUuid() {
        return mChr.getUuid();
    }

    /**
     * The last value read, written or notified.
     */
    public byte[] getValue() {
        return mChr.getValue();
    }

    /**
     * Sets the value the next write sends.
     */
    public boolean setValue(byte[] value) {
        return mChr.setValue(value);
    }

    /**
     * A BluetoothGattCharacteristic.WRITE_TYPE_* value.
     */
    public void setWriteType(int writeType) {
        mChr.setWriteType(writeType);
    }

    /**
     * The descriptor with this UUID, or null when the characteristic has none.
     */
    public GattDescriptor getDescriptor(UUID uuid) {
        BluetoothGattDescriptor des = mChr.getDescriptor(uuid);
        return des == null ? null : new GattDescriptor(des);
    }
}
