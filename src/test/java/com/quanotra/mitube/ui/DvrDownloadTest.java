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
import android.widget.TextView;

import com.quanotra.mitube.DvrConnectionTest;
import com.quanotra.mitube.MainActivity;
import com.quanotra.mitube.PhotoPlayActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.VideoPlayActivity;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.dvr.DvrPrefs;
import com.quanotra.mitube.dvr.DvrUtils;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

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
    private File dcim;

    @Before
    public void setUp() {
        DvrConnectionTest.resetDvr();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowStatFs.registerStats(dcim, 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        DvrConnectionTest.resetDvr();
        ShadowStatFs.reset();
    }

    private static byte[] data(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** Where the app keeps a device file on the phone. */
    private static File phone(String devicePath) {
        return new File(DvrUtils.getFilePhonePath(devicePath));
    }

    /** Waits until the device file's phone copy is whole, and checks its ".downloading" file is gone. */
    private void awaitWhole(String devicePath) throws Exception {
        byte[] source = Files.readAllBytes(new File(rule.dashcam.getFolder(), devicePath).toPath());
        File copy = phone(devicePath);
        await(100, () -> copy.length() == source.length);
        assertArrayEquals(source, Files.readAllBytes(copy.toPath()));
        assertFalse(new File(copy.getPath() + ".downloading").exists());
    }

    /** Downloads an earlier run queued and left unfinished (DvrPrefs keeps the queue). */
    private void leftQueued(String... devicePaths) {
        DvrPrefs.init(app);
        for (String path : devicePaths) {
            new TransferItem(app, new File(path).getName(), 0, path, 2);
        }
    }

    private String recordStatus() {
        return rule.dashcam.getProperty(StandInDashcam.RECORD_STATUS);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static FileListBaseFragment downloads(TransferActivity transfer) {
        return (FileListBaseFragment) transfer.getSupportFragmentManager().findFragmentById(R.id.transfer_list);
    }

    @Test
    public void downloadFromFileListBringsTwoFilesWholeListsThemAndRestartsRecording() throws Exception {
        rule.put("/SD/Normal/F/A.MP4", data(100000));
        rule.put("/SD/Normal/F/B.MP4", data(30000));
        ActivityController<FileListDvrActivity> files = FileListDvrTest.openFiles(DvrConnectionTest.startConnected());
        await(100, () -> "Recording".equals(recordStatus()));
        FileListDvrFragment list = (FileListDvrFragment) files.get().getSupportFragmentManager().findFragmentById(R.id.file_list_container);
        openFolder(list, R.id.tab_normal, 2);
        rule.dashcam.setHolding(true);

        // A through its menu, B through the selection sheet.
        clickRow(list, "A.MP4");
        list.itemMenuDialog.getListView().performItemClick(null, 0, 0);
        FileListDvrTest.click(files.get(), R.id.mt_actionbar_right);
        clickRow(list, "B.MP4");
        FileListDvrTest.click(files.get(), R.id.btn_download);
        await(100, () -> "Standby".equals(recordStatus()) && shadowOf(files.get()).peekNextStartedActivity() != null);
        TransferActivity transfer = startNext(files.get(), TransferActivity.class);
        files.pause().stop();
        TextView status = transfer.findViewById(R.id.transfer_status);
        rule.dashcam.release();

        // A is done and B held part way: its progress (13305) shows on the transfer screen.
        awaitWhole("/SD/Normal/F/A.MP4");
        await(100, () -> status.getText().toString().startsWith("Downloading B.MP4: "));
        rule.dashcam.setHolding(false);
        awaitWhole("/SD/Normal/F/B.MP4");
        await(100, () -> "Recording".equals(recordStatus()));
        await(100, () -> "Files to download: 0".equals(status.getText().toString()));
        openFolder(downloads(transfer), R.id.tab_normal, 2);
        assertEquals(new HashSet<>(Arrays.asList("A.MP4", "B.MP4")), new HashSet<>(names(downloads(transfer))));
    }
}
