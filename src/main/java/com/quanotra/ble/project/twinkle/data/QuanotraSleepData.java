package com.quanotra.ble.project.twinkle.data;

/**
 * One sleep record from the device's history. The Twinkle device API that fills it is not in the tree.
 */
public class QuanotraSleepData
{
}
