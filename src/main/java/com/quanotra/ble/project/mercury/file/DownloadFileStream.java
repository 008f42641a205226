/*
 * Splits a downloaded file into a header, the file data and a two-byte CRC footer. The header is a
 * flag byte plus a version-0 file record. onNewData fills the header first, moves any bytes past
 * the file size into the footer, then stores the data, feeds it to the running CRC and writes it
 * to the caller's OutputStream. onFinished checks that the header was complete and compares the
 * computed CRC with the footer's little-endian value.
 */
package com.quanotra.ble.project.mercury.file;

import android.util.Log;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFileDownloadPacket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class DownloadFileStream extends StreamBase {

   private byte[]  mHeader;
   private byte[]  mFooter;
   private byte[]  mData;
   private final OutputStream mOutputStream;
   private final Crc16 mCalculatedCRC = new Crc16();
   private long                mExpectedCRC;

   private int               mHeaderPos;
   private int               mFooterPos;

   /**
    * Data offset at which the footer begins, equal to the file size from the response.
    */
   private long              mStartOfFooter;

   private static int CRC16_LENGTH = 2;

   public DownloadFileStream(final ResponseBeginFileDownloadPacket responsePacket,
                        final OutputStream outputStream) {
      super(responsePacket);
      mOutputStream = outputStream;

      if(responsePacket.isSuccess()) {
         mHeader  = new byte[getHeaderLength()];
         mFooter  = new byte[getFooterLength()];
         mStartOfFooter = getExpectedLength();
         mData = new byte[0];
      } else {
         // A failed response gets an empty header and footer and a null data buffer, so
         // ensureDataCapacity rejects every data byte.
         mHeader = new byte[0];
         mFooter = new byte[0];
         mStartOfFooter = 0;
         mData = null;
      }

      mHeaderPos = 0;
      mFooterPos = 0;
   }

   @Override
   protected long getExpectedLength() {
      return ((ResponseBeginFileDownloadPacket)responsePacket).getFileSize();
   }

   private int getHeaderLength() {
      if(responsePacket.getStructVersion()!=0) {
         return 0;
      } else {
         // One flag byte followed by one version-0 file record; any other struct version expects
         // no header.
         return FileInfoVersion0.getLength() + 1; //flag
      }
   }

   private int getFooterLength() {
      return CRC16_LENGTH;
   }
   
   private boolean processHeader() {
	   final Decoder decoder = new Decoder(mHeader);
	   final int flag = decoder.uint8();
	   
	   final FileInfo info;
	   // A nonzero flag yields no record, so onNewData returns false once the header is full.
	   if(flag != 0x00) {
		   info = null;
	   } else {
		   info = FileInfoVersion0.decode(decoder);
	   }
	   
	   return (info!=null);
   }
   
   @Override
   protected boolean onNewData(byte[] bytes, final long offsetInStream) {
      //process header
      if(mHeader.length  - mHeaderPos > 0) {
         final int headerBytes = Math.min(mHeader.length - mHeaderPos, bytes.length);
         System.arraycopy(bytes, 0, mHeader, mHeaderPos, headerBytes);
         mHeaderPos+=headerBytes;
         if(mHeaderPos == mHeader.length) {
            if(!processHeader()) {
               return false;
            }
         }
         // headLength counts the non-data bytes taken from this chunk, and the footer step below
         // adds to it.
         headLength = headerBytes;
         if(headerBytes == bytes.length) {
            return true;
         } else {
            bytes = Arrays.copyOfRange(bytes, headerBytes, bytes.length);
         }
      }

      //calculate number of bytes in this packet down stream and crc remaining
      final long downStream = Math.max(0, mStartOfFooter - offsetInStream);
      if(bytes.length  > downStream) {
         final long remainingFooter = bytes.length - downStream;

         if(remainingFooter > mFooter.length - mFooterPos) {
            return false;
         }

         System.arraycopy(bytes, (int)downStream, mFooter, mFooterPos, (int)(bytes.length - downStream));
         mFooterPos += (bytes.length - downStream);
         headLength += (int)(bytes.length - downStream);
         if(downStream == 0) {
            return true;
         }
         bytes = Arrays.copyOfRange(bytes, 0, (int)downStream);
      }

      //process data
      if(offsetInStream < 0 || !ensureDataCapacity(offsetInStream + bytes.length)) {
         return false;
      }
      System.arraycopy(bytes, 0, mData, (int)offsetInStream, bytes.length);
      mCalculatedCRC.addBytes(bytes);

      try {
         mOutputStream.write(bytes);
         return true;
      } catch (IOException e){
         return false;
      }
   }

   /**
    * Grows mData by doubling but never past the file size; for example, length 20 and end 25 grow
    * it to 40, and a 100-byte file caps it at 100.
    */
   private boolean ensureDataCapacity(final long end) {
      if(mData == null || end > mStartOfFooter || end > Integer.MAX_VALUE) {
         return false;
      }
      if(end > mData.length) {
         final long grown = Math.max(end, (long)mData.length * 2);
         mData = Arrays.copyOf(mData, (int)Math.min(Math.min(grown, mStartOfFooter), Integer.MAX_VALUE));
      }
      return true;
   }

   private boolean processFooter() {
      if(mFooterPos != mFooter.length) {
         // A partial footer fails, while no footer at all passes and leaves mExpectedCRC at its
         // earlier value.
         return (mFooterPos == 0);
      }

      final Decoder decoder = new Decoder(mFooter);
      mExpectedCRC = decoder.uint16LittleEndian();

      return true;
   }

   @Override
   protected boolean onFinished() {
      //reach the end of stream before download file info

      if(mHeaderPos < mHeader.length) {
         return false;
      }

      // finish empties the running CRC buffer, so a second call here would checksum nothing.
      final long calculated = mCalculatedCRC.finish();
      if(!processFooter()) {
         return false;
      }

      return (calculated == mExpectedCRC);
   }

   public long getFileCrc() {
      if(isFinsihedDownload()) {
         return mExpectedCRC;
      } else {
         return 0;
      }
   }

   /**
    * A fresh Crc16 covers the first downloadedBytes stored, leaving the running CRC untouched;
    * bytes beyond mData stay zero.
    */
   public int getCurCRC() {
	  Crc16 crc16 = new Crc16();
	  byte[] data = new byte[(int)downloadedBytes];
	  System.arraycopy(mData,0,data,0,(int)Math.min(downloadedBytes, mData.length));
	  crc16.addBytes(data);
	  int crc = crc16.finish();
      Log.e("TAG","crc = " + crc);
     return crc;
   }

   public long getDownloadedBytes(){
     Log.e("TAG","downloadedBytes = " + downloadedBytes);
     return downloadedBytes;
   }

    /**
     * Restarts sequence numbering and header parsing; the footer, stored data and running CRC are
     * kept.
     */
    public void resetForResumeDownload() {
        nextSequenceNumber = 0;
        mHeaderPos = 0;
    }
}
