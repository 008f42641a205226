/*
 * Drives the connections screen under Robolectric, opened from the main screen. It links to a
 * dashcam over Wi-Fi through the connection guide and over BLE through the search screen, using a
 * BleDashcam object for the BLE side. The screen updates its rows from a poll task queued on a
 * handler every 5 s, so the helpers wait until that task is queued and then advance the main
 * looper's clock by one interval. Tests cover row titles, the two-step forget, both connection
 * orders ending in one record, a race between the radio thread and the search, and a pause during
 * a poll pass.
 */
package com.quanotra.mitube.ui.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.BleDashcam.MAC;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.ble.core.QuanotraBleHelp;
import com.quanotra.ble.core.SampleGattAttributes.EConnectStatus;
import com.quanotra.mitube.AppStartTest;
import com.quanotra.mitube.DvrConnectionTest;
import com.quanotra.mitube.R;
import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.interfaces.BleConnectManager;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.ui.help.ConnectionGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import dashcam.DashcamRule;
import standin.BleDashcam;

/** The connections screen, from MainActivity, against the Wi-Fi and the BLE dashcam stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
    /**
     * The BleDashcam is built with this name and storeDashcam stores it as the model. The rows
     * show it once a link is up, and the guide test expects the Wi-Fi connection to store the same
     * string.
     */
    private static final String MODEL = "STANDIN-DASHCAM";

    @Rule
    public DashcamRule rule = new DashcamRule();

    private Application app;
    private BleDashcam cam;

    @Before
    public void setUp() {
        // DvrManager keeps state_now in a static field, so it and the app's BLE state are reset
        // before each test; otherwise an earlier test's link would carry over.
        DvrConnectionTest.resetDvr();
        BleDashcam.resetAppBleState();
        app = RuntimeEnvironment.getApplication();
        cam = new BleDashcam(MODEL, MAC, -40).start();
    }

    @After
    public void tearDown() {
        // The BleDashcam is stopped first, then the DVR is reset again so this test's DVR state is
        // not left for the next one.
        cam.stop();
        DvrConnectionTest.resetDvr();
    }

    private DeviceInfo active() {
        // Reads whichever record is flagged active right now; tests call this again after each
        // step instead of keeping an earlier copy.
        return SQLManager.getInstance(app).deviceInfo.getActiveDeviceInfo();
    }

    /** The combo dashcam as the guide and the search store it. */
    private void storeDashcam() {
        // Putting both MACs and isActive in one record lets a test start with a screen that can
        // match both the Wi-Fi link and the BLE link to this device.
        DeviceInfo device = new DeviceInfo();
        device.deviceWifiMacAddr = DvrConnectionTest.DASHCAM_MAC;
        device.deviceBTMacAddr = MAC;
        device.modelName = MODEL;
        device.isActive = true;
        SQLManager.getInstance(app).deviceInfo.saveDeviceInfoFromWifi(device);
    }

    private static Activity openConnections() throws Exception {
        return openConnections(AppStartTest.start());
    }

    /**
     * Public so other test classes can reach this screen from a main activity they already
     * started. The click only records a start intent, and AppStartTest.open turns that intent into
     * the running activity.
     */
    public static Activity openConnections(Activity main) throws Exception {
        main.findViewById(R.id.btn_main_connections).performClick();
        return AppStartTest.open(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the Wi-Fi row and connects to the stand-in dashcam through the guide. */
    public static void connectByGuide(Activity connections) throws Exception {
        connections.findViewById(R.id.rl_connect_wifi).performClick();
        Activity guide = AppStartTest.open(shadowOf(connections).getNextStartedActivity());
        // The guide's connect button does the work; the helper returns only after the guide has
        // finished, so callers see the state it left.
        guide.findViewById(R.id.btn_guide_connect).performClick();
        DvrConnectionTest.await(100, guide::isFinishing);
    }

    /** Taps the Bluetooth row; the search connects to the BLE stand-in and stores it. */
    private static void connectBySearch(Activity connections) throws Exception {
        connections.findViewById(R.id.rl_connect_bt).performClick();
        Activity search = AppStartTest.open(shadowOf(connections).getNextStartedActivity());
        // Nothing is tapped in the search screen; the helper only waits until that screen finishes
        // itself.
        DvrConnectionTest.await(500, search::isFinishing);
    }

    private static String text(Activity activity, int id) {
        // An id that does not belong to a TextView on that activity makes this throw instead of
        // passing unnoticed.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, without moving the clock, until the condition holds (the poll runs on
     * its own thread): after one poll interval (5 s) a change must show.
     */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        DvrConnectionTest.await(0, condition);
    }

    /** Once the screen's poll thread has queued its next pass, lets one poll interval (5 s) pass. */
    private static void nextPoll(Activity screen) throws InterruptedException {
        // Both the handler and the task are private fields read by reflection, so renaming either
        // field breaks this helper at run time rather than at compile time.
        Handler handler = ReflectionHelpers.getField(screen, "mCheckConnectionStatusHandler");
        Runnable poll = ReflectionHelpers.getField(screen, "mCheckConnectionTask");
        // If the clock moved before the task was queued, the 5 s would pass with nothing to run,
        // and a pass queued afterwards would wait a further interval.
        settle(() -> handler.hasCallbacks(poll));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs whatever the click posted, such as the next dialog, before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectionsShowBothLinksWithModelAndTurnEachOffWithinOnePoll() throws Exception {
        storeDashcam();
        cam.attach(app);
        Activity main = AppStartTest.start();
        // Waiting for STATE_DEVICE_CONNECT means the screen's first pass already sees the Wi-Fi
        // link instead of racing it.
        DvrConnectionTest.await(100, () -> DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT);
        main.findViewById(R.id.btn_main_connections).performClick();
        Activity screen = AppStartTest.open(shadowOf(main).getNextStartedActivity());
        // Both titles must show the model before the visibility checks, which would otherwise read
        // rows that the first pass had not yet filled.
        settle(() -> MODEL.equals(text(screen, R.id.tv_title_wifi)) && MODEL.equals(text(screen, R.id.tv_title_bt)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_me_bt_forget).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_me_connect_wifi_next).getVisibility());

        // The phone leaves the dashcam's Wi-Fi.
        WifiInfo other = ShadowWifiInfo.newInstance();
        // Any BSSID other than the dashcam's MAC counts as another network. Only the Wi-Fi row
        // falls back to its setup text; the Bluetooth row keeps the model.
        shadowOf(other).setBSSID("02:66:77:88:99:00");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(other);
        nextPoll(screen);
        settle(() -> screen.getString(R.string.connection_wifi_setup).equals(text(screen, R.id.tv_title_wifi)));
        assertEquals(MODEL, text(screen, R.id.tv_title_bt));

        // The dashcam drives out of Bluetooth range and stays away.
        cam.linkLoss();
        // The BleDashcam is stopped only after the disconnect has been seen, so the next poll
        // finds the link down.
        BleDashcam.await(() -> !cam.isConnected());
        cam.stop();
        nextPoll(screen);
        settle(() -> screen.getString(R.string.connection_bt_setup).equals(text(screen, R.id.tv_title_bt)));
        // With Bluetooth down, the forget button is hidden as well as the title being reset.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_me_bt_forget).getVisibility());
    }

    /**
     * Connects by the guide and the search, in that order or the other: both rows show the
     * dashcam connected with its model, and the app keeps one record of it with both MACs.
     */
    private void connectBothWays(boolean guideFirst) throws Exception {
        Activity screen = openConnections();
        if (guideFirst) {
            connectByGuide(screen);
        }
        connectBySearch(screen);
        if (!guideFirst) {
            connectByGuide(screen);
        }
        // Both flows end in their own finished activity, so this screen's titles change only on
        // its next pass, which nextPoll lets run.
        nextPoll(screen);
        settle(() -> MODEL.equals(text(screen, R.id.tv_title_wifi)) && MODEL.equals(text(screen, R.id.tv_title_bt)));
        List<DeviceInfo> devices = SQLManager.getInstance(app).deviceInfo.getAllDeviceInfo();
        // Exactly one record shows that the second flow found and extended the first flow's record
        // instead of adding its own, whichever flow ran first.
        assertEquals(1, devices.size());
        assertEquals(DvrConnectionTest.DASHCAM_MAC, devices.get(0).deviceWifiMacAddr);
        assertEquals(MAC, devices.get(0).deviceBTMacAddr);
        assertTrue(devices.get(0).isActive);
    }

    @Test
    public void guideThenSearchShowBothRowsConnectedWithTheModelInOneRecord() throws Exception {
        connectBothWays(true);
    }

    @Test
    public void searchThenGuideShowBothRowsConnectedWithTheModelInOneRecord() throws Exception {
        connectBothWays(false);
    }

    @Test
    public void forgetInTwoStepsUnbondsMarksStoredDeviceAndTurnsRowOff() throws Exception {
        storeDashcam();
        cam.attach(app);
        Activity screen = openConnections();
        settle(() -> MODEL.equals(text(screen, R.id.tv_title_bt)));

        // Both dialog steps press the negative button. The bond is still there after the first
        // press and gone after the second, so negative is the choice that goes ahead in each
        // dialog.
        screen.findViewById(R.id.btn_me_bt_forget).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cam.isBonded());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cam.isBonded());
        // The stored flag and the button change at once, while the title waits for the next poll
        // pass below.
        assertFalse(active().isBTConnected);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_me_bt_forget).getVisibility());
        nextPoll(screen);
        settle(() -> screen.getString(R.string.connection_bt_setup).equals(text(screen, R.id.tv_title_bt)));
    }

    @Test
    public void searchSaysBluetoothIsOffThenFindsAndConnectsTheDashcam() throws Exception {
        Activity screen = openConnections();
        // Bluetooth is switched off before the row is tapped, so the search opens on its
        // Bluetooth-off message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        screen.findViewById(R.id.rl_connect_bt).performClick();
        Activity search = AppStartTest.open(shadowOf(screen).getNextStartedActivity());
        assertTrue(search instanceof ConnectSearchingActivity);
        assertEquals(search.getString(R.string.search_bt_off), text(search, R.id.tv_search_status));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once the adapter is back on, only this tap restarts the search.
        search.findViewById(R.id.btn_search_again).performClick();
        DvrConnectionTest.await(500, search::isFinishing);
        assertTrue(cam.isConnected());
        // This test stores no device beforehand, so the search itself must save the BLE MAC, the
        // model and the connected flag.
        DeviceInfo device = active();
        assertEquals(MAC, device.deviceBTMacAddr);
        assertEquals(MODEL, device.modelName);
        assertTrue(device.isBTConnected);
    }

    @Test
    public void searchStoresTheRealBtMacAfterTheConnectionsScreenWasOpenedFirstAndAgainAfterForget() throws Exception {
        storeDashcam();
        Activity main = AppStartTest.start();
        main.findViewById(R.id.btn_main_connections).performClick();
        // Built with an ActivityController instead of AppStartTest.open, so the helper below can
        // pause and resume this same screen.
        ActivityController<ConnectionMeMainActivity> connections = Robolectric.buildActivity(
                ConnectionMeMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The screen's poll thread is the first to ask for the BLE manager.
        BleDashcam.await(() -> ReflectionHelpers.getStaticField(BleConnectManager.class, "mInstance") != null);
        // The first round runs with the manager already created by the screen's poll; the second
        // round, after the forget, checks that the MAC is stored again.
        searchHoldingTheRadioAfterTheStateChange(connections);

        Activity screen = connections.get();
        // The forget button appears once a poll sees the link the first search made, and the two
        // negative clicks then unbond before the second search.
        settle(() -> screen.findViewById(R.id.btn_me_bt_forget).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_me_bt_forget).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        searchHoldingTheRadioAfterTheStateChange(connections);
    }

    /**
     * Taps the Bluetooth row (the screen pauses) and searches. The test holds the lock of the BLE
     * library's preferences, so the radio thread stops right after the app has set the link state,
     * where it saves the device, until the search's check has run once.
     */
    private void searchHoldingTheRadioAfterTheStateChange(ActivityController<?> connections) throws Exception {
        connections.get().findViewById(R.id.rl_connect_bt).performClick();
        // The controller does not pause the screen by itself when the search starts, so it is
        // paused here and resumed at the end.
        connections.pause();
        Activity search = AppStartTest.open(shadowOf(connections.get()).getNextStartedActivity());
        QuanotraBleHelp help = BleConnectManager.getInstance(app).getBleHelp();
        // SharedPreferences guards reads and edits with its private mLock, read here by
        // reflection. Holding it blocks any thread that touches quanotra_ble_prefs, including the
        // radio thread; 0 is Context.MODE_PRIVATE.
        synchronized (ReflectionHelpers.getField(app.getSharedPreferences("quanotra_ble_prefs", 0), "mLock")) {
            // Moving the clock 5 s lets the search's delayed work and the connection start while
            // the radio thread cannot yet save.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            BleDashcam.await(() -> help.getConnectionState() == EConnectStatus.STATE_CONNECTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        DvrConnectionTest.await(500, search::isFinishing);
        // Once the lock is released the save completes, and the stored BLE MAC must still be the
        // device's own even though the check ran first.
        assertEquals(MAC, active().deviceBTMacAddr);
        assertTrue(active().isBTConnected);
        connections.resume();
    }

    /**
     * The screen is paused and resumed while a poll pass runs (held where it asks for the BLE
     * manager): the old pass ends without scheduling, so one poll chain goes on.
     */
    @Test
    public void connectionsPausedAndResumedDuringAPollKeepOnePollGoing() throws Exception {
        storeDashcam();
        ActivityController<ConnectionMeMainActivity> screen;
        HandlerThread old;
        // Holding the BleConnectManager class lock blocks each poll pass where it asks for the
        // manager, so both the old thread and the new thread wait inside a pass.
        synchronized (BleConnectManager.class) {
            screen = Robolectric.buildActivity(ConnectionMeMainActivity.class).setup();
            old = ReflectionHelpers.getField(screen.get(), "mThread");
            settle(() -> old.getState() == Thread.State.BLOCKED);
            screen.pause().resume();
            // Pause and resume replace mThread, so the field is read again to get the new thread.
            HandlerThread now = ReflectionHelpers.getField(screen.get(), "mThread");
            settle(() -> now.getState() == Thread.State.BLOCKED);
        }
        // The lock is free by now; joining the old thread waits until its pass has ended, so
        // anything it would queue is already queued.
        old.join();
        Handler handler = ReflectionHelpers.getField(screen.get(), "mCheckConnectionStatusHandler");
        Runnable poll = ReflectionHelpers.getField(screen.get(), "mCheckConnectionTask");
        settle(() -> handler.hasCallbacks(poll));
        int polls = 0;
        // Walks the looper's private message list through mMessages and next, counting the
        // messages whose callback is the poll task. hasCallbacks only says whether at least one
        // exists, not how many.
        for (Message m = ReflectionHelpers.getField(handler.getLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            polls += m.getCallback() == poll ? 1 : 0;
        }
        // A count of exactly one means the paused pass ended without queuing, which leaves only
        // the new thread's chain.
        assertEquals(1, polls);
    }

    @Test
    public void guideFromWifiRowConnectsToTheDashcamAndStoresIt() throws Exception {
        Activity screen = openConnections();
        screen.findViewById(R.id.rl_connect_wifi).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Opening the guide from this row must put MeConnection in the RootScreen extra.
        assertEquals("MeConnection", intent.getStringExtra("RootScreen"));
        Activity guide = AppStartTest.open(intent);
        assertTrue(guide instanceof ConnectionGuideActivity);

        guide.findViewById(R.id.btn_guide_connect).performClick();
        DvrConnectionTest.await(100, guide::isFinishing);
        // After the guide finishes, DvrManager reports STATE_DEVICE_CONNECT, and the active record
        // holds the Wi-Fi MAC, the same model string and the Wi-Fi connected flag.
        assertEquals(DvrManager.STATE_DEVICE_CONNECT, DvrManager.state_now);
        DeviceInfo device = active();
        assertEquals(DvrConnectionTest.DASHCAM_MAC, device.deviceWifiMacAddr);
        assertEquals(MODEL, device.modelName);
        assertTrue(device.isWifiConnected);
    }
}
