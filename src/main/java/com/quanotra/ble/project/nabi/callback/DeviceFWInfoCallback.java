/*
 * Listener given the device's firmware info along with an Error value.
 */
package com.quanotra.ble.project.nabi.callback;

import com.quanotra.ble.project.nabi.data.DeviceFWInfo;

public interface DeviceFWInfoCallback {
    void didGetDeviceFWInfo(Error error, DeviceFWInfo deviceFWInfo);
}
