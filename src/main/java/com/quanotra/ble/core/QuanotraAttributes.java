package com.quanotra.ble.core;

/**
 * Enums shared by the BLE projects.
 */
public class QuanotraAttributes {

    /**
     * The kind of device connected; getValue is what the preferences keep.
     */
    public enum PROJECT_ID {
        TWINKLE("twinkle"),
        MERCURY("mercury"),
        NABI("nabi");

        private final String value;

        PROJECT_ID(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Null for a value no project has, such as the empty one when none is stored.
         */
        public static PROJECT_ID getFromValue(String value) {
            for (PROJECT_ID id : values()) {
                if (id.value.equals(value)) {
                    return id;
                }
            }
            return null;
        }
    }

    /**
     * State of a history transfer that a Twinkle callback reports as wrong. The Twinkle device API
     * that sets it is not in the tree, so no state is named yet.
     */
    public enum EHistoryTransferStatus {
    }
}
