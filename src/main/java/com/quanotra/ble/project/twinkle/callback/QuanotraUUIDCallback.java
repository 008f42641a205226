package com.quanotra.ble.project.twinkle.callback;

/**
 * Delivers an identifier the device reported, under the key it was asked for.
 */
public interface QuanotraUUIDCallback
{
    void didReceiveUUID(String key, String uuid);
}
