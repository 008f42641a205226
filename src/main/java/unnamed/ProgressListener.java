package unnamed;

public interface ProgressListener {

    /**
     * Called with the task plus written of total and the status code.
     */
    void onProgress(TransferInfo task, long written, long total, int status);

}
