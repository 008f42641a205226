package com.quanotra.ble.project.twinkle.callback;

import com.quanotra.ble.project.twinkle.data.QuanotraAlarmData;

/**
 * Delivers an array of alarm entries, a different type from the single QuanotraTwinkleAlarmData given
 * to QuanotraAlarmCallback.
 */
public interface QuanotraTimeToSleepCallback
{
    /**
     * Call this function to get alarm time for sleep from DUT.
     * @param data Time To Sleep data if no error occurs. Null if error occurs.
     * @param error Timeout || SleepMode || BatteryLow || TransferringErr || Null
     * @see QuanotraError
     */
    void didReceiveTimeToSleep(QuanotraAlarmData[] data, Error error);
}
