package com.quanotra.ble.project.mercury.packet;

/**
 * Only the response code matters; the payload is not read.
 */
public class ResponseSetNotificationPacket extends ResponsePacket {

    public ResponseSetNotificationPacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.SET_NOTIFICATION, rspCode);
    }
}
