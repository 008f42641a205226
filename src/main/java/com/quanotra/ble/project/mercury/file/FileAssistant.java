/*
 * A single shared holder for one file-list download and one file download at a time, plus flags
 * marking a push or a delete as under way. When a begin response arrives, the matching setup
 * method replaces any earlier stream, and each part packet then goes to the matching process
 * method. The progress, CRC, finished and list getters read that same stream. Only getInstance is
 * synchronized. Every process and getter method except getDownloadFileStream reads its stream with
 * no null check, so its setup call must come first.
 */
package com.quanotra.ble.project.mercury.file;

import com.quanotra.ble.project.mercury.packet.FileDownloadPartPacket;
import com.quanotra.ble.project.mercury.packet.FileListDownloadPartPacket;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFileDownloadPacket;
import com.quanotra.ble.project.mercury.packet.ResponseBeginFileListDownloadPacket;
import com.quanotra.ble.project.mercury.packet.ResponseResumeFileDownloadPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Holds the file transfer under way: the file list or file being downloaded, and whether a push or
 * a delete is pending.
 */
public class FileAssistant {
   /**
    * Created on first use by getInstance and kept for the life of the process, so every caller
    * sees the same transfer state.
    */
   private static FileAssistant sInstance;

   private FileListStream mFileListStream;
   private DownloadFileStream mDownloadFileStream;
   private ByteArrayOutputStream mDownloadFile;
   private boolean mFilePushing;
   private boolean mFileDeleting;

   /**
    * Synchronized so that two threads calling at once cannot each create an instance.
    */
   public static synchronized FileAssistant getInstance() {
      if (sInstance == null) {
         sInstance = new FileAssistant();
      }
      return sInstance;
   }

   public void setupFileListStream(ResponseBeginFileListDownloadPacket responsePacket) {
      mFileListStream = new FileListStream(responsePacket);
   }

   public Error processFileListPacket(FileListDownloadPartPacket packet) {
      return mFileListStream.processPacket(packet);
   }

   public boolean isFinishDownloadFileList() {
      return mFileListStream.isFinsihedDownload();
   }

   public List<FileInfo> getFileList() {
      return mFileListStream.getFileList();
   }

   public void setupDownloadFileStream(ResponseBeginFileDownloadPacket responsePacket) {
      // A fresh buffer for each download, so bytes from an earlier file never mix in; the stream
      // writes into it and getDownloadFileStream reads it back.
      mDownloadFile = new ByteArrayOutputStream();
      mDownloadFileStream = new DownloadFileStream(responsePacket, mDownloadFile);
   }

   public Error processDownloadFilePacket(FileDownloadPartPacket packet) {
      return mDownloadFileStream.processPacket(packet);
   }

   public int getDownloadFileProgress() {
      return mDownloadFileStream.getProgress();
   }

   public long getDownloadFileCrc() {
      return mDownloadFileStream.getFileCrc();
   }

   public boolean isFinishDownloadFile() {
      return mDownloadFileStream.isFinsihedDownload();
   }

   /**
    * The downloaded file's content, or null before the download has finished.
    */
   public InputStream getDownloadFileStream() {
      if (mDownloadFileStream == null || !mDownloadFileStream.isFinsihedDownload()) {
         return null;
      }
      // Each call wraps a new copy of the buffer, so two callers can each read the whole file from
      // the start.
      return new ByteArrayInputStream(mDownloadFile.toByteArray());
   }

   /**
    * A resume goes on with the download under way when the device restarts at the offset where it
    * stopped.
    */
   public boolean setupResumeDownloadFile(ResponseResumeFileDownloadPacket responsePacket) {
      // Example: with 4096 bytes already received, an offset of 4096 resumes, while an offset of 0
      // or 2048 returns false and leaves the stream untouched.
      if (mDownloadFileStream == null || responsePacket.getOffset() != mDownloadFileStream.getDownloadedBytes()) {
         return false;
      }
      mDownloadFileStream.resetForResumeDownload();
      return true;
   }

   public boolean isEndPushing() {
      return !mFilePushing;
   }

   public void setFilePushing(boolean pushing) {
      mFilePushing = pushing;
   }

   public boolean isDeleting() {
      return mFileDeleting;
   }

   public void setFileDeleting(boolean deleting) {
      mFileDeleting = deleting;
   }

   /**
    * Ends the push under way.
    */
   public void resetStatus() {
      // Only the push flag is cleared; a pending delete flag stays as it was.
      mFilePushing = false;
   }
}
