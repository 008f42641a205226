/*
 * Runs the app's update jobs end to end against a local OTA server (StandInOtaServer) that serves
 * a temporary folder, and a simulated dashcam from DashcamRule. It covers the update check after a
 * Wi-Fi connect and a firmware download that resumes from a partial .downloading file. It also
 * covers uploading firmware, speed-cam and voice files to the dashcam, the e-mail request for
 * dashcams without OTA, and error paths of OtaAction. Helpers store the device row, lay out the
 * server's info files and build zip payloads, and tests drive UpdateActivity and
 * OTAProcessActivity. Setup and teardown reset shared DVR state and start and stop the server
 * around every test.
 */
package com.quanotra.mitube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.mitube.database.DeviceInfoTable;
import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.retrofit.Config;
import com.quanotra.mitube.retrofit.ota.OtaAction;
import com.quanotra.mitube.ui.Connection.ConnectionsTest;
import com.quanotra.mitube.ui.OTA.OTAProcessActivity;
import com.quanotra.mitube.ui.me.UpdateActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dashcam.DashcamRule;
import io.reactivex.observers.TestObserver;
import okhttp3.ConnectionPool;
import ota.StandInOtaServer;
import retrofit2.HttpException;

/**
 * The update jobs from the start against the stand-in OTA server (ota.example) and dashcam:
 * check, download (with resume), upload to the dashcam, and the firmware e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdateTest {
    /**
     * The dashcam's Wi-Fi MAC; FOLDER drops its colons, matching the per-device folder names the
     * paths below are built with.
     */
    static final String MAC = DvrConnectionTest.DASHCAM_MAC;
    /**
     * The firmware version the dashcam reports. Offering FW + ".zip" counts as no update in the
     * first test, while NEW_FW, a newer build's file name, counts as one.
     */
    static final String FW = "VY00.C1.61.BR1CD.06";
    static final String NEW_FW = "VY00.C1.62.BR1CD.06.zip";
    static final String FOLDER = MAC.replace(":", "");

    @Rule
    public DashcamRule rule = new DashcamRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInOtaServer ota;
    private Application app;
    private DeviceInfoTable table;

    @Before
    public void setUp() throws Exception {
        // Reset first so DvrManager's static connection state from an earlier test does not carry
        // into this one.
        DvrConnectionTest.resetDvr();
        app = RuntimeEnvironment.getApplication();
        // The update jobs read and write files under external storage, so both permissions are
        // granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        table = SQLManager.getInstance(app).deviceInfo;
        // The server serves files from its own temporary folder, which offer() and put() fill.
        ota = new StandInOtaServer(tmp.newFolder());
        ota.start();
    }

    @After
    public void tearDown() {
        ota.stop();
        DvrConnectionTest.resetDvr();
    }

    /** The dashcam as the app keeps it, with what it reported of its firmware, speed-cam data and voice. */
    private void storeDashcam() {
        DeviceInfo device = new DeviceInfo();
        device.deviceWifiMacAddr = MAC;
        device.isActive = true;
        device.isSupportOTA = true;
        device.modelName = "STANDIN-DASHCAM";
        device.firmwareVersion = FW;
        device.speedCamVersion = "V94.0518.01.04";
        device.isSupportAudio = true;
        device.audioVersion = "V01.0102.01.RU";
        // Tests that never connect rely on this row to give UpdateActivity and OTAProcessActivity
        // a device to work on.
        table.saveDeviceInfoFromWifi(device);
    }

    /**
     * Writes data to folder/path, creating any missing parent folders; an existing file is
     * overwritten.
     */
    private File put(File folder, String path, byte[] data) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** What the OTA server offers this dashcam. */
    private void offer(String fw, String speedcam, String voice) throws Exception {
        File root = ota.getFolder();
        // The path segments C1, VY00 and BR1CD are pieces of the reported firmware version FW, so
        // these are the files the app looks up for this dashcam; the values are pasted into the
        // JSON unescaped.
        put(root, "C1/VY00/BR1CD/fwinfo.ini", ("{\"filename\":\"" + fw + "\",\"size\":\"1KB\",\"releasenote\":\"fixes\"}").getBytes());
        put(root, "C1/VY00/poiinfo.ini", ("{\"version\":\"" + speedcam + "\",\"releasenote\":\"cams\"}").getBytes());
        put(root, "C1/VY00/voiceinfo.txt", ("{\"filename\":\"" + voice + "\"}").getBytes());
    }

    /**
     * Builds an in-memory zip with one entry; close() ends the entry and writes the zip directory
     * before the bytes are taken.
     */
    private static byte[] zip(String name, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] data(int size) {
        byte[] data = new byte[size];
        // Deterministic filler whose bytes vary with position, so a shifted or cut copy no longer
        // matches; e.g. i = 1 gives 31 and i = 2 gives 62.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + i / 251);
        return data;
    }

    /** The app has asked the OTA server what it offers the dashcam (on connect) and kept its answers. */
    private void awaitAsked() throws InterruptedException {
        // Returns once all three new-version columns are non-null, that is, once the app has
        // stored the server's answer for each kind.
        DvrConnectionTest.await(100, () -> table.getDeviceNewAudioVersionByWifiMac(MAC) != null
                && table.getDeviceNewSpeedcamVersionByWifiMac(MAC) != null && table.getDeviceNewFirmwareVersionByWifiMac(MAC) != null);
    }

    /** A new user's start: Connections, the Wi-Fi guide, Connect to the stand-in dashcam. */
    private static MainActivity startConnectedByGuide() throws Exception {
        MainActivity main = (MainActivity) AppStartTest.start();
        ConnectionsTest.connectByGuide(ConnectionsTest.openConnections(main));
        return main;
    }

    private static UpdateActivity openUpdateScreen(MainActivity main) {
        main.findViewById(R.id.btn_main_update).performClick();
        // Under Robolectric the click only queues the intent; building from it runs the activity
        // through resume.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String dialogText() {
        // Reads the most recent dialog's message through the platform's message view id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private OTAProcessActivity process(String status) {
        // The extras pick the device and the job the screen runs: download, sc_download or
        // voice_download in these tests.
        Intent intent = new Intent(app, OTAProcessActivity.class).putExtra("currentDeviceMac", MAC).putExtra("status", status);
        return Robolectric.buildActivity(OTAProcessActivity.class, intent).setup().get();
    }

    private static String status(Activity process) {
        return ((TextView) process.findViewById(R.id.ota_process_status)).getText().toString();
    }

    @Test
    public void updateCheckFromTheStartShowsNewWhereTheServerHasNewerAndUpToDateWhereNot() throws Exception {
        // The stand-in dashcam reports firmware FW, speed-cam V94.0518.01.04 and voice V01.0102.01.RU.
        offer(FW + ".zip", "V95.0101.01.04", "V01.0103.01.RU");
        MainActivity main = (MainActivity) AppStartTest.start();
        Activity connections = ConnectionsTest.openConnections(main);
        ConnectionsTest.connectByGuide(connections);
        awaitAsked();
        UpdateActivity update = openUpdateScreen(main);
        // Speed-cam and voice offers are newer than the stored versions, so both rows show as new;
        // the firmware offer equals FW, so its marker stays invisible.
        assertEquals(View.VISIBLE, visibility(update, R.id.rl_safetycam_update));
        assertEquals(View.VISIBLE, visibility(update, R.id.safetycamNew));
        assertEquals(View.VISIBLE, visibility(update, R.id.rl_audio_update));
        assertEquals(View.VISIBLE, visibility(update, R.id.audioNew));
        assertEquals(View.INVISIBLE, visibility(update, R.id.firmwareNew));
        // With nothing newer, the firmware button answers with a dialog instead of starting a
        // download.
        update.findViewById(R.id.btn_firmware_update).performClick();
        assertEquals("It is up to date", dialogText());

        // The server gets newer firmware; the dashcam is off a while, then connected again.
        offer(NEW_FW, "V95.0101.01.04", "V01.0103.01.RU");
        // Silencing the dashcam lets the app fall to STATE_NO_CONNECT, so the next connect is a
        // new one that asks the server again.
        rule.dashcam.setAnswering(false);
        DvrConnectionTest.await(1000, () -> DvrManager.state_now == DvrManager.STATE_NO_CONNECT);
        rule.dashcam.setAnswering(true);
        ConnectionsTest.connectByGuide(connections);
        // Waiting for the stored firmware name shows the reconnect queried the server anew.
        DvrConnectionTest.await(100, () -> NEW_FW.equals(table.getDeviceNewFirmwareVersionByWifiMac(MAC)));
        update = openUpdateScreen(main);
        assertEquals(View.VISIBLE, visibility(update, R.id.firmwareNew));
        // New speed-cam data waits for the new firmware.
        assertEquals(View.INVISIBLE, visibility(update, R.id.safetycamNew));
    }

    @Test
    public void downloadFromTheUpdateScreenNeedsTheNetworkResumesFromItsLengthThenSaysTheDashcamIsNotConnected() throws Exception {
        storeDashcam();
        // The offer is written straight into the table, so this test needs no connect.
        table.saveDeviceNewFirmwareByWifiMac(MAC, NEW_FW, "1KB", "fixes");
        byte[] firmware = zip("SD_CarDV.bin", data(200000));
        put(ota.getFolder(), "fw/VY00/BR1CD/" + NEW_FW, firmware);
        File dir = new File(app.getExternalFilesDir(null), "mivue_ota/" + FOLDER);
        // Half the zip is left as the partial file; the finished file must equal the whole zip, so
        // only the rest may be fetched and appended.
        put(dir, NEW_FW + ".downloading", Arrays.copyOf(firmware, firmware.length / 2));

        // The phone is on the internet, not on the dashcam's Wi-Fi.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // A BSSID unlike the dashcam's means the phone is on another network.
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // With no network the row says so and downloads nothing.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the no-network check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        update.findViewById(R.id.btn_firmware_update).performClick();
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        update.findViewById(R.id.btn_firmware_update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(update).getNextStartedActivity();
        OTAProcessActivity process = Robolectric.buildActivity(OTAProcessActivity.class, next).setup().get();
        // The job ends on the not-connected status because this test never connects; progress 100
        // shows the download itself completed first.
        DvrConnectionTest.await(50, () -> status(process).equals("The dashcam is not connected"));
        assertEquals(100, ((ProgressBar) process.findViewById(R.id.ota_process_progress)).getProgress());
        // The finished file loses its .downloading suffix and must equal the whole zip: the first
        // half from disk, the rest from the server.
        assertArrayEquals(firmware, Files.readAllBytes(new File(dir, NEW_FW).toPath()));
    }

    @Test
    public void uploadSendsFirmwareSpeedcamAndVoiceToTheDashcam() throws Exception {
        offer(NEW_FW, "V95.0101.01.04", "V01.0103.01.RU");
        File files = app.getExternalFilesDir(null);
        byte[] bin = data(300000);
        // Files sit where the app keeps them per device, under mivue_ota, mivue_speedcam and
        // mivue_voice; the server holds none of them, so each upload can only use these.
        put(files, "mivue_ota/" + FOLDER + "/" + NEW_FW, zip("SD_CarDV.bin", bin));
        byte[] speedcam = data(5000);
        put(files, "mivue_speedcam/" + FOLDER + "/V95.0101.01.04.zip", speedcam);
        byte[] voice = data(7000);
        put(files, "mivue_voice/" + FOLDER + "/V01.0103.01.RU.zip", voice);
        startConnectedByGuide();
        awaitAsked();

        // Runs the three jobs in turn; each must reach its done status before the next screen is
        // opened.
        for (String status : new String[]{"download", "sc_download", "voice_download"}) {
            OTAProcessActivity process = process(status);
            DvrConnectionTest.await(50, () -> status(process).equals("The dashcam has the update"));
        }
        // The firmware zip is unpacked first: the dashcam gets the inner SD_CarDV.bin, while
        // speed-cam and voice zips arrive as they were.
        assertArrayEquals(bin, Files.readAllBytes(rule.dashcam.getFolder().toPath().resolve("SD/SD_CarDV.bin")));
        assertArrayEquals(speedcam, Files.readAllBytes(rule.dashcam.getFolder().toPath().resolve("SD/V95.0101.01.04.zip")));
        assertArrayEquals(voice, Files.readAllBytes(rule.dashcam.getFolder().toPath().resolve("SD/V01.0103.01.RU.zip")));
    }

    @Test
    public void dashcamWithoutOtaKeepsTheEmailDialogWhichSendsTheRequestAndSaysSoOrThatItFailed() throws Exception {
        // With FWOTA reported as NO, the firmware button opens the e-mail dialog instead of a
        // download.
        rule.dashcam.setProperty("Vendor.DeviceInfo.FWOTA", "NO");
        UpdateActivity update = openUpdateScreen(startConnectedByGuide());
        sendEmail(update);
        DvrConnectionTest.await(50, () -> "Send succeeded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ota.getEmailRequests().size());

        // With the server stopped, the second send has nowhere to go and must end in the failure
        // toast.
        ota.stop();
        sendEmail(update);
        DvrConnectionTest.await(50, () -> "Send failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void sendEmail(UpdateActivity update) {
        update.findViewById(R.id.btn_firmware_update).performClick();
        // The dialog has its own layout, so its field and button are found through the window's
        // decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.tv_email)).setText("driver@example.com");
        dialog.findViewById(R.id.dialogPositiveButton).performClick();
    }

    @Test
    public void voiceRowWithNoServerAnswerSaysUpToDate() throws Exception {
        storeDashcam();
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // Without a connect nothing was asked of the server, so the new audio version is null, and
        // that must read as up to date.
        assertNull(table.getDeviceNewAudioVersionByWifiMac(MAC));
        update.findViewById(R.id.btn_audio_update).performClick();
        assertEquals("It is up to date", dialogText());
    }

    /**
     * In the OTA server's place, a server that answers every request with the whole file (200),
     * whatever range it asks for, or, when cut, drops the link after its first half.
     */
    private HttpServer ignoringRange(byte[] data, boolean cut) throws Exception {
        // The regular server stops first to free the host and port this one binds.
        ota.stop();
        // Binds the same host the app uses for the OTA server, on port 80, with the default
        // backlog (0).
        HttpServer server = HttpServer.create(new InetSocketAddress(StandInOtaServer.ADDRESS, 80), 0);
        server.createContext("/", exchange -> {
            // Declares the full length even when cut, so a cut answer ends early and the client
            // sees a short body.
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data, 0, cut ? data.length / 2 : data.length);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void speedcamDownloadCutOffIsNotSentButDownloadedAgainWholeFromAServerIgnoringTheRange() throws Exception {
        storeDashcam();
        table.saveDeviceNewSpeedcamByWifiMac(MAC, "V95.0101.01.04", "cams");
        byte[] speedcam = data(50000);
        // The cut answer leaves half a file; the job must fail rather than pass it to the dashcam.
        HttpServer server = ignoringRange(speedcam, true);
        OTAProcessActivity cut = process("sc_download");
        DvrConnectionTest.await(50, () -> status(cut).equals("The download failed"));
        server.stop(0);

        // A whole 200 answer to a resumed request must replace the partial file instead of being
        // appended to it; the byte comparison below checks that.
        server = ignoringRange(speedcam, false);
        OTAProcessActivity again = process("sc_download");
        // Not-connected is the end status here because no dashcam is attached, so reaching it
        // means the download succeeded.
        DvrConnectionTest.await(50, () -> status(again).equals("The dashcam is not connected"));
        server.stop(0);
        assertArrayEquals(speedcam, Files.readAllBytes(new File(app.getExternalFilesDir(null),
                "mivue_speedcam/" + FOLDER + "/V95.0101.01.04.zip").toPath()));
    }

    @Test
    public void firmwareSizeReleasesItsConnectionAndAWholeDownloadFailsWithTheServersStatus() throws Exception {
        byte[] firmware = data(3000);
        put(ota.getFolder(), "fw/VY00/BR1CD/" + NEW_FW, firmware);
        TestObserver<Long> size = new TestObserver<>();
        // The size arrives on the observer from another thread, hence the wait before asserting.
        OtaAction.getDownloadFwSize(MAC, "VY00", "BR1CD", NEW_FW, size);
        DvrConnectionTest.await(50, () -> size.valueCount() > 0);
        size.assertValue(3000L);
        // All pooled connections idle means the size request's body was closed and its connection
        // handed back.
        ConnectionPool pool = Config.okHttpClient.connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());

        // A download whose file is already whole asks for a range past its end.
        File dir = tmp.newFolder();
        // The partial file already holds all 3000 bytes, so the resumed range starts at 3000, past
        // the end, and the server answers 416.
        put(dir, NEW_FW + ".downloading", firmware);
        TestObserver<Integer> download = new TestObserver<>();
        OtaAction.downloadFw(app, MAC, "VY00", "BR1CD", NEW_FW, dir.getPath(), download);
        DvrConnectionTest.await(50, () -> download.errorCount() > 0);
        // The 416 must surface as an HttpException error, not as a completed download.
        download.assertError(e -> e instanceof HttpException && ((HttpException) e).code() == 416);
    }
}
