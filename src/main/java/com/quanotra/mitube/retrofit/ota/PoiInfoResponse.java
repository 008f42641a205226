package com.quanotra.mitube.retrofit.ota;

/**
 * The OTA server's newest speed-cam data for a device (Gson model).
 */
public class PoiInfoResponse {
    // e.g. "V95.0101.01.04"
    public String version;
    public String releasenote;
}
