package mdt.sdk.dashcam;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;

/**
 * The two transfer callbacks differ only by the force flag on thumbnails. Progress is currsize
 * over totalsize, e.g. 512 of 2048 bytes is 25%. Compute it in floating point or check totalsize
 * for zero first, since long division by zero throws ArithmeticException.
 */
public interface OnRemoteCameraListener {
    /**
     * Callback when connection with remote camera disconnected.
     */
    void onDisconnected();

    /**
     * Callback to notify that response received.
     *
     * @param notificationType notify type.
     * @param notification     notification info.
     */
    void onNotification(int notificationType, HashMap<String, Object> notification);


    /**
     * running notification when transferring slices of the file.
     * @param tag id of callback
     * @param localFile local file, the download's target or the upload's source
     * @param remotePath path of the file on the camera
     * @param totalsize file size
     * @param currsize transfered file size
     * @param hash additional key/value
     * @param errCode error code
     */
    void onFileTransfer(Object tag, DocumentFile localFile, String remotePath, long currsize, long totalsize, HashMap<String, String> hash, int errCode);

    /**
     * running notification when transferring slices of the thumb.
     * @param tag id of callback
     * @param localFile local file, the download's target or the upload's source
     * @param remotePath path of the file on the camera
     * @param totalsize file size
     * @param currsize transfered file size
     * @param hash additional key/value
     * @param force flag to force replace file
     * @param errCode error code
     */
    void onThumbTransfer(Object tag, DocumentFile localFile, String remotePath, long currsize, long totalsize, HashMap<String, String> hash, boolean force, int errCode);
}
