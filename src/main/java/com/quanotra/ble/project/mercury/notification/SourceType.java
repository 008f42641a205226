/*
 * Two one-byte source codes, 0 for NOTIFICATION and 1 for DATA.
 */
package com.quanotra.ble.project.mercury.notification;

public enum SourceType {
    NOTIFICATION((byte) 0), DATA((byte) 1);
    /**
     * Package-private, so code in the same package can read it directly as well as through
     * getCode.
     */
    final byte code;
    SourceType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
