/*
 * Splits the joined vendor-info content into 32 ordered text values once SequencedData has
 * collected every packet. The copy constructor decodes the other object's stored content again
 * rather than copying its fields.
 */
package com.quanotra.ble.project.nabi.data;

import com.quanotra.ble.project.nabi.packet.VendorInfoPacket;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The dashcam's device information. Content: the 32 values below, in their order, as UTF-8 text
 * each ended by a 0x00 byte. A value the content lacks stays null.
 */
public class VendorInfo extends SequencedData {
    /**
     * These fields are public and null until a decode has run; each decode overwrites all 32.
     */
    public String mVideo1080P, mBTMac, mBrand, mBuildDate, mBuildId, mBuildRevision, mCompany, mFWOTA;
    public String mLiveView, mModel, mPlatform, mEventFolder, mParkingFolder, mPhotoFolder, mVideoFolder;
    public String mSerialNumber, mSupportChangePassword, mSupportDualCamEV, mSupportGPS, mSupportMjpegStream;
    public String mSupportPlaybackPreview, mSupportResetDefault, mSupportVoiceUpdates, mSupportWPS, mSwitchCam;
    public String mVersionFirmware, mVersionHardware, mVersionSpeedCams, mVersionVoice, mWifiMac, mWifiPwd, mWifiSSiD;

    public VendorInfo() {
    }

    public VendorInfo(VendorInfo other) {
        copyFrom(other);
    }

    public boolean processPacket(VendorInfoPacket packet) {
        return addPacket(packet.getSequenceNumber(), packet.getData());
    }

    @Override
    protected void decode(byte[] content) {
        // Limit -1 keeps empty values, so adjacent 0x00 bytes still hold their positions. copyOf
        // pads with null below 32 values and drops any extras, including the empty piece after the
        // final terminator. Example: text A, 0x00, B, 0x00 splits into A, B and an empty string,
        // so mBrand becomes "" and the rest stay null. Empty content sets mVideo1080P to "".
        String[] v = Arrays.copyOf(new String(content, StandardCharsets.UTF_8).split("\0", -1), 32);
        mVideo1080P = v[0]; mBTMac = v[1]; mBrand = v[2]; mBuildDate = v[3]; mBuildId = v[4];
        mBuildRevision = v[5]; mCompany = v[6]; mFWOTA = v[7]; mLiveView = v[8]; mModel = v[9];
        mPlatform = v[10]; mEventFolder = v[11]; mParkingFolder = v[12]; mPhotoFolder = v[13];
        mVideoFolder = v[14]; mSerialNumber = v[15]; mSupportChangePassword = v[16];
        mSupportDualCamEV = v[17]; mSupportGPS = v[18]; mSupportMjpegStream = v[19];
        mSupportPlaybackPreview = v[20]; mSupportResetDefault = v[21]; mSupportVoiceUpdates = v[22];
        mSupportWPS = v[23]; mSwitchCam = v[24]; mVersionFirmware = v[25]; mVersionHardware = v[26];
        mVersionSpeedCams = v[27]; mVersionVoice = v[28]; mWifiMac = v[29]; mWifiPwd = v[30];
        mWifiSSiD = v[31];
    }
}
