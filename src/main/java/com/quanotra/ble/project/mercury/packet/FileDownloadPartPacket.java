/*
 * Wraps one file download part event (type 0x81) for DownloadPartPacket.
 */
package com.quanotra.ble.project.mercury.packet;

public class FileDownloadPartPacket extends DownloadPartPacket {

    public FileDownloadPartPacket(Decoder decoder) {
        super(Type.FILE_DOWNLOAD_PART_PACKET, decoder);
    }
}
