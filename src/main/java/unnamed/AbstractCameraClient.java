package unnamed;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;

import mdt.sdk.dashcam.FileListCallback;
import mdt.sdk.dashcam.OnRemoteCameraListener;

/**
 * Camera transport contract. Map results carry an "errorCode" entry, and callers treat Integer 0
 * as success.
 */
public abstract class AbstractCameraClient {
    protected abstract HashMap<String, Object> getState(int timeoutMs);

    protected abstract HashMap<String, Object> getFileState(String command, int timeoutMs);

    protected abstract HashMap<String, Object> getNamedState(String type, String gps, int timeout);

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

    protected abstract void listFiles(String datetime, int fileType, FileListCallback listFileCallback, int timeoutMs);

    protected abstract void disconnect();

    protected abstract HashMap<String, Object> getVersion(int timeoutMs);

    protected abstract HashMap<String, Object> getFileVersion(String type, int timeoutMs);

    protected abstract HashMap<String, Object> getDeviceInfo(int timeoutMs);

    protected abstract HashMap<String, Object> getFileDeviceInfo(String type, int timeoutMs);

    /**
     * DisconnectWatchdog polls this method. A null result, or any errorCode other than 0, counts
     * as a missed poll.
     */
    protected abstract HashMap<String, Object> getRecordStatus(int timeoutMs);

    protected abstract HashMap<String, Object> queryStatus(int timeout);

    protected abstract void setRecordFlag(String type, int timeoutMs);

    protected abstract void clearFlag(String type, int timeoutMs);

    protected abstract void sendCommand(long type, int timeoutMs, int flags);

    protected abstract void setOption(String optionCmd, boolean isOn, int timeoutMs);

    protected abstract void uploadFile(Object callbackUserData, DocumentFile callbackFile, String cmdName, String readFileName, boolean sendThumb, int progressInterval, int timeOutMs);

    protected abstract void uploadFileOptions(Object callbackUserData, DocumentFile callbackFile, String cmdName, String readFileName, boolean sendThumb, int progressInterval, boolean recognize, int timeOutMs);

    protected abstract void uploadThumb(Object callbackUserData, DocumentFile thumbCallbackFile, String cmdName, boolean sendFileMetadata, int progressInterval, int timeOutMs, boolean isLivePhoto);

    protected abstract boolean isReady(int timeOutMs);

    protected abstract HashMap<String, Object> renameFile(String newname, String oldname, int timeOutMs);

    protected abstract HashMap<String, Object> getStorageInfo(int timeOutMs);

    protected abstract HashMap<String, Object> getBatteryInfo(int timeOutMs);

    protected abstract HashMap<String, Object> configure(String cmdName, int v1, int v2, int v3, int v4, int timeOutMs);

    protected abstract HashMap<String, Object> setParameter(String cmdName, String v1, int v2, int v3, int timeOutMs);

    protected abstract HashMap<String, Object> queryFileInfo(String filename, int timeOutMs);

    protected abstract HashMap<String, Object> queryFileRange(String cmdName, int v1, int v2, int timeOutMs);
}
