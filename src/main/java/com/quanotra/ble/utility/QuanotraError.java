/*
 * Enumerates error kinds, each carrying a string identical to its constant's identifier. toString
 * returns that string, and equalsName compares a candidate string against it.
 */
package com.quanotra.ble.utility;

public enum QuanotraError
{
    ERROR_TIMEOUT("ERROR_TIMEOUT"),
    ERROR_DISCONNECTED("ERROR_DISCONNECTED"),
    ERROR_NOT_SUPPORT_BT("ERROR_NOT_SUPPORT_BT"),
    ERROR_BT_DISABLE("ERROR_BT_DISABLE"),
    ERROR_ALREADY_CONNECTED("ERROR_ALREADY_CONNECTED"),
    ERROR_CONNECT_FAILED("ERROR_CONNECT_FAILED"),
    ERROR_NO_CONNECTION("ERROR_NO_CONNECTION"),
    ERROR_CANCEL_CONNECTING("ERROR_CANCEL_CONNECTING"),
    ERROR_CONNECTING("ERROR_CONNECTING"),
    ERROR_MEASUREMENT_FAILURE("ERROR_MEASUREMENT_FAILURE"),
    ERROR_MEASURE_TIMEOUT("ERROR_MEASURE_TIMEOUT"),
    ERROR_ALREADY_START("ERROR_ALREADY_START"),
    ERROR_EKGINITIAL_FAILED("ERROR_EKGINITIAL_FAILED"),
    ERROR_WRITING_DATA("ERROR_WRITING_DATA"),
    ERROR_WRONG_SIZE("ERROR_WRONG_SIZE"),
    ERROR_NO_RECORD("ERROR_NO_RECORD"),
    ERROR_LOST_PACKAGE("ERROR_LOST_PACKAGE"),
    ERROR_SLEEP_MODE("ERROR_SLEEP_MODE"),
    ERROR_TRANSFERRING("ERROR_TRANSFERRING"),
    ERROR_WRITE_ACTIVITY_DATA("ERROR_WRITE_ACTIVITY_DATA"),
    ERROR_BATTERY_LOW("ERROR_BATTERY_LOW"),
    ERROR_UNKNOW_ERROR("ERROR_UNKNOW_ERROR"),
    ERROR_WRONG_BTADDR("ERROR_WRONG_BTADDR"),
    ERROR_OTA_FAILED("ERROR_OTA_FAILED"),
    ERROR_HEARTRATE_ON_DEVICE("ERROR_HEARTRATE_ON_DEVICE"),
    ERROR_READ_FILE_FAILED("ERROR_READ_FILE_FAILED"),
    ERROR_INVALID_DATA("ERROR_INVALID_DATA"),
    ERROR_READ_FILE_CRC_FAILED("ERROR_READ_FILE_CRC_FAILED"),
    ERROR_READ_FILE_LIST("ERROR_READ_FILE_LIST"),
    ERROR_GET_GPS_EPHEMERIS_TIME("ERROR_GET_GPS_EPHEMERIS_TIME"),
    ;

    /**
     * Because each string matches its constant's identifier, toString gives the same text as
     * name(); for example, ERROR_TIMEOUT prints "ERROR_TIMEOUT".
     */
    private final String name;

    QuanotraError(String name) {
        this.name = name;
    }

    /**
     * Uses an exact, case-sensitive comparison, so "error_timeout" does not match ERROR_TIMEOUT,
     * and null always gives false.
     */
    public boolean equalsName(String otherName) {
        // (otherName == null) check is not needed because name.equals(null) returns false
        return otherName != null && name.equals(otherName);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
