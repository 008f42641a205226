package com.quanotra.ble.project.twinkle.data;

/**
 * An activity reading sent by the device in real time. The Twinkle device API that fills it is not in the tree.
 */
public class QuanotraActivityData
{
}
