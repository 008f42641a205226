/*
 * Fetches one page of the camera's file list by asking for the dir listing and then the reardir
 * listing. It appends the second list to the first and records under has_more whether either came
 * back full. Cancelling is one-way: once cancelled is set, the retry loop stops and each later
 * call returns null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

class FileListPager {
    boolean cancelled;
    boolean hasMore;
    private RemoteCameraManager client;

    public FileListPager(RemoteCameraManager client) {
        this.client = client;
    }

    public void cancel() {
        cancelled = true;
    }

    HashMap<String, Object> fetchPage(String path, int count, int offset, int timeout, int maxRetries) {
        if (cancelled) return null;

        HashMap<String, Object> result = requestPage(path, "dir", count, offset, timeout, maxRetries);
        if (cancelled) return null;
        if (result != null && result.get("errorCode").equals(0)) {
            ArrayList<Object> items = (ArrayList<Object>) result.get("param");
            if (items != null) {
                // A full page suggests more remain. With count 10, 10 items sets hasMore, while 7
                // items leaves it false unless reardir is full.
                hasMore = items.size() == count;

                // reardir always gets 2 retries, whatever maxRetries is. If it fails, the dir
                // items are still returned with errorCode 0. If its param is null, errorCode
                // becomes -1 but the dir items are still put back.
                HashMap<String, Object> archiveResult = requestPage(path, "reardir", count, offset, timeout, 2);
                if (cancelled) return null;
                try {
                    if (archiveResult != null && archiveResult.get("errorCode").equals(0)) {
                        ArrayList<Object> archiveItems = (ArrayList<Object>) archiveResult.get("param");
                        if (archiveItems == null) {
                            result.put("errorCode", -1);
                        } else {
                            hasMore = hasMore || archiveItems.size() == count;
                            items.addAll(archiveItems);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result.put("has_more", hasMore);
                result.put("param", items);
            }
        }
        return result;
    }

    /**
     * Works like fetchPage, except that dir uses limit2 and index2, reardir uses limit and index,
     * and both use maxRetries.
     */
    HashMap<String, Object> fetchPageRange(String path, int limit, int index, int limit2, int index2, int timeout, int maxRetries) {
        if (cancelled) return null;
        HashMap<String, Object> result = requestPage(path, "dir", limit2, index2, timeout, maxRetries);
        if (cancelled) return null;
        if (result != null && result.get("errorCode").equals(0)) {
            ArrayList<Object> items = (ArrayList<Object>) result.get("param");
            if (items != null) {
                hasMore = items.size() == limit2;

                HashMap<String, Object> archiveResult = requestPage(path, "reardir", limit, index, timeout, maxRetries);
                if (cancelled) return null;
                try {
                    if (archiveResult != null && archiveResult.get("errorCode").equals(0)) {
                        ArrayList<Object> archiveItems = (ArrayList<Object>) archiveResult.get("param");
                        if (archiveItems == null) {
                            result.put("errorCode", -1);
                        } else {
                            hasMore = hasMore || archiveItems.size() == limit;
                            items.addAll(archiveItems);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result.put("has_more", hasMore);
                result.put("param", items);
            }
        }
        return result;
    }

    /**
     * Makes up to maxRetries + 1 calls and returns the last reply, whether it failed or not:
     * maxRetries 2 allows three calls and 0 allows one. It returns null if cancelled before the
     * first call, and with a negative maxRetries only success or cancel ends the loop.
     */
    private HashMap<String, Object> requestPage(String path, String action, int count, int offset, int timeout, int maxRetries) {
        boolean success = false;
        int retryCount = 0;
        HashMap<String, Object> result = null;
        while (!success && !cancelled) {
            result = client.getFileList(path, action, count, offset, timeout);
            if (result != null && result.get("errorCode").equals(0))
                success = true;

            if (success || retryCount == maxRetries) break;

            retryCount++;
        }
        return result;
    }
}
