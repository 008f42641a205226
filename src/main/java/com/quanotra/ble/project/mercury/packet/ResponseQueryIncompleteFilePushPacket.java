package com.quanotra.ble.project.mercury.packet;

/**
 * Only the response code matters; the payload is not read.
 */
public class ResponseQueryIncompleteFilePushPacket extends ResponsePacket {

    public ResponseQueryIncompleteFilePushPacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.QUERY_INCOMPLETE_FILE_PUSH, rspCode);
    }
}
