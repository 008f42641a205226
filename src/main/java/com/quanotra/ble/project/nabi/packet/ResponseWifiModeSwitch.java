package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;

public class ResponseWifiModeSwitch extends ResponsePacket {

    /**
     * The decoder is never read; only the response code matters.
     */
    public ResponseWifiModeSwitch(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Type.WIFI_MODE_SWITCH, rspCode);
    }
}
