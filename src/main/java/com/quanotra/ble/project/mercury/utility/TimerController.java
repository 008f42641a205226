/*
 * Keeps at most one pending wait for a device reply on a single shared Timer. Each start method
 * wraps a callback's timeout report in a Runnable and passes it to startWaitTimer, which cancels
 * any pending wait before scheduling the new one, so only the latest wait can fire. First waits in
 * a stream get 10 seconds and later ones get 5. Timeout actions run on the timer's own thread, and
 * a wait fires unless cancelWaitTimer is called before its delay ends.
 */
package com.quanotra.ble.project.mercury.utility;

import com.quanotra.ble.component.QuanotraBleApiBase;
import com.quanotra.ble.project.mercury.callback.BleReceiveCallbackBase;
import com.quanotra.ble.utility.QuanotraError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The one wait timer for a reply from the device. Starting a wait replaces the one running; a
 * wait that runs out reports ERROR_TIMEOUT to the receiver.
 */
public class TimerController {
    private static final long FIRST_STREAM_TIMEOUT_MS = 10000;
    private static final long STREAM_TIMEOUT_MS = 5000;

    private static TimerController sInstance;

    /**
     * Daemon thread, so a pending wait does not keep the process alive; every timeout runs on this
     * one thread.
     */
    private final Timer mTimer = new Timer("TimerController", true);
    private TimerTask mWaitTask;

    public static synchronized TimerController getInstance() {
        if (sInstance == null) {
            sInstance = new TimerController();
        }
        return sInstance;
    }

    /**
     * Cancelling a task that has already started running does not stop it.
     */
    public synchronized void cancelWaitTimer() {
        if (mWaitTask != null) {
            mWaitTask.cancel();
            mWaitTask = null;
        }
    }

    public void startWaitFileListFirstStream(QuanotraBleApiBase api, BleReceiveCallbackBase callback) {
        startWaitTimer(FIRST_STREAM_TIMEOUT_MS, () -> callback.sendGetFileListCallback(timeoutError(), null));
    }

    public void startWaitFileListStremTimer(QuanotraBleApiBase api, BleReceiveCallbackBase callback) {
        startWaitTimer(STREAM_TIMEOUT_MS, () -> callback.sendGetFileListCallback(timeoutError(), null));
    }

    public void startWaitGetFileFirstStream(QuanotraBleApiBase api, BleReceiveCallbackBase callback) {
        startWaitTimer(FIRST_STREAM_TIMEOUT_MS, () -> callback.sendGetFileCallback(timeoutError(), 0, null, 0));
    }

    /**
     * A download that stalls is first asked to resume; only when no resume can be requested is the
     * timeout reported.
     */
    public void startWaitGetFileStremTimer(QuanotraBleApiBase api, BleReceiveCallbackBase callback) {
        startWaitTimer(STREAM_TIMEOUT_MS, () -> {
            // True means a resume was requested, so no error is reported.
            if (!api.ResumeRequestDownloadFile()) {
                callback.sendGetFileCallback(timeoutError(), 0, null, 0);
            }
        });
    }

    private synchronized void startWaitTimer(long delayMs, final Runnable onTimeout) {
        // Reentrant: the caller already holds this lock.
        cancelWaitTimer();
        mWaitTask = new TimerTask() {
            @Override
            public void run() {
                onTimeout.run();
            }
        };
        mTimer.schedule(mWaitTask, delayMs);
    }

    private static Error timeoutError() {
        return new Error(QuanotraError.ERROR_TIMEOUT.toString());
    }
}
