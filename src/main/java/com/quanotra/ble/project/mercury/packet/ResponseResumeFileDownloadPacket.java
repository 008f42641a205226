/*
 * Parses the reply to a resume-file-download request, whose layout depends on a leading
 * sub-command byte.
 */
package com.quanotra.ble.project.mercury.packet;

public class ResponseResumeFileDownloadPacket extends ResponsePacket {

    private final int mSubComm;

    private final long mOffset;

    /**
     * Failure sets the version to -1 and both the sub-command and the offset to 0, without
     * reading.
     */
    public ResponseResumeFileDownloadPacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.RESUME_FILE_DOWNLOAD, rspCode);

        // read fields
        if (rspCode != ResponsePacket.ResponseCode.SUCCESS) {
            mFileStructureVersion = -1;
            mSubComm = 0;
            mOffset = 0;
            return;
        }

        mSubComm = decoder.uint8();

        // Sub-command 0x01 carries a 32-bit resume offset. For example, bytes 01 00 00 10 00 read
        // with a big-endian uint32 give offset 4096.
        if (mSubComm == 0x01) {

            // is there a valid offset in this packet?
            mOffset = decoder.uint32();

        } else {
            mOffset = 0;

            // extract version if valid
            if (decoder.remaining() > 0) {
                mFileStructureVersion = decoder.uint8();
            } else {
                mFileStructureVersion = -1;
            }
        }
    }

    // PUBLIC METHODS

    public static byte encodeRequest() {
        return OpCode.RESUME_FILE_DOWNLOAD.getCode();
    }

    public long getOffset() {
        return mOffset;
    }

    public int getSubComm() {
        return mSubComm;
    }

}
