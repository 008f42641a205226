/*
 * Listener given an Error together with one key and value string pair.
 */
package com.quanotra.ble.project.nabi.callback;

public interface WifiModeSwitchCallback {
    void didWifiModeSwitch(Error error, String key, String value);
}
