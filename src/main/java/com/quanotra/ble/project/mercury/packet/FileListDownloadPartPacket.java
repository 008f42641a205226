/*
 * Wraps one file list part event (type 0x80) for DownloadPartPacket.
 */
package com.quanotra.ble.project.mercury.packet;

public class FileListDownloadPartPacket extends DownloadPartPacket {

    public FileListDownloadPartPacket(Decoder decoder) {
        super(Type.FILE_LIST_DOWNLOAD_PART_PACKET, decoder);
    }
}
