/*
 * Notification event flags, each a distinct single bit (1, 2, 4, 8, 16), so several can be OR'ed
 * into one byte.
 */
package com.quanotra.ble.project.mercury.notification;

public enum EventFlag {
    SILENT((byte) 1),
    IMPORTANT((byte) (1 << 1)),
    PRE_EXISTING((byte) (1 << 2)),
    POSITIVE_ACTION((byte) (1 << 3)),
    NEGATIVE_ACTION((byte) (1 << 4)),;

    private final byte code;

    EventFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

}
