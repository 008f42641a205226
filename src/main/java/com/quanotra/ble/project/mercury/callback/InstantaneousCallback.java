package com.quanotra.ble.project.mercury.callback;

import com.quanotra.ble.project.mercury.Instantaneous.InstantaneousData;

/**
 * Reports the device's current activity totals.
 */
public interface InstantaneousCallback {
   public void onInstantaneousData(final Error error, final InstantaneousData data);
}
