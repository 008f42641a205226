package com.quanotra.mitube.retrofit.ota;

/**
 * The OTA server's voice-file info (Gson model).
 */
public class AudioInfoResponse {
    // The newest voice file name, or "audio_version_error".
    public String filename;
}
