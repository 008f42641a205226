/*
 * Queues and cancels file downloads as type-1 tasks on the scheduler it extends, through one
 * lazily created process-wide instance that has its own DownloadController.
 */
package unnamed;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

public class DownloadManager extends DownloadScheduler {
    public static final String TAG = DownloadManager.class.getSimpleName();
    private static volatile DownloadManager instance;
    private static Object lock = new Object();

    public DownloadManager(AbstractTransferController controller) {
        super(TAG, controller);
    }

    /**
     * The volatile read skips the lock once the instance exists, and the second check inside the
     * lock stops two racing first calls from each building one.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager(new DownloadController(context));
                }
            }
        }
        return instance;
    }

    // Task type 1: file download
    public void enqueueDownload(String host, Object owner, DocumentFile folder, String filePath, String fileName, boolean urgent, int priority, boolean overwrite, int timeout) {
        enqueue(buildUrl(host, fileName), 1, owner, folder, filePath, fileName, urgent, priority, overwrite, timeout);
    }

    /**
     * A null filePath cancels every queued type-1 task, an empty one is reported as source not
     * found, and any other path cancels just that task.
     */
    public void cancelDownload(String filePath, boolean destroyFile, int timeout) {
        handleRequest(1, filePath, destroyFile, timeout);
    }
}
