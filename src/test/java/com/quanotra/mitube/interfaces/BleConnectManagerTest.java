/*
 * Exercises BleConnectManager and its BLE helper against a simulated dashcam from BleDashcam. It
 * covers scanning for the strongest signal, connecting by MAC, reconnecting after link loss,
 * forgetting a device, write retries, scan timers and Wi-Fi on/off. It also covers the menu
 * settings text, forwarded phone notifications and Nabi events. setUp clears the app's BLE state
 * and starts one dashcam, tearDown stops it, and tests that start a second one stop it themselves.
 * Most checks poll with await, because the app answers on other threads.
 */
package com.quanotra.mitube.interfaces;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.quanotra.ble.core.QuanotraBleHelp;
import com.quanotra.ble.core.QuanotraBleManager;
import com.quanotra.ble.core.QuanotraBleManagerCallbacks;
import com.quanotra.ble.core.SampleGattAttributes;
import com.quanotra.ble.project.mercury.utility.CommandExecuteThread;
import com.quanotra.ble.project.mercury.utility.OperationCommand;
import com.quanotra.ble.project.nabi.NabiApi;
import com.quanotra.mitube.ui.BLEWifiOnOffCommand;
import com.quanotra.mitube.ui.DashcamSettings.BLESetting.BLECommand;
import com.quanotra.mitube.ui.DashcamSettings.BLESetting.BLESettingPropertyDefine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.BleDashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.BleDashcam.MAC;
import static standin.BleDashcam.await;

@RunWith(RobolectricTestRunner.class)
public class BleConnectManagerTest {
    /**
     * A second address, used for the weaker device and for lookups that must fail.
     */
    private static final String OTHER_MAC = "28:ED:E0:D2:5B:41";
    private Application app;
    private BleDashcam cam;

    @Before
    public void setUp() {
        // Clears state the manager singleton keeps across tests before a new dashcam appears.
        BleDashcam.resetAppBleState();
        app = RuntimeEnvironment.getApplication();
        cam = new BleDashcam("Dashcam", MAC, -40).start();
    }

    @After
    public void tearDown() {
        cam.stop();
    }

    private BleConnectManager manager() {
        return BleConnectManager.getInstance(app);
    }

    @Test
    public void scanConnectsToTheStrongestDeviceAfterFiveSeconds() {
        // Weaker signal, so the scan must pick the default dashcam over this one.
        BleDashcam weak = new BleDashcam("Far", OTHER_MAC, -80).start();
        manager().getBleHelp().begineScanDevice();
        // Advancing the main looper to just under five seconds must not connect yet; the next 100
        // ms crosses the scan window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(cam.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> manager().isBTConnectedByMac(MAC));
        assertFalse(weak.isConnected());
        assertEquals(MAC, manager().getBleHelp().getConnectDeviceMac());
        weak.stop();
    }

    @Test
    public void connectByMac() {
        // Lower-case address: the connect must match the dashcam regardless of case.
        manager().getBleHelp().connectDeviceWithAddr(MAC.toLowerCase());
        await(() -> manager().isBTConnectedByMac(MAC));
        assertEquals("Dashcam", manager().getBleHelp().getConnectDeviceSN());
    }

    @Test
    public void isBTConnectedByMacOnlyForTheConnectedDevice() {
        assertFalse(manager().isBTConnectedByMac(MAC));
        cam.attach(app);
        assertTrue(manager().isBTConnectedByMac(MAC));
        assertFalse(manager().isBTConnectedByMac(OTHER_MAC));
    }

    @Test
    public void savedDeviceReconnectsAfterLinkLoss() {
        cam.attach(app);
        cam.linkLoss();
        // A connect count of 2 means the app connected once more after the loss.
        await(() -> cam.getConnectCount() == 2 && manager().isBTConnectedByMac(MAC));
    }

    @Test
    public void closeEndsTheForcedScanTimer() {
        // Threads before the forced scan, so the new Timer thread can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        QuanotraBleHelp help = manager().getBleHelp();
        help.begineScanDeviceForce();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        help.close();
        await(() -> !timer.isAlive());
    }

    @Test
    public void anInterruptedWriteRetryReportsOneTimeoutAndEnds() throws InterruptedException {
        AtomicInteger timeouts = new AtomicInteger();
        // Interrupting right after start must end the retry loop with a single timeout report, not
        // one per remaining try.
        CommandExecuteThread retry = new CommandExecuteThread(new OperationCommand(SampleGattAttributes.NABI_SERVICE,
                SampleGattAttributes.NABI_COMMAND_CHARACTERISTIC, new byte[]{1}, timeouts::incrementAndGet),
                new QuanotraBleManager(app, null, null), 2000);
        retry.start();
        retry.interrupt();
        retry.join();
        assertEquals(1, timeouts.get());
    }

    @Test
    public void forgetDeviceClearsTheSavedMacAndUnbonds() {
        cam.attach(app);
        manager().forgetDevice();
        assertEquals("", manager().getBleHelp().getConnectDeviceMac());
        assertFalse(cam.isBonded());
        assertFalse(manager().isBTConnectedByMac(MAC));
    }

    @Test
    public void scanWithBluetoothOffReportsBtDisable() {
        List<String> events = new CopyOnWriteArrayList<>();
        // The proxy records each callback as name or name:firstArgument; the ternary only discards
        // add's boolean so the handler returns null.
        QuanotraBleManagerCallbacks callbacks = (QuanotraBleManagerCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{QuanotraBleManagerCallbacks.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : ":" + args[0])) ? null : null);
        QuanotraBleHelp help = new QuanotraBleHelp(app, null, callbacks);
        help.initialize();
        // Bluetooth is turned off after initialize, so the scan must fail at once.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        help.begineScanDevice();
        // Exactly one event: the error, and no scan callbacks after it.
        assertEquals(List.of("onError:ERROR_BT_DISABLE"), events);
    }

    @Test
    public void menuSettingListArrivesAsCameraMenuText() {
        // Setting 1 shows below as 1440P30, index 1 in the listed options 1080P30, 1440P30,
        // 1600P25.
        cam.setSetting(BLESettingPropertyDefine.BLE_VIDEO_RECORDING_RESOLUTION, 1);
        cam.attach(app);
        AtomicReference<String> text = new AtomicReference<>();
        BLECommand.getMenuSettingList(app, new BleRequestResultCallback() {
            @Override
            public void onCompleted(Object result) {
            }

            @Override
            public void onCompleted(Object result, String content) {
                // The two-argument callback carries the result flag and the text; the test joins
                // them with a newline.
                text.set(result + "\n" + content);
            }
        });
        await(() -> text.get() != null);
        // The flag true comes first, then the dashcam's reply lines; the message argument prints
        // the whole text if the check fails.
        assertTrue(text.get(), text.get().startsWith("true\n\n0\nOK\nCamera.Menu.AdasCalibr=194\n"));
        assertTrue(text.get().contains("\nCamera.Menu.VideoRes=1440P30\n"));
        assertTrue(text.get().contains("\nCamera.Menu.List.VideoRes=1080P30,1440P30,1600P25,\n"));
        assertTrue(text.get().contains("\nCamera.Menu.RtcTimezone=P03\n"));
    }

    @Test
    public void setDvrWifiStatusTurnsTheDashcamWifiOnAndOff() {
        cam.attach(app);
        BLEWifiOnOffCommand command = new BLEWifiOnOffCommand(app);
        command.setDvrWifiStatus(true, 1, 0);
        await(cam::isWifiOn);
        command.isExit(true);
        command.setDvrWifiStatus(false, 1, 0);
        await(() -> !cam.isWifiOn());
    }

    @Test
    public void forwardedNotificationsReachTheDashcamWithTitleAndText() {
        cam.attach(app);
        // Two broadcasts with different actions and extra names; both must reach the dashcam as
        // notifications.
        app.sendBroadcast(new Intent("com.quanotra.mitube.FORWARD_NOTIFICATION").putExtra("CATEGORY_ID", 4)
                .putExtra("PACKAGE_NAME", "com.example.chat").putExtra("POST_TIME", 1000L)
                .putExtra("TITLE", "Anna").putExtra("TEXT", "Running late, see you at 8"));
        app.sendBroadcast(new Intent("com.quanotra.mih.PUSH_NOTIFICATION_REQUEST").putExtra("Date", new Date())
                .putExtra("CateID", 6).putExtra("APPID", "com.example.mail")
                .putExtra("Title", "A title much longer than the dashcam shows").putExtra("MessageBody", "Body"));
        await(() -> cam.getNotifications().size() == 2);
        BleDashcam.Notification first = cam.getNotifications().get(0);
        assertEquals("com.example.chat", first.appId);
        assertEquals("Anna", first.title);
        assertEquals("Running late, see you at 8", first.message);
        BleDashcam.Notification second = cam.getNotifications().get(1);
        // The long title arrives cut to its first 32 characters.
        assertEquals("A title much longer than the das", second.title);
        assertEquals("Body", second.message);
    }

    @Test
    public void notificationsAfterOneThatCouldNotBeSentReachTheDashcam() {
        cam.attach(app);
        cam.linkLoss();
        // The link stays down until this latch is counted down.
        CountDownLatch back = cam.holdRadio();
        await(() -> !manager().isBTConnectedByMac(MAC));
        // Sent while disconnected; the write that cannot go out must not block the later ones.
        forward("Lost", "Sent while the link is down");
        // Waits until no CommandExecuteThread is alive, so the failed write has ended before the
        // link returns.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CommandExecuteThread));
        back.countDown();
        await(() -> manager().isBTConnectedByMac(MAC));
        forward("Anna", "Running late");
        forward("Ben", "On my way");
        // Only the two sent after reconnecting arrive, in sending order.
        await(() -> cam.getNotifications().size() == 2);
        assertEquals("Anna", cam.getNotifications().get(0).title);
        assertEquals("Running late", cam.getNotifications().get(0).message);
        assertEquals("Ben", cam.getNotifications().get(1).title);
        assertEquals("On my way", cam.getNotifications().get(1).message);
    }

    /** A phone notification forwarded to the app; its write has begun on return. */
    private void forward(String title, String text) {
        app.sendBroadcast(new Intent("com.quanotra.mitube.FORWARD_NOTIFICATION").putExtra("TITLE", title).putExtra("TEXT", text));
        // Idling the main looper delivers the broadcast, so the write has started on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachForwardedNotificationGetsItsOwnUid() {
        cam.attach(app);
        for (String title : new String[]{"One", "Two"}) {
            app.sendBroadcast(new Intent("com.quanotra.mitube.FORWARD_NOTIFICATION").putExtra("TITLE", title).putExtra("TEXT", "x"));
        }
        await(() -> cam.getNotifications().size() == 2);
        // Two notifications sent back to back must not share a uid.
        assertNotEquals(cam.getNotifications().get(0).uid, cam.getNotifications().get(1).uid);
    }

    @Test
    public void emergencyRecordingEventReachesTheNabiCallbackListener() {
        cam.attach(app);
        AtomicReference<String> event = new AtomicReference<>();
        // The listener records key=value; the wait expects the emergency-start key with value 1,
        // as emergencyRecord(1) sends.
        manager().getNabiApi().getCallback().setWiFiModeSwitchCallback((error, key, value) -> event.set(key + "=" + value));
        cam.emergencyRecord(1);
        await(() -> (NabiApi.EMERGENCY_RECORD_START + "=1").equals(event.get()));
    }
}
