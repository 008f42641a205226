/*
 * Declares the operations a camera client backend provides, which RemoteCameraManager forwards to
 * once a connect succeeds. Queries return a HashMap whose "errorCode" entry the callers inspect,
 * where an Integer 0 means success. Commands and transfers return nothing, and their progress and
 * results arrive through the OnRemoteCameraListener given to setListener. The timeout parameters
 * are in milliseconds where the name says so. They are passed through unchanged from the manager.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;

import mdt.sdk.dashcam.FileListCallback;
import mdt.sdk.dashcam.OnRemoteCameraListener;

public abstract class AbstractCameraClient {
    /**
     * RemoteCameraManager.connect calls this on the current client before it creates a new one,
     * and it ignores the result.
     */
    protected abstract HashMap<String, Object> disconnect(int timeoutMs);

    protected abstract HashMap<String, Object> getSetting(String key, int timeoutMs);

    protected abstract HashMap<String, Object> setSetting(String key, String value, int timeout);

    /**
     * RemoteCameraManager treats a missing errorCode or -2 as a failed attempt. It keeps the
     * implementation only when the code is 0.
     */
    protected abstract HashMap<String, Object> connect(String host, boolean ipcon, boolean lookUp, int timeout);

    /**
     * RemoteCameraManager registers itself here before connecting, so events from the implementation are
     * re-posted to the main thread.
     */
    protected abstract void setListener(OnRemoteCameraListener listener);

    protected abstract void listFiles(String path, int count, FileListCallback callback, int timeoutMs);

    protected abstract void stopGetFileList();

    protected abstract HashMap<String, Object> getRecordStatus(int timeoutMs);

    protected abstract HashMap<String, Object> getSettingOptions(String key, int timeoutMs);

    protected abstract HashMap<String, Object> getSettingsList(int timeoutMs);

    protected abstract HashMap<String, Object> sendCommand(String url, int timeoutMs);

    /**
     * DisconnectWatchdog polls this. Only a map whose "errorCode" equals Integer 0 counts as
     * alive, and a null map or any other value counts as a miss.
     */
    protected abstract HashMap<String, Object> getStatus(int timeoutMs);

    protected abstract HashMap<String, Object> broadcastTransferQueue(int timeout);

    protected abstract void stopDownloadThumb(String path, int timeoutMs);

    protected abstract void stopUploadFile(String path, int timeoutMs);

    /**
     * The maxMisses and timeoutMs parameters match the DisconnectWatchdog constructor arguments of
     * the same meaning.
     */
    protected abstract void keepAlive(long interval, int maxMisses, int timeoutMs);

    protected abstract void stopDownloadFile(String path, boolean destroyFile, int timeoutMs);

    protected abstract void downloadThumb(Object tag, DocumentFile folder, String localName, String remotePath, boolean urgent, int priority, int timeOutMs);

    protected abstract void downloadFile(Object tag, DocumentFile folder, String localName, String remotePath, boolean urgent, int priority, boolean overwrite, int timeOutMs);

    protected abstract void uploadFile(Object tag, DocumentFile source, String remotePath, boolean urgent, int priority, int timeOutMs, boolean overwrite);

    /**
     * RemoteCameraManager returns false without calling this when no client is connected, so false
     * also covers "not connected".
     */
    protected abstract boolean isCameraRecording(int timeOutMs);

    protected abstract HashMap<String, Object> getStreamingPath(String path, String protocol, int timeOutMs);

    protected abstract HashMap<String, Object> startRecord(int timeOutMs);

    protected abstract HashMap<String, Object> stopRecord(int timeOutMs);

    protected abstract HashMap<String, Object> getFileList(String path, int limit, int index, int limit2, int index2, int timeOutMs);

    protected abstract HashMap<String, Object> getFileList(String path, String action, int limit, int index, int timeOutMs);

    protected abstract HashMap<String, Object> deleteFile(String path, int timeOutMs);

    /**
     * The three getFileList overloads differ only in paging parameters and are forwarded
     * one-to-one by the manager.
     */
    protected abstract HashMap<String, Object> getFileList(String path, int limit, int index, int timeOutMs);
}
