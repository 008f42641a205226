/*
 * Runs one OperationCommand on its own thread, calling writeBleCommand on the wearable until it
 * returns true. A timeout of 0 or less means it retries with no time limit. Between attempts the
 * thread sleeps for the retry time, 50 ms unless changed.
 */
package com.quanotra.ble.project.mercury.utility;

import com.quanotra.ble.component.QuanotraBleDeviceProfile;

import java.util.Date;

/**
 * Retries one BLE write every sleepTime ms until it succeeds, or until timeoutMs passes when that
 * is positive or the thread is interrupted; either of these reports onTimeout once.
 */
public class CommandExecuteThread extends Thread {
    private static final int DEFAULT_SLEEP_TIME_MS = 50;

    OperationCommand command;
    QuanotraBleDeviceProfile wearable;
    long timeoutMs;
    long sleepTime;
    long startTime;

    public CommandExecuteThread(OperationCommand command, QuanotraBleDeviceProfile wearable){
        // A zero timeout makes isTimeout always false, so only success or an interrupt ends the
        // loop.
        this(command,wearable,0);
    }

    public CommandExecuteThread(OperationCommand command, QuanotraBleDeviceProfile wearable,long timeoutMs){
        this.command = command;
        this.wearable = wearable;
        this.timeoutMs = timeoutMs;
        this.sleepTime = DEFAULT_SLEEP_TIME_MS;
    }

    @Override
    public void run() {
        // The clock starts when the thread runs, not when it is built, so any delay before start()
        // does not count toward the timeout.
        this.startTime = (new Date()).getTime();

        // A null command or wearable ends the thread at once, without calling onTimeout.
        if(command == null || wearable == null){
            return;
        }

        while(!wearable.writeBleCommand(command.service, command.characteristic, command.values)){
            // The timeout is checked only after a failed write, so the real wait can pass
            // timeoutMs. With 200 ms and 50 ms sleeps, the check at about 250 ms is the first to
            // exceed it.
            if(isTimeout()){
                if (command.callback != null ) {
                    command.callback.onTimeout();
                }
                return;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (command.callback != null ) {
                    command.callback.onTimeout();
                }
                return;
            }
        }
    }

    private boolean isTimeout(){
        return (timeoutMs > 0) && (((new Date()).getTime() - startTime) > timeoutMs);
    }

    /**
     * This value is read before each sleep, so it affects every later retry.
     */
    public void setRetrySleepTime(long sleepTime){
        this.sleepTime = sleepTime;
    }
}
