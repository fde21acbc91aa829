/*
 * UUIDs of the treadmill's Bluetooth LE transparent UART: the proprietary service, its TX
 * (notify, treadmill to phone), RX (write, phone to treadmill) and AirPatch characteristics, and
 * the standard client characteristic configuration descriptor.
 */
package com.dalviza;

import java.util.UUID;

public class Bluebit {

    public static final UUID SERVICE_ISSC_PROPRIETARY = UUID
            .fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");

    public static final UUID CHR_ISSC_TRANS_TX = UUID
            .fromString("49535343-1E4D-4BD9-BA61-23C647249616");

    public static final UUID CHR_ISSC_TRANS_RX = UUID
            .fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");

    public static final UUID CHR_AIR_PATCH = UUID
            .fromString("49535343-6DAA-4D02-ABF6-19569ACA69FE");

    public static final UUID DES_CLIENT_CHR_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The UUIDs a device must offer for the transparent (UART) profile.
     */
    public static final UUID[] UUIDS_OF_TRANSPARENT = {
            SERVICE_ISSC_PROPRIETARY,
            CHR_ISSC_TRANS_TX,
            CHR_ISSC_TRANS_RX
    };

    /**
     * The lighting profile: the treadmill offers none, so no UUIDs are known for it.
     */
    public static final UUID[] UUIDS_OF_LIGHTING = {};
}
