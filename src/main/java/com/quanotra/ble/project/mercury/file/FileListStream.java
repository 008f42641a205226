/*
 * Collects the raw bytes of a file list download and decodes them into FileInfo records at the
 * end. The constructor sizes the buffer and list from the response's struct version and file
 * count. onNewData appends each chunk in arrival order and ignores the offset. onFinished walks
 * the buffer one record at a time until nothing remains.
 */
package com.quanotra.ble.project.mercury.file;

import com.quanotra.ble.project.mercury.packet.Decoder;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFileListDownloadPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileListStream extends StreamBase {

   private ByteArrayOutputStream mOutputStream;
   private ArrayList<FileInfo> mFileList;

   public FileListStream(final ResponseBeginFileListDownloadPacket responsePacket) {
      super(responsePacket);
      if(responsePacket.isSuccess()) {
         mOutputStream = new ByteArrayOutputStream((int)getExpectedLength());
         mFileList = new ArrayList<FileInfo>(responsePacket.getFileCount());
      } else {
         // With a failed response both are null, and onNewData then accepts chunks without storing
         // them.
         mOutputStream = null;
         mFileList = null;
      }
   }

   @Override
   protected long getExpectedLength() {
      if(responsePacket.getStructVersion()!=0) {
         return 0;
      } else {
         // One fixed-size version-0 record per file, so four files need four record lengths of
         // bytes.
         return FileInfoVersion0.getLength()*
            ((ResponseBeginFileListDownloadPacket)responsePacket).getFileCount();
      }
   }

   @Override
   protected boolean onNewData(byte[] bytes, long offsetInStream) {
      if(mOutputStream != null) {
         try {
            mOutputStream.write(bytes);
         } catch (IOException e){
            return false;
         }
      }
      return true;
   }

   @Override
   protected boolean onFinished() {
      byte[] bytes = mOutputStream.toByteArray();
      final Decoder decoder = new Decoder(bytes);
      while(decoder.remaining()>0) {
         final FileInfo fileInfo;
         // Any struct version other than 0 fails on the first record; an empty buffer returns true
         // with an empty list.
         if(responsePacket.getStructVersion()!=0) {
            fileInfo =  null;
         } else {
            fileInfo = FileInfoVersion0.decode(decoder);
         }
         if (fileInfo != null) {
            mFileList.add(fileInfo);
         } else {
            return false;
         }
      }
      return true;
   }

   public ResponseBeginFileListDownloadPacket getResponsePacket() {
      return (ResponseBeginFileListDownloadPacket)responsePacket;
   }

   public ArrayList<FileInfo> getFileList() {
      return mFileList;
   }
}
