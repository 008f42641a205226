package com.quanotra.ble.project.twinkle.callback;

import com.quanotra.ble.core.QuanotraAttributes;
import com.quanotra.ble.project.twinkle.data.QuanotraSleepData;

/**
 * Sleep history arrives as an array, so several sleep records come back in one call; transfer
 * status values are reported through wrongStatus.
 */
public interface QuanotraHistorySleepCallback
{
    /**
     * Call this function to get sleep data from DUT.
     * @param data Sleep data if no error occurs. Null if error occurs.
     * @param error Timeout || NoRecord || LostPkg || SizeWrong || TransferringErr || InvalidData || Null
     * @see QuanotraError
     */
    void didReceiveHistorySleep(QuanotraSleepData[] data, Error error);

    /**
     * Call this function if receive wrong status
     * @param wrongStatus Wrong Status.
     */
    void wrongStatus(QuanotraAttributes.EHistoryTransferStatus wrongStatus);
}
