package com.quanotra.ble.project.mercury.Instantaneous;

import com.quanotra.ble.project.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.project.mercury.packet.ResponseInstanteousePacket;

/**
 * Decodes the data packets that follow an instantaneous response.
 */
public abstract class InstantaneousBase {

   public InstantaneousBase(final ResponseInstanteousePacket packet) {
   }

   public abstract Error processPacket(InstantaneousDataPacket packet);
}
