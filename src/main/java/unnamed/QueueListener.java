package unnamed;

/**
 * Told by a transfer controller when its worker has finished, so the next queued task can start.
 */
public interface QueueListener {
    void requestNextTask();
}
