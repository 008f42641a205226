/*
 * Runs MainActivity under Robolectric against the dashcam served by DashcamRule. It checks
 * connection, keep-alive, exit and recording through the status text, the stored device and the
 * dashcam's own properties. Before and after each test, resetDvr clears the static DvrManager
 * singleton and related static state and points the phone's Wi-Fi at the dashcam's BSSID. Tests
 * store the dashcam, start the activity, and use await to advance the paused main looper until the
 * status or a dashcam property reaches the expected value. Switching whether the dashcam answers
 * forces drops and reconnects.
 */
package com.quanotra.mitube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.interfaces.SettingOptionsUtils;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.objects.SettingsOptionInfo;
import com.quanotra.mitube.ui.Connection.ConnectionsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import dashcam.DashcamRule;
import dashcam.StandInDashcam;

/**
 * The Wi-Fi dashcam jobs from the start (MainActivity) against the stand-in dashcam: connect,
 * keep-alive, disconnect-and-exit and recording.
 */
@RunWith(RobolectricTestRunner.class)
public class DvrConnectionTest {
    /**
     * Used both as the Wi-Fi BSSID and as the stored device's MAC, so the phone appears to be on
     * that dashcam's network.
     */
    public static final String DASHCAM_MAC = StandInDashcam.WIFI_MAC;
    /**
     * The status the main screen shows once connected; the name is the model the dashcam reports.
     */
    static final String CONNECTED = "Connected to STANDIN-DASHCAM";

    /**
     * Provides rule.dashcam, whose answering and properties the tests change.
     */
    @Rule
    public DashcamRule rule = new DashcamRule();

    private Application app;

    /** A fresh DvrManager for this test's app, and the phone on the stand-in's Wi-Fi (BSSID). */
    @Before
    public void setUp() {
        resetDvr();
        app = RuntimeEnvironment.getApplication();
    }

    /** No connection state is left for the next test. */
    @After
    public void tearDown() {
        resetDvr();
    }

    public static void resetDvr() {
        // The singleton left by an earlier test, if there is one.
        DvrManager last = ReflectionHelpers.getStaticField(DvrManager.class, "mMe");
        if (last != null) {
            // The last test's DvrManager and SDK timers would otherwise act on this test's queue.
            ReflectionHelpers.callInstanceMethod(last, "removeAllHandler");
            // Its listener is cleared too, so the old remote camera reports to no one.
            last.remoteCamera.setOnRemoteCameraListener(null);
        }
        // Clears the singleton field, the transfer list and the connection state before anything
        // new is built.
        ReflectionHelpers.setStaticField(DvrManager.class, "mMe", null);
        ReflectionHelpers.setStaticField(DvrManager.class, "list_transferitem", new ConcurrentHashMap<>());
        DvrManager.state_now = DvrManager.STATE_NO_CONNECT;
        // The setting options cache is cleared as well.
        ReflectionHelpers.setStaticField(SettingOptionsUtils.class, "mSettingOptions", null);
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The BSSID is the dashcam's MAC, matching the device that storeDashcam saves.
        shadowOf(wifi).setBSSID(DASHCAM_MAC);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    /** The dashcam the app knows (as its connections screen stores it), made the active one. */
    public static void storeDashcam() {
        DeviceInfo device = new DeviceInfo();
        device.deviceWifiMacAddr = DASHCAM_MAC;
        // isActive makes this the device that getActiveDeviceInfo returns.
        device.isActive = true;
        SQLManager.getInstance(RuntimeEnvironment.getApplication()).deviceInfo.saveDeviceInfoFromWifi(device);
    }

    /** Lets time pass in steps (the app's timers run on the paused clock) until the condition holds. */
    public static void await(long stepMillis, BooleanSupplier condition) throws InterruptedException {
        // The 30-second limit is wall-clock time. Each loop advances the looper by stepMillis and
        // also sleeps 20 ms, e.g. 1000 ms steps run one second of app timers per loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(20);
        }
    }

    public static String status(MainActivity main) {
        // Reads the text of the main screen's status view.
        return ((TextView) main.findViewById(R.id.main_dvr_status)).getText().toString();
    }

    public static ActivityController<MainActivity> startConnected() throws InterruptedException {
        // The dashcam is stored before setup, so the activity finds an active dashcam when it
        // starts.
        storeDashcam();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances in 100 ms steps until the status names the dashcam's model.
        await(100, () -> CONNECTED.equals(status(controller.get())));
        return controller;
    }

    @Test
    public void connectShowsModelStoresDeviceAndFillsSettings() throws Exception {
        MainActivity main = startConnected().get();
        // The files button is enabled after connecting.
        assertTrue(main.findViewById(R.id.main_dvr_files).isEnabled());
        DeviceInfo device = SQLManager.getInstance(app).deviceInfo.getActiveDeviceInfo();
        assertTrue(device.isWifiConnected);
        assertEquals("STANDIN-DASHCAM", device.mWifiSSID);
        assertNotNull(SQLManager.getInstance(app).deviceInfo.getActiveDeviceConfig());
        // Settings read from the dashcam set the record-sound option to ON and enable it.
        SettingsOptionInfo sound = SettingOptionsUtils.getInstance(app).getSettingInfo(
                SettingOptionsUtils.GROUP_VIDEO_RECORDING, SettingOptionsUtils.KEY_VIDEO_RECORDING_RECORD_SOUND);
        assertEquals("ON", sound.settingValue);
        assertTrue(sound.isEnable);
    }

    @Test
    public void connectWithNoDashcamStaysDisconnectedAndSaysSo() throws Exception {
        // The dashcam stops answering before the activity starts.
        rule.dashcam.setAnswering(false);
        storeDashcam();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The status shows the attempt at once and changes once the attempt fails.
        assertEquals("Connecting to the dashcam…", status(main));
        await(100, () -> "Not connected to the dashcam".equals(status(main)));
        assertEquals(DvrManager.STATE_NO_CONNECT, DvrManager.state_now);
        // The files button stays disabled.
        assertTrue(!main.findViewById(R.id.main_dvr_files).isEnabled());
    }

    @Test
    public void connectWithoutStoredDashcamLetsALaterConnectThrough() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DvrManager dvr = DvrManager.getInstance(main);
        // This call runs with no stored dashcam. After half a second of real time the dashcam is
        // stored, and the second call must still connect.
        dvr.intoMediaFolder();
        Thread.sleep(500);
        storeDashcam();
        dvr.intoMediaFolder();
        await(100, () -> CONNECTED.equals(status(main)));
    }

    @Test
    public void keepAliveNoticesLostDashcamTriesAgainAndExitSendsAppExit() throws Exception {
        ActivityController<MainActivity> controller = startConnected();
        // The keep-alive notices the silent dashcam as the looper advances in 1000 ms steps, and
        // once it answers again the app reconnects by itself.
        rule.dashcam.setAnswering(false);
        await(1000, () -> "Not connected to the dashcam".equals(status(controller.get())));
        rule.dashcam.setAnswering(true);
        await(1000, () -> CONNECTED.equals(status(controller.get())));

        // Finishing and destroying the activity sends AppExit, which the dashcam records as YES.
        controller.get().finish();
        controller.pause().stop().destroy();
        await(100, () -> "YES".equals(rule.dashcam.getProperty("AppExit")));
    }

    @Test
    public void laterConnectKeepsTheFirmwareAndModelTheDashcamNowReports() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Connects through the connections screen's guide instead of storeDashcam.
        ConnectionsTest.connectByGuide(ConnectionsTest.openConnections(controller.get()));
        // Pausing and resuming brings the main screen back, which then connects.
        controller.pause().resume();
        await(100, () -> CONNECTED.equals(status(controller.get())));

        // The dashcam restarts with new firmware, which names it anew.
        rule.dashcam.setAnswering(false);
        await(1000, () -> "Not connected to the dashcam".equals(status(controller.get())));
        // These properties change the firmware and model the dashcam reports on the next connect.
        rule.dashcam.setProperty("Vendor.DeviceInfo.Version.Firmware", "VY00.C1.62.BR1CD.06");
        rule.dashcam.setProperty("Vendor.DeviceInfo.Model", "STANDIN-DASHCAM-2");
        rule.dashcam.setAnswering(true);
        await(1000, () -> "Connected to STANDIN-DASHCAM-2".equals(status(controller.get())));
        List<DeviceInfo> devices = SQLManager.getInstance(app).deviceInfo.getAllDeviceInfo();
        // There is still one stored device, now holding the new firmware and model, so the
        // reconnect updated it in place.
        assertEquals(1, devices.size());
        assertEquals("VY00.C1.62.BR1CD.06", devices.get(0).firmwareVersion);
        assertEquals("STANDIN-DASHCAM-2", devices.get(0).modelName);
    }

    @Test
    public void recordingStartsStopsRestartsAndCheckerRestoresIt() throws Exception {
        MainActivity main = startConnected().get();
        // Connecting starts recording on the dashcam.
        await(100, () -> "Recording".equals(rule.dashcam.getProperty(StandInDashcam.RECORD_STATUS)));
        DvrManager dvr = DvrManager.getInstance(main);
        dvr.stopRecordWithTimer();
        // The stop and start calls take effect before they return, since the dashcam's status is
        // checked right after each one.
        assertEquals("Standby", rule.dashcam.getProperty(StandInDashcam.RECORD_STATUS));
        dvr.startRecordWithTimer();
        assertEquals("Recording", rule.dashcam.getProperty(StandInDashcam.RECORD_STATUS));

        // The dashcam stops on its own (e.g. its button): the state checker starts it again.
        new URL("http://" + StandInDashcam.ADDRESS + "/cgi-bin/Config.cgi?action=set&property=Video&value=record").openStream().close();
        // The request goes straight to the dashcam's config CGI, not through DvrManager, and
        // leaves it in Standby. With 1000 ms steps, the state checker then sets Recording again.
        assertEquals("Standby", rule.dashcam.getProperty(StandInDashcam.RECORD_STATUS));
        await(1000, () -> "Recording".equals(rule.dashcam.getProperty(StandInDashcam.RECORD_STATUS)));
    }
}
