package com.quanotra.ble.project.mercury.packet;

/**
 * Base of every packet exchanged with the device.
 *
 * Framing, one packet per GATT write or notification:
 * <pre>
 * phone to device:           [OpCode u8][parameters...]
 * device to phone, response: [Type u8 = OpCode of the request it answers][ResponseCode u8][payload...]
 * device to phone, event:    [Type u8, 0x80 and above][payload...]
 * </pre>
 * Multi-byte fields are big-endian unless the parser reads them otherwise. The payload layouts are
 * in each packet's parser.
 */
public abstract class Packet {

    public enum OpCode {
        BEGIN_FILE_lIST_DOWNLOAD(0x01),
        BEGIN_FILE_DOWNLOAD(0x02),
        RESUME_FILE_DOWNLOAD(0x03),
        BEGIN_FILE_PUSH(0x04),
        SEND_BINARY_DATA(0x05),
        RESUME_FILE_PUSH(0x06),
        QUERY_INCOMPLETE_FILE_PUSH(0x07),
        DELETE_FILE(0x08),
        ABORT_OPERATION(0x09),
        GET_INSTANTANEOUS(0x0A),
        GET_GPS_EPHEMERIS_TIME(0x0B),
        GET_FIRMWARE_VERSION(0x0C),
        SET_ANDROID_NOTIFITCATION(0x0D),
        PERIODIC_MESSAGE(0x20),
        SET_COMMAND(0x21),
        SYSTEM_CONTROL_COMMAND(0x22),
        GET_MENU_SETTING_LIST(0x23),
        GET_VENDOR_INFO(0x24),
        GET_DEVICE_FW_INFO(0x25),
        WIFI_MODE_SWITCH(0x26),
        SYNC_WIFI_MODE_SWITCH_DATA(0x27),
        START_FILE_UPLOAD(0x28),
        INITIAL_UPLOAD_TRANSFER(0x29),
        NABI_SEND_BINARY_DATA(0x2A),
        START_FILE_DOWNLOAD(0x2B),
        VALIDATE_DOWNLOAD(0x2C);

        private final byte code;

        OpCode(final int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * The first byte of a notification. A response type has the code of the request it answers.
     */
    public enum Type {
        BEGIN_FILE_LIST_DOWNLOAD_PACKET(OpCode.BEGIN_FILE_lIST_DOWNLOAD),
        BEGIN_FILE_DOWNLOAD_PACKET(OpCode.BEGIN_FILE_DOWNLOAD),
        RESUME_FILE_DOWNLOAD(OpCode.RESUME_FILE_DOWNLOAD),
        BEGIN_FILE_PUSH(OpCode.BEGIN_FILE_PUSH),
        SEND_BINARY_DATA(OpCode.SEND_BINARY_DATA),
        RESUME_FILE_PUSH(OpCode.RESUME_FILE_PUSH),
        QUERY_INCOMPLETE_FILE_PUSH(OpCode.QUERY_INCOMPLETE_FILE_PUSH),
        DELETE_FILE(OpCode.DELETE_FILE),
        ABORT_OPERATION(OpCode.ABORT_OPERATION),
        INSTANTANEOUS(OpCode.GET_INSTANTANEOUS),
        GPS_EPHEMERIS_TIME(OpCode.GET_GPS_EPHEMERIS_TIME),
        FIRMWARE_VERSION(OpCode.GET_FIRMWARE_VERSION),
        SET_NOTIFICATION(OpCode.SET_ANDROID_NOTIFITCATION),
        PERIODIC_MESSAGE(OpCode.PERIODIC_MESSAGE),
        SET_COMMAND(OpCode.SET_COMMAND),
        SYSTEM_CONTROL_COMMAND(OpCode.SYSTEM_CONTROL_COMMAND),
        GET_MENU_SETTING_LIST(OpCode.GET_MENU_SETTING_LIST),
        GET_VENDOR_INFO(OpCode.GET_VENDOR_INFO),
        GET_DEVICE_FW_INFO(OpCode.GET_DEVICE_FW_INFO),
        WIFI_MODE_SWITCH(OpCode.WIFI_MODE_SWITCH),
        SYNC_SWITCH_DATA(OpCode.SYNC_WIFI_MODE_SWITCH_DATA),
        UPLOAD_DVR_FILE(OpCode.START_FILE_UPLOAD),
        DOWNLOAD_DVR_FILE(OpCode.START_FILE_DOWNLOAD),
        VALIDATE_DOWNLOAD(OpCode.VALIDATE_DOWNLOAD),
        FILE_LIST_DOWNLOAD_PART_PACKET(0x80),
        FILE_DOWNLOAD_PART_PACKET(0x81),
        FILE_DOWNLOAD_ERROR_PACKET(0x82),
        FILE_PUSH_ERROR_PACKET(0x83),
        CONNECTION_INTERVAL_CHANGED(0x84),
        NEW_FILE_GENERATED(0x85),
        INSTANTANEOUS_DATA(0x86),
        ACTIVITY_DATA_CHANGED(0x87),
        NOTIFICATION_ATTRIBUTES(0x88),
        GET_MENU_SETTING_LIST_PACKET(0x90),
        GET_VENDOR_INFO_PACKET(0x91),
        GET_DEVICE_FW_INFO_PACKET(0x92),
        SYNC_SWITCH_DATA_PACKET(0x93),
        SYNC_DVR_EMERGENCY_EVENT(0x94),
        FLOW_CONTROL_STATUS(0x95),
        DATA_DOWNLOAD_PACKET(0x96);

        private final byte code;

        Type(final OpCode request) {
            this.code = request.getCode();
        }

        Type(final int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public boolean isResponse() {
            return (code & 0x80) == 0;
        }

        /**
         * Null for a code no type has.
         */
        public static Type getByCode(final int code) {
            for (Type type : values()) {
                if (type.code == (byte) code) {
                    return type;
                }
            }
            return null;
        }
    }

    private final Type mType;

    public Packet(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
