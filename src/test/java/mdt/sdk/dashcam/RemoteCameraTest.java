/*
 * Exercises the RemoteCamera SDK against a StandInDashcam that DashcamRule starts for each test.
 * The rule gives a fresh camera, and setUp attaches a listener that records notification texts,
 * the last error code per transferred path and whether a disconnect was reported. Calls such as
 * connect, settings and commands return a map whose "errorCode" and "param" the tests check
 * directly. Transfers finish later, so those tests poll with the rule's await. The phone folder
 * stands for the device's local storage that downloads write into and uploads read from.
 */
package mdt.sdk.dashcam;

import static dashcam.DashcamRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import androidx.documentfile.provider.DocumentFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import dashcam.DashcamRule;
import dashcam.StandInDashcam;
import unnamed.DownloadTask;
import unnamed.TransferInfo;
import unnamed.TransferService;

@RunWith(RobolectricTestRunner.class)
public class RemoteCameraTest {
    @Rule
    public DashcamRule rule = new DashcamRule();
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    private RemoteCamera camera;
    /**
     * Last error code reported for each path; thumbnail paths are stored with a "thumb" prefix so
     * they don't clash with file downloads of the same path.
     */
    private final Map<String, Integer> status = new ConcurrentHashMap<>();
    private final List<String> events = new ArrayList<>();
    private boolean disconnected;

    /**
     * A non-zero pattern, so zero-filled regions and misplaced offsets show up in byte
     * comparisons.
     */
    private static final byte[] DATA = new byte[10000];

    static {
        // Byte i is (i * 7 + 1) cut to a byte: byte 0 is 1, byte 1 is 8.
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 7 + 1);
    }

    @Before
    public void setUp() {
        camera = rule.camera;
        camera.setOnRemoteCameraListener(new OnRemoteCameraListener() {
            public void onDisconnected() {
                disconnected = true;
            }

            public void onNotification(int type, HashMap<String, Object> arg) {
                events.add((String) arg.get("param"));
            }

            public void onFileTransfer(Object tag, DocumentFile f, String path, long cur, long total, HashMap<String, String> info, int err) {
                // Each callback overwrites the entry, so after completion the map holds the final
                // code.
                status.put(path, err);
            }

            public void onThumbTransfer(Object tag, DocumentFile f, String path, long cur, long total, HashMap<String, String> info, boolean force, int err) {
                status.put("thumb" + path, err);
            }
        });
    }

    private void connect() {
        // Error code 0 is success, as the other tests assume when they call this helper.
        assertEquals(0, camera.connect(StandInDashcam.ADDRESS, false, true).get("errorCode"));
    }

    @Test
    public void connectAndDisconnect() {
        HashMap<String, Object> r = camera.connect(StandInDashcam.ADDRESS, false, true);
        assertEquals(0, r.get("errorCode"));
        assertEquals("STANDIN-DASHCAM", r.get("Model"));
        List<HashMap<String, String>> infos = (List<HashMap<String, String>>) r.get("settinginfos");
        HashMap<String, String> res = new HashMap<>();
        res.put("type", "Camera.Menu.VideoRes");
        res.put("param", "1080P30fps");
        res.put("options", "1440P30fps,1080P30fps,720P30fps");
        assertTrue(infos.contains(res));
        assertEquals("STANDIN-DASHCAM|1234567890", infos.get(infos.size() - 1).get("param"));
        assertEquals(0, camera.disconnect().get("errorCode"));
        // Status after disconnect reports -3.
        assertEquals(-3, camera.getStatus().get("errorCode"));
    }

    @Test
    public void connectWithNoDashcamReportsError() {
        rule.dashcam.setAnswering(false);
        // With the dashcam not answering, connect reports -2 rather than throwing.
        assertEquals(-2, camera.connect(StandInDashcam.ADDRESS, false, true).get("errorCode"));
    }

    @Test
    public void settingsReadSetAndOptions() {
        connect();
        assertEquals("ON", ((Map<?, ?>) camera.getSettingsList().get("param")).get("Camera.Menu.SndRecord"));
        assertEquals("1080P30fps", camera.getSetting("Camera.Menu.VideoRes").get("param"));
        // An unknown setting name gives -3.
        assertEquals(-3, camera.getSetting("Camera.Menu.Nothing").get("errorCode"));
        assertEquals(0, camera.setSetting("Camera.Menu.VideoRes", "720P 30fps").get("errorCode"));
        // The value, space included, reaches the dashcam unchanged.
        assertEquals("720P 30fps", rule.dashcam.getProperty("Camera.Menu.VideoRes"));
        assertEquals("ON,OFF", camera.getSettingOptions("Camera.Menu.List.SndRecord").get("param"));
    }

    @Test
    public void commandStatusAndRecording() {
        connect();
        String url = "http://" + StandInDashcam.ADDRESS + "/cgi-bin/Config.cgi?action=get&property=Vendor.DeviceInfo.1080P";
        // sendCommand takes a full URL and returns the raw reply text in "param".
        assertTrue(((String) camera.sendCommand(url).get("param")).contains("Vendor.DeviceInfo.1080P=YES"));
        assertTrue(((String) camera.getStatus().get("param")).contains("OK"));
        assertEquals("Standby", camera.getRecordStatus().get("param"));
        assertEquals(0, camera.startRecord().get("errorCode"));
        assertTrue(camera.isCameraRecording());
        // Starting again while already recording still returns 0, as does the second stop below.
        assertEquals(0, camera.startRecord().get("errorCode"));
        assertEquals("Recording", camera.getRecordStatus().get("param"));
        assertEquals(0, camera.stopRecord().get("errorCode"));
        assertEquals(0, camera.stopRecord().get("errorCode"));
        assertEquals("Standby", rule.dashcam.getProperty(StandInDashcam.RECORD_STATUS));
    }

    @Test
    public void fileListPagedFrontAndRear() throws Exception {
        // Three front files and one rear file, all 10000 bytes.
        for (String f : new String[]{"F/A.MP4", "F/B.MP4", "F/C.MP4", "R/A.MP4"}) rule.put("/SD/Normal/" + f, DATA);
        connect();
        // With count 2 and start 0 the page holds front C and B, newest name first, then rear A,
        // and reports more to come.
        HashMap<String, Object> page = camera.getFileList("/Normal", 2, 0);
        List<HashMap<String, String>> files = (List<HashMap<String, String>>) page.get("param");
        assertEquals(Arrays.asList("/SD/Normal/F/C.MP4", "/SD/Normal/F/B.MP4", "/SD/Normal/R/A.MP4"),
                Arrays.asList(files.get(0).get("path"), files.get(1).get("path"), files.get(2).get("path")));
        assertEquals("10000", files.get(0).get("size"));
        assertEquals(true, page.get("has_more"));
        // Start 2 leaves one entry and has_more false.
        page = camera.getFileList("/Normal", 2, 2);
        assertEquals(1, ((List<?>) page.get("param")).size());
        assertEquals(false, page.get("has_more"));
    }

    @Test
    public void deleteFile() throws Exception {
        File f = rule.put("/SD/Normal/F/A.MP4", DATA);
        connect();
        assertEquals(0, camera.deleteFile("/SD/Normal/F/A.MP4").get("errorCode"));
        assertFalse(f.exists());
    }

    @Test
    public void downloadFileAndResumePartial() throws Exception {
        rule.put("/SD/Normal/F/A.MP4", DATA);
        rule.put("/SD/Normal/F/B.MP4", DATA);
        File partial = new File(phone.getRoot(), "B.MP4.downloading");
        // A partial B of 4000 zero bytes already sits on the phone.
        Files.write(partial.toPath(), new byte[4000]);
        connect();
        DocumentFile dir = DocumentFile.fromFile(phone.getRoot());
        camera.downloadFile("A", dir, "A.MP4.downloading", "/SD/Normal/F/A.MP4", false, 0, true, 5000);
        camera.downloadFile("B", dir, "B.MP4.downloading", "/SD/Normal/F/B.MP4", false, 0, true, 5000);
        // Code 1 is what each finished download reports; A is checked after B has finished.
        await(() -> Integer.valueOf(1).equals(status.get("/SD/Normal/F/B.MP4")));
        assertEquals(1, (int) status.get("/SD/Normal/F/A.MP4"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(phone.getRoot(), "A.MP4.downloading").toPath()));
        byte[] resumed = Files.readAllBytes(partial.toPath());
        // The first 4000 bytes are still the zeros written beforehand, and the rest is DATA from
        // offset 4000, so the download resumed after the partial length.
        assertArrayEquals(new byte[4000], Arrays.copyOf(resumed, 4000));
        assertArrayEquals(Arrays.copyOfRange(DATA, 4000, DATA.length), Arrays.copyOfRange(resumed, 4000, resumed.length));
    }

    @Test
    public void downloadThumbnail() throws Exception {
        rule.put("/SD/Normal/F/A.MP4", DATA);
        connect();
        camera.downloadThumb("A", DocumentFile.fromFile(phone.getRoot()), "A.JPG", "/SD/Normal/F/A.MP4", false, 0, 5000);
        await(() -> Integer.valueOf(1).equals(status.get("thumb/SD/Normal/F/A.MP4")));
        byte[] jpeg = Files.readAllBytes(new File(phone.getRoot(), "A.JPG").toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void downloadMissingFileReportsStatus5() throws Exception {
        connect();
        camera.downloadFile("X", DocumentFile.fromFile(phone.getRoot()), "X.MP4", "/SD/Normal/F/X.MP4", false, 0, true, 5000);
        // A path missing on the dashcam gives code 5.
        await(() -> Integer.valueOf(5).equals(status.get("/SD/Normal/F/X.MP4")));
    }

    @Test
    public void downloadThatCannotBeWrittenReportsFailure() throws Exception {
        // A is 1 MiB (1 << 20 = 1048576 bytes).
        rule.put("/SD/Normal/F/A.MP4", new byte[1 << 20]);
        rule.put("/SD/Normal/F/B.MP4", DATA);
        connect();
        // A folder in the file's place can't be opened for writing; /dev/full refuses each write as a full phone.
        phone.newFolder("A.MP4.downloading");
        Files.createSymbolicLink(new File(phone.getRoot(), "B.MP4.downloading").toPath(), new File("/dev/full").toPath());
        DocumentFile dir = DocumentFile.fromFile(phone.getRoot());
        camera.downloadFile("A", dir, "A.MP4.downloading", "/SD/Normal/F/A.MP4", false, 0, true, 5000);
        camera.downloadFile("B", dir, "B.MP4.downloading", "/SD/Normal/F/B.MP4", false, 0, true, 5000);
        await(() -> Integer.valueOf(7).equals(status.get("/SD/Normal/F/A.MP4")));
        // Both write failures report code 7.
        await(() -> Integer.valueOf(7).equals(status.get("/SD/Normal/F/B.MP4")));
    }

    @Test
    public void workerWithoutTaskReportsFailure() {
        List<Integer> codes = new ArrayList<>();
        DownloadTask worker = new DownloadTask(RuntimeEnvironment.getApplication());
        worker.setListener((task, written, total, code) -> codes.add(code));
        worker.run();
        // Running a worker with no task reports DOWNLOAD_FAIL exactly once.
        assertEquals(Arrays.asList(TransferStatus.DOWNLOAD_FAIL), codes);
    }

    @Test
    public void equalTransfersHashAlike() {
        // Equal id and path collapse to one set entry, so equals and hashCode agree.
        assertEquals(1, new HashSet<>(Arrays.asList(new TransferInfo(1, "/a"), new TransferInfo(1, "/a"))).size());
    }

    @Test
    public void uploadMultipartAndRaw() throws Exception {
        File fw = phone.newFile("fw.bin");
        Files.write(fw.toPath(), DATA);
        connect();
        // The last argument chooses a multipart upload here and a raw body in the next call; both
        // report code 9 and land under SD with the name after FWupload.cgi.
        camera.uploadFile("fw", DocumentFile.fromFile(fw), "/cgi-bin/FWupload.cgi/fw.bin", false, 2, 5000, true);
        camera.uploadFile("raw", DocumentFile.fromFile(fw), "/cgi-bin/FWupload.cgi/raw.bin", false, 2, 5000, false);
        await(() -> Integer.valueOf(9).equals(status.get("/cgi-bin/FWupload.cgi/raw.bin")));
        assertEquals(9, (int) status.get("/cgi-bin/FWupload.cgi/fw.bin"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(rule.dashcam.getFolder(), "SD/fw.bin").toPath()));
        assertArrayEquals(DATA, Files.readAllBytes(new File(rule.dashcam.getFolder(), "SD/raw.bin").toPath()));
    }

    @Test
    public void eventReachesListenerUnlessChecksumWrong() throws Exception {
        connect();
        // A datagram carrying a wrong checksum, sent before the announced event.
        rule.dashcam.sendDatagram("ticket=1\ntime=100\nCHKSUM=1412");
        rule.dashcam.announce("file=/SD/Event/F/E.MP4");
        await(() -> !events.isEmpty());
        // Only the announced event arrives, its text ending in its own checksum line.
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("file=/SD/Event/F/E.MP4\nCHKSUM="));
    }

    @Test
    public void gatewayChangeReportsDisconnected() throws Exception {
        connect();
        // Pointing the gateway elsewhere makes the SDK report a disconnect.
        rule.setGateway("127.0.0.3");
        await(() -> disconnected);
    }

    @Test
    public void timedOutRequestDoesNotJamLaterOnes() throws Exception {
        connect();
        // Backlog 1 and no reply: a command sent here connects and then waits.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.3"))) {
            new Thread(() -> camera.sendCommand("http://127.0.0.3:" + silent.getLocalPort() + "/")).start();
            // Accepting guarantees the stuck request is connected before the timed call starts.
            try (Socket held = silent.accept()) {
                // A 100 ms timeout returns -3 instead of waiting behind the stuck request.
                assertEquals(-3, camera.sendCommand("http://" + StandInDashcam.ADDRESS + "/x", 100).get("errorCode"));
            }
        }
        // A later request still succeeds, so the timed-out one left nothing blocked.
        assertEquals(0, camera.getStatus(3000).get("errorCode"));
    }

    @Test
    public void uploadWhoseSourceVanishedDoesNotStallLaterUploads() throws Exception {
        File gone = phone.newFile("gone.bin");
        File fw = phone.newFile("fw.bin");
        Files.write(fw.toPath(), DATA);
        connect();
        // Blocking TransferService's handler keeps the first upload queued until its source file
        // is gone.
        Handler handler = ReflectionHelpers.getField(TransferService.getInstance(null), "handler");
        CountDownLatch hold = new CountDownLatch(1);
        handler.post(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        camera.uploadFile("gone", DocumentFile.fromFile(gone), "/cgi-bin/FWupload.cgi/gone.bin", false, 2, 5000, true);
        assertTrue(gone.delete());
        // Releasing the latch lets the queued upload run against the deleted file.
        hold.countDown();
        camera.uploadFile("fw", DocumentFile.fromFile(fw), "/cgi-bin/FWupload.cgi/fw.bin", false, 2, 5000, true);
        await(() -> Integer.valueOf(9).equals(status.get("/cgi-bin/FWupload.cgi/fw.bin")));
        // The vanished source reports 14, while the upload queued after it still completed with 9.
        assertEquals(14, (int) status.get("/cgi-bin/FWupload.cgi/gone.bin"));
    }
}
