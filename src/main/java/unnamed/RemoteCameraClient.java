/*
 * Drives a networked camera through HTTP requests to its CGI endpoints at cameraHost. Results are
 * maps whose errorCode is 0 on success and negative on failure, often with the reply or value
 * under param. connect records the host and reads device info and settings, and disconnect stops
 * the session, cancels transfers, clears the host and stops the timers. File and thumbnail
 * downloads and uploads go to shared transfer singletons, whose progress comes back through
 * transferListener to the app's listener.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import mdt.sdk.dashcam.FileListCallback;
import mdt.sdk.dashcam.OnRemoteCameraListener;

public class RemoteCameraClient extends AbstractCameraClient {
    private Context context;
    private OnRemoteCameraListener listener;
    private CameraApi session;
    /**
     * heartbeatTimer runs HeartbeatTask, statusTimer runs the connection check and watchdogTimer
     * runs DisconnectWatchdog. Each is a daemon Timer that is replaced on restart and cancelled by
     * disconnect.
     */
    private Timer heartbeatTimer;
    private Timer statusTimer;
    private NotificationReceiver notificationReceiver;
    private Timer watchdogTimer;
    private WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Read by nearly every request. connect sets it, disconnect empties it, and several methods
     * treat an empty value as not connected.
     */
    private String cameraHost;
    /**
     * Registered with all three transfer singletons in the constructor, so their progress reaches
     * dispatchTransfer.
     */
    private ProgressListener transferListener = new ProgressListener() {
        @Override
        public void onProgress(TransferInfo task, long current, long total, int status) {
            dispatchTransfer(task, current, total, status);
        }
    };
    private DownloadManager downloadManager;
    private ThumbnailManager thumbnailManager;
    private TransferService transferStore;
    /**
     * Shared by the watchdog and by both connection checks. It is synchronized, so when two timers
     * report together the second one waits and then finds the host already cleared.
     */
    private DisconnectListener disconnectListener = new DisconnectListener() {
        @Override
        public synchronized void onDisconnected() {
            // disconnect clears cameraHost. An empty host therefore means teardown has already run,
            // and this early return stops a second teardown and a second onDisconnected.
            if (TextUtils.isEmpty(cameraHost)) return;
            disconnect(10000);
            if (listener != null)
                listener.onDisconnected();
        }
    };

    public RemoteCameraClient(Context context) {
        this.context = context;
        downloadManager = DownloadManager.getInstance(context);
        thumbnailManager = ThumbnailManager.getInstance(context);
        transferStore = TransferService.getInstance(context);
        downloadManager.setListener(transferListener);
        thumbnailManager.setListener(transferListener);
        transferStore.setListener(transferListener);
        session = CameraApi.getInstance(context);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reference counted, so every acquire needs a matching release. Only this constructor
        // acquires it, and disconnect releases it and nulls it.
        multicastLock = wifiManager.createMulticastLock("multicastLock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }

    @Override
    protected HashMap<String, Object> getSettingOptions(String key, int timeout) {
        String response;
        URL url = session.getMenuListUrl(cameraHost);
        response = session.waitForResponse(url, timeout);

        HashMap<String, Object> result = new HashMap<>();
        if (response != null && response.contains(CameraConfig.OK_VALUE)) {
            HashMap<String, ?> map = session.parseProperties(response);
            if (map != null && map.containsKey(key)) {
                result.put("param", map.get(key));
                result.put("errorCode", 0);
            } else {
                result.put("param", "");
                result.put("errorCode", -3);
            }
        } else {
            result.put("param", "");
            result.put("errorCode", -2);
        }

        return result;
    }

    @Override
    protected HashMap<String, Object> sendCommand(String url, int timeout) {
        String response;
        response = session.fetchResponse(url, timeout);
        HashMap<String, Object> result = new HashMap<>();
        if (response != null) {
            result.put("param", response);
            result.put("errorCode", 0);
        } else {
            result.put("param", "");
            result.put("errorCode", -3);
        }
        return result;
    }

    @Override
    protected HashMap<String, Object> getStatus(int timeout) {
        String url = "http://" + cameraHost + "/cgi-bin/Config.cgi?action=get&property=status";
        return sendCommand(url, timeout);
    }

    @Override
    protected boolean isCameraRecording(int timeout) {
        boolean state = false;

        if (cameraHost == null || cameraHost.equals("")) return false;

        if (session == null) session = CameraApi.getInstance(context);

        URL url = session.getRecordStatusUrl(cameraHost);
        String response = session.waitForResponse(url, timeout);

        if (response == null) return false;

        HashMap<String, Object> map = session.parseProperties(response);
        if (map != null && map.containsKey(CameraConfig.RECORD_STATUS_KEY)) {
            String status = (String) map.get(CameraConfig.RECORD_STATUS_KEY);
            if (status != null && status.equalsIgnoreCase("Recording"))
                state = true;
        }

        return state;
    }

    @Override
    protected HashMap<String, Object> startRecord(int timeout) {

        HashMap<String, Object> result = new HashMap<>();

        if (cameraHost == null || cameraHost.equals("")) {
            result.put("errorCode", -3);
            return result;
        }

        if (session == null) session = CameraApi.getInstance(context);

        HashMap<String, Object> recordStatus = getRecordStatus(timeout);
        if (recordStatus != null) {
            if (recordStatus.containsKey("param")) {
                if ("Standby".equalsIgnoreCase((String) recordStatus.get("param"))) {
                    URL url = session.getRecordToggleUrl(cameraHost);
                    String response = session.waitForResponse(url, timeout);

                    if (response != null && response.contains(CameraConfig.OK_VALUE)) {
                        result.put("errorCode", 0);
                    } else {
                        result.put("errorCode", -3);
                    }
                } else {
                    result.put("errorCode", 0);
                }
            } else {
                result.put("errorCode", -1);
            }
        } else {
            result.put("errorCode", -2);
        }

        return result;
    }

    @Override
    protected HashMap<String, Object> stopRecord(int timeout) {

        HashMap<String, Object> result = new HashMap<>();

        if (cameraHost == null || cameraHost.equals("")) {
            result.put("errorCode", -3);
            return result;
        }

        if (session == null) session = CameraApi.getInstance(context);

        HashMap<String, Object> recordStatus = getRecordStatus(timeout);
        if (recordStatus != null) {
            if (recordStatus.containsKey("param")) {
                if ("Recording".equalsIgnoreCase((String) recordStatus.get("param"))) {
                    URL url = session.getRecordToggleUrl(cameraHost);
                    String response = session.waitForResponse(url, timeout);

                    if (response != null && response.contains(CameraConfig.OK_VALUE)) {
                        result.put("errorCode", 0);
                    } else
                        result.put("errorCode", -3);
                } else {
                    result.put("errorCode", 0);
                }
            } else {
                result.put("errorCode", -1);
            }
        } else {
            result.put("errorCode", -2);
        }

        return result;
    }

    private HashMap<String, Object> emptyResult() {
        return ResponseBuilder.errorResponse();
    }

    @Override
    public void setListener(OnRemoteCameraListener listener) {
        this.listener = listener;
    }

    @Override
    protected HashMap<String, Object> disconnect(int timeout) {

        session.stop();

        // The two download cancels are posted to their handlers, so they take effect after this
        // method returns.
        downloadManager.cancelAll();
        thumbnailManager.cancelAll();
        transferStore.requestCancelAll();

        // Also used by getStreamingPath and the transfer enqueue calls, which will build URLs with an
        // empty host after this.
        this.cameraHost = "";

        if (notificationReceiver != null) notificationReceiver.interrupt();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }

        if (watchdogTimer != null) {
            watchdogTimer.cancel();
            watchdogTimer = null;
        }

        // Releasing a reference-counted lock that is no longer held throws, so the null check lets
        // a repeated disconnect pass.
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }

        HashMap<String, Object> result = new HashMap<>();
        result.put("errorCode", 0);
        return result;
    }

    @Override
    protected void stopDownloadThumb(String fileName, int timeout) {
        thumbnailManager.cancelThumbnail(fileName, false, timeout);
    }

    @Override
    protected HashMap<String, Object> connect(String host, boolean udpEnabled, boolean isAndroid9, int timeout) {

        session.start();
        this.cameraHost = host;
        URL url = session.getDeviceInfoUrl(host);
        String response = session.waitForResponse(url, timeout);

        HashMap<String, Object> result = new HashMap<>();
        if (response != null) {
            // The result is whatever map the device info reply parses to, with "errorCode" and possibly
            // "settinginfos" added to it.
            result = session.parseProperties(response);

            url = session.getSettingsUrl(host);
            String topResponse = session.waitForResponse(url, timeout);
            if (topResponse != null) {
                result.put("settinginfos", session.getOptionList(host, topResponse, timeout));
                session.getWifiSettings(host, timeout);
            }

            // Keep-alive and status polling start only after the camera has answered the device info
            // request.
            startKeepAlive();
            startStatusPolling(isAndroid9);

            result.put("errorCode", 0);
        } else {
            result.put("errorCode", -2);
        }
        return result;
    }

    @Override
    protected HashMap<String, Object> getSettingsList(int timeout) {
        URL url = session.getSettingsUrl(cameraHost);
        String response = session.waitForResponse(url, timeout);

        HashMap<String, Object> result = new HashMap<>();
        if (response != null && response.contains(CameraConfig.OK_VALUE)) {
            result.put("param", session.parseProperties(response));
            result.put("errorCode", 0);
        } else {
            result.put("param", "");
            result.put("errorCode", -3);
        }
        return result;
    }

    @Override
    protected HashMap<String, Object> getRecordStatus(int timeout) {

        if (TextUtils.isEmpty(cameraHost)) {
            return ResponseBuilder.codeResponse(-3);
        }

        if (session == null) session = CameraApi.getInstance(context);

        URL url = session.getRecordStatusUrl(cameraHost);
        String response = session.waitForResponse(url, timeout);
        HashMap<String, Object> map = session.parseProperties(response);

        if (map != null) {
            if (map.containsKey(CameraConfig.RECORD_STATUS_KEY))
                return ResponseBuilder.buildResponse(0, "param", map.get(CameraConfig.RECORD_STATUS_KEY));
            else
                return ResponseBuilder.codeResponse(-1);
        } else {
            return ResponseBuilder.codeResponse(-2);
        }
    }

    @Override
    protected void stopUploadFile(String fileName, int timeout) {
        transferStore.requestCancel(fileName, timeout);
    }

    @Override
    protected HashMap<String, Object> getSetting(String key, int timeout) {
        URL url = session.getSettingsUrl(cameraHost);
        String response = session.waitForResponse(url, timeout);

        HashMap<String, Object> result = new HashMap<>();
        if (response != null && response.contains(CameraConfig.OK_VALUE)) {
            HashMap<String, ?> map = session.parseProperties(response);
            if (map != null && map.containsKey(key)) {
                result.put("param", map.get(key));
                result.put("errorCode", 0);
            } else {
                result.put("param", "");
                result.put("errorCode", -3);
            }
        } else {
            result.put("param", "");
            result.put("errorCode", -2);
        }
        return result;
    }

    @Override
    protected void keepAlive(long interval, int maxMisses, int timeout) {

        if (TextUtils.isEmpty(cameraHost)) return;

        if (watchdogTimer != null) {
            watchdogTimer.cancel();
        }
        watchdogTimer = new Timer(true);
        watchdogTimer.schedule(new DisconnectWatchdog(this, maxMisses, timeout, disconnectListener), 0, interval);
    }

    @Override
    protected HashMap<String, Object> broadcastTransferQueue(int timeout) {
        String url = "http://" + cameraHost + "/cgi-bin/Config.cgi?action=get&property=broadcast";
        return sendCommand(url, timeout);
    }

    @Override
    protected HashMap<String, Object> getStreamingPath(String fileName, String protocol, int timeout) {
        if (TextUtils.isEmpty(fileName)) {
            return emptyResult();
        }

        if (protocol == null) protocol = "http";
        String p = String.format("%s://%s%s", protocol, cameraHost, fileName);
        return ResponseBuilder.buildResponse(0, "param", p);
    }

    /**
     * The notification receiver is created only once per client, while the heartbeat restarts on
     * every call, firing at once and then every 8000 ms.
     */
    private void startKeepAlive() {

        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver(listener);
            notificationReceiver.start();
        }

        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        heartbeatTimer = new Timer(true);
        heartbeatTimer.schedule(new HeartbeatTask(), 0, 8000);
    }

    @Override
    protected HashMap<String, Object> getFileList(String path, int limit, int index, int timeout) {
        return FileListFetcher.fetchFilePage(RemoteCameraManager.getInstance(context), path, limit, index, timeout);
    }

    @Override
    protected HashMap<String, Object> getFileList(String path, int limit, int index, int limit2, int index2, int timeout) {
        return FileListFetcher.fetchFileRange(RemoteCameraManager.getInstance(context), path, limit, index, limit2, index2, timeout);
    }

    @Override
    protected HashMap<String, Object> getFileList(String path, String action, int limit, int index, int timeout) {
        return FileListFetcher.fetchFileList(RemoteCameraManager.getInstance(context), cameraHost, path, action, limit, index, timeout);
    }

    @Override
    protected void listFiles(String path, int count, FileListCallback callback, int timeout) {
        FileListFetcher.fetchFilesAsync(RemoteCameraManager.getInstance(context), path, count, callback, timeout);
    }

    @Override
    protected void stopGetFileList() {
        FileListFetcher.cancelFetch();
    }

    @Override
    protected HashMap<String, Object> setSetting(String key, String value, int timeout) {
        URL url = session.getSetPropertyUrl(cameraHost, key, value);
        String response = session.waitForResponse(url, timeout);

        HashMap<String, Object> result = new HashMap<>();
        // Echoes the key so the caller can tell which set request this reply belongs to.
        result.put("type", key);
        // errorCode is 0 only when the reply contains OK_VALUE; a missing reply and a rejection
        // both give -3.
        if (response != null && response.contains(CameraConfig.OK_VALUE))
            result.put("errorCode", 0);
        else
            result.put("errorCode", -3);
        return result;
    }

    @Override
    protected HashMap<String, Object> deleteFile(String path, int timeout) {
        // path goes into the query unchanged, and sendCommand reports 0 for any reply, so 0 only
        // means the camera answered.
        String p = "http://" + cameraHost + "/cgi-bin/Config.cgi?action=del&property=" + path;
        return sendCommand(p, timeout);
    }

    @Override
    protected void downloadFile(Object tag, DocumentFile dir, String filePath, String fileName, boolean urgent, int priority, boolean overwrite, int timeout) {
        downloadManager.enqueueDownload(this.cameraHost, tag, dir, filePath, fileName, urgent, priority, overwrite, timeout);
    }

    @Override
    protected void stopDownloadFile(String filePath, boolean destroyFile, int timeout) {
        downloadManager.cancelDownload(filePath, destroyFile, timeout);
    }

    @Override
    protected void downloadThumb(Object tag, DocumentFile dir, String filePath, String fileName, boolean urgent, int priority, int timeout) {
        thumbnailManager.enqueueThumbnail(this.cameraHost, tag, dir, filePath, fileName, urgent, priority, false, timeout);
    }

    @Override
    protected void uploadFile(Object tag, DocumentFile source, String filePath, boolean urgent, int priority, int timeout, boolean overwrite) {
        transferStore.enqueueTransfer(this.cameraHost, tag, source, filePath, urgent, priority, timeout, overwrite);
    }

    /**
     * Replaces any earlier poll, and the new check runs at once and then every 8000 ms on a daemon
     * timer.
     */
    private void startStatusPolling(boolean isAndroid9) {
        if (statusTimer != null) {
            statusTimer.cancel();
        }

        statusTimer = new Timer(true);
        statusTimer.schedule(createPollTask(isAndroid9), 0, 8000);
    }

    /**
     * Both checks take cameraHost when they are built, which is why connect sets the host before
     * polling starts.
     */
    private ConnectionCheckTask createPollTask(boolean isAndroid9) {
        if (isAndroid9)
            return new GatewayConnectionCheck(wifiManager, cameraHost, disconnectListener);

        return new ArpConnectionCheck(cameraHost, disconnectListener);
    }

    /**
     * Keeps the camera's session alive by asking for its status on every run of heartbeatTimer.
     */
    private class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            // The reply is discarded; only the request itself matters.
            getStatus(10000);
        }
    }

    /**
     * The task type picks the callback, and only thumbnails carry finished. Progress is dropped
     * when no listener is set or the type is neither 1 nor 2.
     */
    private void dispatchTransfer(TransferInfo task, long current, long total, int status) {
        if (listener != null) {
            // 1: file download, 2: thumbnail download
            if (task.id == 1) {
                listener.onFileTransfer(task.owner, task.targetFile, task.fileName, current, total, task.extras, status);
            } else if (task.id == 2) {
                listener.onThumbTransfer(task.owner, task.targetFile, task.fileName, current, total, task.extras, task.finished, status);
            }
        }
    }
}
