/*
 * Single-method listener that receives an Error for a set-command operation.
 */
package com.quanotra.ble.project.nabi.callback;

public interface SetCommandCallback {
    void didSetCommand(Error error);
}
