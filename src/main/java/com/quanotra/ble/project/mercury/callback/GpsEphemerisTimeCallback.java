package com.quanotra.ble.project.mercury.callback;

import com.quanotra.ble.project.mercury.ephemeris.GpsEphemerisTime;

/**
 * Reports until when the device's GPS ephemeris data is valid.
 */
public interface GpsEphemerisTimeCallback {
   public void didGetGpsEphemerisTime(final Error error, final GpsEphemerisTime time);
}
