package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;

public class ResponseValuePacket extends ResponsePacket {

    private final byte[] data;

    /**
     * One class answers the DVR upload, download and validate requests, so the caller gives the
     * type. The payload is kept as it came.
     */
    public ResponseValuePacket(Type type, ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(type, rspCode);
        data = decoder.getRemaining();
    }

    public byte[] getData() {
        return data;
    }
}
