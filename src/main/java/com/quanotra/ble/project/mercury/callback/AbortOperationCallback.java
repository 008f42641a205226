package com.quanotra.ble.project.mercury.callback;

import com.quanotra.ble.project.mercury.data.AsynchronousOperationType;

/**
 * Reports the outcome of an abort and the kind of operation the device stopped.
 */
public interface AbortOperationCallback {
   public void didAbortOperation(final Error error, final AsynchronousOperationType type);
}
