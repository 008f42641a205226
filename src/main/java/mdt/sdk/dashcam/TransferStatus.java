/*
 * Int status codes for transfer progress: 0 to 7 describe downloads and 8 to 14 describe uploads,
 * and every code is distinct.
 */
package mdt.sdk.dashcam;

public @interface TransferStatus {

    int DOWNLOADING = 0;
    int DOWNLOADED = 1;
    int DOWNLOAD_STOP = 2;
    int DOWNLOAD_CANNOT_STOP = 3;
    int DOWNLOAD_FILE_CREATE_FAIL = 4;
    int DOWNLOAD_SOURCE_NOT_FOUND = 5;
    int DOWNLOAD_NOT_SUPPORT = 6;
    int DOWNLOAD_FAIL = 7;
    int UPLOADING = 8;
    int UPLOADED = 9;
    int UPLOAD_STOP = 10;
    int UPLOAD_CANNOT_STOP = 11;
    int UPLOAD_SOURCE_NOT_FOUND = 12;
    int UPLOAD_NOT_SUPPORT = 13;
    int UPLOAD_FAIL = 14;
}
