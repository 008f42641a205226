/*
 * Decodes the device firmware info event into a one-byte sequence number followed by an undecoded
 * payload.
 */
package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.EventPacket;

import java.util.Arrays;

public class DeviceFWInfoPacket extends EventPacket{

    private final int sequenceNumber;

    private final byte[] data;
    /**
     * The type is fixed to GET_DEVICE_FW_INFO_PACKET. The sequence is one unsigned byte, and
     * everything after it is kept as raw data for the caller to interpret.
     */
    public DeviceFWInfoPacket(Decoder decoder) {
        super(Type.GET_DEVICE_FW_INFO_PACKET);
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
