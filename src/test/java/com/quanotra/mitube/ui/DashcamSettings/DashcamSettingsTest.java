/*
 * Runs the dashcam settings screen under Robolectric, opened from MainActivity's settings button,
 * against the rule's HTTP dashcam over Wi-Fi and against a BleDashcam over BLE. Helpers find rows
 * in the settings list by title, read the value line under a row, and pick options from the dialog
 * a row opens; a refresh counts as done once the status line is empty. Tests check values shown in
 * words, changes reaching the dashcam, the clock being set after switching to manual date time,
 * and the failure messages when the dashcam stops answering or the BLE link is lost.
 */
package com.quanotra.mitube.ui.DashcamSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.mitube.DvrConnectionTest;
import com.quanotra.mitube.MainActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.AppPrefs;
import com.quanotra.mitube.interfaces.BleConnectManager;
import com.quanotra.mitube.interfaces.SettingOptionsUtils;
import com.quanotra.mitube.ui.DashcamSettings.BLESetting.BLESettingPropertyDefine;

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

import java.net.URL;
import java.util.Date;

import dashcam.DashcamRule;
import standin.BleDashcam;

/**
 * The settings screen's jobs from the start (MainActivity's button) against the stand-in dashcam,
 * over Wi-Fi, and over BLE with the BLE stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DashcamSettingsTest {

    /**
     * rule.dashcam is the HTTP dashcam these tests read and change, through getProperty, getClock
     * and setAnswering.
     */
    @Rule
    public DashcamRule rule = new DashcamRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DvrConnectionTest.resetDvr();
        BleDashcam.resetAppBleState();
        AppPrefs.setOnBoardingDone(app, true);
    }

    @After
    public void tearDown() {
        DvrConnectionTest.resetDvr();
    }

    private static ActivityController<DashcamSettingsActivity> open(MainActivity main) {
        // The click only records a start intent; buildActivity with that intent and setup then
        // creates, starts and resumes the settings screen.
        main.findViewById(R.id.main_dvr_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DashcamSettingsActivity.class, intent).setup();
    }

    private static String status(DashcamSettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.settings_status)).getText().toString();
    }

    private static DashcamSettingsActivity openRefreshed(MainActivity main) throws InterruptedException {
        DashcamSettingsActivity settings = open(main).get();
        // Values are read only after the status line empties. A failed refresh leaves a message
        // there instead, which the last test checks.
        DvrConnectionTest.await(100, () -> status(settings).isEmpty());
        return settings;
    }

    /** The row showing this title, or null. */
    private static View row(DashcamSettingsActivity settings, String title) {
        // Only child views present in the list are searched. A title with no row gives null, and
        // the Video output check relies on that.
        ViewGroup list = settings.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text1 = list.getChildAt(i).findViewById(android.R.id.text1);
            if (text1 != null && title.equals(text1.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String value(DashcamSettingsActivity settings, String title) {
        // Throws a NullPointerException when no row has the title.
        return ((TextView) row(settings, title).findViewById(android.R.id.text2)).getText().toString();
    }

    private static void choose(DashcamSettingsActivity settings, String title, int option) {
        // The row opens a list dialog, and the option is clicked by position, with the position
        // also passed as the item id and no item view given.
        row(settings, title).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, option, option);
    }

    private static void setOnDashcam(String property, String value) throws Exception {
        // The value goes into the query without URL encoding, so it must be a plain token. Opening
        // and closing the stream sends the set request and throws the reply away.
        new URL("http://127.0.0.2/cgi-bin/Config.cgi?action=set&property=" + property + "&value=" + value).openStream().close();
    }

    @Test
    public void showListsDashcamSettingsWithValuesInWords() throws Exception {
        MainActivity main = DvrConnectionTest.startConnected().get();
        // WDR is set before the screen opens, so the first refresh must read it as ON and show it
        // as On.
        setOnDashcam("Camera.Menu.WDR", "ON");
        DashcamSettingsActivity settings = openRefreshed(main);
        assertTrue(DashcamSettingsActivity.isUserInThisActivity);
        assertEquals("On", value(settings, "WDR"));
        assertEquals("1 min", value(settings, "Video clip length"));
        assertEquals("1080P30fps", value(settings, "Resolution"));
        assertEquals("-0.33", value(settings, "EV"));
        assertEquals("Easy", value(settings, "Auto Entry"));
        assertEquals("11.8V", value(settings, "Cut-off voltage"));
    }

    @Test
    public void changeSendsTheChosenOptionAndOneOptionSettingStaysDisabled() throws Exception {
        DashcamSettingsActivity settings = openRefreshed(DvrConnectionTest.startConnected().get());
        // Option 2 in the clip-length dialog is 5 min, which the dashcam stores as 5MIN.
        choose(settings, "Video clip length", 2);
        DvrConnectionTest.await(100, () -> "5 min".equals(value(settings, "Video clip length")));
        assertEquals("5MIN", rule.dashcam.getProperty("Camera.Menu.VideoClipTime"));

        // Video output gets no row, and its setting info stays disabled.
        assertNull(row(settings, "Video output"));
        assertFalse(SettingOptionsUtils.getInstance(app).getSettingInfo(SettingOptionsUtils.GROUP_SYSTEM,
                SettingOptionsUtils.KEY_SYSTEM_VIDEO_OUTPUT).isEnable);
    }

    @Test
    public void clockIsSetWhenDateTimeIsManual() throws Exception {
        MainActivity main = DvrConnectionTest.startConnected().get();
        DashcamSettingsActivity settings = openRefreshed(main);
        // Option 0 of Date time is Manual, which the dashcam stores as MANUAL.
        choose(settings, "Date time", 0);
        DvrConnectionTest.await(100, () -> "Manual".equals(value(settings, "Date time")));
        assertEquals("MANUAL", rule.dashcam.getProperty("Camera.Menu.RtcGps"));
        // 86400000 ms is one day. The dashcam's clock starts more than a day away from the
        // phone's, so the later check shows the clock really was set.
        assertTrue(Math.abs(rule.dashcam.getClock().getTime() - new Date().getTime()) > 86400000L);

        // Opening the screen again while Manual is in force sets the dashcam clock to within 60000
        // ms, one minute, of the phone's time.
        openRefreshed(main);
        DvrConnectionTest.await(100, () -> Math.abs(rule.dashcam.getClock().getTime() - new Date().getTime()) < 60000);
    }

    @Test
    public void overBleTheScreenFillsFromTheBleMenuList() throws Exception {
        BleDashcam cam = new BleDashcam("Dashcam", BleDashcam.MAC, -40).start();
        try {
            // A BLE resolution setting of 1 must show as 1440P30, while EV, which is left alone,
            // shows 0.0.
            cam.setSetting(BLESettingPropertyDefine.BLE_VIDEO_RECORDING_RESOLUTION, 1);
            cam.attach(app);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            DashcamSettingsActivity settings = openRefreshed(main);
            assertEquals("1440P30", value(settings, "Resolution"));
            assertEquals("0.0", value(settings, "EV"));
        } finally {
            // Stopping in finally ends the BleDashcam's link even when an assertion fails, so it
            // does not reach the next test.
            cam.stop();
        }
    }

    @Test
    public void changeOverBleSetsTheBleDashcamsSettings() throws Exception {
        BleDashcam cam = new BleDashcam("Dashcam", BleDashcam.MAC, -40).start();
        try {
            cam.attach(app);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            DashcamSettingsActivity settings = openRefreshed(main);
            choose(settings, "Video clip length", 2);
            BleDashcam.await(() -> "5 min".equals(value(settings, "Video clip length")));
            choose(settings, "Alert distance", 2);
            BleDashcam.await(() -> "Long".equals(value(settings, "Alert distance")));
            // Index 2 in each dialog is stored on the BleDashcam as 2 for both settings.
            assertEquals(2, cam.getSetting(BLESettingPropertyDefine.BLE_VIDEO_RECORDING_VIDEO_CLIP_LENGTH));
            assertEquals(2, cam.getSetting(BLESettingPropertyDefine.BLE_SAFETYCAM_ALERT_DISTANCE));

            // A second screen, refreshed from the BleDashcam, shows the same labels, so the change
            // reached the device and not only the first screen's rows.
            DashcamSettingsActivity again = openRefreshed(main);
            assertEquals("5 min", value(again, "Video clip length"));
            assertEquals("Long", value(again, "Alert distance"));
        } finally {
            cam.stop();
        }
    }

    @Test
    public void changeOverBleWithTheLinkLostKeepsTheValueAndSaysItFailed() throws Exception {
        BleDashcam cam = new BleDashcam("Dashcam", BleDashcam.MAC, -40).start();
        cam.attach(app);
        DashcamSettingsActivity settings = openRefreshed(Robolectric.buildActivity(MainActivity.class).setup().get());
        cam.linkLoss();
        // The manager must stop reporting the MAC as connected, and the device is then stopped, so
        // the change below cannot go through.
        BleDashcam.await(() -> !BleConnectManager.getInstance(app).isBTConnectedByMac(BleDashcam.MAC));
        cam.stop();
        choose(settings, "Video clip length", 2);
        BleDashcam.await(() -> status(settings).equals(settings.getString(R.string.string_settings_change_failed)));
        // The row keeps 1 min and the device's clip-length setting stays 0, so nothing changed on
        // either side.
        assertEquals("1 min", value(settings, "Video clip length"));
        assertEquals(0, cam.getSetting(BLESettingPropertyDefine.BLE_VIDEO_RECORDING_VIDEO_CLIP_LENGTH));
    }

    @Test
    public void refreshWithoutOkKeepsTheValuesAndSaysItFailed() throws Exception {
        MainActivity main = DvrConnectionTest.startConnected().get();
        // Answering is switched off before the screen opens, so the first refresh gets no reply
        // and the status line shows the refresh-failed text while the rows keep their values.
        rule.dashcam.setAnswering(false);
        DashcamSettingsActivity settings = open(main).get();
        DvrConnectionTest.await(100, () -> status(settings).equals(settings.getString(R.string.string_settings_refresh_failed)));
        assertEquals("1 min", value(settings, "Video clip length"));
    }
}
