package com.quanotra.mitube.ui.OTA;

import android.content.Context;
import android.text.TextUtils;

import com.quanotra.mitube.database.DeviceInfoTable;
import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.retrofit.ota.AudioInfoResponse;

/**
 * Whether the OTA server offers the active dashcam newer firmware, speed-cam data or voice files
 * than it has, from what the database keeps of both.
 */
public class OTAUtil {

    /** Whether any update is offered for the active dashcam. */
    public static boolean checkOtaPrompt(Context context) {
        return checkFwUpdateVersion(context) || checkSpeedcamUpdateVersion(context) || checkAudioUpdateVersion(context);
    }

    public static boolean checkFwUpdateVersion(Context context) {
        DeviceInfo device = getActiveDevice(context);
        return device != null && device.isSupportOTA
                && isOther(getTable(context).getDeviceNewFirmwareVersionByWifiMac(device.deviceWifiMacAddr), device.firmwareVersion);
    }

    public static boolean checkSpeedcamUpdateVersion(Context context) {
        DeviceInfo device = getActiveDevice(context);
        return device != null && device.isSupportOTA
                && isOther(getTable(context).getDeviceNewSpeedcamVersionByWifiMac(device.deviceWifiMacAddr), device.speedCamVersion);
    }

    public static boolean checkAudioUpdateVersion(Context context) {
        DeviceInfo device = getActiveDevice(context);
        if (device == null || !getTable(context).getDeviceIsSupportAudioByWifiMac(device.deviceWifiMacAddr)) {
            return false;
        }
        AudioInfoResponse audio = getTable(context).getDeviceNewAudioVersionByWifiMac(device.deviceWifiMacAddr);
        return audio != null && isOther(audio.filename, getTable(context).getDeviceCurrentAudioVersionByWifiMac(device.deviceWifiMacAddr));
    }

    // An offered version (not an error marker) that differs from the one the dashcam has.
    private static boolean isOther(String offered, String current) {
        return !TextUtils.isEmpty(offered) && !offered.endsWith("_version_error") && !offered.equals(current);
    }

    private static DeviceInfoTable getTable(Context context) {
        return SQLManager.getInstance(context).deviceInfo;
    }

    private static DeviceInfo getActiveDevice(Context context) {
        return getTable(context).getActiveDeviceInfo();
    }
}
