package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.interfaces.network.WifiUtils;

public class Utils {

    /**
     * True when the phone's Wi-Fi is a known dashcam's access point, which gives no internet.
     */
    public static boolean isConnectedToMivueDevice(Context context) {
        WifiUtils.init(context);
        String bssid = WifiUtils.getWifiMac();
        return !TextUtils.isEmpty(bssid)
                && SQLManager.getInstance(context).deviceInfo.getDeviceInfoByWifiMac(bssid) != null;
    }
}
