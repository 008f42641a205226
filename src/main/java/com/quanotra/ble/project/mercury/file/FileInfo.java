/*
 * Immutable record of one file's name, type and size, as produced by decoding file list or
 * download data. toString formats all three values on one line.
 */
package com.quanotra.ble.project.mercury.file;

public class FileInfo {
   private final String mFileName;
   private final FileType mFileType;
   private final long mFileSize;

   public FileInfo(final String fileName,
                   final FileType fileType,
                   final long fileSize) {
      mFileName = fileName;
      mFileType = fileType;
      mFileSize = fileSize;
   }

   public String getFileName() {
      return mFileName;
   }

   public FileType getFileType() {
      return mFileType;
   }

   public long getFileSize() { return mFileSize; }

   @Override
   public String toString() {
      return "FileInfo {" +
              " fileName=" + mFileName +
              ", fileType=" + mFileType +
              ", fileSize=" + mFileSize +
              " }";
   }
}
