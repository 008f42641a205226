package com.quanotra.mitube.ui;

import android.content.Context;

import com.quanotra.ble.project.nabi.callback.WifiModeSwitchCallback;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.interfaces.BleConnectManager;

/**
 * Turns the dashcam's Wi-Fi on or off over BLE (the Wi-Fi mode switch exchange). The dashcam
 * answers with its switch data, key=value pairs such as WiFi=ON.
 */
public class BLEWifiOnOffCommand {
    private static final String TAG = "BLEWifiOnOffCommand";

    private final Context mContext;
    private boolean mIsExit = false;

    public BLEWifiOnOffCommand(Context context) {
        mContext = context;
    }

    /**
     * Set when the app is leaving: the dashcam's answer is then no longer logged.
     */
    public void isExit(boolean exit) {
        mIsExit = exit;
    }

    public void setDvrWifiStatus(boolean on, int mode, int band) {
        MLog.i(TAG, "setDvrWifiStatus " + on + " mode " + mode + " band " + band);
        BleConnectManager.getInstance(mContext).getNabiApi().switchWiFiMode(on, mode, band, new WifiModeSwitchCallback() {
            @Override
            public void didWifiModeSwitch(Error error, String key, String value) {
                if (mIsExit) {
                    return;
                }
                if (error != null) {
                    MLog.e(TAG, "Wi-Fi mode switch failed: " + error.getMessage());
                } else {
                    MLog.i(TAG, "Wi-Fi mode switch: " + key + "=" + value);
                }
            }
        });
    }
}
