/*
 * Converts between file name strings and a fixed 16-byte, zero-padded ASCII field. encode drops
 * ".fit", copies at most 16 bytes and pads the rest with zeros. The constructor reads 16 bytes and
 * strips trailing zeros, so the extension is not restored.
 */
package com.quanotra.ble.project.mercury.file;

import com.quanotra.ble.project.mercury.packet.Decoder;

import java.io.UnsupportedEncodingException;

public class FileName {
   private static final int LENGTH = 16;
   private final String mFileName;

   public static byte[] encode(String fileName) {
      // replace removes every ".fit", not only a trailing one; for example, "RUN01.fit" becomes 5
      // ASCII bytes followed by 11 zeros.
      fileName = fileName.replace(".fit","");
      byte[] bytes = new byte[LENGTH];       // 16 byte of all 0x00
      try {
         final byte[] fileNameBytes = fileName.getBytes("US-ASCII");
         System.arraycopy(fileNameBytes, 0, bytes, 0, Math.min(fileNameBytes.length, LENGTH));
      } catch (UnsupportedEncodingException e) {
         return null;
      }
      return bytes;
   }

   public FileName(final Decoder decoder) {
      final byte[] fileNameBytes = new byte[LENGTH];
      for(int i=0; i<fileNameBytes.length; i++) {
         fileNameBytes[i]  = (byte)decoder.uint8();
      }

      int idx = fileNameBytes.length;
      while((idx>0) && (fileNameBytes[idx-1] == 0x00)) {
         idx--;
      }
      try {
         mFileName = new String(fileNameBytes, 0, idx, "US-ASCII");
      } catch (UnsupportedEncodingException e){
         // US-ASCII is a charset every Java platform must support, so this branch is not expected
         // to run.
         throw new AssertionError(e);
      }
   }

   public String getFileName() {
      return mFileName;
   }

   public static int getLength() {return LENGTH; }
}
