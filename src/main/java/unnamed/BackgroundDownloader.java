/*
 * Feeds transfer tasks to the controller one at a time from a single background thread.
 * scheduleTask posts a task message; on the worker, dispatchTask starts the task at once if the
 * controller is idle and the queue is empty, and queues it otherwise. The constructor registers
 * this object as the controller's status listener. When the controller calls requestNextTask, a
 * second message type makes the worker poll the queue and start the head task.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A general task scheduler listener, it receives task and queue events
 * and dispatches them on the worker thread. Is responsible to start the next pending task when
 * the worker is free.
 *
 */
public abstract class BackgroundDownloader implements Handler.Callback, QueueListener {

    ProgressListener listener;
    AbstractTransferController store;
    Handler handler;
    TransferQueue queue = new TransferQueue();

    BackgroundDownloader(String backgroundThread, AbstractTransferController store) {
        this.store = store;
        this.store.setStatusListener(this);
        // Every handler message runs on this thread's looper, in posting order.
        HandlerThread worker = new HandlerThread(backgroundThread);
        worker.start();
        handler = new Handler(worker.getLooper(), this);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
        this.store.setListener(listener);
    }


    void scheduleTask(TransferTask task) {
        // This skips posting when the controller already reports this id and file name as current.
        if (!this.store.isCurrentTask(task.info.id, task.info.fileName)) {
            handler.sendMessage(handler.obtainMessage(0, task));
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                TransferTask task = (TransferTask) msg.obj;
                dispatchTask(task);
            }
            break;
            case 1: {
                // Pending duplicate "next" requests are dropped, so a burst of calls results in
                // one poll.
                handler.removeMessages(1);
                if (!store.isRunning()) {
                    dispatchNext();
                }
            }
            break;

        }
        return true;
    }

    TransferTask removeTask(int id, String path) {
        return queue.removeMatching(id, path);
    }


    @Override
    public void requestNextTask() {
        this.handler.sendMessage(handler.obtainMessage(1));
    }

    void dispatchTask(TransferTask request) {
        TransferInfo task = request.info;
        // Checked again on the worker thread, since the task may have started running after
        // posting.
        if (this.store.isCurrentTask(task.id, task.fileName)) {
            return;
        }
        // A task starts directly only while the queue is empty, so queued tasks keep their turn
        // ahead of newer ones.
        if (!this.store.isRunning() && queue.size() == 0) {
            this.store.startTask(request);
        } else {
            queue.enqueue(request);
        }
    }

    void dispatchNext() {
        TransferTask ta = queue.poll();

        if (ta != null) {
            this.store.startTask(ta);
        }
    }


    URL buildUrl(String addr, String path) {
        if (path != null) {
            String url = String.format("http://%s%s", addr, path);
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
