package com.quanotra.ble.project.mercury.callback;

/**
 * Reports the device's firmware version text.
 */
public interface FirmwareVersionCallback {
   public void didGetFirmwareVersion(final Error error, final String version);
}
