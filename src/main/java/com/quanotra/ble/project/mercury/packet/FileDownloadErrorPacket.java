package com.quanotra.ble.project.mercury.packet;

/**
 * The device could not go on with a file download. It has no payload.
 */
public class FileDownloadErrorPacket extends EventPacket {

    public FileDownloadErrorPacket(Decoder decoder) {
        super(Type.FILE_DOWNLOAD_ERROR_PACKET);
    }
}
