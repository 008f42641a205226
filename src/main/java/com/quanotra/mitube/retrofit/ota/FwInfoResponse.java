package com.quanotra.mitube.retrofit.ota;

/**
 * The OTA server's newest firmware for a device (Gson model).
 */
public class FwInfoResponse {
    // The firmware file name, e.g. "VY00.C1.62.BR1CD.06.zip".
    public String filename;
    // Shown as it is, e.g. "45MB".
    public String size;
    public String releasenote;
}
