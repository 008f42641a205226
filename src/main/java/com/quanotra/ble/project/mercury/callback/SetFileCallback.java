package com.quanotra.ble.project.mercury.callback;

/**
 * Reports file push progress in percent, or the error that ended the push.
 */
public interface SetFileCallback {
   public void didSetFile(final Error error, final int progress);
}
