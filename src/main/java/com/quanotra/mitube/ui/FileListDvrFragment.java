package com.quanotra.mitube.ui;

import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.AllConfig;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.ui.filelist.GetFileListBaseTask;
import com.quanotra.mitube.ui.filelist.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The dashcam's files, folder by folder, read page by page over DvrManager; selected files are
 * deleted on the dashcam.
 */
public class FileListDvrFragment extends FileListBaseFragment {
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
                if (result == null || !Integer.valueOf(0).equals(result.get("errorCode"))) {
                    return null;
                }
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
        String devicePath = item.path.isEmpty() ? item.filePaths.get("F") : item.path;
        File dir = thumb.getParentFile();
        if (devicePath == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        getDvrManager().remoteCamera.downloadThumb(thumb.getAbsolutePath(), DocumentFile.fromFile(dir), thumb.getName(),
                devicePath, false, 0, DvrManager.TRANSFER_TIMEOUT);
    }

    @Override
    void deleteSelectedFiles() {
        List<Item> selected = new ArrayList<>();
        for (Item item : list_item.values()) {
            if (Boolean.TRUE.equals(item.flag_select)) {
                selected.add(item);
            }
        }
        deleteFiles(selected);
    }

    @Override
    void menuItemClick(String menuName) {
        if (menuName.equals(getString(R.string.string_delete)) && itemShowingMenu != null) {
            showDeleteDialog();
            deleteFiles(Collections.singletonList(itemShowingMenu));
        }
    }

    /** Deletes the files (both cameras' of a dual file) on the dashcam, then reloads the folder. */
    private void deleteFiles(final List<Item> items) {
        final DvrManager dvrManager = getDvrManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    dvrManager.deleteFiles(item.path, item.filePaths);
                }
                mUiHandler.sendEmptyMessage(UI_DISMISS_DELETE_FILE_DIALOG);
                mUiHandler.sendEmptyMessage(UI_RELOAD_VIEW);
            }
        }).start();
    }
}
