package unnamed;

/**
 * Called from TransferTask2.reset() after every run, whether it succeeded or not.
 */
public interface FinishListener {
    public void onFinished();
}
