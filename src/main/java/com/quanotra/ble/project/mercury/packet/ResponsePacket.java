/*
 * Base for the device's replies, which keeps the response code and gives checks for its common
 * outcomes. Subclasses parse their own payload and may fill the shared struct-version and
 * connection-interval fields.
 */
package com.quanotra.ble.project.mercury.packet;

/**
 * The device's answer to a request: the type byte, the response code, then the payload.
 */
public abstract class ResponsePacket extends Packet {

    public enum ResponseCode {
        SUCCESS(0x00),
        FAILED(0x01),
        INVALID_PARAMETER(0x02),
        BUSY(0x03),
        NOT_FOUND(0x04),
        FILE_COMPLETED(0x05),
        UNKNOWN(0xFF);

        private final byte code;

        ResponseCode(final int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * A code not listed is UNKNOWN.
         */
        public static ResponseCode getByCode(final int code) {
            // Codes are compared as bytes, so 0xFF and -1 both match UNKNOWN, and an unlisted code
            // such as 0x07 also falls to UNKNOWN.
            for (ResponseCode item : values()) {
                if (item.code == (byte) code) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    private final ResponseCode mResponseCode;

    /**
     * Left at 0 unless a subclass sets it; the shown subclasses set -1 after a failed reply.
     */
    protected int mFileStructureVersion;

    /**
     * In milliseconds, set only by subclasses that read it from the payload, and no getter here
     * returns it.
     */
    protected long mConnectionInterval;

    public ResponsePacket(Type type, ResponseCode responseCode) {
        super(type);
        mResponseCode = responseCode;
    }

    public ResponseCode getResponseCode() {
        return mResponseCode;
    }

    public boolean isSuccess() {
        return mResponseCode == ResponseCode.SUCCESS;
    }

    public boolean isNotFound() {
        return mResponseCode == ResponseCode.NOT_FOUND;
    }

    public boolean isFileCompleted() {
        return mResponseCode == ResponseCode.FILE_COMPLETED;
    }

    public int getStructVersion() {
        return mFileStructureVersion;
    }
}
