/*
 * Maps the one-byte operation codes 0x00 to 0x03 onto enum constants.
 */
package com.quanotra.ble.project.mercury.data;

public enum AsynchronousOperationType {
   NO_ASYNCHRONOUS     ((byte) 0x00),
   FILE_LIST_DOWNLOAD  ((byte) 0x01),
   FILE_DOWNLOAD       ((byte) 0x02),
   FILE_PUSH       ((byte) 0x03);

   private final byte value;

   private AsynchronousOperationType(final byte value){
      this.value = value;
   }

   /**
    * Scans the constants in order and falls back to NO_ASYNCHRONOUS for any unknown byte, so the
    * result is never null.
    */
   public static AsynchronousOperationType getByValue(final byte value) {
      for (final AsynchronousOperationType item : AsynchronousOperationType.values()) {
         if(item.value == value) {
            return item;
         }
      }
      return NO_ASYNCHRONOUS;
   }
}
