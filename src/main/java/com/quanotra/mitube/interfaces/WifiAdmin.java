/*
 * Leaves the current Wi-Fi only when it is the named network. It disables that saved network and
 * then disconnects.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Leaves a Wi-Fi network.
 */
public class WifiAdmin {
    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Disconnects when the phone is on the network named ssid. */
    public boolean disconnectWifi(String ssid) {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // getSSID wraps the name in double quotes, so ssid is quoted before comparing. With no
        // connection or another network, nothing changes and it returns false.
        if (info == null || !("\"" + ssid + "\"").equals(info.getSSID())) {
            return false;
        }
        // Disabling first keeps the system from rejoining it on its own. The result is
        // disconnect's, and this call's result is ignored.
        mWifiManager.disableNetwork(info.getNetworkId());
        return mWifiManager.disconnect();
    }
}
