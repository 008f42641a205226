package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;

public class ResponseSystemControlCommand extends ResponsePacket {

    private final byte[] data;

    /**
     * The payload, kept whatever the response code: byte 0 is the state, 0x00 off and 0x01 on.
     */
    public ResponseSystemControlCommand(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Type.SYSTEM_CONTROL_COMMAND, rspCode);
        data = decoder.getRemaining();
    }

    public byte[] getData() {
        return data;
    }
}
