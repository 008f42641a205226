package com.quanotra.mitube.objects;

import android.text.TextUtils;

import java.util.Map;

/**
 * One dashcam the app knows, as stored by SQLManager.deviceInfo.
 */
public class DeviceInfo {
    public String deviceWifiMacAddr = "";
    public String deviceBTMacAddr = "";
    public String modelName = "";
    public DashcamType deviceType = DashcamType.ALL;
    public String firmwareVersion = "";
    public String speedCamVersion = "";
    public boolean isSupportOTA;
    // Compared with FBLiveType ordinals.
    public int fbLiveType;
    public String mWifiSSID = "";
    public String mWifiPwd = "";
    public boolean isActive;
    public boolean isWifiConnected;
    public boolean isBTConnected;
    public boolean isSupportAudio;
    public String audioVersion = "";

    /**
     * Keeps what the dashcam reported of itself: its device info as the SDK parses it, keys without
     * "Vendor.DeviceInfo." (from the Wi-Fi connect, or the BLE vendor info in the same text). A key
     * it did not report keeps its value; a MAC fills only one the device does not have yet, as the
     * other is the one it was reached by.
     */
    public void setReported(Map<String, ?> info) {
        modelName = reported(info, "Model", reported(info, "model", modelName));
        firmwareVersion = reported(info, "Version.Firmware", firmwareVersion);
        speedCamVersion = reported(info, "Version.SpeedCam", speedCamVersion);
        audioVersion = reported(info, "Version.Voice", audioVersion);
        isSupportOTA = "yes".equalsIgnoreCase(reported(info, "FWOTA", isSupportOTA ? "yes" : "no"));
        isSupportAudio = "yes".equalsIgnoreCase(reported(info, "SupportVoiceUpdate", isSupportAudio ? "yes" : "no"));
        if (TextUtils.isEmpty(deviceWifiMacAddr)) {
            deviceWifiMacAddr = reported(info, "WiFi.MAC", deviceWifiMacAddr);
        }
        if (TextUtils.isEmpty(deviceBTMacAddr)) {
            deviceBTMacAddr = reported(info, "BT.MAC", deviceBTMacAddr);
        }
    }

    private static String reported(Map<String, ?> info, String key, String kept) {
        return info.get(key) != null ? info.get(key).toString() : kept;
    }
}
