package com.quanotra.mitube.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.interfaces.network.ArpNetwork;
import com.quanotra.mitube.objects.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectionManagerTest {

    private static final String DASHCAM_MAC = "0a:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SQLManager sqlManager = SQLManager.getInstance(app);
    private final WifiConnectionManager manager = WifiConnectionManager.getInstance(app);

    @Before
    public void setUp() {
        DeviceInfo dashcam = new DeviceInfo();
        dashcam.deviceWifiMacAddr = DASHCAM_MAC;
        dashcam.isActive = true;
        sqlManager.deviceInfo.saveDeviceInfoFromWifi(dashcam);

        // The phone's Wi-Fi gateway is this machine (127.0.0.5).
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 127 | (5 << 24);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    private void joinAccessPoint(String bssid) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    @Test
    public void findsActiveDashcamThroughTheGateway() {
        // The BSSID is upper case while the stored MAC is lower case, so the match has to ignore
        // case; the returned mac keeps the BSSID's spelling.
        joinAccessPoint("0A:11:22:33:44:55");
        ArpNetwork network = manager.getActiveDeviceWifiConnectionInfo();
        assertEquals("127.0.0.5", network.ip);
        assertEquals("0A:11:22:33:44:55", network.mac);
    }

    @Test
    public void noConnectionInfoOnAnotherNetwork() {
        // This BSSID differs from the stored MAC in its last five bytes, and that is enough for
        // the manager to report no connection.
        joinAccessPoint("0a:99:99:99:99:99");
        assertNull(manager.getActiveDeviceWifiConnectionInfo());
    }

    @Test
    public void connectAndDisconnectAreKeptWithTheDevice() {
        HashMap<String, String> wifi = new HashMap<>();
        wifi.put("type", "wifi");
        // The param is split at its first bar only, so the test expects the SSID CAM-AP and the
        // password pass|word, with the later bar kept in the password.
        wifi.put("param", "CAM-AP|pass|word");
        ArrayList<HashMap<String, String>> settingInfos = new ArrayList<>();
        settingInfos.add(wifi);
        HashMap<String, Object> connectResult = new HashMap<>();
        connectResult.put("settinginfos", settingInfos);

        // Connecting by the upper-case MAC and disconnecting below by the lower-case one both
        // refer to the same stored device.
        manager.deviceWifiConnectedByMac(DASHCAM_MAC.toUpperCase());
        manager.updateDeviceSettingItem(connectResult);
        assertTrue(manager.isConnectedActiveDevice());
        DeviceInfo stored = sqlManager.deviceInfo.getActiveDeviceInfo();
        assertEquals("CAM-AP", stored.mWifiSSID);
        assertEquals("pass|word", stored.mWifiPwd);

        manager.deviceWifiDisconnect(DASHCAM_MAC);
        assertFalse(manager.isConnectedActiveDevice());
    }
}
