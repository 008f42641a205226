package com.quanotra.ble.project.mercury.callback;

import com.quanotra.ble.project.mercury.file.FileInfo;

/**
 * Reports a file the device has just created.
 */
public interface GenerateNewFileCallback {
   public void didGeneratedNewFile(final Error error, final FileInfo fileInfo);
}
