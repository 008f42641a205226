package com.quanotra.ble.project.mercury.ephemeris;

import java.util.Date;

/**
 * The time until which the device's GPS ephemeris data is valid.
 */
public class GpsEphemerisTime {
   private final Date mDate;

   public GpsEphemerisTime(long utcSeconds) {
      mDate = new Date(utcSeconds * 1000);
   }

   public Date getDate() {
      return mDate;
   }
}
