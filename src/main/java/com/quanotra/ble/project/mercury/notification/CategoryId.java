/*
 * Maps notification categories to one-byte wire codes 0 to 11, with OTHER as the fallback for
 * unknown values.
 */
package com.quanotra.ble.project.mercury.notification;

public enum CategoryId {
    OTHER((byte) 0),
    COMING_CALL((byte) 1),
    MISSED_CALL((byte) 2),
    VOICE_MAIL((byte) 3),
    SOCIAL((byte) 4),
    SCHEDULE((byte) 5),
    EMAIL((byte) 6),
    NEWS((byte) 7),
    FITNESS((byte) 8),
    BUSINESS_FINANCE((byte) 9),
    LOCATION((byte) 10),
    ENTERTAINMENT((byte) 11);

    private final byte code;

    CategoryId(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Compares after narrowing to byte, so only the low 8 bits count: 257 maps to COMING_CALL, and
     * any unmatched value maps to OTHER.
     */
    public static CategoryId getByValue(int categoryId) {
        for (CategoryId category : values()) {
            if (category.getCode() == (byte) categoryId) return category;
        }
        return OTHER;
    }
}
