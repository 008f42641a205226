package com.quanotra.ble.project.mercury.packet;

import java.util.List;

/**
 * The device asks for the attributes of a notification; the payload is the attribute list that
 * NotificationAttribute.getAttributes reads.
 */
public class NotificationAttributesPacket extends EventPacket {

    private final List<NotificationAttribute.Attribute> mAttributes;

    public NotificationAttributesPacket(Decoder decoder) {
        super(Type.NOTIFICATION_ATTRIBUTES);
        mAttributes = NotificationAttribute.getAttributes(decoder);
    }

    public List<NotificationAttribute.Attribute> getAttributesList() {
        return mAttributes;
    }
}
