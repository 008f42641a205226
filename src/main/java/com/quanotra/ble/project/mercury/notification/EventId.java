/*
 * Event action codes exposed as bytes: 0 add, 1 modify, 2 remove.
 */
package com.quanotra.ble.project.mercury.notification;

public enum EventId {
    ADD((byte) 0), MODIFY((byte) 1), REMOVE((byte) 2);

    private final byte code;

    EventId(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
