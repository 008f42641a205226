package com.quanotra.ble.project.mercury.file;

/**
 * Kind of a file on the device, as its one-byte code in file info records and push headers.
 */
public enum FileType {
   UNKNOWN      ((byte) 0x00),
   FIT_SETTING  ((byte) 0x01),
   EPO          ((byte) 0x07);

   private final byte code;

   FileType(final byte code) {
      this.code = code;
   }

   public byte getCode() {
      return code;
   }

   /**
    * Unknown codes map to UNKNOWN.
    */
   public static FileType getByValue(final int value) {
      for (final FileType item : FileType.values()) {
         if (item.code == (byte) value) {
            return item;
         }
      }
      return UNKNOWN;
   }
}
