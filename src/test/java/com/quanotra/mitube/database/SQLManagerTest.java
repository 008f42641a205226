/*
 * Checks DeviceInfoTable through the SQLManager singleton on Robolectric's application. A device
 * met on Wi-Fi and later over Bluetooth merges into one row, found by Wi-Fi MAC regardless of
 * letter case. Activating one device clears the others' active flag, the active device's config
 * round-trips, and MAC lookups treat their argument as a value only.
 */
package com.quanotra.mitube.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanotra.mitube.objects.DeviceConfigInfo;
import com.quanotra.mitube.objects.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLManagerTest {

    /**
     * Created per test instance, and JUnit makes a new instance for each test method.
     */
    private final SQLManager sqlManager = SQLManager.getInstance(RuntimeEnvironment.getApplication());

    private static DeviceInfo device(String wifiMac, String btMac) {
        DeviceInfo info = new DeviceInfo();
        info.deviceWifiMacAddr = wifiMac;
        info.deviceBTMacAddr = btMac;
        return info;
    }

    @Test
    public void deviceSavedFromWifiAndBtIsFoundByWifiMacAndBecomesActive() {
        // An earlier active device, used to check that activating another one clears its flag.
        DeviceInfo other = device("0a:00:00:00:00:01", "");
        other.isActive = true;
        sqlManager.deviceInfo.saveDeviceInfoFromWifi(other);

        // Met first on Wi-Fi, then paired over BT: one device, found again by its Wi-Fi MAC.
        sqlManager.deviceInfo.saveDeviceInfoFromWifi(device("0A:11:22:33:44:55", ""));
        // Lower-case MAC here after an upper-case one before: the match must ignore case for the
        // two to merge.
        DeviceInfo fromBt = device("0a:11:22:33:44:55", "C0:11:22:33:44:55");
        fromBt.modelName = "Cam's 2";
        fromBt.isActive = true;
        fromBt.isBTConnected = true;
        sqlManager.deviceInfo.saveDeviceInfoFromBT(fromBt);

        DeviceInfo found = sqlManager.deviceInfo.getDeviceInfoByWifiMac("0A:11:22:33:44:55");
        assertEquals("C0:11:22:33:44:55", found.deviceBTMacAddr);
        assertEquals("Cam's 2", found.modelName);
        assertTrue(found.isBTConnected);
        // Two rows: the other device and the merged one.
        assertEquals(2, sqlManager.deviceInfo.getAllDeviceInfo().size());
        assertEquals("C0:11:22:33:44:55", sqlManager.deviceInfo.getActiveDeviceInfo().deviceBTMacAddr);
        assertEquals(false, sqlManager.deviceInfo.getDeviceInfoByWifiMac("0a:00:00:00:00:01").isActive);

        DeviceConfigInfo config = new DeviceConfigInfo();
        config.isComboDevice = 1;
        // Writes to whichever device is active, here the one saved from BT.
        sqlManager.deviceInfo.updateActiveDeviceConfigInfo(config);
        assertEquals(1, sqlManager.deviceInfo.getActiveDeviceConfig().isComboDevice);
    }

    @Test
    public void newSqlBindsItsValues() {
        sqlManager.deviceInfo.saveDeviceInfoFromWifi(device("0a:11:22:33:44:55", ""));
        // A MAC written as SQL is only a value: it matches no device.
        assertNull(sqlManager.deviceInfo.getDeviceInfoByWifiMac("x' OR '1'='1"));
        assertNull(sqlManager.deviceInfo.getDeviceNewFirmwareVersionByWifiMac("x' OR '1'='1"));
        // The only device saved here was not marked active, so there is no active config to read.
        assertNull(sqlManager.deviceInfo.getActiveDeviceConfig());
    }
}
