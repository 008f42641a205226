package com.quanotra.ble.project.mercury.Instantaneous;

import com.quanotra.ble.project.mercury.packet.Decoder;

/**
 * Struct version 0: distance, steps and active period (4 bytes each), then calories and calories
 * from activity (2 bytes each), all big-endian.
 */
public class InstantaneousDataVersion0 {

   public static InstantaneousData decode(final Decoder decoder) {
      final long distance = decoder.uint32();
      final long steps = decoder.uint32();
      final long activePeriod = decoder.uint32();
      final int calories = decoder.uint16BigEndian();
      return new InstantaneousData(distance, steps, activePeriod, calories, decoder.uint16BigEndian());
   }
}
