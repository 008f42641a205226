package com.quanotra.ble.project.twinkle.callback;

import com.quanotra.ble.project.twinkle.data.QuanotraTwinkleAlarmData;

/**
 * Implemented by callers waiting on an alarm read; one method carries both the result and any
 * failure.
 */
public interface QuanotraAlarmCallback
{
    /**
     * Call this function to get all Alarm data from DUT.
     * @param data Alarm data if no error occurs. Null if error occurs.
     * @param error Timeout || Null
     * @see QuanotraError
     */
    void didReceiveAlarm(QuanotraTwinkleAlarmData data, Error error);
}
