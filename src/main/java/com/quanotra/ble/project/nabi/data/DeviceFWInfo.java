package com.quanotra.ble.project.nabi.data;

import com.quanotra.ble.project.mercury.data.FirmwareType;
import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.nabi.packet.DeviceFWInfoPacket;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * The dashcam's firmware versions. Content: one record per firmware, firmware type (1 byte, see
 * FirmwareType), text length (1 byte), version text (ASCII).
 */
public class DeviceFWInfo extends SequencedData {
    private final Map<FirmwareType, String> mVersions = new EnumMap<>(FirmwareType.class);

    public DeviceFWInfo() {
    }

    public DeviceFWInfo(DeviceFWInfo other) {
        copyFrom(other);
    }

    public boolean processPacket(DeviceFWInfoPacket packet) {
        return addPacket(packet.getSequenceNumber(), packet.getData());
    }

    @Override
    protected void decode(byte[] content) {
        Decoder decoder = new Decoder(content);
        while (decoder.remaining() >= 2) {
            FirmwareType type = FirmwareType.getByValue(decoder.uint8());
            byte[] text = new byte[Math.min(decoder.uint8(), decoder.remaining())];
            for (int i = 0; i < text.length; i++) {
                text[i] = (byte) decoder.uint8();
            }
            mVersions.put(type, new String(text, StandardCharsets.US_ASCII));
        }
    }

    /**
     * Null for a firmware the device did not report.
     */
    public String getVersion(FirmwareType type) {
        return mVersions.get(type);
    }
}
