package com.quanotra.ble.project.mercury.packet;

/**
 * Payload: data type (1 byte), then the new value (4 bytes); the receiver decodes them.
 */
public class ActivityDataChangedPacket extends EventPacket {

    private final Decoder mDecoder;

    public ActivityDataChangedPacket(Decoder decoder) {
        super(Type.ACTIVITY_DATA_CHANGED);
        mDecoder = decoder;
    }

    public Decoder getDecoder() {
        return mDecoder;
    }
}
