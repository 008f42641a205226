/*
 * Reads the device's answer to an abort request, which says what kind of asynchronous operation it
 * stopped.
 */
package com.quanotra.ble.project.mercury.packet;

import com.quanotra.ble.project.mercury.data.AsynchronousOperationType;

/**
 * Payload on success: the kind of operation that was aborted (1 byte).
 */
public class ResponseAbortOperation extends ResponsePacket {

    private final AsynchronousOperationType mType;

    public ResponseAbortOperation(ResponseCode rspCode, Decoder decoder) {
        super(Type.ABORT_OPERATION, rspCode);
        // A failed reply reads no payload and reports NO_ASYNCHRONOUS.
        if (rspCode != ResponseCode.SUCCESS) {
            mType = AsynchronousOperationType.NO_ASYNCHRONOUS;
            return;
        }
        mType = AsynchronousOperationType.getByValue((byte) decoder.uint8());
    }

    public AsynchronousOperationType getAsynchronousOperationType() {
        return mType;
    }
}
