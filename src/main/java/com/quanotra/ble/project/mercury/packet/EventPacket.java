package com.quanotra.ble.project.mercury.packet;

/**
 * A packet the device sends on its own: the type byte, then the payload.
 */
public abstract class EventPacket extends Packet {

    public EventPacket(Type type) {
        super(type);
    }
}
