package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;

public class ResponseVendorInfo extends ResponsePacket {

    /**
     * The decoder is never read; only the response code matters.
     */
    public ResponseVendorInfo(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Type.GET_VENDOR_INFO, rspCode);
    }
}
