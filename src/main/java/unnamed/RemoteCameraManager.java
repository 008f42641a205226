/*
 * connect takes the shared lock only to test and set busy, so a second concurrent connect gets -13
 * instead of waiting. It then disconnects the current client, builds a RemoteCameraClient from the
 * stored application context and hands it to tryConnect. tryConnect registers this manager as the
 * client's listener and adopts the client only when connect reports 0. All other public methods
 * are null-checked pass-throughs to the adopted client. The four listener callbacks wrap their
 * arguments in a Runnable and route it through runOnMainThread, whose static thread and handler
 * are set by the first getInstance call.
 */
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
    /**
     * These statics are set only by the constructor, so runOnMainThread needs getInstance to have
     * run first, or mainHandler is still null.
     */
    private static Context appContext;
    private static Thread mainThread;
    private static Handler mainHandler;
    /**
     * This stays null until the first connect returns errorCode 0. disconnect forwards the call
     * but keeps the reference, so the old client stays in use until a later connect succeeds.
     */
    private AbstractCameraClient camera;
    private static RemoteCameraManager instance;
    /**
     * busy is set under the lock but cleared without it. volatile makes the cleared value visible
     * to the next connect's check.
     */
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

    /**
     * The callback Runnables read this field when they run, not when they are posted, so a
     * listener replaced in between receives the event.
     */
    private OnRemoteCameraListener listener;

    private HashMap<String, Object> buildResponse(int errorCode) {
        return ResponseBuilder.codeResponse(errorCode);
    }

    public HashMap<String, Object> disconnect(int timeoutMs) {
        // When nothing is connected, this returns the -3 response from
        // ResponseBuilder.errorResponse. connect calls this and ignores that result.
        if (camera == null) return unavailableResponse();
        return camera.disconnect(timeoutMs);
    }

    public HashMap<String, Object> getRecordStatus(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getRecordStatus(timeoutMs);
    }

    public HashMap<String, Object> sendCommand(String url, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.sendCommand(url, timeoutMs);
    }

    public HashMap<String, Object> getStatus(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getStatus(timeoutMs);
    }

    public boolean isCameraRecording(int timeOutMs) {
        if (camera == null) return false;
        return camera.isCameraRecording(timeOutMs);
    }

    public HashMap<String, Object> startRecord(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.startRecord(timeoutMs);
    }

    public HashMap<String, Object> stopRecord(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.stopRecord(timeoutMs);
    }

    @Override
    public void onDisconnected() {
        // On the main thread this runs inline, so the app listener is called synchronously. From
        // any other thread it is queued and the call returns at once.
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
            final String remotePath,
            final long readBytes,
            final long totalBytes,
            final HashMap<String, String> fileInfo,
            final int errorCode
    ) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFileTransfer(userData, file, remotePath, readBytes, totalBytes, fileInfo, errorCode);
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
            final String remotePath,
            final long readBytes,
            final long totalBytes,
            final HashMap<String, String> thumbInfo,
            final boolean isContinuePhoto,
            final int errorCode
    ) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onThumbTransfer(userData, file, remotePath, readBytes, totalBytes, thumbInfo, isContinuePhoto, errorCode);
                }
            }
        });
    }

    /**
     * Only the first caller's context is kept, and later calls return the same instance whatever
     * context they pass.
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

    public HashMap<String, Object> setSetting(String key, String value, int timeout) {
        if (camera == null) return unavailableResponse();
        return camera.setSetting(key, value, timeout);
    }

    public HashMap<String, Object> getSetting(String key, int timeout) {
        if (camera == null) return unavailableResponse();
        return camera.getSetting(key, timeout);
    }

    public HashMap<String, Object> getSettingsList(int timeout) {
        if (camera == null) return unavailableResponse();
        return camera.getSettingsList(timeout);
    }

    public void stopDownloadThumb(String path, int timeoutMs) {
        if (camera == null) return;
        camera.stopDownloadThumb(path, timeoutMs);
    }

    public void stopUploadFile(String path, int timeoutMs) {
        if (camera == null) return;
        camera.stopUploadFile(path, timeoutMs);
    }

    public HashMap<String, Object> getSettingOptions(String key, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getSettingOptions(key, timeoutMs);
    }

    private HashMap<String, Object> unavailableResponse() {
        return ResponseBuilder.errorResponse();
    }

    public void setListener(OnRemoteCameraListener lCameraListener) {
        listener = lCameraListener;
    }

    /**
     * The flags are passed positionally to the client's connect(host, ipcon, lookUp, timeout), so
     * autoReconnect fills ipcon and disableIpCon fills lookUp.
     */
    public HashMap<String, Object> connect(String host, boolean autoReconnect, boolean disableIpCon, int timeOutMs) {
        synchronized (lock) {
            if (busy) {
                return buildResponse(-13);
            }
            busy = true;
        }
        // The current client is disconnected before the new attempt, so a failed attempt leaves
        // camera pointing at a disconnected client.
        disconnect(timeOutMs);
        HashMap<String, Object> ret = tryConnect(new RemoteCameraClient(appContext), host, autoReconnect, disableIpCon, timeOutMs);
        // A null result means the client reported no errorCode or -2, and the caller then gets a
        // -2 response. Any other code, such as -5, is returned as-is without adopting the client.
        if (ret != null) {
            busy = false;
            return ret;
        }
        busy = false;
        return buildResponse(-2);
    }

    private HashMap<String, Object> tryConnect(
            AbstractCameraClient instance,
            String host,
            boolean autoReconnect,
            boolean disableIpCon,
            int timeOutMs
    ) {
        // Registering first means events the client raises during connect already reach the app
        // listener through this manager.
        instance.setListener(this);
        HashMap<String, Object> retZero = instance.connect(host, autoReconnect, disableIpCon, timeOutMs);
        Object retObj = retZero.get("errorCode");
        if ((retObj == null) || retObj.equals(-2)) return null;
        // Only an Integer 0 adopts the client. A non-zero code that is not -2 is returned but
        // leaves the previous client in place.
        if (retObj.equals(0)) {
            camera = instance;
        }
        return retZero;
    }

    public void keepAlive(long interval, int maxMisses, int timeoutMs) {
        if (camera == null) return;
        camera.keepAlive(interval, maxMisses, timeoutMs);
    }

    public HashMap<String, Object> broadcastTransferQueue(int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.broadcastTransferQueue(timeoutMs);
    }

    public HashMap<String, Object> getStreamingPath(String path, String protocol, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getStreamingPath(path, protocol, timeoutMs);
    }

    public HashMap<String, Object> getFileList(String path, int limit, int index, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getFileList(path, limit, index, timeoutMs);
    }

    public HashMap<String, Object> getFileList(String path, int limit, int index, int limit2, int index2, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getFileList(path, limit, index, limit2, index2, timeoutMs);
    }

    public HashMap<String, Object> getFileList(String path, String action, int limit, int index, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.getFileList(path, action, limit, index, timeoutMs);
    }

    /**
     * When nothing is connected, the callback is never invoked, so callers cannot rely on it to
     * learn of the failure.
     */
    public void listFiles(String path, int count, FileListCallback callback, int timeoutMs) {
        if (camera == null) return;
        camera.listFiles(path, count, callback, timeoutMs);
    }

    public void stopGetFileList() {
        if (camera == null) return;
        camera.stopGetFileList();
    }

    public HashMap<String, Object> deleteFile(String path, int timeoutMs) {
        if (camera == null) return unavailableResponse();
        return camera.deleteFile(path, timeoutMs);
    }

    /**
     * When nothing is connected, no transfer starts and no onFileTransfer event follows.
     */
    public void downloadFile(Object tag, DocumentFile folder, String localName, String remotePath, boolean urgent, int priority, boolean overwrite, int timeoutMs) {
        if (camera == null) return;
        camera.downloadFile(tag, folder, localName, remotePath, urgent, priority, overwrite, timeoutMs);
    }

    public void stopDownloadFile(String path, boolean destroyFile, int timeoutMs) {
        if (camera == null) return;
        camera.stopDownloadFile(path, destroyFile, timeoutMs);
    }

    public void downloadThumb(Object tag, DocumentFile folder, String localName, String remotePath, boolean urgent, int priority, int timeoutMs) {
        if (camera == null) return;
        camera.downloadThumb(tag, folder, localName, remotePath, urgent, priority, timeoutMs);
    }

    public void uploadFile(Object tag, DocumentFile source, String remotePath, boolean urgent, int priority, int timeoutMs, boolean overwrite) {
        if (camera == null) return;
        camera.uploadFile(tag, source, remotePath, urgent, priority, timeoutMs, overwrite);
    }

    public static void runOnMainThread(Runnable run) {
        // The thread comparison decides between synchronous and posted delivery. A runnable posted
        // from a worker thread runs after the current main-thread message finishes.
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(run);
        } else {
            run.run();
        }
    }
}
