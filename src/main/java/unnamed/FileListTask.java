/*
 * Pages through one directory listing on its own thread, handing each page to callback and moving
 * offset forward by count. It stops when a page reports no more or the task is cancelled.
 */
package unnamed;

import java.util.HashMap;

import mdt.sdk.dashcam.FileListCallback;

class FileListTask implements Runnable {
    private int timeout;
    private String path;
    private int count;
    private volatile boolean cancelled;
    private FileListCallback callback;
    private volatile FileListPager currentPager;
    private int offset;
    private boolean hasMore;
    private RemoteCameraManager client;

    public FileListTask(RemoteCameraManager client, int timeout, String path, int count, FileListCallback callback) {
        this.offset = 0;
        this.client = client;
        this.timeout = timeout;
        this.path = path;
        this.count = count;
        this.callback = callback;
    }

    /**
     * A repeated call does nothing. Cancelling also stops the pager in use, so its retry loop ends
     * early.
     */
    public void cancel() {
        if (cancelled) return;
        cancelled = true;
        if (currentPager != null) {
            currentPager.cancel();
        }
    }

    @Override
    public void run() {
        if (callback == null) return;
        do {
            currentPager = new FileListPager(client);
            HashMap<String, Object> page = currentPager.fetchPage(path, count, offset, timeout, 2);
            // A page fetched after cancel is dropped, not delivered. With count 20, pages are
            // requested at offsets 0, 20, 40 and so on until has_more is false.
            if (!cancelled) {
                hasMore = page.containsKey("has_more") && page.get("has_more").equals(true);
                callback.onGet(path, page, hasMore);
                offset += count;
            }
        } while (hasMore && !cancelled);
    }
}
