/*
 * Carries the dashcam's capability flags as public int fields with no logic of their own; a flag
 * the dashcam never sets keeps Java's default 0, which counts as no.
 */
package com.quanotra.mitube.objects;

/**
 * Capabilities the dashcam reports on connect; 1 means yes.
 */
public class DeviceConfigInfo {
    public int canSwitchCam;
    public int isSupportDualCamEV;
    public int isSupportPlaybackPreview;
    public int isSupportMjpegStream;
    public int isSupportResetDefault;
    public int isShowWifiConnectNotice;
    public int isSupportChangePassword;
    public int isSupportExternalPowerDetection;
    public int isComboDevice;
    public int isDisconnectDvrInBackground;
    public int isLiveViewNoKeepAlive;
}
