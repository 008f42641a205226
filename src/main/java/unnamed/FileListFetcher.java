/*
 * Static entry points for listing the camera's files. There is a one-shot CGI query whose XML
 * reply is parsed, one- or two-window page fetches through FileListPager, and a background fetch
 * that keeps paging. Only the latest background fetch is kept in currentFetch, and starting a new
 * one cancels the previous one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import mdt.sdk.dashcam.FileListCallback;

public class FileListFetcher {

    private static FileListTask currentFetch;

    /**
     * Every slash is removed from path before it becomes the property, so "/SD/Normal" gives
     * "SDNormal", and dir becomes the action. On errorCode 0, param is replaced by the parsed
     * list, or errorCode becomes -1 if parsing fails.
     */
    public static HashMap<String, Object> fetchFileList(RemoteCameraManager dev, String host, String path, String dir, int limit, int index, int timeout) {
        String urlString = String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s&count=%d&from=%d&format=all&backward=", host, dir, path.replace("/", ""), limit, index);
        HashMap<String, Object> result = dev.sendCommand(urlString, timeout);
        ArrayList<HashMap<String, String>> files;
        if (result != null && result.get("errorCode").equals(0)) {
            files = FileListParser.parseFileList((String) result.get("param"));
            if (files == null) {
                result.put("errorCode", -1);
            } else {
                result.put("param", files);
            }
        }
        return result;
    }

    public static HashMap<String, Object> fetchFilePage(RemoteCameraManager dev, String host, int limit, int index, int timeout) {
        FileListPager pager = new FileListPager(dev);
        // The same limit and index serve both the dir and reardir requests, and a maxRetries of 0
        // allows a single attempt each.
        return pager.fetchPageRange(host, limit, index, limit, index, timeout, 0);
    }

    public static HashMap<String, Object> fetchFileRange(RemoteCameraManager dev, String host, int limit, int index, int limit2, int index2, int timeout) {
        FileListPager pager = new FileListPager(dev);
        return pager.fetchPageRange(host, limit, index, limit2, index2, timeout, 0);
    }

    /**
     * A fetch already running is told to stop before its replacement starts on a new thread.
     */
    public static void fetchFilesAsync(RemoteCameraManager dev, String host, int limit, FileListCallback callback, int timeout) {
        if (currentFetch != null) {
            currentFetch.cancel();
        }
        currentFetch = new FileListTask(dev, timeout, host, limit, callback);
        new Thread(currentFetch).start();
    }

    public static void cancelFetch() {
        if (currentFetch != null) {
            currentFetch.cancel();
        }
    }
}
