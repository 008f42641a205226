package com.quanotra.ble.project.twinkle.callback;

/**
 * Feedback of the device to a set-info write; error is null on success.
 */
public interface QuanotraSetInfoCallback
{
    void didReceiveSetInfoFeedback(Error error);
}
