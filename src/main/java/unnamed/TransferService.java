/*
 * Singleton upload service built on BackgroundDownloader with an UploadTaskProvider controller.
 * enqueueTransfer validates an upload, wraps it in a TransferTask and schedules it. Cancel
 * requests are posted to the handler as message 2 for one path or 3 for all, and they run in
 * handleMessage on the handler's thread. Each stop or failure is reported through
 * listener.onProgress with 0, -1 and an UPLOAD_ status. Every upload uses task id 1, so removal by
 * path matches on the file name alone.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.documentfile.provider.DocumentFile;

import java.net.URL;
import java.util.LinkedList;

import mdt.sdk.dashcam.TransferStatus;

public class TransferService extends BackgroundDownloader {

    public static final String LOG_TAG = TransferService.class.getSimpleName();
    private static volatile TransferService instance;
    private static Object INSTANCE_LOCK = new Object();

    TransferService(AbstractTransferController controller) {
        super(LOG_TAG, controller);
    }

    public static TransferService getInstance(Context context) {

        // Double-checked locking on a volatile field: once the instance is set, callers skip the
        // lock. Only the first caller's context is used.
        if (instance == null) {

            synchronized (INSTANCE_LOCK) {

                if (instance == null) {
                    instance = new TransferService(new UploadTaskProvider(context));
                }
            }
        }

        return instance;
    }

    private void cancelAll() {

        // cancel all items inside queue
        SparseArray<LinkedList<TransferTask>> queues = queue.queues;
        // Reports each queued task as UPLOAD_STOP, then clears its list, leaving the empty lists
        // in place.
        for (int i = 0; i < queues.size(); i++) {

            int key = queues.keyAt(i);
            LinkedList<TransferTask> queue = queues.get(key);

            for (TransferTask task : queue) {
                listener.onProgress(task.info, 0L, -1L, TransferStatus.UPLOAD_STOP);
            }

            queue.clear();
        }

        // cancel current active task
        store.cancelCurrentTask();
    }

    public void requestCancelAll() {
        // Posts the request instead of cancelling directly, so the queue is cleared on the
        // handler's thread.
        Handler handler = this.handler;
        // message 3: cancel all tasks
        handler.sendMessage(handler.obtainMessage(3));
    }

    @Override
    public boolean handleMessage(Message msg) {

        // The base class handles the message first; this method returns false for every message.
        super.handleMessage(msg);

        switch (msg.what) {
            case 2:

                cancelByPath((String) msg.obj);

                break;

            case 3:

                cancelAll();

                break;


            default:
                break;
        }

        return false;
    }

    public void enqueueTransfer(String host, Object tag, DocumentFile target, String filePath, boolean urgent, int priority, int timeout, boolean overwrite) {

        // Built before validation, so a null URL can be reported as UPLOAD_FAIL.
        URL url = buildUrl(host, filePath);
        TransferInfo info = new TransferInfo(1, tag, target, filePath, overwrite);
        if (!validateTransfer(info, url)) {
            return;
        }

        TransferTask task = new TransferTask(info, url, urgent, priority, timeout);
        scheduleTask(task);
    }

    public void requestCancel(String path, int timeout) {

        // A null or empty path is answered at once with UPLOAD_CANNOT_STOP and never reaches the
        // handler.
        if (TextUtils.isEmpty(path)) {
            TransferInfo task = new TransferInfo(1, path);
            listener.onProgress(task, 0L, -1L, TransferStatus.UPLOAD_CANNOT_STOP);
        } else {
            Handler handler = this.handler;
            // message 2: cancel the task for this path
            handler.sendMessage(handler.obtainMessage(2, 0, 0, path));
        }
    }

    boolean validateTransfer(TransferInfo task, URL url) {

        // The source is checked first: a missing or unreadable targetFile gives
        // UPLOAD_SOURCE_NOT_FOUND even when the URL is also null. Only after that does an empty
        // file name or a null URL give UPLOAD_FAIL.
        if (task.targetFile == null || !task.targetFile.canRead()) {
            listener.onProgress(task, 0L, -1L, TransferStatus.UPLOAD_SOURCE_NOT_FOUND);
            return false;
        }

        if (TextUtils.isEmpty(task.fileName) || url == null) {
            listener.onProgress(task, 0L, -1L, TransferStatus.UPLOAD_FAIL);
            return false;
        }

        return true;
    }

    private void cancelByPath(String path) {

        // Looks in the queue before checking the running task; a path found in neither is ignored,
        // with no progress report.
        TransferTask task = removeTask(1, path);
        if (task != null) {

            listener.onProgress(task.info, 0L, -1L, TransferStatus.UPLOAD_STOP);
            return;
        }

        // if task not in queue, then it must be current active task
        if (store.isCurrentTask(1, path)) {

            // Unlike the queued case, no status is sent from here.
            store.cancelCurrentTask();
            return;
        }
    }
}
