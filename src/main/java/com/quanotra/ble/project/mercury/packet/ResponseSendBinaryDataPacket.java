package com.quanotra.ble.project.mercury.packet;

/**
 * Only the response code matters; the payload is not read.
 */
public class ResponseSendBinaryDataPacket extends ResponsePacket {

    public ResponseSendBinaryDataPacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.SEND_BINARY_DATA, rspCode);
    }
}
