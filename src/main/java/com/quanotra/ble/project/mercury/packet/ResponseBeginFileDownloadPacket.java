/*
 * Parses the device's reply to a begin-file-download request, and builds that request as a single
 * opcode byte.
 */
package com.quanotra.ble.project.mercury.packet;

public class ResponseBeginFileDownloadPacket extends ResponsePacket {

    private final long mFileSize;

    /**
     * A failed reply carries no payload, so no bytes are read and both the size and the inherited
     * structure version become -1 as a marker.
     */
    public ResponseBeginFileDownloadPacket(ResponsePacket.ResponseCode rspCode, Decoder decoder) {
        super(Type.BEGIN_FILE_DOWNLOAD_PACKET, rspCode);

        // read fields
        if (rspCode != ResponsePacket.ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            mFileSize = -1;
            return;
        }

        // On success the 32-bit file size comes before the one-byte structure version; swapping
        // these reads would misparse both.
        mFileSize = decoder.uint32();
        mFileStructureVersion = decoder.uint8();
    }

    public long getFileSize() {
        return mFileSize;
    }

    @Override
    public String toString() {
        return "ResponseBeginFileDownloadPacket [fileSize=" + mFileSize + ", fileListVersion="
                + mFileStructureVersion + ", getRspCode()=" + getResponseCode() + "]";
    }

    /**
     * The whole request is just the opcode byte.
     */
    public static byte encodeRequest() {
        return OpCode.BEGIN_FILE_DOWNLOAD.getCode();
    }

}
