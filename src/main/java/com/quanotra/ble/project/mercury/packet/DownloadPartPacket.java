/*
 * Decodes one chunk of a file download event: the leading sequence byte orders the chunk, and
 * every byte after it is kept as that chunk's payload.
 */
package com.quanotra.ble.project.mercury.packet;

import java.util.Arrays;

public class DownloadPartPacket extends EventPacket {

    private final int sequenceNumber;

    private final byte[] data;

    /**
     * Reads in wire order: one unsigned byte for the sequence, giving 0 to 255, then the rest of
     * the decoder as data.
     */
    public DownloadPartPacket(Type type, Decoder decoder) {
        super(type);

        sequenceNumber = decoder.uint8();
        data = decoder.getRemaining();
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getName() + " [sequenceNumber=" + sequenceNumber + ", data=" + Arrays.toString(data) + "]";
    }
}
