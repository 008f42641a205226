package com.quanotra.ble.project.mercury.file;

import com.quanotra.ble.project.mercury.packet.Decoder;

/**
 * File info record of struct version 0, 21 bytes: name (16 bytes, zero-padded ASCII), type
 * (1 byte), size (4 bytes).
 */
public class FileInfoVersion0 {
   private static final int LENGTH = FileName.getLength() + 1 + 4;

   public static int getLength() {
      return LENGTH;
   }

   /**
    * Null when fewer than 21 bytes are left.
    */
   public static FileInfo decode(final Decoder decoder) {
      if (decoder.remaining() < LENGTH) {
         return null;
      }
      final FileName name = new FileName(decoder);
      final FileType type = FileType.getByValue(decoder.uint8());
      return new FileInfo(name.getFileName(), type, decoder.uint32());
   }
}
