package com.quanotra.mitube.ui;

import static com.quanotra.mitube.DvrConnectionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.mitube.AppStartTest;
import com.quanotra.mitube.DvrConnectionTest;
import com.quanotra.mitube.MainActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.DvrUtils;
import com.quanotra.mitube.ui.filelist.Item;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import dashcam.DashcamRule;

/**
 * The dashcam's files from the start (MainActivity's button) against the stand-in dashcam: browse
 * the folders, select and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListDvrTest {
    @Rule
    public DashcamRule rule = new DashcamRule();

    /**
     * Set by openFiles(); null until then, so each test calls it before the instance helpers.
     */
    private FileListDvrActivity activity;
    private FileListDvrFragment fragment;

    @Before
    public void setUp() {
        DvrConnectionTest.resetDvr();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        DvrConnectionTest.resetDvr();
    }

    /** From the start: MainActivity connected to the stand-in, its button opens the dashcam's files. */
    static ActivityController<FileListDvrActivity> openFiles(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.main_dvr_files).performClick();
        // The screen is built from the intent MainActivity started, which getNextStartedActivity
        // also consumes.
        return Robolectric.buildActivity(FileListDvrActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    private void openFiles() throws Exception {
        activity = openFiles(DvrConnectionTest.startConnected()).get();
        fragment = (FileListDvrFragment) activity.getSupportFragmentManager().findFragmentById(R.id.file_list_container);
    }

    /** Opens the folder's tab and waits for its files. */
    static void openFolder(FileListBaseFragment fragment, int tab, int files) throws Exception {
        fragment.getView().findViewById(tab).performClick();
        // Waits for an exact count of file rows; a folder that never reaches that count makes the
        // wait fail instead of passing early.
        await(100, () -> names(fragment).size() == files);
    }

    private void openFolder(int tab, int files) throws Exception {
        openFolder(fragment, tab, files);
    }

    static List<String> names(FileListBaseFragment fragment) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.fileListAdapter.getCount(); i++) {
            Item item = fragment.fileListAdapter.getItem(i);
            // Day title rows share the adapter with file rows, so they are skipped; the result
            // holds only file names, in adapter order.
            if (!item.isDateTitle) names.add(item.name);
        }
        return names;
    }

    private List<String> names() {
        return names(fragment);
    }

    static void clickRow(FileListBaseFragment fragment, String name) {
        // Running the main looper for 100 ms lets the list lay out its rows, since only rows
        // already on screen are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < fragment.lv.getChildCount(); i++) {
            View row = fragment.lv.getChildAt(i);
            FileListAdapter.ItemHolder holder = (FileListAdapter.ItemHolder) row.getTag();
            if (holder.item != null && name.equals(holder.item.name)) {
                // The child index counts from the first visible row, so the adapter position adds
                // getFirstVisiblePosition. For example, child 2 with row 5 first visible clicks
                // position 7.
                fragment.lv.performItemClick(row, fragment.lv.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        // A file that is not among the visible rows fails here, even if the adapter holds it.
        throw new AssertionError(name + " not shown");
    }

    private void clickRow(String name) {
        clickRow(fragment, name);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper so the work the click posts, such as a dialog or a title change,
        // has run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(activity, id);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.mt_actionbar_title)).getText().toString();
    }

    /** A file with an MP4 movie header (mvhd) that says it lasts the given seconds. */
    static byte[] mp4(int seconds) {
        // Builds a 108-byte mvhd box: size 108, type, version and flags 0, creation and
        // modification times 0, timescale 1000, then a duration of seconds * 1000. So mp4(61)
        // gives 61000 at 1000 per second, which the list shows as "1:01"; the rest of the buffer
        // stays zero.
        ByteBuffer b = ByteBuffer.allocate(108);
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        return b.array();
    }

    @Test
    public void browseShowsFoldersPagesThumbnailsDurationsAndEmptyView() throws Exception {
        rule.put("/SD/Event/F/EV1.MP4", mp4(61));
        for (int i = 0; i < 20; i++) rule.put(String.format("/SD/Normal/F/N%02d.MP4", i), mp4(i));
        rule.put("/SD/Photo/F/P1.JPG", new byte[10]);
        openFiles();
        assertTrue(AppStartTest.screen(activity).containsAll(Arrays.asList("[button] Event", "[button] Normal", "[button] Parking", "[button] Photo")));
        await(100, () -> names().equals(Arrays.asList("EV1.MP4")));
        assertEquals("1:01", fragment.list_item.get("EV1.MP4").duration);

        openFolder(R.id.tab_normal, 15);
        // The first file row sits below the day's title: no divider; the next one has one.
        assertEquals(View.GONE, fragment.lv.getChildAt(1).findViewById(R.id.fn_adapter_fileitem_img_divider).getVisibility());
        assertEquals(View.VISIBLE, fragment.lv.getChildAt(2).findViewById(R.id.fn_adapter_fileitem_img_divider).getVisibility());
        // Scrolling to rest loads the next page and the visible rows' thumbnails.
        shadowOf(fragment.lv).getOnScrollListener().onScrollStateChanged(fragment.lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(100, () -> names().size() == 20 && fragment.list_item.get("N19.MP4").thumbSize > 0);
        // The row's thumbSize must equal the length of the thumbnail file saved on the phone.
        assertEquals(new File(DvrUtils.getThumbnailPhonePath("N19.MP4")).length(), fragment.list_item.get("N19.MP4").thumbSize);
        assertEquals("0:19", fragment.list_item.get("N19.MP4").duration);

        activity.findViewById(R.id.tab_parking).performClick();
        // Parking has no files, so the empty view must show instead of rows.
        await(100, () -> fragment.emptyView.getVisibility() == View.VISIBLE);
        openFolder(R.id.tab_photo, 1);
        assertEquals(Arrays.asList("P1.JPG"), names());
    }

    /** A photo of one colour, a JPEG as the dashcam takes them. */
    private static byte[] photo(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        // One colour across the whole 320 x 180 frame, so any sampled pixel of the thumbnail
        // should be near that colour.
        for (int x = 0; x < 320; x++) for (int y = 0; y < 180; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** The colour in the middle of the picture the named file's row shows, once that is a bitmap; else 0. */
    private int shownThumbnail(String name) {
        for (int i = 0; i < fragment.lv.getChildCount(); i++) {
            FileListAdapter.ItemHolder holder = (FileListAdapter.ItemHolder) fragment.lv.getChildAt(i).getTag();
            if (holder.item != null && name.equals(holder.item.name) && holder.img.getDrawable() instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) holder.img.getDrawable()).getBitmap();
                // Samples the centre pixel. JPEG is lossy, so callers check each channel against
                // bounds (above 200, below 50) rather than for an exact value.
                return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            }
        }
        // 0 is returned both for a name not on screen and for a row still showing its placeholder.
        return 0;
    }

    /** Each file row shows its thumbnail (a picture, not the placeholder). */
    static boolean thumbnailsShown(FileListBaseFragment fragment) {
        // Runs pending main-thread work first so thumbnails already loaded are set on their rows.
        shadowOf(Looper.getMainLooper()).idle();
        int rows = 0;
        for (int i = 0; i < fragment.lv.getChildCount(); i++) {
            FileListAdapter.ItemHolder holder = (FileListAdapter.ItemHolder) fragment.lv.getChildAt(i).getTag();
            if (holder.item == null) continue;
            rows++;
            // One placeholder row is enough to answer false.
            if (!(holder.img.getDrawable() instanceof BitmapDrawable)) return false;
        }
        // Counting rows against every listed file also demands that all files are on screen, which
        // the test name's "without scrolling" relies on.
        return rows == names(fragment).size();
    }

    @Test
    public void browseShowsEachRowsOwnThumbnailAndTheFolderCountWithoutScrolling() throws Exception {
        for (String path : new String[]{"Normal/F/V1.MP4", "Normal/F/V2.MP4"}) rule.put("/SD/" + path, mp4(1));
        rule.put("/SD/Photo/F/RED.JPG", photo(0xff0000));
        rule.put("/SD/Photo/F/BLUE.JPG", photo(0x0000ff));
        openFiles();
        for (int tab : new int[]{R.id.tab_normal, R.id.tab_photo}) {
            // Each tab has exactly two files, and the count text must read "2 files" without any
            // scroll.
            openFolder(tab, 2);
            await(100, () -> thumbnailsShown(fragment));
            assertEquals("2 files", ((TextView) activity.findViewById(R.id.fn_filelist_view_txt_count)).getText().toString());
        }
        // Each photo's thumbnail is made from that photo.
        int red = shownThumbnail("RED.JPG");
        int blue = shownThumbnail("BLUE.JPG");
        assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 50 && Color.blue(red) < 50);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 50 && Color.green(blue) < 50);
    }

    @Test
    public void selectAllNoneCancelThenSelectTwoAndDeleteThem() throws Exception {
        // The files' bytes do not matter here, only their names and whether they still exist.
        for (String name : new String[]{"A.MP4", "B.MP4", "C.MP4"}) rule.put("/SD/Normal/F/" + name, new byte[10]);
        openFiles();
        openFolder(R.id.tab_normal, 3);

        click(R.id.mt_actionbar_right);
        click(R.id.btn_selectall);
        assertEquals("Select (3)", title());
        // A page arriving while all are selected keeps "select none" offered (date titles aside).
        fragment.mUiHandler.sendEmptyMessage(FileListBaseFragment.UI_UPDATE_SELECTION_BOTTOM_SHEET);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_selectno).getVisibility());
        click(R.id.btn_selectno);
        assertEquals("Select (0)", title());
        click(R.id.mt_actionbar_right);
        // Leaving selection mode clears each row's flag to null, not just to false.
        assertNull(fragment.list_item.get("A.MP4").flag_select);
        assertEquals("Dashcam files", title());

        click(R.id.mt_actionbar_right);
        clickRow("A.MP4");
        clickRow("B.MP4");
        assertEquals("Select (2)", title());
        click(R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(100, () -> names().equals(Arrays.asList("C.MP4")));
        assertFalse(new File(rule.dashcam.getFolder(), "SD/Normal/F/A.MP4").exists());
        assertFalse(new File(rule.dashcam.getFolder(), "SD/Normal/F/B.MP4").exists());
        assertTrue(new File(rule.dashcam.getFolder(), "SD/Normal/F/C.MP4").exists());
    }
}
