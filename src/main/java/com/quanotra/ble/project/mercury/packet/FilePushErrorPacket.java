/*
 * Decodes a file push error event into three fields: file type, file offset and file CRC.
 */
package com.quanotra.ble.project.mercury.packet;

public class FilePushErrorPacket extends EventPacket {


    int sequence;

    int fileType;

    long fileOffset;

    int fileCRC;

    public FilePushErrorPacket(Decoder decoder) {
        super(Type.FILE_PUSH_ERROR_PACKET);

        // The layout is one unsigned byte for the type, a 32-bit offset, then a big-endian 16-bit
        // CRC, read in that order.
        fileType = decoder.uint8();
        fileOffset = decoder.uint32();
        fileCRC = decoder.uint16BigEndian();
    }

    /**
     * The Error message is the packet type's enum name, not any decoded field.
     */
    public Error getErrorMessage() {
        return new Error(this.getType().name());
    }

    public int getSequence(){
        return sequence;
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
