package com.quanotra.mitube.interfaces.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * The Wi-Fi network the phone is on. init(Context) gives it the application context.
 */
public class WifiUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
    }

    /** The BSSID of the access point the phone is connected to, or "". */
    public static String getWifiMac() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /** The DHCP gateway as a dotted IPv4 string, or "" when there is none. */
    public static String getGatewayIP() {
        DhcpInfo dhcpInfo = getWifiManager().getDhcpInfo();
        return dhcpInfo == null || dhcpInfo.gateway == 0 ? "" : Formatter.formatIpAddress(dhcpInfo.gateway);
    }
}
