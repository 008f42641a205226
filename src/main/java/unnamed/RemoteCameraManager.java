package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;

import mdt.sdk.dashcam.FileListCallback;
import mdt.sdk.dashcam.OnRemoteCameraListener;

/**
 * Process-wide facade over one AbstractCameraClient. Until a connect succeeds, queries return errorCode -3
 * and commands do nothing. Camera events are re-posted to the main thread before they reach the
 * app listener.
 */
public class RemoteCameraManager implements OnRemoteCameraListener {
    private static Context appContext;
    private static Thread mainThread;
    private static Handler mainHandler;
    private AbstractCameraClient camera;
    private static RemoteCameraManager instance;
    private static volatile boolean busy = false;

    private static final Object lock = new Object();

    /**
     * Only the first getInstance call runs this, so its context stays fixed for the whole process.
     */
    private RemoteCameraManager(Context context) {
        appContext = context;
        // Events arriving on the main looper's thread are delivered inline in runOnMainThread.
        mainThread = Looper.getMainLooper().getThread();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private OnRemoteCameraListener listener;

    private HashMap<String, Object> buildResponse(int errorCode) {
        return ResponseBuilder.codeResponse(errorCode);
    }

    public HashMap<String, Object> getState(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getState(timeoutMs);
    }

    public HashMap<String, Object> getVersion(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getVersion(timeoutMs);
    }

    public HashMap<String, Object> getFileDeviceInfo(String command, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getFileDeviceInfo(command, timeoutMs);
    }

    public HashMap<String, Object> getRecordStatus(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getRecordStatus(timeoutMs);
    }

    /**
     * With no camera, this returns false instead of an error map.
     */
    public boolean isReady(int timeOutMs) {
        if (camera == null) return false;
        return camera.isReady(timeOutMs);
    }

    public HashMap<String, Object> getStorageInfo(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getStorageInfo(timeoutMs);
    }

    public HashMap<String, Object> getBatteryInfo(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getBatteryInfo(timeoutMs);
    }

    @Override
    public void onDisconnected() {
        // The listener is read when the posted runnable runs, not when the event arrives.
        // Replacing it in between redirects events already queued.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDisconnected();
            }
        });
    }

    @Override
    public void onFileTransfer(
            final Object userData,
            final DocumentFile file,
            final String commandName,
            final long totalBytes,
            final long readBytes,
            final HashMap<String, String> fileInfo,
            final int errorCode
    ) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFileTransfer(userData, file, commandName, totalBytes, readBytes, fileInfo, errorCode);
                }
            }
        });
    }

    @Override
    public void onNotification(final int errorCode, final HashMap<String, Object> arg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onNotification(errorCode, arg);
            }
        });
    }

    @Override
    public void onThumbTransfer(
            final Object userData,
            final DocumentFile file,
            final String commandName,
            final long totalBytes,
            final long readBytes,
            final HashMap<String, String> thumbInfo,
            final boolean isContinuePhoto,
            final int errorCode
    ) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onThumbTransfer(userData, file, commandName, totalBytes, readBytes, thumbInfo, isContinuePhoto, errorCode);
                }
            }
        });
    }

    /**
     * Lazily creates the single instance. The context passed on later calls is ignored.
     */
    public static RemoteCameraManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RemoteCameraManager(context);
                }
            }
        }
        return instance;
    }

    public HashMap<String, Object> getNamedState(String type, String gps, int timeout) {
        if (camera == null) return unavailableResponse();
        return camera.getNamedState(type, gps, timeout);
    }

    public HashMap<String, Object> getFileState(String command, int timeout) {
        if (camera == null) return unavailableResponse();
        return camera.getFileState(command, timeout);
    }

    public HashMap<String, Object> getDeviceInfo(int timeout) {
        if (camera == null) return unavailableResponse();
        return camera.getDeviceInfo(timeout);
    }

    public void setRecordFlag(String command, int timeoutMs) {
        if (camera == null) return;
        camera.setRecordFlag(command, timeoutMs);
    }

    public void clearFlag(String command, int timeoutMs) {
        if (camera == null) return;
        camera.clearFlag(command, timeoutMs);
    }

    public HashMap<String, Object> getFileVersion(String command, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getFileVersion(command, timeoutMs);
    }

    /**
     * -3 is the answer every forwarding query gives while no camera is connected.
     */
    private HashMap<String, Object> unavailableResponse() {
        return ResponseBuilder.errorResponse();
    }

    public void setListener(OnRemoteCameraListener lCameraListener) {
        listener = lCameraListener;
    }

    public HashMap<String, Object> connect(String host, boolean autoReconnect, boolean disableIpCon, int timeOutMs) {
        // While a connect is in progress, another caller gets -13 at once instead of starting a
        // second attempt.
        synchronized (lock) {
            if (busy) {
                return buildResponse(-13);
            }
            busy = true;
        }
        getState(timeOutMs);
        // Each attempt uses a new client. The current camera stays in place unless this attempt
        // reports 0.
        HashMap<String, Object> ret = tryConnect(new RemoteCameraClient(appContext), host, autoReconnect, disableIpCon, timeOutMs);
        if (ret != null) {
            // busy is cleared on both return paths, so a failed attempt does not block later
            // connects.
            busy = false;
            return ret;
        }
        busy = false;
        // Reached when the client returned no errorCode or -2.
        return buildResponse(-2);
    }

    private HashMap<String, Object> tryConnect(
            AbstractCameraClient instance,
            String host,
            boolean autoReconnect,
            boolean disableIpCon,
            int timeOutMs
    ) {
        instance.setListener(this);
        HashMap<String, Object> retZero = instance.connect(host, autoReconnect, disableIpCon, timeOutMs);
        Object retObj = retZero.get("errorCode");
        // A missing errorCode or -2 returns null, and connect turns that into its own -2 response.
        if ((retObj == null) || retObj.equals(-2)) return null;
        // Only success replaces the camera. Other codes go back to the caller while any earlier
        // camera stays in use.
        if (retObj.equals(0)) {
            camera = instance;
        }
        return retZero;
    }

    public void sendCommand(long msg, int errorCode, int arg) {
        if (camera == null) return;
        camera.sendCommand(msg, errorCode, arg);
    }

    public HashMap<String, Object> queryStatus(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.queryStatus(timeoutMs);
    }

    public HashMap<String, Object> renameFile(String oldName, String newName, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.renameFile(oldName, newName, timeoutMs);
    }

    public HashMap<String, Object> queryFileRange(String recInfo, int startFileId, int lastFileId, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.queryFileRange(recInfo, startFileId, lastFileId, timeoutMs);
    }

    public HashMap<String, Object> configure(String testPh, int readState, int deviceType, int minCameras, int userData, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.configure(testPh, readState, deviceType, minCameras, userData, timeoutMs);
    }

    public HashMap<String, Object> setParameter(String command, String iccid, int index, int iteratorSimSlotId, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.setParameter(command, iccid, index, iteratorSimSlotId, timeoutMs);
    }

    public void listFiles(String datetime, int fileType, FileListCallback callback, int timeoutMs) {
        if (camera == null) return;
        camera.listFiles(datetime, fileType, callback, timeoutMs);
    }

    public void disconnect() {
        if (camera == null) return;
        camera.disconnect();
    }

    public HashMap<String, Object> queryFileInfo(String test, int i) {
        if (camera == null) return unavailableResponse();
        return camera.queryFileInfo(test, i);
    }

    public void uploadFileOptions(Object userData, DocumentFile dstFile, String cmdName, String toParse, boolean isReadMultiple, int timeOutMs, boolean secondOutMs, int offset) {
        if (camera == null) return;
        camera.uploadFileOptions(userData, dstFile, cmdName, toParse, isReadMultiple, timeOutMs, secondOutMs, offset);
    }

    public void setOption(String cmdName, boolean isOn, int timeoutMs) {
        if (camera == null) return;
        camera.setOption(cmdName, isOn, timeoutMs);
    }

    public void uploadFile(Object userData, DocumentFile dstFile, String cmdName, String toParse, boolean isReadMultiple, int timeOutMs, int secondOutMs) {
        if (camera == null) return;
        camera.uploadFile(userData, dstFile, cmdName, toParse, isReadMultiple, timeOutMs, secondOutMs);
    }

    public void uploadThumb(Object userData, DocumentFile dstFile, String cmdName, boolean isReadMultiple, int timeOutMs, int secondOutMs, boolean offset) {
        if (camera == null) return;
        camera.uploadThumb(userData, dstFile, cmdName, isReadMultiple, timeOutMs, secondOutMs, offset);
    }

    public static void runOnMainThread(Runnable run) {
        // Off the recorded main thread the runnable is posted to the main looper. On that thread
        // it runs synchronously.
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(run);
        } else {
            run.run();
        }
    }
}
