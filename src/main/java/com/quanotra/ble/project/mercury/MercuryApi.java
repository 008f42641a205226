/*
 * Writes Mercury notification commands through a QuanotraBleManager. getSharedInstance keeps one
 * instance and replaces it whenever a different manager is passed.
 */
package com.quanotra.ble.project.mercury;

import android.content.Context;

import com.quanotra.ble.core.QuanotraBleManager;
import com.quanotra.ble.project.mercury.callback.NotificationCallback;
import com.quanotra.ble.project.mercury.notification.NotificationContent;
import com.quanotra.ble.utility.QuanotraError;

/**
 * Send side for a Mercury device, one per manager: announces phone notifications to it.
 */
public class MercuryApi {
    private static MercuryApi sInstance;

    private final QuanotraBleManager mManager;

    private MercuryApi(QuanotraBleManager manager) {
        mManager = manager;
    }

    public static synchronized MercuryApi getSharedInstance(Context context, QuanotraBleManager manager) {
        // Managers are compared by identity, so passing another manager discards the old instance.
        if (sInstance == null || sInstance.mManager != manager) {
            sInstance = new MercuryApi(manager);
        }
        return sInstance;
    }

    /**
     * callback hears of a write the link never took.
     */
    public void setNotification(NotificationContent content, final NotificationCallback callback) {
        // The lambda is the write's timeout callback. Only a timeout reaches callback, as
        // ERROR_TIMEOUT, and a null callback silences it; success is not reported here.
        mManager.writeCommand(content.encodeNotification(), () -> {
            if (callback != null) {
                callback.didSetNotification(new Error(QuanotraError.ERROR_TIMEOUT.toString()));
            }
        });
    }
}
