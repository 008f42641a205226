package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;

public class ResponseSyncSwitchData extends ResponsePacket {

    /**
     * The decoder is never read; only the response code matters.
     */
    public ResponseSyncSwitchData(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Type.SYNC_SWITCH_DATA, rspCode);
    }
}
