/*
 * Base for controllers that hand one TransferTask at a time to a worker the subclass builds, run
 * it on the executor and, when the worker calls onFinished, clear it and ask the status listener
 * for the next task.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs one transfer at a time on a single-thread executor. worker is non-null from startTask until
 * onFinished.
 */
public abstract class AbstractTransferController implements FinishListener {

    /**
     * Given to each worker in startTask, so setting a new listener affects only workers started
     * afterwards.
     */
    ProgressListener listener;
    Executor executor = Executors.newFixedThreadPool(1);
    Context context;
    private TransferWorker worker;
    private QueueListener statusListener;


    AbstractTransferController(Context context) {
        this.context = context;
    }

    protected void setStatusListener(QueueListener statusListener) {
        this.statusListener = statusListener;
    }

    boolean isRunning() {
        return worker != null;
    }

    TransferTask cancelCurrentTask() {
        return isRunning() ? worker.cancel() : null;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + this.worker;
    }

    protected void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when the path is null or no worker is set; otherwise the worker's isTaskFor
     * decides.
     */
    boolean isCurrentTask(int taskId, String path) {

        if (path != null && worker != null) {
            return worker.isTaskFor(taskId, path);
        }

        return false;
    }

    /**
     * Replaces worker without checking isRunning, so a task should only be started while the
     * controller is idle.
     */
    void startTask(TransferTask task) {

        worker = createWorker();
        worker.setTask(task);
        worker.setListener(listener);
        worker.setFinishListener(this);
        executor.execute(worker);
    }

    @Override
    public void onFinished() {
        // Cleared before requesting the next task, so isRunning already reports idle while
        // requestNextTask runs. statusListener must be set before any worker finishes.
        worker = null;
        statusListener.requestNextTask();
    }

    abstract TransferWorker createWorker();
}
