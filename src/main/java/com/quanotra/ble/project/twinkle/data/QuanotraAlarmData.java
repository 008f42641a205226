package com.quanotra.ble.project.twinkle.data;

/**
 * A time-to-sleep alarm of the device. The Twinkle device API that fills it is not in the tree.
 */
public class QuanotraAlarmData
{
}
