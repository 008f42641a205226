/*
 * One-method callback invoked when a file delete finishes, receiving an Error argument.
 */
package com.quanotra.ble.project.mercury.callback;

public interface DeleteFileCallback {
   public void didDeleteFile(final Error error);
}
