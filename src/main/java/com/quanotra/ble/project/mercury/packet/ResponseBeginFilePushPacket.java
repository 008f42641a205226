package com.quanotra.ble.project.mercury.packet;

/**
 * Payload on success: struct version (1 byte), then the connection interval in microseconds
 * (4 bytes), kept in milliseconds.
 */
public class ResponseBeginFilePushPacket extends ResponsePacket {

    public ResponseBeginFilePushPacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.BEGIN_FILE_PUSH, rspCode);
        if (rspCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            return;
        }
        mFileStructureVersion = decoder.uint8();
        mConnectionInterval = decoder.uint32() / 1000;
    }
}
