package com.quanotra.mitube.dvr;

import com.apkfuns.logutils.LogUtils;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Watches the link to a dashcam by pinging it while it stays connected at the same address. When
 * it no longer answers, the manager disconnects and tells the screen, as the keep-alive does.
 */
class PingProcess implements Runnable {
    private static final int PING_PERIOD = 20000;
    private static final int PING_TIMEOUT = 3000;
    private static final int PING_TRIES = 3;

    private final DvrManager mDvrManager;
    private final String mIp;

    PingProcess(DvrManager dvrManager, String ip) {
        mDvrManager = dvrManager;
        mIp = ip;
    }

    @Override
    public void run() {
        while (DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT && mIp != null && mIp.equals(mDvrManager.getDeviceIP())) {
            if (!isReachable()) {
                LogUtils.e("PingProcess: " + mIp + " does not answer");
                mDvrManager.deviceDisconnectAndReconnect(false, true, false, false, true);
                return;
            }
            try {
                Thread.sleep(PING_PERIOD);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean isReachable() {
        for (int i = 0; i < PING_TRIES; i++) {
            try {
                if (InetAddress.getByName(mIp).isReachable(PING_TIMEOUT)) {
                    return true;
                }
            } catch (IOException e) {
                LogUtils.e("PingProcess: " + e);
            }
        }
        return false;
    }
}
