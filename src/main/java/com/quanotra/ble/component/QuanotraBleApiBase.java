/*
 * Declares, without implementing, the operations a concrete BLE API must supply. These are
 * aborting an operation through a callback, resuming a file download, sending the next
 * notification content, and several timer and timeout hooks.
 */
package com.quanotra.ble.component;

import com.quanotra.ble.project.mercury.callback.AbortOperationCallback;

abstract public class QuanotraBleApiBase {
	private static final String TAG = QuanotraBleApiBase.class.getSimpleName();

    public abstract void abortOperation(AbortOperationCallback callback);
    public abstract boolean ResumeRequestDownloadFile();

    public abstract void sendNextNotificationContent();

    public abstract void updateInstantaneousTimer(int timer);
    public abstract void switchWiFiModeTimeOut();
    public abstract void startDownloadDVRFileTimeOut();
    public abstract void startUploadDVRFileTimeOut();
}
