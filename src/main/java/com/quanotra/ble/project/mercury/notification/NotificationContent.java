/*
 * Builds the bytes sent for one phone notification: a ten-byte announcement, then, when the device
 * asks, the requested attributes taken from the public fields. Both messages carry the uid as four
 * big-endian bytes, so the device can match the attribute reply to the announcement. The caller
 * sets the fields directly, and any null field is sent as an empty value.
 */
package com.quanotra.ble.project.mercury.notification;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.NotificationAttribute;
import com.quanotra.ble.project.mercury.packet.Packet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A phone notification to forward to the device.
 *
 * Announced as [SET_ANDROID_NOTIFITCATION][SourceType NOTIFICATION][EventId ADD][EventFlag bits]
 * [CategoryId][category count 1][uid u32]; the attributes the device then asks for go as
 * [uid u32] followed by [attribute id][length u16 little-endian][UTF-8 value] for each, a title,
 * subtitle or message cut to the size asked for.
 */
public class NotificationContent {
    public int uid;
    public Date date;
    public CategoryId category;
    public String appId;
    public String title;
    public String message;

    public byte[] encodeNotification() {
        byte[] uidBytes = Decoder.toBytes(uid);
        // The event flag byte is always 0 and the category count is always 1; a null category goes
        // out as OTHER.
        return new byte[]{Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode(), SourceType.NOTIFICATION.getCode(),
                EventId.ADD.getCode(), 0, (category == null ? CategoryId.OTHER : category).getCode(), 1,
                uidBytes[0], uidBytes[1], uidBytes[2], uidBytes[3]};
    }

    public byte[] encodeAttributes(List<NotificationAttribute.Attribute> attributes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Decoder.toBytes(uid), 0, 4);
        for (NotificationAttribute.Attribute attribute : attributes) {
            String value;
            switch (attribute.id) {
                case APP_IDENTIFIER: value = appId; break;
                case TITLE: value = title; break;
                case MESSAGE: value = message; break;
                // Counts the UTF-16 chars of the message, not its UTF-8 bytes, and is "0" when the
                // message is null.
                case MESSAGE_SIZE: value = String.valueOf(message == null ? 0 : message.length()); break;
                // Formatted in the JVM's default time zone, with a new formatter for each call.
                case DATE: value = (date == null) ? null : new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(date); break;
                // Ids not handled above are sent with an empty value, length 0.
                default: value = null; break;
            }
            byte[] bytes = (value == null) ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            if (attribute.id == NotificationAttribute.ID.TITLE || attribute.id == NotificationAttribute.ID.SUB_TITLE
                    || attribute.id == NotificationAttribute.ID.MESSAGE) {
                // The cut is in bytes: a 30-byte title asked for at size 20 sends only its first
                // 20 bytes.
                length = Math.min(length, attribute.size);
            }
            out.write(attribute.id.getCode());
            // The length goes low byte first, so 300 is written as 0x2C then 0x01.
            out.write(length & 0xFF);
            out.write((length >> 8) & 0xFF);
            out.write(bytes, 0, length);
        }
        return out.toByteArray();
    }
}
