/*
 * Three connection kinds a dashcam can have: BT_ONLY, WIFI_ONLY or ALL.
 */
package com.quanotra.mitube.objects;

public enum DashcamType {
    BT_ONLY, WIFI_ONLY, ALL
}
