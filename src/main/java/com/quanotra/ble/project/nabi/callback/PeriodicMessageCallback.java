/*
 * Single-method listener that receives an Error for a periodic message operation.
 */
package com.quanotra.ble.project.nabi.callback;

public interface PeriodicMessageCallback {
    void didPeriodicMessage(Error error);
}
