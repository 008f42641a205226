package com.quanotra.ble.project.mercury.callback;

import java.io.InputStream;

/**
 * Reports download progress; the last call carries the file's content and CRC.
 */
public interface GetFileCallback {
   public void didGetFile(final Error error, final int progress, final InputStream inputStream, final long crc);
}
