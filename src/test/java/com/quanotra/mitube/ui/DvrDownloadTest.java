package com.quanotra.mitube.ui;

import static com.quanotra.mitube.DvrConnectionTest.await;
import static com.quanotra.mitube.ui.FileListDvrTest.clickRow;
import static com.quanotra.mitube.ui.FileListDvrTest.names;
import static com.quanotra.mitube.ui.FileListDvrTest.openFolder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.VideoView;

import com.quanotra.mitube.DvrConnectionTest;
import com.quanotra.mitube.MainActivity;
import com.quanotra.mitube.PhotoPlayActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.VideoPlayActivity;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.dvr.DvrPrefs;
import com.quanotra.mitube.dvr.DvrUtils;
import com.quanotra.mitube.interfaces.AppPrefs;
import com.quanotra.mitube.ui.DashcamSettings.DashcamSettingsActivity;
import com.quanotra.mitube.ui.filelist.TransferItem;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import dashcam.DashcamRule;
import dashcam.StandInDashcam;

/**
 * Downloading the dashcam's files from the start (MainActivity) against the stand-in dashcam: from
 * the file list, resumed after a cut, event files, errors, and playing what was downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DvrDownloadTest {
    @Rule
    public DashcamRule rule = new DashcamRule();

    private Application app;
    /**
     * Public DCIM folder; its StatFs numbers are registered per test, so the full-phone test can
     * shrink them.
     */
    private File dcim;

    @Before
    public void setUp() {
        DvrConnectionTest.resetDvr();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.setOnBoardingDone(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // 1 << 20 is 1048576 for each of the total, free and available block counts, far more than
        // the few kilobytes these tests download.
        ShadowStatFs.registerStats(dcim, 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        DvrConnectionTest.resetDvr();
        // ShadowStatFs keeps its registered stats in static state, so they are reset here;
        // otherwise the full-phone numbers would carry into the next test.
        ShadowStatFs.reset();
    }

    /**
     * The seed is the size, so equal sizes give equal bytes: data(40000) makes N1.MP4 and N2.MP4
     * identical, while data(50000) always gives the same 50000 bytes for the resume test.
     */
    private static byte[] data(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** Where the app keeps a device file on the phone. */
    private static File phone(String devicePath) {
        return new File(DvrUtils.getFilePhonePath(devicePath));
    }

    /** Waits until the device file's phone copy is whole. */
    private void awaitWhole(String devicePath) throws Exception {
        // The length check lets the copy finish on the download thread first. The byte comparison
        // that follows catches a copy of the right size with the wrong content, such as a resumed
        // file joined at the wrong offset.
        byte[] source = Files.readAllBytes(new File(rule.dashcam.getFolder(), devicePath).toPath());
        File copy = phone(devicePath);
        await(100, () -> copy.length() == source.length);
        assertArrayEquals(source, Files.readAllBytes(copy.toPath()));
    }

    /** Downloads an earlier run queued and left unfinished (DvrPrefs keeps the queue). */
    private void leftQueued(String... devicePaths) {
        // DvrPrefs is initialised with this test's application before any record is made. Each
        // TransferItem is built and dropped at once, so what counts is only what its construction
        // records in DvrPrefs.
        DvrPrefs.init(app);
        for (String path : devicePaths) {
            new TransferItem(app, new File(path).getName(), 0, path, 2);
        }
    }

    private String recordStatus() {
        return rule.dashcam.getProperty(StandInDashcam.RECORD_STATUS);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, unlike peekNextStartedActivity. The activity
        // is built from that same intent so that its extras reach it, and the class assertion
        // fails fast if the app opened another screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static FileListBaseFragment downloads(TransferActivity transfer) {
        // The transfer screen's list of downloaded files; callers look it up again on each use
        // instead of keeping a reference.
        return (FileListBaseFragment) transfer.getSupportFragmentManager().findFragmentById(R.id.transfer_list);
    }

    @Test
    public void resumeContinuesACutDownloadWithRangeAfterTheNextConnect() throws Exception {
        byte[] whole = data(50000);
        rule.put("/SD/Normal/F/R.MP4", whole);
        leftQueued("/SD/Normal/F/R.MP4");
        // The phone path plus .downloading is the partial copy; here it holds the first 20000 of
        // the 50000 bytes.
        File part = new File(phone("/SD/Normal/F/R.MP4").getPath() + ".downloading");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(whole, 20000));

        DvrConnectionTest.startConnected();
        awaitWhole("/SD/Normal/F/R.MP4");
        // Exactly one request is logged, and it starts at the partial file's length
        // (bytes=20000-). Only the remaining 30000 bytes come over, and awaitWhole proves they
        // were appended in the right place.
        assertEquals(Arrays.asList("/SD/Normal/F/R.MP4 bytes=20000-"), rule.dashcam.downloads);
    }

    @Test
    public void eventFilesAreQueuedAndDownloadedAndAnEmergencyOneJumpsTheQueueToTheTransferScreen() throws Exception {
        rule.put("/SD/Normal/F/N1.MP4", data(40000));
        rule.put("/SD/Normal/F/N2.MP4", data(40000));
        leftQueued("/SD/Normal/F/N1.MP4", "/SD/Normal/F/N2.MP4");
        // Holding keeps N1's transfer open, so the queue has not moved on to N2 when the emergency
        // file appears.
        rule.dashcam.setHolding(true);
        MainActivity main = DvrConnectionTest.startConnected().get();
        await(100, () -> rule.dashcam.downloads.contains("/SD/Normal/F/N1.MP4"));

        // An emergency file jumps ahead of N2 (queued before it), and the transfer screen is asked for.
        rule.dashcam.recordEvent("EV20240101120100EMER.MP4", data(30000));
        // Peek leaves the intent in place for startNext to consume on the next line.
        await(100, () -> shadowOf(main).peekNextStartedActivity() != null);
        startNext(main, TransferActivity.class);
        // Another event file is queued (and kept in DvrPrefs) with the rest.
        rule.dashcam.recordEvent("EV20240101120000.MP4", data(30000));
        await(100, () -> Arrays.asList(DvrPrefs.get().getDownloadList()).contains("EV20240101120000.MP4"));
        rule.dashcam.setHolding(false);
        for (String path : new String[]{"/SD/Normal/F/N1.MP4", "/SD/Normal/F/N2.MP4",
                "/SD/Event/F/EV20240101120000.MP4", "/SD/Event/F/EV20240101120100EMER.MP4"}) {
            awaitWhole(path);
        }
        List<String> order = rule.dashcam.downloads;
        // The failure message prints the whole request order. The only rule checked is that the
        // emergency file was requested before N2.
        assertTrue(order.toString(), order.indexOf("/SD/Event/F/EV20240101120100EMER.MP4") < order.indexOf("/SD/Normal/F/N2.MP4"));
    }

    @Test
    public void errorsVanishedFileEndsInState10AndTheQueueGoesOn() throws Exception {
        rule.put("/SD/Normal/F/OK.MP4", data(40000));
        // The vanished event file is pushed first, the normal file behind it.
        leftQueued("/SD/Normal/F/OK.MP4", "/SD/Event/F/GONE20240101120000.MP4");
        DvrConnectionTest.startConnected();
        awaitWhole("/SD/Normal/F/OK.MP4");
        // Index 3 of the saved transfer array holds the state. The vanished file must reach "10"
        // while OK.MP4 above still downloads whole, so the queue did not stop at the failure.
        await(100, () -> "10".equals(DvrPrefs.get().getTransferArray("GONE20240101120000.MP4")[3]));
    }

    @Test
    public void errorsFullPhoneEndsInState11() throws Exception {
        rule.put("/SD/Normal/F/BIG.MP4", data(40000));
        leftQueued("/SD/Normal/F/BIG.MP4");
        // 100 total blocks with 0 free and 0 available, so the download of BIG.MP4 finds no room.
        ShadowStatFs.registerStats(dcim, 100, 0, 0);
        rule.dashcam.setHolding(true);
        DvrConnectionTest.startConnected();
        // State 11 (no space) holds until the stopped transfer reports back, which makes it final state 4.
        await(100, () -> Arrays.asList("11", "4").contains(DvrPrefs.get().getTransferArray("BIG.MP4")[3]));
        // Whichever of the two states is seen, no phone copy may have been written.
        assertFalse(phone("/SD/Normal/F/BIG.MP4").exists());
    }

    @Test
    public void queueWithANameLeftWithoutRecordStillDownloadsAndReportsUnfinishedFiles() throws Exception {
        rule.put("/SD/Normal/F/A.MP4", data(40000));
        rule.put("/SD/Normal/F/B.MP4", data(40000));
        // Writes straight into the app's DVR preferences a download_list holding only OLD.MP4, for
        // which no transfer record is made, before leftQueued makes records for A and B.
        app.getSharedPreferences("com.quanotra.mitube.sharedpreference.DVR", 0).edit().putString("download_list", "OLD.MP4").commit();
        leftQueued("/SD/Normal/F/A.MP4", "/SD/Normal/F/B.MP4");
        rule.dashcam.setHolding(true);
        MainActivity main = DvrConnectionTest.startConnected().get();
        DvrManager dvr = DvrManager.getInstance(main);
        await(100, () -> rule.dashcam.downloads.contains("/SD/Normal/F/A.MP4"));

        // Unfinished files are reported (903), without the name that has no record.
        await(100, () -> {
            // The check is asked for again on every poll because one asked for while another runs
            // is dropped; polling stops once a dialog exists.
            dvr.startCheckTransfer(true, false);
            return ShadowDialog.getLatestDialog() != null;
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // OLD.MP4 has no record, so it is left out of the listed files; A and B are still
        // reported.
        assertEquals("Download A.MP4\nDownload B.MP4", message.getText().toString());
        rule.dashcam.setHolding(false);
        awaitWhole("/SD/Normal/F/A.MP4");
        awaitWhole("/SD/Normal/F/B.MP4");
    }

    @Test
    public void downloadsButtonOpensTheDownloadedFilesWithTheVideosThumbnailsAndPlaysThem() throws Exception {
        // With no dashcam connected, the main screen's button opens the downloads too.
        MainActivity alone = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileListDvrTest.click(alone, R.id.main_downloads);
        startNext(alone, TransferActivity.class);

        for (String path : new String[]{"/SD/Normal/F/V1.MP4", "/SD/Normal/F/V2.MP4", "/SD/Photo/F/P1.JPG"}) {
            // All three files are data(1000) and so share the same bytes; what tells them apart is
            // the path and the screen they open.
            rule.put(path, data(1000));
        }
        leftQueued("/SD/Normal/F/V1.MP4", "/SD/Normal/F/V2.MP4", "/SD/Photo/F/P1.JPG");
        MainActivity main = DvrConnectionTest.startConnected().get();
        awaitWhole("/SD/Normal/F/V1.MP4");
        awaitWhole("/SD/Normal/F/V2.MP4");
        awaitWhole("/SD/Photo/F/P1.JPG");
        FileListDvrTest.click(main, R.id.main_downloads);
        TransferActivity transfer = startNext(main, TransferActivity.class);

        // The Normal tab must list exactly the two videos, and the Photo tab below exactly the one
        // photo.
        openFolder(downloads(transfer), R.id.tab_normal, 2);
        await(100, () -> FileListDvrTest.thumbnailsShown(downloads(transfer)));
        clickRow(downloads(transfer), "V1.MP4");
        VideoPlayActivity video = startNext(transfer, VideoPlayActivity.class);
        assertEquals("V1.MP4", video.getTitle().toString());
        // The player is handed the phone copy's path, not the dashcam's.
        assertEquals(phone("/SD/Normal/F/V1.MP4").getPath(), shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoPath());

        openFolder(downloads(transfer), R.id.tab_photo, 1);
        clickRow(downloads(transfer), "P1.JPG");
        assertEquals("P1.JPG", startNext(transfer, PhotoPlayActivity.class).getTitle().toString());
    }

    /**
     * The connect's own queue check (2 s on, on DvrManager's download thread) is over before the
     * user chooses files: a check asked for while one runs is dropped.
     */
    private void awaitQueueCheckOver() throws InterruptedException {
        // Recording shows the connect has finished starting the camera again; then the main
        // looper's clock moves 3 s ahead, past the check's 2 s delay.
        await(100, () -> "Recording".equals(recordStatus()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DashcamRule.await(() -> {
            // Reads DvrManager's private future by name, so renaming that field breaks this
            // helper. A null future means the check has not been submitted yet, so the wait goes
            // on.
            Future<?> check = ReflectionHelpers.getField(DvrManager.getInstance(app), "mDownloadTaskFuture");
            return check != null && check.isDone();
        });
    }

    /**
     * From the files screen, downloads the Normal folder's file (one of the given number) through its
     * menu, held by the stand-in; the recording stops for it.
     */
    private ActivityController<FileListDvrActivity> startDownloadFromFiles(ActivityController<MainActivity> main,
                                                                          String name, int files) throws Exception {
        // The wait comes first: a download asked for during the connect's own check would be
        // dropped.
        awaitQueueCheckOver();
        ActivityController<FileListDvrActivity> screen = FileListDvrTest.openFiles(main);
        FileListDvrFragment list = (FileListDvrFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.file_list_container);
        openFolder(list, R.id.tab_normal, files);
        // Holding is set before the click so the transfer stays open while the test checks that
        // recording went to Standby.
        rule.dashcam.setHolding(true);
        clickRow(list, name);
        // Position 0 of the row's menu is the entry that starts the download.
        list.itemMenuDialog.getListView().performItemClick(null, 0, 0);
        await(100, () -> "Standby".equals(recordStatus()));
        return screen;
    }

    @Test
    public void recordingRestartsWhenTheUserLeavesTheFilesOrSettingsScreenWhereTheDownloadEnded() throws Exception {
        rule.put("/SD/Normal/F/A.MP4", data(30000));
        ActivityController<MainActivity> main = DvrConnectionTest.startConnected();
        ActivityController<FileListDvrActivity> files = startDownloadFromFiles(main, "A.MP4", 1);
        rule.dashcam.setHolding(false);
        awaitWhole("/SD/Normal/F/A.MP4");
        // Leaving the files screen after A finished must bring recording back.
        files.pause().stop().destroy();
        await(100, () -> "Recording".equals(recordStatus()));

        // B's download goes on while the user is on the settings screen.
        rule.put("/SD/Normal/F/B.MP4", data(30000));
        // This time the files screen is destroyed while B is still held, and the settings screen
        // is opened before B ends. The restart must then wait until settings is left.
        startDownloadFromFiles(main, "B.MP4", 2).pause().stop().destroy();
        FileListDvrTest.click(main.get(), R.id.main_dvr_settings);
        ActivityController<DashcamSettingsActivity> settings = Robolectric.buildActivity(DashcamSettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        rule.dashcam.setHolding(false);
        awaitWhole("/SD/Normal/F/B.MP4");
        settings.pause().stop().destroy();
        await(100, () -> "Recording".equals(recordStatus()));
    }

    @Test
    public void downloadFromFileListBringsTwoFilesWholeListsThemAndRestartsRecording() throws Exception {
        // A is larger than B, so B starts only after A's longer transfer.
        rule.put("/SD/Normal/F/A.MP4", data(100000));
        rule.put("/SD/Normal/F/B.MP4", data(30000));
        ActivityController<MainActivity> main = DvrConnectionTest.startConnected();
        awaitQueueCheckOver();
        ActivityController<FileListDvrActivity> files = FileListDvrTest.openFiles(main);
        FileListDvrFragment list = (FileListDvrFragment) files.get().getSupportFragmentManager().findFragmentById(R.id.file_list_container);
        openFolder(list, R.id.tab_normal, 2);
        rule.dashcam.setHolding(true);

        // A through its menu, B through the selection sheet.
        clickRow(list, "A.MP4");
        list.itemMenuDialog.getListView().performItemClick(null, 0, 0);
        // The action bar's right button switches the list to selection mode, where a row click
        // selects it and btn_download queues the selection.
        FileListDvrTest.click(files.get(), R.id.mt_actionbar_right);
        clickRow(list, "B.MP4");
        FileListDvrTest.click(files.get(), R.id.btn_download);
        // Both must hold: recording stopped for the download, and the files screen asked for the
        // transfer screen.
        await(100, () -> "Standby".equals(recordStatus()) && shadowOf(files.get()).peekNextStartedActivity() != null);
        TransferActivity transfer = startNext(files.get(), TransferActivity.class);
        // The files screen is paused and stopped as on leaving it; it is not destroyed.
        files.pause().stop();
        TextView status = transfer.findViewById(R.id.transfer_status);
        // Each text the status line shows: the count that A's end sends from its own thread may
        // come after B's progress, which then shows only until that count.
        List<String> shown = new CopyOnWriteArrayList<>();
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        });
        // Lets the held transfer go on while holding is still set, so A can finish while B stays
        // held part way.
        rule.dashcam.release();

        // A is done and B held part way: its progress (13305) shows on the transfer screen.
        awaitWhole("/SD/Normal/F/A.MP4");
        await(100, () -> shown.stream().anyMatch(text -> text.startsWith("Downloading B.MP4: ")));
        rule.dashcam.setHolding(false);
        awaitWhole("/SD/Normal/F/B.MP4");
        for (String name : new String[]{"A.MP4", "B.MP4"}) {
            // The .downloading part files are gone once both copies are whole.
            assertFalse(new File(phone("/SD/Normal/F/" + name).getPath() + ".downloading").exists());
        }
        await(100, () -> "Recording".equals(recordStatus()));
        // The status line ends on the empty-queue count only after the last download.
        await(100, () -> "Files to download: 0".equals(status.getText().toString()));
        openFolder(downloads(transfer), R.id.tab_normal, 2);
        // Compared as sets because the list's order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("A.MP4", "B.MP4")), new HashSet<>(names(downloads(transfer))));
    }
}
