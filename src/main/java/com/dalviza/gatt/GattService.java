/*
 * A discovered GATT service, wrapping android.bluetooth.BluetoothGattService.
 */
package com.dalviza.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Each call builds new GattCharacteristic wrappers around the platform objects, so two calls never
 * hand back the same wrapper instances.
 */
public class GattService {

    private final BluetoothGattService mService;

    public GattService(BluetoothGattService service) {
        mService = service;
    }

    public UUID getUuid() {
        return mService.getUuid();
    }

    public List<GattCharacteristic> getCharacteristics() {
        // Keeps the platform's order of characteristics; a service without characteristics gives
        // an empty list, never null.
        List<GattCharacteristic> chrs = new ArrayList<GattCharacteristic>();
        for (BluetoothGattCharacteristic chr : mService.getCharacteristics()) {
            chrs.add(new GattCharacteristic(chr));
        }
        return chrs;
    }

    /**
     * The characteristic with this UUID, or null when the service has none.
     */
    public GattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic chr = mService.getCharacteristic(uuid);
        return chr == null ? null : new GattCharacteristic(chr);
    }
}
