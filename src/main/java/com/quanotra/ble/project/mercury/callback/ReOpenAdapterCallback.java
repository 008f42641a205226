/*
 * Argument-free callback signalling that reopening the adapter has finished.
 */
package com.quanotra.ble.project.mercury.callback;

public interface ReOpenAdapterCallback {
  public void onFinishOpen();
}
