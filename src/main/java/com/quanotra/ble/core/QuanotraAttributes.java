package com.quanotra.ble.core;

/**
 * Enums shared by the BLE projects.
 */
public class QuanotraAttributes {

    /**
     * State of a history transfer that a Twinkle callback reports as wrong. The Twinkle device API
     * that sets it is not in the tree, so no state is named yet.
     */
    public enum EHistoryTransferStatus {
    }
}
