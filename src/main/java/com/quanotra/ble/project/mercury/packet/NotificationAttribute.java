package com.quanotra.ble.project.mercury.packet;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all of the publicly accessible factory methods for building notification attribute data.
 */
public class NotificationAttribute {

    /**
     * Parses a {@link Decoder} to get the notification attributes.
     *
     * @param decoder
     *            a {@link Decoder} that can read data from a data packet
     * @return a {@link List} of parsed notifications attributes
     */
    public static List<Attribute> getAttributes(Decoder decoder) {
        List<Attribute> retList = new ArrayList<>();

        while (decoder.remaining() > 0) {
            Attribute attribute = new Attribute();

            // Unknown id bytes become INVALID rather than failing, and parsing goes on.
            attribute.id = ID.getFromValue((byte) decoder.uint8());

            // Only title, subtitle and message carry a 2-byte little-endian size; every other
            // attribute is the id byte alone. Example: bytes 01 0A 00 give TITLE with size 10.
            if (attribute.id == ID.TITLE || attribute.id == ID.SUB_TITLE || attribute.id == ID.MESSAGE) {
                attribute.size = decoder.uint16LittleEndian();
            }

            retList.add(attribute);
        }

        return retList;
    }

    /**
     * The various notification attributes.
     */
    public enum ID {
        /**
         * Application identifier attribute.
         */
        APP_IDENTIFIER(0x0),
        /**
         * Notification title attribute.
         */
        TITLE(0x1),
        /**
         * Notification subtitle attribute.
         */
        SUB_TITLE(0x2),
        /**
         * Notification message attribute.
         */
        MESSAGE(0x3),
        /**
         * Notification message size attribute.
         */
        MESSAGE_SIZE(0x4),
        /**
         * Notification date attribute.
         */
        DATE(0x5),
        /**
         * Notification positive action label attribute.
         */
        POSITIVE_ACTION_LABEL(0x6),
        /**
         * Notification negative action label attribute.
         */
        NEGATIVE_ACTION_lABEL(0x7),
        INVALID(0xFF);

        private final byte code;

        ID(final int value) {
            // Kept as a signed byte, so INVALID's 0xFF is stored as -1. Lookups must pass the raw
            // byte, not the unsigned int.
            this.code = (byte) value;
        }

        public byte getCode() {
            return code;
        }

        public static ID getFromValue(byte value) {
            for (ID id : values()) {
                if (id.code == value) {
                    return id;
                }
            }
            return INVALID;
        }
    }

    public static class Attribute {
        public ID id;
        public int size;
    }
}
