package com.quanotra.mitube.ui.OTA;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quanotra.mitube.database.DeviceInfoTable;
import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.retrofit.ota.AudioInfoResponse;
import com.quanotra.mitube.retrofit.ota.FwInfoResponse;
import com.quanotra.mitube.retrofit.ota.OtaAction;
import com.quanotra.mitube.retrofit.ota.PoiInfoResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

import retrofit2.HttpException;

/**
 * Whether the OTA server offers the active dashcam newer firmware, speed-cam data or voice files
 * than it has, from what the database keeps of both; asks the server and keeps its answers; where
 * the downloads lie on the phone.
 */
public class OTAUtil {
    // Where a dashcam's downloads lie, under the app's files, as DvrManager sends them.
    public static final String FIRMWARE_FOLDER = "mivue_ota";
    public static final String SPEEDCAM_FOLDER = "mivue_speedcam";
    public static final String VOICE_FOLDER = "mivue_voice";

    /**
     * Whether any update is offered for the active dashcam. It also asks the OTA server anew for
     * what it offers (DvrManager calls it when a connection to the dashcam starts or ends).
     */
    public static boolean checkOtaPrompt(Context context) {
        requestNewVersions(context);
        return checkFwUpdateVersion(context) || checkSpeedcamUpdateVersion(context) || checkAudioUpdateVersion(context);
    }

    public static boolean checkFwUpdateVersion(Context context) {
        DeviceInfo device = getActiveDevice(context);
        return device != null && device.isSupportOTA
                && getFwVersionNumber(getTable(context).getDeviceNewFirmwareVersionByWifiMac(device.deviceWifiMacAddr)) > getFwVersionNumber(device.firmwareVersion);
    }

    public static boolean checkSpeedcamUpdateVersion(Context context) {
        DeviceInfo device = getActiveDevice(context);
        return device != null && device.isSupportOTA
                && getSpeedcamVersionNumber(getTable(context).getDeviceNewSpeedcamVersionByWifiMac(device.deviceWifiMacAddr)) > getSpeedcamVersionNumber(device.speedCamVersion);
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

    /**
     * Asks the OTA server for the newest firmware, speed-cam data and voice file of the active
     * dashcam and keeps them in its row. When the server has none of a kind for it, the error
     * marker is kept; with no way to the server (as on the dashcam's Wi-Fi) what was kept stays.
     */
    private static void requestNewVersions(Context context) {
        DeviceInfo device = getActiveDevice(context);
        if (device == null || !device.isSupportOTA) {
            return;
        }
        final DeviceInfoTable table = getTable(context);
        final String mac = device.deviceWifiMacAddr;
        String platform = getPlatform(device.firmwareVersion);
        String project = getProject(device.firmwareVersion);
        OtaAction.getFwInfo(platform, project, getSku(device.firmwareVersion), new Answer<FwInfoResponse>() {
            @Override
            public void onNext(FwInfoResponse fwInfo) {
                table.saveDeviceNewFirmwareByWifiMac(mac, fwInfo.filename, fwInfo.size, fwInfo.releasenote);
            }
        });
        OtaAction.getPoiInfo(platform, project, new Answer<PoiInfoResponse>() {
            @Override
            public void onNext(PoiInfoResponse poiInfo) {
                table.saveDeviceNewSpeedcamByWifiMac(mac, poiInfo.version, poiInfo.releasenote);
            }

            @Override
            void onNone() {
                table.saveDeviceNewSpeedcamByWifiMac(mac, "speedcam_version_error", null);
            }
        });
        OtaAction.getAudioInfo(platform, project, new Answer<AudioInfoResponse>() {
            @Override
            public void onNext(AudioInfoResponse audioInfo) {
                table.saveDeviceNewAudioByWifiMac(mac, audioInfo);
            }

            @Override
            void onNone() {
                AudioInfoResponse error = new AudioInfoResponse();
                error.filename = "audio_version_error";
                table.saveDeviceNewAudioByWifiMac(mac, error);
            }
        });
    }

    private abstract static class Answer<T> implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onError(Throwable e) {
            if (e instanceof HttpException) {
                onNone();
            }
        }

        @Override
        public void onComplete() {
        }

        // The server answered that it has none for this dashcam.
        void onNone() {
        }
    }

    // A firmware version reads <project>.<platform>.<number>.<sku>.<revision>, as in
    // "VY00.C1.61.BR1CD.06" (a server's may end in ".zip"); the OTA server files a dashcam's
    // updates under its platform, project and sku.
    private static String getVersionField(String firmwareVersion, int index) {
        String[] fields = firmwareVersion == null ? new String[0] : firmwareVersion.split("\\.");
        return fields.length > index ? fields[index] : "";
    }

    static String getProject(String firmwareVersion) {
        return getVersionField(firmwareVersion, 0);
    }

    static String getPlatform(String firmwareVersion) {
        return getVersionField(firmwareVersion, 1);
    }

    static String getSku(String firmwareVersion) {
        return getVersionField(firmwareVersion, 3);
    }

    /** The firmware's number, 61 for "VY00.C1.61.BR1CD.06", or 0 when it has none. */
    public static int getFwVersionNumber(String version) {
        try {
            return Integer.parseInt(getVersionField(version, 2));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The speed-cam data's number from its first two fields, 940518 for "V94.0518.01.04", or 0. */
    public static int getSpeedcamVersionNumber(String version) {
        try {
            return Integer.parseInt((getVersionField(version, 0) + getVersionField(version, 1)).replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The folder of a dashcam's downloads of one kind, as DvrManager sends them: <files>/mivue_ota/AABBCCDDEEFF. */
    static String getDownloadFolder(Context context, String folder, String wifiMac) {
        return context.getExternalFilesDir(null) + File.separator + folder + File.separator + wifiMac.replace(":", "");
    }

    public static boolean isExistNewFirmwareInLocal(Activity activity, String wifiMac, String fileName) {
        return new File(getDownloadFolder(activity, FIRMWARE_FOLDER, wifiMac), fileName).isFile();
    }

    public static boolean isExistNewSpeedcamInLocal(Activity activity, String wifiMac, String fileName) {
        return new File(getDownloadFolder(activity, SPEEDCAM_FOLDER, wifiMac), fileName).isFile();
    }

    public static boolean isExistNewAudioInLocal(Activity activity, String wifiMac, String fileName) {
        return new File(getDownloadFolder(activity, VOICE_FOLDER, wifiMac), fileName).isFile();
    }

    public static boolean checkAudioExistNew(Context context) {
        return checkAudioUpdateVersion(context);
    }
}
