/*
 * Parses the reply to a resume-file-push request. The first payload byte chooses between a short
 * form and a long form.
 */
package com.quanotra.ble.project.mercury.packet;

public class ResponseResumeFilePushPacket extends ResponsePacket {

    int fileType;

    long fileOffset;

    int fileCRC;

    public ResponseResumeFilePushPacket(ResponseCode rspCode, Decoder decoder) {
        super(Type.RESUME_FILE_PUSH, rspCode);

        // read fields
        if (rspCode != ResponsePacket.ResponseCode.SUCCESS) {
            // Failure marks the version as -1 and leaves the other fields at their Java default of
            // 0.
            mFileStructureVersion = -1;
            return;
        }

        fileType = 0;

        mFileStructureVersion = decoder.uint8();

        // A first byte other than 0xFF is the version itself. It is followed by a 32-bit value
        // that is stored divided by 1000 with integer division, so 7500 becomes 7.
        if (mFileStructureVersion != 0xFF) {  // version?
            mConnectionInterval = decoder.uint32() / 1000;

        } else {

            // The 0xFF first byte is only a marker. The real version follows, then the file type,
            // the 32-bit offset and a big-endian 16-bit CRC.
            mFileStructureVersion = decoder.uint8();
            fileType = decoder.uint8();
            fileOffset = decoder.uint32();
            fileCRC = decoder.uint16BigEndian();
        }
    }

    public static byte encodeRequest() {
        return OpCode.RESUME_FILE_PUSH.getCode();
    }

    public int getFileType(){
        return fileType;
    }

    public long getFileOffset(){
        return fileOffset;
    }

    public int getFileCRC(){
        return fileCRC;
    }
}
