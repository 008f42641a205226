package com.quanotra.mitube.interfaces;

/**
 * Result of a request to the dashcam over BLE: a Boolean success, and with the second form the
 * reply text.
 */
public interface BleRequestResultCallback {
    void onCompleted(Object result);

    void onCompleted(Object result, String content);
}
