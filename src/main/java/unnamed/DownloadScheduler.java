/*
 * Turns transfer requests into tasks on the inherited queue and routes cancels through the
 * inherited Handler as messages. Message 2 carries one task's type and path, and message 3 carries
 * a type, where 0 means every type. enqueue checks the target first and reports a rejected request
 * to listener at once, with total -1. A cancel first removes matching queued tasks and then asks
 * store to stop the running one.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.documentfile.provider.DocumentFile;

import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

import mdt.sdk.dashcam.TransferStatus;

public class DownloadScheduler extends BackgroundDownloader {

    DownloadScheduler(String tag, AbstractTransferController controller) {
        super(tag, controller);
    }

    public void enqueue(URL url, int id, Object tag, DocumentFile folder, String filePath, String fileName, boolean urgent, int priority, boolean overwrite, int timeout) {
        TransferInfo info = new TransferInfo(id, tag, folder, filePath, fileName);
        if (!validateTask(info, url)) return;
        TransferTask task = new TransferTask(info, url, urgent, priority, overwrite, timeout);
        scheduleTask(task);
    }

    /**
     * Posted at the front of the queue so it overtakes pending work. arg1 is the task type and
     * arg2 is 1 when files are to be deleted.
     */
    public void sendCancelMessage(int id, boolean destroyFile) {
        Handler handler = this.handler;
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(3, id, destroyFile ? 1 : 0));
    }

    public void cancelAll() {
        sendCancelMessage(0, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2: // cancel a single task
                boolean removeFile = msg.arg2 == 1;
                cancelTask(msg.arg1, removeFile, (String) msg.obj);
                break;
            case 3: // cancel all tasks of a type
                boolean removeAll = msg.arg2 == 1;
                cancelTasks(msg.arg1, removeAll);
                // Once the queues are empty, this drops every message of what 0 to 3 still pending
                // on the handler, including other cancel requests.
                handler.removeMessages(0);
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.removeMessages(3);
                break;
        }
        return true;
    }

    /**
     * filePath sets the scope. A single-task cancel goes to the back of the handler queue, unlike
     * the front-of-queue cancel of a whole type.
     */
    public void handleRequest(int id, String filePath, boolean destroyFile, int timeout) {
        if (filePath == null) {
            sendCancelMessage(id, destroyFile);
        } else if (filePath.isEmpty()) {
            TransferInfo info = new TransferInfo(id, filePath);
            listener.onProgress(info, 0L, -1L, TransferStatus.DOWNLOAD_SOURCE_NOT_FOUND);
        } else {
            handler.sendMessage(handler.obtainMessage(2, id, destroyFile ? 1 : 0, filePath));
        }
    }

    /**
     * Checks run in this order and only the first failure is reported. A folder that is missing,
     * is not a directory or is read-only gives DOWNLOAD_FILE_CREATE_FAIL, as does an empty path.
     * So a writable folder with a null URL gets SOURCE_NOT_FOUND.
     */
    boolean validateTask(TransferInfo info, URL url) {
        if (info.folder == null || TextUtils.isEmpty(info.path)) {
            listener.onProgress(info, 0L, -1L, TransferStatus.DOWNLOAD_FILE_CREATE_FAIL);
            return false;
        }

        if (!info.folder.exists() || !info.folder.isDirectory() || !info.folder.canWrite()) {
            listener.onProgress(info, 0L, -1L, TransferStatus.DOWNLOAD_FILE_CREATE_FAIL);
            return false;
        }

        if (TextUtils.isEmpty(info.fileName) || url == null) {
            listener.onProgress(info, 0L, -1L, TransferStatus.DOWNLOAD_SOURCE_NOT_FOUND);
            return false;
        }

        return true;
    }

    /**
     * destroyFile asks for the file to be deleted. A queued task is reported with status 2. Otherwise
     * the store is asked to cancel the running one, and its file is deleted only if that cancel
     * succeeded.
     */
    void cancelTask(int id, boolean destroyFile, String path) {
        // A null here means the task is either running or unknown to the queue.
        TransferTask task = removeTask(id, path);
        if (task != null) {
            listener.onProgress(task.info, 0L, -1L, TransferStatus.DOWNLOAD_STOP);
        } else {
            if (store.isCurrentTask(id, path)) {
                task = store.cancelCurrentTask();
            }
        }
        if (destroyFile && task != null) {
            task.info.deleteFile();
        }
    }

    /**
     * Walks every per-key list and reports each task as stopped when its type matches id, or every
     * task when id is 0. iterator.remove keeps the walk valid while it deletes.
     */
    void cancelTasks(int id, boolean destroyFile) {
        SparseArray<LinkedList<TransferTask>> queue = this.queue.queues;
        for (int i = 0; i < queue.size(); i++) {
            LinkedList<TransferTask> list = queue.get(queue.keyAt(i));
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                TransferTask task = (TransferTask) iterator.next();
                if (id != 0 && task.info.id != id) continue;
                if (destroyFile) {
                    task.info.deleteFile();
                }
                listener.onProgress(task.info, 0L, -1L, TransferStatus.DOWNLOAD_STOP);
                iterator.remove();
            }
        }
        // The running task is then stopped through store, and its file is deleted only when store
        // hands the task back.
        TransferTask task = store.cancelCurrentTask();
        if (destroyFile && task != null) {
            task.info.deleteFile();
        }
    }
}
