package com.quanotra.mitube.dvr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Keeps the dashcam's recording in the state the app expects (DvrManager's start/stopRecordWithTimer
 * arm it; a plain startRecord/stopRecord disarms it). While connected it checks every
 * CHECK_PERIOD ms and sends the record command when the dashcam differs. Uploads and downloads
 * leave the state alone.
 */
public class CameraRecordStateCheckerHandler extends Handler {
    private static final int CHECK_PERIOD = 5000;

    private final DvrManager mDvrManager;

    public CameraRecordStateCheckerHandler(Looper looper, DvrManager dvrManager) {
        super(looper);
        mDvrManager = dvrManager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0 || DvrManager.state_now != DvrManager.STATE_DEVICE_CONNECT) {
            return;
        }
        if (!mDvrManager.isUploading() && !mDvrManager.isDownloading()) {
            mDvrManager.checkIfCameraRecordStateIsMatch();
        }
        sendEmptyMessageDelayed(0, CHECK_PERIOD);
    }
}
