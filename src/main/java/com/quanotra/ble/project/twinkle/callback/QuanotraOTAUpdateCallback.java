package com.quanotra.ble.project.twinkle.callback;

/**
 * Progress is a float, so an update can report a fractional percentage.
 */
public interface QuanotraOTAUpdateCallback
{
    /**
     * Call this function to get OTA process value
     * @param process OTA process from 0 to 100
     * @param error OTAFiled
     * @see QuanotraError
     */
    void didOTAUpdating(float process, Error error);
}
