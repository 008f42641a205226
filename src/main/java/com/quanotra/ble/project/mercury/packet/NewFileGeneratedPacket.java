package com.quanotra.ble.project.mercury.packet;

/**
 * Payload: sequence number (1 byte), file list version (1 byte, 0xFF = -1 marks the last packet),
 * then part of the new file's info record, read through getDecoder().
 */
public class NewFileGeneratedPacket extends EventPacket {

    private final int mSequenceNumber;

    private final int mFileListVersion;

    private final Decoder mDecoder;

    public NewFileGeneratedPacket(Decoder decoder) {
        super(Type.NEW_FILE_GENERATED);
        mSequenceNumber = decoder.uint8();
        mFileListVersion = (byte) decoder.uint8();
        mDecoder = decoder;
    }

    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    public int getFileListVersion() {
        return mFileListVersion;
    }

    public Decoder getDecoder() {
        return mDecoder;
    }
}
