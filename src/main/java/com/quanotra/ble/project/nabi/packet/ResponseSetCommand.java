/*
 * Handles the reply to a set command. Its only content is the response code.
 */
package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponsePacket;

public class ResponseSetCommand extends ResponsePacket {

    public ResponseSetCommand(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Type.SET_COMMAND, rspCode);

        // No payload bytes are consumed; a non-success code marks the version -1.
        if (rspCode != ResponsePacket.ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
        }
    }
}
