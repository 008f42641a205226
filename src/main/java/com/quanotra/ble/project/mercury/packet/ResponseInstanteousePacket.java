package com.quanotra.ble.project.mercury.packet;

/**
 * Payload on success: the struct version of the data packets that follow (1 byte).
 */
public class ResponseInstanteousePacket extends ResponsePacket {

    public ResponseInstanteousePacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.INSTANTANEOUS, rspCode);
        if (rspCode != ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            return;
        }
        mFileStructureVersion = decoder.uint8();
    }
}
