/*
 * Each run checks liveness by calling getStatus on the camera with the stored timeout and counts
 * consecutive failures in missedCount. A success resets the count to zero. Both the camera and the
 * listener are held weakly, so the task never keeps them alive.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * Timer task that polls camera status and reports a disconnect once maxMisses polls in a row have
 * failed.
 */
public class DisconnectWatchdog extends TimerTask {
    private WeakReference<AbstractCameraClient> cameraRef;
    private WeakReference<DisconnectListener> callbackRef;
    private int maxMisses;
    private int timeout;
    private int missedCount;

    /**
     * missedCount starts at zero. Neither reference is checked for null here, so a null camera or
     * listener just makes every run return early.
     */
    public DisconnectWatchdog(AbstractCameraClient camera, int maxMisses, int timeout, DisconnectListener cb) {
        this.cameraRef = new WeakReference<>(camera);
        this.callbackRef = new WeakReference<>(cb);
        this.maxMisses = maxMisses;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        // If either object has been collected, the tick is skipped and missedCount is left
        // unchanged.
        if (cameraRef.get() == null || callbackRef.get() == null) return;
        AbstractCameraClient camera = this.cameraRef.get();
        DisconnectListener callback = this.callbackRef.get();
        HashMap<String, Object> probe = camera.getStatus(timeout);
        boolean failed = true;
        if (probe != null) {
            // equals(0) compares against a boxed Integer, so a Long 0 or the string "0" still
            // counts as a miss.
            if (probe.containsKey("errorCode") && probe.get("errorCode").equals(0)) {
                failed = false;
                missedCount = 0;
            }
        }
        if (failed) {
            missedCount++;
            // The callback fires on every failing tick once the threshold is reached, not just
            // once. With maxMisses 3, failing ticks 3, 4, 5 and so on each call onDisconnected
            // until a success resets the count.
            if (missedCount >= maxMisses && callback != null) {
                callback.onDisconnected();
            }
        }
    }
}
