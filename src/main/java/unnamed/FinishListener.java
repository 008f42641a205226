package unnamed;

/**
 * Called from TransferWorker.reset() after every run, whether it succeeded or not.
 */
public interface FinishListener {
    public void onFinished();
}
