package com.quanotra.ble.utility;

/**
 * Where the BLE manager may write location data; the manager is handed one when it is made.
 */
public interface LocationWriter {
}
