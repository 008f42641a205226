/*
 * Gives an app one entry point for a remote dashcam. Each public method forwards its arguments to
 * the RemoteCameraManager and returns that call's result map, or nothing for the callback,
 * listener and transfer calls. Timeouts come either from the caller or from the per-instance
 * field, pass through getTimeout, and then go to the manager. The manager sits in a static field
 * that the constructor sets, so all instances use whichever manager was fetched last.
 */
package mdt.sdk.dashcam;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;

import unnamed.RemoteCameraManager;

/**
 * Facade over RemoteCameraManager. Each call has an overload that uses this instance's timeout and one
 * that takes a timeout; each passes it through getTimeout first.
 */
public class RemoteCamera {

    /**
     * Starting value of each instance's timeout, and the value getTimeout substitutes whenever a
     * supplied timeout is zero or negative.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    /**
     * Static, so every RemoteCamera instance shares it, and each constructor overwrites it with
     * the manager returned for its own context.
     */
    private static RemoteCameraManager remoteCameraManager;
    /**
     * Used by every overload that takes no timeout; only setCustomizedTimeout changes it.
     */
    private int timeout = DEFAULT_TIMEOUT;

    public RemoteCamera(Context context){
        // Assigns the shared static field, so constructing a second RemoteCamera also changes the
        // manager the first one calls.
        remoteCameraManager = RemoteCameraManager.getInstance(context);
    }

    //Device Connect/Disconnect
    public HashMap<String, Object> connect(String serverAddress, boolean showApps) {
        // The connect overloads without an isStreaming argument pass false.
        return connect(serverAddress, showApps, false, this.timeout);
    }
    public HashMap<String, Object> connect(String serverAddress, boolean showApps, int timeout) {
        return connect(serverAddress, showApps, false, timeout);
    }
    public HashMap<String, Object> connect(String serverAddress, boolean showApps, boolean isStreaming) {
        return connect(serverAddress, showApps, isStreaming, this.timeout);
    }
    /**
     * All four connect overloads end here, and only this one reaches the manager, after getTimeout
     * has replaced a non-positive timeout with the default.
     */
    public HashMap<String, Object> connect(String serverAddress, boolean showApps, boolean isStreaming, int timeout) {
        return remoteCameraManager.connect(serverAddress, showApps, isStreaming, getTimeout(timeout));
    }
    public HashMap<String, Object> disconnect() {
        return disconnect(this.timeout);
    }
    public HashMap<String, Object> disconnect(int timeout) {
        return remoteCameraManager.disconnect(getTimeout(timeout));
    }

    //Device Settings
    public HashMap<String, Object> getSettingsList(){
        return getSettingsList(this.timeout);
    }
    public HashMap<String, Object> getSettingsList(int timeout){
        return remoteCameraManager.getSettingsList(getTimeout(timeout));
    }

    public HashMap<String, Object> getSetting(String key){
        return getSetting(key, this.timeout);
    }
    public HashMap<String, Object> getSetting(String key, int timeout){
        return remoteCameraManager.getSetting(key, getTimeout(timeout));
    }
    public HashMap<String, Object> setSetting(String key, String value){
        return setSetting(key, value, this.timeout);
    }
    /**
     * The value is passed as a String whatever the setting's type.
     */
    public HashMap<String, Object> setSetting(String key, String value, int timeout){
        return remoteCameraManager.setSetting(key, value, getTimeout(timeout));
    }
    public HashMap<String, Object> getSettingOptions(String key){
        return getSettingOptions(key, this.timeout);
    }
    public HashMap<String, Object> getSettingOptions(String key, int timeout){
        return remoteCameraManager.getSettingOptions(key, getTimeout(timeout));
    }
    public HashMap<String, Object> sendCommand(String command){
        return sendCommand(command, this.timeout);
    }
    public HashMap<String, Object> sendCommand(String command, int timeout){
        return remoteCameraManager.sendCommand(command, getTimeout(timeout));
    }

    //Media commands
    public HashMap<String, Object> getFileList(String key, int page, int pageSize){
        return getFileList(key, page, pageSize, this.timeout);
    }
    public HashMap<String, Object> getFileList(String key, int page, int pageSize, int timeout){
        return remoteCameraManager.getFileList(key, page, pageSize, getTimeout(timeout));
    }
    /**
     * order and slice are forwarded unchanged as ints; only the timeout is adjusted.
     */
    public HashMap<String, Object> getFileList(String path, int page, int pageSize, int order, int slice) {
        return getFileList(path, page, pageSize, order, slice, this.timeout);
    }
    public HashMap<String, Object> getFileList(String path, int page, int pageSize, int order, int slice, int timeout){
        return remoteCameraManager.getFileList(path, page, pageSize, order, slice, getTimeout(timeout));
    }
    public HashMap<String, Object> deleteFile(String key){
        return deleteFile(key, this.timeout);
    }
    public HashMap<String, Object> deleteFile(String key, int timeout){
        return remoteCameraManager.deleteFile(key, getTimeout(timeout));
    }
    /**
     * Takes order as a String placed before page and pageSize, which keeps this signature distinct
     * from the int-order overload.
     */
    public HashMap<String, Object> getFileList(String path, String order, int page, int pageSize){
        return getFileList(path, order, page, pageSize, this.timeout);
    }
    public HashMap<String, Object> getFileList(String path, String order, int page, int pageSize, int timeout){
        return remoteCameraManager.getFileList(path, order, page, pageSize, getTimeout(timeout));
    }
    /**
     * interval and maxMisses reach the manager unchanged; only the timeout goes through
     * getTimeout.
     */
    public void keepAlive(long interval, int maxMisses){
        keepAlive(interval, maxMisses, this.timeout);
    }
    public void keepAlive(long interval, int maxMisses, int timeout){
        remoteCameraManager.keepAlive(interval, maxMisses, getTimeout(timeout));
    }
    public HashMap<String, Object> getStreamingPath(String path, String protocol){
        return getStreamingPath(path, protocol, this.timeout);
    }
    public HashMap<String, Object> getStreamingPath(String path, String protocol, int timeout){
        return remoteCameraManager.getStreamingPath(path, protocol, getTimeout(timeout));
    }
    /**
     * Registers the listener on the shared static manager, so it reaches the manager used by every
     * RemoteCamera instance.
     */
    public void setOnRemoteCameraListener(OnRemoteCameraListener listener){
        remoteCameraManager.setListener(listener);
    }
    /**
     * Unlike the other getFileList overloads, this one returns nothing and hands the callback to
     * the manager's listFiles.
     */
    public void getFileList(String type, int storage, FileListCallback listener){
        getFileList(type, storage, listener, this.timeout);
    }
    public void getFileList(String type, int storage, FileListCallback listener, int timeout){
        remoteCameraManager.listFiles(type, storage, listener, getTimeout(timeout));
    }
    public HashMap<String, Object> getStatus(){
        return getStatus(this.timeout);
    }
    public HashMap<String, Object> getStatus(int timeout){
        return remoteCameraManager.getStatus(getTimeout(timeout));
    }
    public HashMap<String, Object> getRecordStatus(){
        return getRecordStatus(this.timeout);
    }
    public HashMap<String, Object> getRecordStatus(int timeout){
        return remoteCameraManager.getRecordStatus(getTimeout(timeout));
    }
    public HashMap<String, Object> startRecord(){
        return startRecord(this.timeout);
    }
    public HashMap<String, Object> startRecord(int timeout){
        return remoteCameraManager.startRecord(getTimeout(timeout));
    }
    public HashMap<String, Object> stopRecord(){
        return stopRecord(this.timeout);
    }
    public HashMap<String, Object> stopRecord(int timeout){
        return remoteCameraManager.stopRecord(getTimeout(timeout));
    }

    //Transfer Queue commands
    public HashMap<String, Object> broadcastTransferQueue(){
        return broadcastTransferQueue(this.timeout);
    }
    public HashMap<String, Object> broadcastTransferQueue(int timeout){
        return remoteCameraManager.broadcastTransferQueue(getTimeout(timeout));
    }
    public void downloadFile(Object tag, DocumentFile target, String filePath, String fileName, boolean urgent, int priority, boolean overwrite) {
        downloadFile(tag, target, filePath, fileName, urgent, priority, overwrite, this.timeout);
    }
    /**
     * Unlike uploadFile, this has no overload that defaults overwrite, so the caller always
     * supplies it.
     */
    public void downloadFile(Object tag, DocumentFile target, String filePath, String fileName, boolean urgent, int priority, boolean overwrite, int timeout) {
        remoteCameraManager.downloadFile(tag, target, filePath, fileName, urgent,  priority, overwrite, getTimeout(timeout));
    }
    public void stopDownloadFile(String path, boolean destroyFile){
        stopDownloadFile(path, destroyFile, this.timeout);
    }
    public void stopDownloadFile(String path, boolean destroyFile, int timeout){
        remoteCameraManager.stopDownloadFile(path, destroyFile, getTimeout(timeout));
    }
    public void downloadThumb(Object tag, DocumentFile target, String filePath, String fileName, boolean urgent, int priority) {
        downloadThumb(tag, target, filePath, fileName, urgent, priority, this.timeout);
    }
    /**
     * Same arguments as downloadFile except the overwrite flag.
     */
    public void downloadThumb(Object tag, DocumentFile target, String filePath, String fileName, boolean urgent, int priority, int timeout) {
        remoteCameraManager.downloadThumb(tag, target, filePath, fileName, urgent,  priority, getTimeout(timeout));
    }
    public void stopDownloadThumb(String path){
        stopDownloadThumb(path, this.timeout);
    }
    public void stopDownloadThumb(String path, int timeout){
        remoteCameraManager.stopDownloadThumb(path, getTimeout(timeout));
    }
    public void uploadFile(Object tag, DocumentFile target, String filePath, boolean urgent, int priority) {
        // The uploadFile overloads that omit overwrite pass true.
        uploadFile(tag, target, filePath, urgent, priority, this.timeout, true);
    }
    public void uploadFile(Object tag, DocumentFile target, String filePath, boolean urgent, int priority, int timeout) {
        uploadFile(tag, target, filePath, urgent, priority, timeout, true);
    }
    public void uploadFile(Object tag, DocumentFile target, String filePath, boolean urgent, int priority, boolean overwrite) {
        uploadFile(tag, target, filePath, urgent, priority, this.timeout, overwrite);
    }
    /**
     * The timeout comes before overwrite here, the reverse of the downloadFile argument order.
     */
    public void uploadFile(Object tag, DocumentFile target, String filePath, boolean urgent, int priority, int timeout, boolean overwrite) {
        remoteCameraManager.uploadFile(tag, target, filePath, urgent, priority, getTimeout(timeout), overwrite);
    }
    public void stopUploadFile(String path) {
        stopUploadFile(path, this.timeout);
    }
    public void stopUploadFile(String path, int timeout){
        remoteCameraManager.stopUploadFile(path, getTimeout(timeout));
    }
    /**
     * Takes no timeout and does not go through getTimeout.
     */
    public void stopGetFileList() {
        remoteCameraManager.stopGetFileList();
    }
    public boolean isCameraRecording() {
        // Has no timeout overload, so it always uses this instance's timeout, adjusted by
        // getTimeout like every other call.
        return remoteCameraManager.isCameraRecording(getTimeout(this.timeout));
    }

    /**
     * Stored without a check; a value of zero or less is replaced only later, by getTimeout.
     * Example: after setCustomizedTimeout(-1), getStatus() sends 10000, while after
     * setCustomizedTimeout(3000) it sends 3000.
     */
    public void setCustomizedTimeout(int timeout) {
        this.timeout = timeout;
    }
    /**
     * Returns positive values unchanged and turns zero or any negative value into DEFAULT_TIMEOUT,
     * so passing 0 gives 10000.
     */
    private int getTimeout(int timeout) {
        if (timeout <= 0) {
            timeout = DEFAULT_TIMEOUT;
        }
        return timeout;
    }
}
