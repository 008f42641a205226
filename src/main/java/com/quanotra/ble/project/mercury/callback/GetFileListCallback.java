package com.quanotra.ble.project.mercury.callback;

import com.quanotra.ble.project.mercury.file.FileInfo;

import java.util.List;

/**
 * Reports the device's file list, or the error that ended its download.
 */
public interface GetFileListCallback {
   public void didGetFileList(final Error error, final List<FileInfo> fileList);
}
