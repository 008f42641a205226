/*
 * Turns the device's firmware version reply into text held in a FirmwareInfo. The expression byte
 * decides whether the remaining bytes are read as ASCII or written out as hexadecimal digits.
 */
package com.quanotra.ble.project.mercury.packet;

import com.quanotra.ble.project.mercury.data.ExpressionType;

import java.nio.charset.StandardCharsets;

/**
 * Payload on success: firmware type (1 byte, see FirmwareType), expression type (1 byte), then the
 * version bytes.
 * A character version is ASCII text; any other is written as hexadecimal digits.
 */
public class ResponseFirmwareVersion extends ResponsePacket {

    private final FirmwareInfo mFirmwareInfo;

    public ResponseFirmwareVersion(ResponseCode rspCode, Decoder decoder) {
        super(Type.FIRMWARE_VERSION, rspCode);
        if (rspCode != ResponseCode.SUCCESS) {
            // On failure the version is null, which callers can tell apart from the empty string a
            // successful reply with no version bytes gives.
            mFirmwareInfo = new FirmwareInfo(null);
            return;
        }
        // The firmware type byte is read only to step past it and is not kept.
        decoder.uint8();
        ExpressionType expression = ExpressionType.getByValue(decoder.uint8());
        byte[] bytes = decoder.getRemaining();
        String version = "";
        if (bytes != null && expression == ExpressionType.CHARATER) {
            version = new String(bytes, StandardCharsets.US_ASCII);
        } else if (bytes != null) {
            for (byte b : bytes) {
                // Each byte becomes two upper-case hex digits, so the bytes 0x01 0x0A give "010A".
                version += String.format("%02X", b);
            }
        }
        mFirmwareInfo = new FirmwareInfo(version);
    }

    public FirmwareInfo getFirmwareInfo() {
        return mFirmwareInfo;
    }

    public static class FirmwareInfo {
        private final String mVersion;

        public FirmwareInfo(String version) {
            mVersion = version;
        }

        public String getVersion() {
            return mVersion;
        }
    }
}
