package com.quanotra.ble.project.nabi.packet;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.EventPacket;

public class FlowControlStatusPacket extends EventPacket {

    private final boolean mContinue;

    /**
     * One status byte: 0x01 asks for more upload data, anything else holds it.
     */
    public FlowControlStatusPacket(Decoder decoder) {
        super(Type.FLOW_CONTROL_STATUS);
        mContinue = decoder.uint8() == 0x01;
    }

    public boolean isContinue() {
        return mContinue;
    }
}
