package com.quanotra.ble.project.twinkle.data;

/**
 * An alarm read from the device. The Twinkle device API that fills it is not in the tree.
 */
public class QuanotraTwinkleAlarmData
{
}
