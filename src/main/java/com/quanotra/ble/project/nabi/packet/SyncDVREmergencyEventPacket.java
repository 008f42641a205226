/*
 * Event packet carrying one byte read from the decoder, the dashcam's emergency recording start
 * value.
 */
package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.EventPacket;

public class SyncDVREmergencyEventPacket extends EventPacket {

    private final short mEmergencyRecordStart;

    /**
     * One byte: whether the dashcam has started an emergency recording.
     */
    public SyncDVREmergencyEventPacket(Decoder decoder) {
        super(Type.SYNC_DVR_EMERGENCY_EVENT);
        mEmergencyRecordStart = decoder.uint8();
    }

    /**
     * Returns the byte exactly as read, with no conversion to a boolean.
     */
    public short getEmergencyRecordStart() {
        return mEmergencyRecordStart;
    }
}
