package com.quanotra.ble.project.mercury.packet;

/**
 * Only the response code matters; the payload is not read.
 */
public class ResponseDeleteFilePacket extends ResponsePacket {

    public ResponseDeleteFilePacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.DELETE_FILE, rspCode);
    }
}
