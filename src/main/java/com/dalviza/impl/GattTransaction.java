/*
 * One queued GATT operation for TransactionQueue: a descriptor write, or a write or read of a
 * characteristic, with the bytes to write.
 */
package com.dalviza.impl;

import com.dalviza.gatt.GattCharacteristic;
import com.dalviza.gatt.GattDescriptor;

public class GattTransaction {

    /**
     * chr for a characteristic transaction, desc for a descriptor write; the other is null.
     */
    public final GattCharacteristic chr;
    public final GattDescriptor desc;
    public final byte[] value;
    /**
     * True for a write, false for a read of chr.
     */
    public final boolean isWrite;

    /**
     * A descriptor write of value.
     */
    public GattTransaction(GattDescriptor desc, byte[] value) {
        this.chr = null;
        this.desc = desc;
        this.value = value;
        this.isWrite = true;
    }

    /**
     * A characteristic write of value.
     */
    public GattTransaction(GattCharacteristic chr, byte[] value) {
        this(chr, value, true);
    }

    /**
     * A characteristic write of value, or a read when isWrite is false.
     */
    public GattTransaction(GattCharacteristic chr, byte[] value, boolean isWrite) {
        this.chr = chr;
        this.desc = null;
        this.value = value;
        this.isWrite = isWrite;
    }

    public boolean isForDescriptor() {
        return desc != null;
    }
}
