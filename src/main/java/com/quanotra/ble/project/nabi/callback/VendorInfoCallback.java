/*
 * Listener given the device's vendor information along with an Error value.
 */
package com.quanotra.ble.project.nabi.callback;

import com.quanotra.ble.project.nabi.data.VendorInfo;

public interface VendorInfoCallback {
    void didGetVendorInfo(Error error, VendorInfo vendorInfo);
}
