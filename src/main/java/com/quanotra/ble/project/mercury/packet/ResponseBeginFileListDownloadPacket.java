/*
 * Parses the reply to a begin-file-list-download request into a structure version and a file
 * count, and builds that request as one opcode byte.
 */
package com.quanotra.ble.project.mercury.packet;

public class ResponseBeginFileListDownloadPacket extends ResponsePacket {

    private final int mFileCount;

    /**
     * Any non-success code skips decoding and sets the version and count to -1.
     */
    public ResponseBeginFileListDownloadPacket(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Packet.Type.BEGIN_FILE_LIST_DOWNLOAD_PACKET, rspCode);

        // read fields
        if (rspCode != ResponsePacket.ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            mFileCount = -1;
            return;
        }

        // Here the one-byte version comes first, then a big-endian 16-bit count. This is the
        // reverse of the order used in the begin-file-download reply.
        mFileStructureVersion = decoder.uint8();
        mFileCount = decoder.uint16BigEndian();
    }

    public int getFileCount() {
        return mFileCount;
    }

    @Override
    public String toString() {
        return "ResponseBeginFileListDownloadPacket [fileListVersion=" + mFileStructureVersion + ", fileCount="
                + mFileCount + ", getRspCode()=" + getResponseCode() + "]";
    }

    public static byte encodeRequest() {
        return Packet.OpCode.BEGIN_FILE_lIST_DOWNLOAD.getCode();
    }

}
