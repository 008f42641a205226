package unnamed;

import android.content.Context;

/**
 * Base for one transfer worker. Every outcome goes to listener.onProgress as (info, completed,
 * total, code). Error and stop calls send 0 and -1.
 */
public abstract class TransferWorker implements Runnable {
    public final static String TAG = TransferWorker.class.getSimpleName();

    Context context;
    volatile boolean cancelled = false;

    TransferTask task;
    final int progressCode;
    final int errorCode;
    final int completeCode;
    final int stopCode;
    final int failCode;

    ProgressListener listener;
    FinishListener finishListener;

    /**
     * Codes are given in this order: progress, error, complete, stop, fail.
     */
    TransferWorker(Context context, int progressCode, int errorCode, int completeCode, int stopCode, int failCode) {
        this.context = context;

        this.progressCode = progressCode;
        this.errorCode = errorCode;
        this.completeCode = completeCode;
        this.stopCode = stopCode;
        this.failCode = failCode;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setFinishListener(FinishListener finished) {
        this.finishListener = finished;
    }

    public void setTask(TransferTask task){
        this.task = task;
    }

    /**
     * True only for a worker that is not cancelled and whose task matches both id and file name.
     */
    public boolean isTaskFor(int id, String fileName){
        if (!this.cancelled
                && this.task != null
                && this.task.info != null
                && this.task.info.id == id
                && this.task.info.fileName.equals(fileName)) {
            return true;
        }
        return false;
    }

    void notifyProgress(long completed, long total) {
        if(listener != null)
            this.listener.onProgress(this.task.info, completed, total, this.progressCode);
    }

    void notifyError(Exception e, int code) {
        e.printStackTrace();
        if(listener != null)
            this.listener.onProgress(this.task == null ? null : this.task.info, 0l, -1l, code);
    }

    void notifyFailure(Exception e) {
        notifyError(e, this.errorCode);
    }

    void notifyComplete(long completed, long total) {
        if(listener != null)
            this.listener.onProgress(this.task.info, completed, total, this.completeCode);
    }

    void notifyStopped(){
        if(listener != null)
            this.listener.onProgress(this.task.info, 0l, -1l, this.stopCode);
    }

    /**
     * Only the first call returns the task, and later calls return null. It reports stopCode and
     * sets cancelled, which running loops check. It does not stop any I/O itself.
     */
    public TransferTask cancel(){
        if(this.cancelled) return null;
        this.cancelled = true;
        this.notifyStopped();
        return this.task;
    }

    /**
     * Clearing the listener stops all later reports. The finish listener is kept and called on
     * every reset.
     */
    public void reset(){
        this.task = null;
        this.listener = null;
        if(this.finishListener != null) this.finishListener.onFinished();
    }

    public String toString(){
        return super.toString() + ", " + this.task;
    }

}
