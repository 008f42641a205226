package com.quanotra.ble.project.mercury.packet;

/**
 * Payload: one leading byte, then the totals in the layout of the struct version the response
 * gave. getDecoder() returns the same decoder on every call.
 */
public class InstantaneousDataPacket extends EventPacket {

    private final Decoder mDecoder;

    public InstantaneousDataPacket(Decoder decoder) {
        super(Type.INSTANTANEOUS_DATA);
        mDecoder = decoder;
    }

    public Decoder getDecoder() {
        return mDecoder;
    }
}
