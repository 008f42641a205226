/*
 * One-method callback invoked when setting a notification finishes, receiving an Error argument.
 */
package com.quanotra.ble.project.mercury.callback;

public interface NotificationCallback {
   public void didSetNotification(final Error error);
}
