/*
 * Listener told, through one Error argument, how a switch-data sync ended.
 */
package com.quanotra.ble.project.nabi.callback;

public interface SyncSwitchDataCallback {
    void didSyncSwitchData(Error error);
}
