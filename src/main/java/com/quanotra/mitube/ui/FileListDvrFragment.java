/*
 * Lists the dashcam's files folder by folder, fetching them from DvrManager 15 at a time through a
 * GetFileListBaseTask. Thumbnails are downloaded into the phone folder the base class chooses.
 * Selected files, or the one under the item menu, can be queued for download or deleted on the
 * dashcam. Deletion runs on a background thread and then tells the UI handler to close the waiting
 * dialog and reload. Queued downloads make DvrManager send UI_JUMP_TRANSFER, which opens
 * TransferActivity.
 */
package com.quanotra.mitube.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.AllConfig;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.dvr.DvrUtils;
import com.quanotra.mitube.ui.filelist.GetFileListBaseTask;
import com.quanotra.mitube.ui.filelist.Item;
import com.quanotra.mitube.ui.filelist.TransferItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The dashcam's files, folder by folder, read page by page over DvrManager; selected files are
 * deleted on the dashcam or downloaded to the phone.
 */
public class FileListDvrFragment extends FileListBaseFragment {
    /**
     * Page n asks for 15 files starting at offset n×15, so page 2 covers files 30 to 44.
     */
    private static final int PAGE_SIZE = 15;

    @Override
    protected void initView(View v) {
        super.initView(v);
        actionBar.setTitle(R.drawable.ic_arrow_left, backOnClickListener, R.string.string_dashcam_files);
        lv.setOnScrollListener(mScrollListener);
        refreshCurrentFilterList();
    }

    /** Leaving select mode brings back the title and the select button. */
    @Override
    void btn_action(int btnFlag) {
        super.btn_action(btnFlag);
        // isAdded guards getString, which fails when the fragment is no longer attached.
        if (btnFlag == BUTTON_CANCEL && isAdded()) {
            actionBar.setTitle(getString(R.string.string_dashcam_files));
            actionBar.setRightButton(R.drawable.ic_header_select, selectOnClickListener);
        }
    }

    @Override
    String getEventPath() {
        return AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.EVENT);
    }

    @Override
    String getVideoPath() {
        return AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.NORMAL);
    }

    @Override
    String getParkingPath() {
        return AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.PARKING);
    }

    @Override
    String getPhotoPath() {
        return AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.PHOTO);
    }

    @Override
    GetFileListBaseTask newFileListTask() {
        final DvrManager dvrManager = getDvrManager();
        return new GetFileListBaseTask(folder_name, folder_path, this) {
            @Override
            @SuppressWarnings("unchecked")
            protected ArrayList<HashMap<String, String>> getNextPage(int page) {
                HashMap<String, Object> result = dvrManager.getFileList(folderPath, PAGE_SIZE, page * PAGE_SIZE);
                // A missing result or any nonzero errorCode returns null to the task in place of a
                // page.
                if (result == null || !Integer.valueOf(0).equals(result.get("errorCode"))) {
                    return null;
                }
                // Only a Boolean true means more pages follow; a missing has_more reads as the
                // last page.
                mHasMore = Boolean.TRUE.equals(result.get("has_more"));
                return (ArrayList<HashMap<String, String>>) result.get("param");
            }
        };
    }

    @Override
    void obtainThumbnail(String name, File thumb, long size) {
        Item item = list_item.get(name);
        if (item == null) {
            return;
        }
        // An item with an empty path is taken from its per-camera paths, using the front camera's
        // "F" entry.
        String devicePath = item.path.isEmpty() ? item.filePaths.get("F") : item.path;
        File dir = thumb.getParentFile();
        // The thumbnail is skipped when there is no device path or its folder can't be created.
        if (devicePath == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        getDvrManager().remoteCamera.downloadThumb(thumb.getAbsolutePath(), DocumentFile.fromFile(dir), thumb.getName(),
                devicePath, false, 0, DvrManager.TRANSFER_TIMEOUT);
    }

    @Override
    void deleteSelectedFiles() {
        deleteFiles(selectedItems());
    }

    private List<Item> selectedItems() {
        List<Item> selected = new ArrayList<>();
        for (Item item : list_item.values()) {
            // flag_select is a Boolean, so null counts as not selected.
            if (Boolean.TRUE.equals(item.flag_select)) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    void onSelectionBottomSheetClick(View v) {
        if (v.getId() == R.id.btn_download) {
            downloadFiles(selectedItems());
            // Select mode ends as soon as the selected files are queued.
            btn_action(BUTTON_CANCEL);
        } else {
            super.onSelectionBottomSheetClick(v);
        }
    }

    @Override
    void menuItemClick(String menuName) {
        // No item is under the menu, so the choice has nothing to act on.
        if (itemShowingMenu == null) {
            return;
        }
        if (menuName.equals(getString(R.string.string_delete))) {
            // The waiting dialog opens before the delete thread starts; that thread's
            // UI_DISMISS_DELETE_FILE_DIALOG closes it.
            showDeleteDialog();
            deleteFiles(Collections.singletonList(itemShowingMenu));
        } else if (menuName.equals(getString(R.string.string_download))) {
            downloadFiles(Collections.singletonList(itemShowingMenu));
        }
    }

    /** DvrManager asks for the transfer screen (UI_JUMP_TRANSFER) once downloads are queued. */
    @Override
    public void uiHandleMessage(Message msg) {
        // A detached fragment has no activity to start the transfer screen from, so nothing
        // happens then.
        if (msg.what == DvrManager.UI_JUMP_TRANSFER && getActivity() != null) {
            startActivity(new Intent(getActivity(), TransferActivity.class));
        } else {
            super.uiHandleMessage(msg);
        }
    }

    /**
     * Queues the files (a dual file's front one) in DvrManager's download queue; DvrManager stops
     * the recording, downloads them and asks for the transfer screen.
     */
    private void downloadFiles(List<Item> items) {
        DvrManager dvrManager = getDvrManager();
        for (Item item : items) {
            String devicePath = item.path.isEmpty() ? item.filePaths.get("F") : item.path;
            // Each file is queued under its name as the key.
            dvrManager.addItem(item.name, new TransferItem(mActivity, item.name,
                    DvrUtils.convertDateFromName(item.name), devicePath, 1));
        }
        // Called once, after every file is queued, so one stop-and-transfer covers the whole
        // selection.
        dvrManager.stopRecordThenStartTransfer();
    }

    /** Deletes the files (both cameras' of a dual file) on the dashcam, then reloads the folder. */
    private void deleteFiles(final List<Item> items) {
        final DvrManager dvrManager = getDvrManager();
        // deleteFiles talks to the dashcam and blocks, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    dvrManager.deleteFiles(item.path, item.filePaths);
                }
                // Both messages go to the main looper in this order: the dialog closes, then the
                // folder reloads.
                mUiHandler.sendEmptyMessage(UI_DISMISS_DELETE_FILE_DIALOG);
                mUiHandler.sendEmptyMessage(UI_RELOAD_VIEW);
            }
        }).start();
    }
}
