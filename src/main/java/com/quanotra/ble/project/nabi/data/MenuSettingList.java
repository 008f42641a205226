/*
 * Rebuilds the dashcam's menu settings once SequencedData has gathered all the numbered packets.
 * processPacket feeds each packet to addPacket, and the joined content is handed to decode. decode
 * walks the content record by record and routes each setting id to its value field and its option
 * array. The copy constructor decodes the other list's stored content again rather than copying
 * its fields. Fields are not cleared before decoding, so a setting missing from a later content
 * keeps its earlier value.
 */
package com.quanotra.ble.project.nabi.data;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.nabi.packet.MenuSettingListPacket;

/**
 * The dashcam's menu settings. Content: one record per setting, setting id (1 byte, the ids of
 * BLESettingPropertyDefine), current value (1 byte, 0xFF unknown), option count (1 byte), options
 * (1 byte each). Values and options are indexes into each setting's option names, except
 * AdasCalibr's, which are numbers. A setting the content lacks keeps -1 and a null option list.
 */
public class MenuSettingList extends SequencedData {
    /**
     * Current value for each setting; -1 means the setting is absent or was reported as 0xFF.
     */
    public int Setting_AdasCalibr = -1, Setting_DistanceUnit = -1, Setting_EV = -1, Setting_FCWS = -1;
    public int Setting_FatigueAlert = -1, Setting_Flicker = -1, Setting_GSensor = -1, Setting_GpsType = -1;
    public int Setting_HeadLight = -1, Setting_LDWS = -1, Setting_PkDetection = -1, Setting_PkGSensor = -1;
    public int Setting_PkMode = -1, Setting_PkMotion = -1, Setting_REV = -1, Setting_RtcDaylight = -1;
    public int Setting_RtcGps = -1, Setting_RtcTimezone = -1, Setting_SAG = -1, Setting_ScrtyLED = -1;
    public int Setting_SndVolume = -1, Setting_SndWelcome = -1, Setting_SpcamAlert = -1, Setting_SpcamDist = -1;
    public int Setting_SpcamMethod = -1, Setting_StampSpd = -1, Setting_StampType = -1;
    public int Setting_VideoClipTime = -1, Setting_VideoRes = -1, Setting_WDR = -1;

    /**
     * Option lists are stored as signed bytes, so an option above 127 reads negative; mask it with
     * 0xFF to get its index.
     */
    public byte[] Menu_AdasCalib, Menu_DistanceUnit, Menu_EV, Menu_FCWS, Menu_FatigueAlert, Menu_GSensor;
    public byte[] Menu_GpsType, Menu_HeadLight, Menu_LDWS, Menu_PkDetection, Menu_PkGSensor, Menu_PkMode;
    public byte[] Menu_PkMotion, Menu_REV, Menu_RtcDaylight, Menu_RtcGps, Menu_RtcTimezone, Menu_SAG;
    public byte[] Menu_ScrtyLED, Menu_SndVolume, Menu_SndWelcome, Menu_SpcamAlert, Menu_SpcamDist;
    public byte[] Menu_SpcamMethod, Menu_StampSpd, Menu_StampType, Menu_VideoClipTime, Menu_VideoRes, Menu_WDR;

    public MenuSettingList() {
    }

    public MenuSettingList(MenuSettingList other) {
        copyFrom(other);
    }

    /**
     * Returns false when the packet is refused; the packet that completes the count also triggers
     * decode.
     */
    public boolean processPacket(MenuSettingListPacket packet) {
        return addPacket(packet.getSequenceNumber(), packet.getData());
    }

    @Override
    protected void decode(byte[] content) {
        Decoder decoder = new Decoder(content);
        // A record needs its three header bytes, and a shorter tail is ignored. Example: bytes 18
        // 01 02 00 01 give id 24, value 1 and options {0, 1} for DistanceUnit.
        while (decoder.remaining() >= 3) {
            int id = decoder.uint8();
            int v = decoder.uint8();
            // 0xFF and an absent setting both end up as -1.
            v = (v == 0xFF) ? -1 : v;
            // The option count is clipped to the bytes left: a count of 5 with 2 bytes remaining
            // reads 2 options, and the loop then ends.
            byte[] m = new byte[Math.min(decoder.uint8(), decoder.remaining())];
            for (int i = 0; i < m.length; i++) {
                m[i] = (byte) decoder.uint8();
            }
            // An unknown id still consumes its record and is then dropped; a repeated id
            // overwrites the earlier record.
            switch (id) {
                // Id 0 holds a number, not an option index.
                case 0: Setting_AdasCalibr = v; Menu_AdasCalib = m; break;
                case 24: Setting_DistanceUnit = v; Menu_DistanceUnit = m; break;
                case 32: Setting_EV = v; Menu_EV = m; break;
                case 40: Setting_FatigueAlert = v; Menu_FatigueAlert = m; break;
                case 41: Setting_FCWS = v; Menu_FCWS = m; break;
                // Flicker's options are read past and discarded, so Flicker has no option array.
                case 42: Setting_Flicker = v; break;
                case 48: Setting_GpsType = v; Menu_GpsType = m; break;
                case 49: Setting_GSensor = v; Menu_GSensor = m; break;
                case 56: Setting_HeadLight = v; Menu_HeadLight = m; break;
                case 88: Setting_LDWS = v; Menu_LDWS = m; break;
                case 120: Setting_PkDetection = v; Menu_PkDetection = m; break;
                case 121: Setting_PkGSensor = v; Menu_PkGSensor = m; break;
                case 122: Setting_PkMode = v; Menu_PkMode = m; break;
                case 123: Setting_PkMotion = v; Menu_PkMotion = m; break;
                case 136: Setting_REV = v; Menu_REV = m; break;
                case 137: Setting_RtcDaylight = v; Menu_RtcDaylight = m; break;
                case 138: Setting_RtcGps = v; Menu_RtcGps = m; break;
                case 139: Setting_RtcTimezone = v; Menu_RtcTimezone = m; break;
                case 144: Setting_SAG = v; Menu_SAG = m; break;
                case 145: Setting_ScrtyLED = v; Menu_ScrtyLED = m; break;
                case 146: Setting_SndVolume = v; Menu_SndVolume = m; break;
                case 147: Setting_SndWelcome = v; Menu_SndWelcome = m; break;
                case 148: Setting_SpcamAlert = v; Menu_SpcamAlert = m; break;
                case 149: Setting_SpcamDist = v; Menu_SpcamDist = m; break;
                case 150: Setting_SpcamMethod = v; Menu_SpcamMethod = m; break;
                case 151: Setting_StampSpd = v; Menu_StampSpd = m; break;
                case 152: Setting_StampType = v; Menu_StampType = m; break;
                case 176: Setting_VideoClipTime = v; Menu_VideoClipTime = m; break;
                case 177: Setting_VideoRes = v; Menu_VideoRes = m; break;
                case 184: Setting_WDR = v; Menu_WDR = m; break;
            }
        }
    }
}
