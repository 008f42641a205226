/*
 * Lists dashcam recordings already copied to the phone. Each of the four folder getters maps a
 * device folder type to its phone-side path, and newFileListTask builds a PhoneFileListTask from
 * the fragment's current folder name and path. The task returns every video and photo in that
 * folder as maps of path, size and datetime, newest first, all on the first page. Thumbnail
 * requests fetch nothing and just post the existing thumbnail's length to the UI handler. Deleting
 * a selection and menu clicks do nothing here.
 */
package com.quanotra.mitube.ui;

import android.os.Message;
import android.view.View;

import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.AllConfig;
import com.quanotra.mitube.dvr.DvrUtils;
import com.quanotra.mitube.ui.filelist.GetFileListBaseTask;
import com.quanotra.mitube.ui.filelist.OnGettingFileListCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The dashcam files downloaded to the phone (the device's folders under DCIM, with their F and R
 * sides), folder by folder, newest first; a tapped file opens in its player. It passes DvrManager's
 * progress messages (13305) on to its TransferActivity.
 */
public class FileListPhoneFragment extends FileListBaseFragment {

    @Override
    protected void initView(View v) {
        super.initView(v);
        actionBar.setTitle(R.drawable.ic_arrow_left, backOnClickListener, R.string.transfer_title);
        // Loads the list for the current filter as soon as the view exists, so the screen is
        // filled on first show.
        refreshCurrentFilterList();
    }

    @Override
    public void uiHandleMessage(Message msg) {
        // Message 13305 carries the file name in its data under "name". It is handled here only
        // when the host is a TransferActivity; any other message, or any other host, goes to the
        // base handler.
        if (msg.what == 13305 && mActivity instanceof TransferActivity) {
            ((TransferActivity) mActivity).showProgress(msg.getData().getString("name"));
        } else {
            super.uiHandleMessage(msg);
        }
    }

    @Override
    String getEventPath() {
        return DvrUtils.getFilePhonePath(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.EVENT));
    }

    @Override
    String getVideoPath() {
        return DvrUtils.getFilePhonePath(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.NORMAL));
    }

    @Override
    String getParkingPath() {
        return DvrUtils.getFilePhonePath(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.PARKING));
    }

    @Override
    String getPhotoPath() {
        return DvrUtils.getFilePhonePath(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.PHOTO));
    }

    @Override
    GetFileListBaseTask newFileListTask() {
        // folder_name and folder_path hold the fragment's current selection, so the task reads
        // whichever folder is active when it is created.
        return new PhoneFileListTask(folder_name, folder_path, this);
    }

    /** Downloads bring their thumbnails with them (DvrManager): the item takes the thumbnail's size. */
    @Override
    void obtainThumbnail(String name, File thumb, long size) {
        ThumbnailInfo info = new ThumbnailInfo();
        info.name = name;
        // The size argument is ignored. thumbSize is read from the thumbnail file itself, and
        // File.length gives 0 when that file is missing.
        info.thumbSize = thumb.length();
        // Posting through the UI handler makes the list item change on the UI thread.
        mUiHandler.obtainMessage(UI_UPDATE_ITEM, info).sendToTarget();
    }

    /** The downloads offer no selection. */
    @Override
    void deleteSelectedFiles() {
    }

    /** Phone files open their players, not the menu. */
    @Override
    void menuItemClick(String menuName) {
    }

    /** The folder's finished videos and photos, all in one page. */
    private static class PhoneFileListTask extends GetFileListBaseTask {

        PhoneFileListTask(String folderName, String folderPath, OnGettingFileListCallback callback) {
            super(folderName, folderPath, callback);
        }

        @Override
        protected ArrayList<HashMap<String, String>> getNextPage(int page) {
            ArrayList<File> files = new ArrayList<>();
            // Only page 0 scans the F and R subfolders. Any later page loops over an empty array,
            // so it comes back empty.
            for (String side : page == 0 ? new String[]{"F", "R"} : new String[0]) {
                // listFiles returns null when the subfolder is missing or unreadable, and that
                // side is then skipped.
                File[] found = new File(folderPath, side).listFiles();
                for (File file : found == null ? new File[0] : found) {
                    if (DvrUtils.isVideo(file.getName()) || DvrUtils.isPhoto(file.getName())) {
                        files.add(file);
                    }
                }
            }
            // Sorting both sides together by descending modified time gives one newest-first list;
            // for example, an R file saved at 10:05 comes before an F file saved at 10:00.
            files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            // Locale.US keeps the datetime digits ASCII whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            for (File file : files) {
                HashMap<String, String> map = new HashMap<>();
                map.put("path", file.getAbsolutePath());
                // Size and time go in as strings because every value in the map is a String.
                map.put("size", String.valueOf(file.length()));
                map.put("datetime", format.format(new Date(file.lastModified())));
                list.add(map);
            }
            return list;
        }
    }
}
