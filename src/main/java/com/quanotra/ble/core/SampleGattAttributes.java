package com.quanotra.ble.core;

import java.util.UUID;

/**
 * The dashcam's GATT layout: one service with a characteristic the phone writes its commands to
 * and one the device notifies its packets on; and the states of the link to it.
 */
public class SampleGattAttributes {
    public static final UUID NABI_SERVICE = UUID.fromString("21414698-806e-48e7-8593-5bd1b4f3a200");
    public static final UUID NABI_COMMAND_CHARACTERISTIC = UUID.fromString("21414698-806e-48e7-8593-5bd1b4f3a201");
    public static final UUID NABI_NOTIFY_CHARACTERISTIC = UUID.fromString("21414698-806e-48e7-8593-5bd1b4f3a202");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public enum EConnectStatus {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED
    }
}
