package com.quanotra.ble.project.nabi.callback;

/**
 * result is "on", "off", or null when the device's state is unknown.
 */
public interface SystemControlCommandCallback {
    void didSystemControlCommand(Error error, String result);
}
