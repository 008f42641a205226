package com.quanotra.mitube.objects;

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
}
