package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.interfaces.network.ArpNetwork;
import com.quanotra.mitube.interfaces.network.WifiUtils;
import com.quanotra.mitube.objects.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The Wi-Fi link to the active dashcam, and the Wi-Fi state kept with the stored devices.
 */
public class WifiConnectionManager {

    private static WifiConnectionManager mInstance;

    private final Context mContext;

    private WifiConnectionManager(Context context) {
        mContext = context;
        WifiUtils.init(context);
    }

    // One instance per application.
    public static synchronized WifiConnectionManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new WifiConnectionManager(app);
        }
        return mInstance;
    }

    private SQLManager getSQLManager() {
        return SQLManager.getInstance(mContext);
    }

    /**
     * Where the active dashcam is reached: its row in the neighbour (ARP) table, found by its
     * Wi-Fi MAC, or the Wi-Fi gateway when the phone is on the dashcam's access point. Null when
     * there is no active dashcam or the phone is on another network.
     */
    public ArpNetwork getActiveDeviceWifiConnectionInfo() {
        DeviceInfo activeDevice = getSQLManager().deviceInfo.getActiveDeviceInfo();
        if (activeDevice == null || TextUtils.isEmpty(activeDevice.deviceWifiMacAddr)) {
            return null;
        }
        for (ArpNetwork row : readArpTable()) {
            if (row.mac.equalsIgnoreCase(activeDevice.deviceWifiMacAddr)) {
                return row;
            }
        }
        String bssid = WifiUtils.getWifiMac();
        String gateway = WifiUtils.getGatewayIP();
        if (bssid.equalsIgnoreCase(activeDevice.deviceWifiMacAddr) && !TextUtils.isEmpty(gateway)) {
            return new ArpNetwork(gateway, bssid);
        }
        return null;
    }

    /** Whether the active dashcam is stored as connected over Wi-Fi. */
    public boolean isConnectedActiveDevice() {
        DeviceInfo activeDevice = getSQLManager().deviceInfo.getActiveDeviceInfo();
        return activeDevice != null && activeDevice.isWifiConnected;
    }

    /** Stores the dashcam with this Wi-Fi MAC as connected, and as the active device. */
    public void deviceWifiConnectedByMac(String mac) {
        DeviceInfo deviceInfo = getSQLManager().deviceInfo.getDeviceInfoByWifiMac(mac);
        if (deviceInfo != null) {
            deviceInfo.isWifiConnected = true;
            deviceInfo.isActive = true;
            getSQLManager().deviceInfo.saveDeviceInfoFromWifi(deviceInfo);
        }
    }

    public void deviceWifiDisconnect(String mac) {
        DeviceInfo deviceInfo = getSQLManager().deviceInfo.getDeviceInfoByWifiMac(mac);
        if (deviceInfo != null) {
            deviceInfo.isWifiConnected = false;
            getSQLManager().deviceInfo.saveDeviceInfoFromWifi(deviceInfo);
        }
    }

    /**
     * Keeps with the active device what the dashcam reported on connect (DeviceInfo.setReported),
     * and its access point name and password from the "wifi" item of the connect reply's
     * "settinginfos" ({type: "wifi", param: "ssid|password"}).
     */
    public void updateDeviceSettingItem(HashMap<String, Object> connectResult) {
        DeviceInfo activeDevice = getSQLManager().deviceInfo.getActiveDeviceInfo();
        if (activeDevice == null) {
            return;
        }
        activeDevice.setReported(connectResult);
        Object settingInfos = connectResult.get("settinginfos");
        for (Object item : settingInfos instanceof List ? (List<?>) settingInfos : Collections.emptyList()) {
            HashMap<?, ?> setting = (HashMap<?, ?>) item;
            if ("wifi".equals(setting.get("type")) && setting.get("param") != null) {
                String[] ssidAndPassword = setting.get("param").toString().split("\\|", 2);
                activeDevice.mWifiSSID = ssidAndPassword[0];
                activeDevice.mWifiPwd = ssidAndPassword.length > 1 ? ssidAndPassword[1] : "";
            }
        }
        getSQLManager().deviceInfo.saveDeviceInfoFromWifi(activeDevice);
    }

    /**
     * The neighbour table rows with a MAC address, read the way unnamed.ArpConnectionCheck reads
     * them: "ip ne" after Android 9, /proc/net/arp before.
     */
    private List<ArpNetwork> readArpTable() {
        List<ArpNetwork> rows = new ArrayList<>();
        boolean ipNe = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        try {
            BufferedReader reader = ipNe
                    ? new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("ip ne").getInputStream()))
                    : new BufferedReader(new FileReader("/proc/net/arp"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] columns = line.split(" +");
                    int macColumn = ipNe ? 4 : 3;
                    if (columns.length > macColumn && !line.contains("FAILED") && !line.contains("fe80::")
                            && columns[macColumn].matches("..:..:..:..:..:..")) {
                        rows.add(new ArpNetwork(columns[0], columns[macColumn]));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rows;
    }
}
