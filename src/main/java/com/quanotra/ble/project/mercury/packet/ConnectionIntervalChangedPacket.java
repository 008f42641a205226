package com.quanotra.ble.project.mercury.packet;

/**
 * Payload: the new connection interval in microseconds (4 bytes), kept in milliseconds.
 */
public class ConnectionIntervalChangedPacket extends EventPacket {

    private final long mInterval;

    public ConnectionIntervalChangedPacket(Decoder decoder) {
        super(Type.CONNECTION_INTERVAL_CHANGED);
        mInterval = decoder.uint32() / 1000;
    }

    public long getInterval() {
        return mInterval;
    }
}
