package com.quanotra.ble.project.twinkle.callback;

import com.quanotra.ble.core.QuanotraAttributes;
import com.quanotra.ble.project.twinkle.data.QuanotraActivityData;

/**
 * wrongStatus uses the history transfer status type, so realtime and history listeners handle the
 * same set of status values.
 */
public interface QuanotraRealtimeActivityCallback
{
    /**
     * Call this function to get realtime activity data from DUT.
     * @param data Realtime activity data if no error occurs. Null if error occurs.
     * @param error Timeout || SleepMode || BatteryLow || TransferringErr || Null
     * @see QuanotraError
     */
    void didActivityReceived(QuanotraActivityData data, Error error);

    /**
     * Call this function if receive wrong status
     * @param wrongStatus Wrong Status.
     */
    void wrongStatus(QuanotraAttributes.EHistoryTransferStatus wrongStatus);
}
