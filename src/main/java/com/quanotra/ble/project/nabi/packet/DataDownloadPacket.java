/*
 * Decodes a data download packet. It extends Packet directly, not EventPacket, and the caller
 * supplies its type.
 */
package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.Packet;

import java.util.Arrays;

public class DataDownloadPacket extends Packet {

    private final int sequenceNumber;

    private final byte[] data;

    public DataDownloadPacket(Type type, Decoder decoder) {
        super(type);
        // Two header bytes are read and discarded to move past them. For example, [00 10 03 AA BB]
        // gives sequence 3 and data [AA, BB].
        decoder.uint16BigEndian();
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
