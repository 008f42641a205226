package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;

public class ResponseDeviceFWInfo extends ResponsePacket {

    /**
     * The decoder is never read; only the response code matters.
     */
    public ResponseDeviceFWInfo(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Type.GET_DEVICE_FW_INFO, rspCode);
    }
}
