/*
 * Stores the struct version from an instantaneous response and uses it to decode a later data
 * packet into an InstantaneousData value that getData returns.
 */
package com.quanotra.ble.project.mercury.Instantaneous;

import com.quanotra.ble.project.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.project.mercury.packet.ResponseInstanteousePacket;
import com.quanotra.ble.utility.QuanotraError;

public class InstantaneousAssistant extends InstantaneousBase {

   private InstantaneousData data;
   private int mVersion;

   public InstantaneousAssistant(final ResponseInstanteousePacket packet) {
      super(packet);
      if(packet.isSuccess()) {
         mVersion = packet.getStructVersion();
      } else {
         // -1 marks a failed response, so processPacket rejects every later packet.
         mVersion = -1;
      }
   }

   @Override
   public Error processPacket(InstantaneousDataPacket packet) {
      // skip leading byte
      packet.getDecoder().uint8();
      // The leading byte is consumed before this check; only version 0 decodes, and any other
      // version, including -1, returns an error and leaves data unchanged.
      if(mVersion!=0) {
         return new Error(QuanotraError.ERROR_UNKNOW_ERROR.toString());
      } else {
         data = InstantaneousDataVersion0.decode(packet.getDecoder());
      }
      return null;
   }


   public InstantaneousData getData() {
      return data;
   }
}
