package com.quanotra.mitube.retrofit.ota;

/**
 * The OTA server's voice languages for a platform (Gson model). The app reads none of its fields.
 */
public class AudioLanguageResponse {
}
