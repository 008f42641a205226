/*
 * Handles the reply to a periodic message. It reads no payload and only records the response code.
 */
package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;

public class ResponsePeriodicMessage extends ResponsePacket {

    public ResponsePeriodicMessage(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Type.PERIODIC_MESSAGE, rspCode);

        // The decoder is never read, and on failure the inherited version is set to -1.
        if (rspCode != ResponsePacket.ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
    }
}
