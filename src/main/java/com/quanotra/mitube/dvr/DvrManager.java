/*
 * Manages the app's single link to a dashcam reached over Wi-Fi through the RemoteCamera SDK. It
 * connects and disconnects on a single-thread executor, keeps the link alive with timed status
 * polls, steers the camera's record state, and downloads event files that the camera reports. The
 * singleton mMe holds the Context, the handlers and the per-device state, while the static
 * state_now and list_transferitem are shared with other classes. SDK callbacks arrive through
 * mOnRemoteCameraListener and are moved onto per-kind executors before they update TransferItem
 * states, which DownloadExecutor and startDownload read to pick the next file. Results reach the
 * UI as mHandler messages and LocalBroadcast actions.
 */
package com.quanotra.mitube.dvr;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.apkfuns.logutils.LogUtils;
import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.MainActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.interfaces.AppPrefs;
import com.quanotra.mitube.interfaces.CameraCommand;
import com.quanotra.mitube.interfaces.LocalBroadcast;
import com.quanotra.mitube.interfaces.SettingOptionsUtils;
import com.quanotra.mitube.interfaces.WifiAdmin;
import com.quanotra.mitube.interfaces.WifiConnectionManager;
import com.quanotra.mitube.interfaces.network.ArpNetwork;
import com.quanotra.mitube.interfaces.network.WifiUtils;
import com.quanotra.mitube.objects.DeviceConfigInfo;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.objects.FBLiveType;
import com.quanotra.mitube.storage.StorageLocationManager;
import com.quanotra.mitube.ui.BLEWifiOnOffCommand;
import com.quanotra.mitube.ui.DashcamSettings.DashcamSettingsActivity;
import com.quanotra.mitube.ui.FileListBaseFragment;
import com.quanotra.mitube.ui.FileListDvrActivity;
import com.quanotra.mitube.ui.OTA.OTAUtil;
import com.quanotra.mitube.ui.filelist.TransferItem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mdt.sdk.dashcam.OnRemoteCameraListener;
import mdt.sdk.dashcam.RemoteCamera;

import org.json.JSONObject;

public class DvrManager {

    private static final String TAG = DvrManager.class.getSimpleName() + " %s";

    /**
     * Bundle key set to true when an emergency file reported by the camera makes addTransferItem
     * jump to the transfer screen.
     */
    private static final String ARG_FROM_DEVICE = "arg_from_device";

    public static final String ACTION_DVR_DISCONNECT = "ACTION_DVR_DISCONNECT";
    public static final String ACTION_UPDATE_TRANSFER_COUNT = "ACTION_UPDATE_TRANSFER_COUNT";
    public static final String ACTION_REFRESH_DOWNLOADED_LIST = "ACTION_REFRESH_DOWNLOADED_LIST";
    public static final String EXTRA_TRANSFER_COUNT = "EXTRA_TRANSFER_COUNT";

    public static final String STRING_FIRMWARE_UNZIP_NAME = "SD_CarDV.bin";

    private static final String VENDOR_INFO_PROPERTY_SUPPORTLIVEVIEWFUNCTION = "SupportLiveViewFunction";

    public static final int STATE_NO_CONNECT = 0;
    public static final int STATE_DEVICE_CONNECT = 1;
    /**
     * Global connection state, public and static so other classes read it directly. It becomes
     * STATE_DEVICE_CONNECT only after RemoteCameraConnect gets errorCode 0 from connect. It goes
     * back to STATE_NO_CONNECT on the SDK disconnect callback, in setFakeDisconnected, in
     * deviceDisconnectAndReconnect and when a connect attempt fails.
     */
    public static int state_now = STATE_NO_CONNECT;

    /**
     * Message codes for sendKeepAliveHandler: 0 is the first keep-alive after connecting, 1 is the
     * periodic timer tick and 2 asks the camera for its transfer queue.
     */
    private static final int WHAT_SEND_KEEP_ALIVE_AFTER_CONNECTED = 0;
    private static final int WHAT_SEND_KEEP_ALIVE_TIMER = 1;
    private static final int WHAT_CHECK_TRANSFER_QUEUE = 2;

    /**
     * Transfer items keyed by file name. The states used in this class are 1 waiting, 2
     * transferring, 3 downloaded, 4 failed or incomplete, 10 source not found on the camera and 11
     * out of local space. Items are removed once a download completes, so the map holds only
     * unfinished or failed files.
     */
    private static ConcurrentHashMap<String, TransferItem> list_transferitem = new ConcurrentHashMap<>();

    /**
     * When true, RemoteCameraConnect sets 1080p after connecting and holds its thread until
     * WAIT_FOR_SETRESOLUTION1080P has passed. The connect task clears it after that wait.
     */
    private boolean isNeedChangeResolution = false;

    /**
     * Message codes posted to mHandler for the UI.
     */
    public static final int UI_JUMP_TRANSFER = 901;
    public static final int UI_UPDATE_ITEM_THUMNAIL = 902;
    public static final int UI_SOME_FILES_ARE_NOT_TRANSFER = 903;

    public boolean userStopRecordingWhenDownload = false;
    public boolean askStopRecording = true;
    public boolean StopRecordingInSetting = false;
    public boolean IsLiveViewNoRecord = false;
    public boolean IsLiveViewNoDownload = false;
    public boolean IsLiveViewSwitchCamStop = false;

    /**
     * Timeouts in milliseconds that are passed to RemoteCamera calls.
     */
    public static final int TRANSFER_TIMEOUT = 20000;
    private static final int DEFAULT_SEND_COMMEND_TIMEOUT = 15000;
    private static final int COMD_TIMEOUT            =30000;
    private static final int FILELIST_TIMEOUT        =15000;

    /**
     * Guards intoMediaFolder against starting a second connect task. It is cleared when a connect
     * is submitted and set again when RemoteCameraConnect finishes or finds no usable network.
     */
    private boolean flag_intoMediaFolder = true;

    /**
     * Milliseconds to wait after a successful 1080p command before going on.
     */
    private static final int WAIT_FOR_SETRESOLUTION1080P    = 3000;
    protected static Uri uri;
    /**
     * Holds whichever connect or disconnect task was submitted last, so cancelRemoteCameraConnect
     * and cancelRemoteCameraDisconnect both act on the same future.
     */
    private Future longRunningTaskFuture;
    /**
     * startCheckTransfer refuses to submit a new DownloadExecutor while this future is unfinished.
     */
    private Future<?> mDownloadTaskFuture;

    private boolean isShowWifiSettingDialog = false;

    private String device_ip = null;
    private String model_name;
    private String devicePlatform = null;
    private boolean canLive = false;
    private boolean canSwitchCam = false;
    private boolean isLiving = false;
    private boolean isUploadingFirmware = false;
    private boolean isUploadingSpeedcam = false;
    private boolean isUploadingAudio = false;
    /**
     * When set, the connect task waits on mMe's monitor after connecting and before it posts the
     * connection result. It is cleared before that wait, so the wait happens once for each time it
     * is set.
     */
    private boolean isFirstConnect = false;
    /**
     * Starts as true. Each successful connect recomputes it from the SupportLiveViewFunction field
     * and the firmware region.
     */
    private boolean isSupportLiveViewFunction = true;

    /**
     * Read from the connect result's LiveViewNoKeepAlive field. While live view runs and this is
     * true, timer() skips the keep-alive poll.
     */
    private boolean isLiveViewNoKeepAlive = false;

    private static Handler sendKeepAliveHandler = null;
    private static Handler pingHandler = null;
    private CameraRecordStateCheckerHandler cameraRecordStateCheckerHandler;
    private Handler mHandler = null;
    private static DvrManager mMe;
    private final Context mContext;
    /**
     * Counts consecutive failed keep-alives. A success resets it, and so does passing the
     * threshold in timer().
     */
    private int alive_count = 0;
    /**
     * Interval in milliseconds between keep-alive timer ticks.
     */
    private static int CONNECTION_CHECKING_DURATION = 20000;
    /**
     * While set, timer() tolerates one more failed keep-alive before it disconnects.
     */
    private boolean isformatsd = false;
    /**
     * Derived from the platform reported at connect. It selects the alternate URLs, path splitting
     * and file-list handling in this class.
     */
    private boolean isICatchPlatform = false;
    private boolean isCancelWifiConnect = false;

    /**
     * Single-thread executor, so DownloadExecutor runs never overlap.
     */
    private ExecutorService mDownloadThread;
    public BLEWifiOnOffCommand mBleCommand;

    /**
     * After a successful connect only one of these two fields is set: the ARP entry when one was
     * found, otherwise the Wi-Fi MAC. RemoteCameraDisconnect uses whichever is set to release the
     * device connection and then clears it.
     */
    private String currentActiveDeviceWifiMac;
    private ArpNetwork currentActiveDeviceArpNetwork;
    public RemoteCamera remoteCamera;

    /**
     * Camera recording status
     *
     * True: Need recording after connected.
     *
     * False: Need stop recording after connected.
     */
    private boolean isCameraRecording;
    /**
     * Each runnable is created once and reused. Its fields are overwritten before every submit.
     */
    private RemoteCameraConnect mRemoteCameraConnect;
    private RemoteCameraDisconnect mRemoteCameraDisconnect;
    /**
     * Single-thread executor, so connect and disconnect tasks run one at a time in the order they
     * were submitted.
     */
    private ExecutorService executorService;

    /**
     * Resource string that model_name is reset to on disconnect.
     */
    private String DEFAULT_DEVICE_NAME;


    /**
     * Creates both executors, the RemoteCamera with its callback listener and the three handler
     * threads. The device name is read from resources here, so the Context must be usable at
     * construction.
     */
    private DvrManager(Context context) {
        LogUtils.i("DvrManager() context : " + context);
        LogUtils.i("DvrManager() mMe : " + mMe);
        mDownloadThread = Executors.newSingleThreadExecutor();
        executorService = Executors.newSingleThreadExecutor();
        this.mContext = context;
        remoteCamera = new RemoteCamera(context);
        remoteCamera.setOnRemoteCameraListener(mOnRemoteCameraListener);
        DEFAULT_DEVICE_NAME = mContext.getString(R.string.string_device_name);
        initHandler();
    }

    /**
     * Lazy singleton without synchronization. Later calls ignore their context argument and return
     * the instance built with the first context.
     */
    public static DvrManager getInstance(Context context) {
        if (null == mMe) {
            LogUtils.i("DvrManager getInstance() context : " + context);
            mMe = new DvrManager(context);
        }
        return mMe;
    }

    /**
     * Uses the activity's SQLManager when the stored context is a BaseActivity, otherwise the
     * shared SQLManager instance.
     */
    private SQLManager getSQLManager() {
        if (mContext instanceof BaseActivity) {
            return ((BaseActivity) mContext).getSQLManager();
        }
        return SQLManager.getInstance(mContext);
    }

    public void setBLEWifiCommand(BLEWifiOnOffCommand mBleCommand) {
        this.mBleCommand = mBleCommand;
    }

    /**
     * Each handler gets its own HandlerThread looper. Keep-alive network calls, pings and
     * record-state checks therefore run off the main thread and do not block each other.
     */
    private void initHandler() {
        final String pingThreadName = TAG + "_ping";
        HandlerThread thread = new HandlerThread(SendKeepAliveHandler.class.getSimpleName());
        thread.start();
        sendKeepAliveHandler = new SendKeepAliveHandler(thread.getLooper());
        HandlerThread pingThread = new HandlerThread(pingThreadName);
        pingThread.start();
        pingHandler = new Handler(pingThread.getLooper());
        HandlerThread cameraThread = new HandlerThread(CameraRecordStateCheckerHandler.class.getSimpleName());
        cameraThread.start();
        cameraRecordStateCheckerHandler = new CameraRecordStateCheckerHandler(cameraThread.getLooper(), this);
    }

    /**
     * Only one UI handler is held at a time, and messages sent while none is set are dropped.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Clears the handler only when it is the one currently set, so a closing screen cannot remove
     * a newer screen's handler.
     */
    public void removeHandler(Handler handler) {
        if (mHandler == handler)
            mHandler = null;
    }

    public boolean isLiveViewNoKeepAlive() {
        return isLiveViewNoKeepAlive;
    }

    public void IsFormatSDCard(boolean isformatsd) {
        this.isformatsd = isformatsd;
    }

    /**
     * Each callback kind is handed to its own single-thread executor. Notifications, file progress
     * and thumbnail results are each handled in arrival order, off the SDK's calling thread, and a
     * slow handler of one kind does not delay the others.
     */
    private OnRemoteCameraListener mOnRemoteCameraListener = new OnRemoteCameraListener() {
        private ExecutorService executorNotification = Executors.newSingleThreadExecutor();
        private ExecutorService executorFileTransfer = Executors.newSingleThreadExecutor();
        private ExecutorService executorThumbnailTransfer = Executors.newSingleThreadExecutor();

        @Override
        public void onNotification(final int id, final HashMap<String, Object> param) {
            executorNotification.execute(new Runnable() {
                @Override
                public void run() {
                    DvrManager.this.onNotification(id, param);
                }
            });
        }

        @Override
        public void onFileTransfer(final Object userInfo,
                                   final DocumentFile localDocFile,
                                   final String remotePath,
                                   final long sizeNow,
                                   final long sizeAll,
                                   final HashMap fileInfo,
                                   final int transferStatus) {
            executorFileTransfer.execute(new Runnable() {
                @Override
                public void run() {
                    DvrManager.this.onFileTransfer(userInfo,
                            localDocFile,
                            remotePath,
                            sizeNow,
                            sizeAll,
                            fileInfo,
                            transferStatus);
                }
            });
        }

        @Override
        public void onThumbTransfer(final Object userInfo,
                                    final DocumentFile localDocFile,
                                    final String remotePath,
                                    final long sizeNow,
                                    final long sizeAll,
                                    final HashMap fileInfo,
                                    final boolean isIdr,
                                    final int transferStatus) {
            executorThumbnailTransfer.execute(new Runnable() {
                @Override
                public void run() {
                    DvrManager.this.onThumbTransfer(userInfo,
                            localDocFile,
                            remotePath,
                            sizeNow,
                            sizeAll,
                            fileInfo,
                            isIdr,
                            transferStatus);
                }
            });
        }

        // Runs directly on the SDK's thread. It marks the link down, sends 3301 with false and 305
        // to the UI, and broadcasts ACTION_DVR_DISCONNECT without the error dialog.
        @Override
        public void onDisconnected() {
            MLog.e("fitow_bt", "onDisconnected()");
            state_now = STATE_NO_CONNECT;
            if (mHandler != null) {
                sendHandleMessage(mHandler.obtainMessage(3301, false));
            }
            OTAUtil.checkOtaPrompt(mContext);
            sendHandleMessage(305);
            DvrManager.this.onDisconnected(false);
        }
    };

    public void setNeedChangeResolution(boolean isNeedChangeResolution) {
        this.isNeedChangeResolution = isNeedChangeResolution;
    }

    /**
     * Returns false at once when there is neither an active device connection nor a Wi-Fi MAC.
     * Otherwise it queries Vendor.DeviceInfo.1080P and returns true only for errorCode 0 with a
     * param containing "YES".
     */
    public boolean checkResolution1080P() {
        LogUtils.i(TAG, "checkResolution1080P");
        if (WifiConnectionManager.getInstance(mContext).getActiveDeviceWifiConnectionInfo() == null && TextUtils.isEmpty(WifiUtils.getWifiMac())) {
            return false;
        }
        String cmd = "http://" + device_ip + "/cgi-bin/Config.cgi?action=get&property=Vendor.DeviceInfo.1080P";
        HashMap<String, Object> result = remoteCamera.sendCommand(cmd, FILELIST_TIMEOUT);
        MLog.i("sendCommand", cmd);
        logCommandResult("checkResolution1080P", result);
        if (result.get("errorCode").equals(0)) {
            String param = (String) result.get("param");
            if (param.contains("YES")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives up only when both checks fail, meaning no active connection info and no connected
     * active device. It returns true only for errorCode 0 and a status param containing "OK".
     */
    public boolean sendKeepAlive() {
        LogUtils.i(TAG, "sendKeepAlive");

        if (WifiConnectionManager.getInstance(mContext).getActiveDeviceWifiConnectionInfo() == null
                && !WifiConnectionManager.getInstance(mContext).isConnectedActiveDevice()) {
            return false;
        }

        HashMap<String, Object> result = remoteCamera.getStatus(FILELIST_TIMEOUT);
        logCommandResult("sendKeepAlive", result);
        if (result.get("errorCode").equals(0)) {
            String param = (String) result.get("param");
            if (param.contains("OK")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not re-arm while a tick is already pending, so repeated calls never stack extra timers.
     */
    public void startCheckTimer(long millisecond) {
        LogUtils.i("hasMessages?");
        if (sendKeepAliveHandler.hasMessages(WHAT_SEND_KEEP_ALIVE_TIMER))
            return;

        LogUtils.i("millis " + millisecond);
        sendKeepAliveHandler.sendEmptyMessageDelayed(WHAT_SEND_KEEP_ALIVE_TIMER, millisecond);
    }

    public void startCheckTimer() {
        startCheckTimer(CONNECTION_CHECKING_DURATION);
    }

    public boolean isSupportLiveViewFunction() {
        return isSupportLiveViewFunction;
    }

    private boolean isDownloadingOrLiving() {
        boolean bDownLoadStatus = isDownloading();
        boolean bLiveViewStatus = isLiving();
        LogUtils.i(bDownLoadStatus + " || " + bLiveViewStatus);
        return bDownLoadStatus || bLiveViewStatus;
    }

    /**
     * Removes every pending message on sendKeepAliveHandler, including the first keep-alive and
     * the queue check, not only the timer tick.
     */
    public void stopCheckTimer() {
        LogUtils.i("stopCheckTimer");
        MLog.i("nabi", "stopCheckTimer()");
        sendKeepAliveHandler.removeCallbacksAndMessages(null);
    }

    /**
     * When the camera is not at 1080p and the set command succeeds, the calling thread sleeps for
     * WAIT_FOR_SETRESOLUTION1080P milliseconds.
     */
    public void set1080pIfItIsNot() {
        boolean result = checkResolution1080P();
        LogUtils.i("checkResolution1080P: " + result);
        if (!result) {
            boolean resolutionSet = setResolution1080p();   // set to 1080p
            if (resolutionSet) {
                LogUtils.i("setResolutionSuccess: " + resolutionSet + " sleep for 3s");
                try {
                    Thread.sleep(WAIT_FOR_SETRESOLUTION1080P);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
                LogUtils.i("setResolutionSuccess: wake up");
            }
        }
    }

    public boolean setResolution1080p() {
        String cmd = "http://" + device_ip + "/cgi-bin/Config.cgi?action=set&property=VideoRes1080P&value=YES";
        HashMap<String, Object> result = remoteCamera.sendCommand(cmd, FILELIST_TIMEOUT);
        logCommandResult("VideoRes1080P", result);
        MLog.i("nabi", "setResolution1080p() result : " + result);
        if (result.get("errorCode").equals(0)) {
            return true;
        }
        return false;
    }

    public void intoMediaFolder(boolean show_wifi_dialog) {
        setShowWifiSettingDialog(show_wifi_dialog);
        intoMediaFolder();
    }

    public void appExit() {
        String cmd = "http://" + device_ip + "/cgi-bin/Config.cgi?action=set&property=AppExit&value=YES";
        HashMap<String, Object> result = remoteCamera.sendCommand(cmd, FILELIST_TIMEOUT);
        MLog.i("nabi", "appExit() result : " + result);
        logCommandResult("AppExit", result);
    }

    /**
     * The param text is parsed into a property map by CameraCommand.getAllParamFromDevice. The
     * result is true only when Vendor.DeviceInfo.ExternalPowerExist equals "yes" in any case, and
     * a null param gives false.
     */
    public boolean isExternalPowerExist() {
        String cmd = "http://" + device_ip + "/cgi-bin/Config.cgi?action=get&property=Vendor.DeviceInfo.ExternalPowerExist";
        HashMap<String, Object> result = remoteCamera.sendCommand(cmd);
        logCommandResult("ExternalPowerExist", result);
        String param = (String) result.get("param");
        if (param == null) {
            return false;
        }
        HashMap allParams = CameraCommand.getAllParamFromDevice(param);
        MLog.i("nabi", "isExternalPowerExist() allParams : " + allParams);
        String externalPowerExist = (String) allParams.get("Vendor.DeviceInfo.ExternalPowerExist");
        MLog.i("nabi", "isExternalPowerExist() param : " + externalPowerExist);
        if (externalPowerExist != null && externalPowerExist.equalsIgnoreCase("yes")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when already disconnected. Otherwise it marks the link down, tells the UI, runs
     * the full teardown with AppExit and Wi-Fi release, and broadcasts ACTION_DVR_DISCONNECT.
     */
    public void setFakeDisconnected() {
        if (state_now == STATE_NO_CONNECT)
            return;

        state_now = STATE_NO_CONNECT;
        if (null != mHandler) {
            sendHandleMessage(mHandler.obtainMessage(3301, false));
        }
        DeviceDisconnectAndExit();
        LocalBroadcast.send(mContext, ACTION_DVR_DISCONNECT);
    }

    public void setCancelWifiConnect(boolean cancel) {
        MLog.i("nabi", "setCancelWifiConnect() cancel : " + cancel);
        isCancelWifiConnect = cancel;
    }

    public void setShowWifiSettingDialog(boolean isShowWifiSettingDialog) {
        this.isShowWifiSettingDialog = isShowWifiSettingDialog;
    }

    /**
     * There are three cases. When disconnected and no connect is running, a pending disconnect is
     * cancelled and a connect task is submitted. When connected, only message 301 is sent. When
     * disconnected while a connect is already running, nothing happens.
     */
    public void intoMediaFolder() {
        MLog.i("nabi", "intoMediaFolder() isShowWifiSettingDialog : " + isShowWifiSettingDialog);
        MLog.i("nabi", "intoMediaFolder() state_now : " + state_now);
        MLog.i("nabi", "intoMediaFolder() flag_intoMediaFolder : " + flag_intoMediaFolder);
        if (state_now != STATE_DEVICE_CONNECT && flag_intoMediaFolder) {
            flag_intoMediaFolder = false;
            cancelRemoteCameraDisconnect();
            doRemoteCameraConnect(isShowWifiSettingDialog);
        } else if (state_now == STATE_DEVICE_CONNECT) {
            sendHandleMessage(301);
        }
    }

    public void setFirstConnectDevice(boolean set) {
        isFirstConnect = set;
    }

    public void sendHandleMessage(int cmd) {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(cmd);
        }
    }

    public void sendHandleMessage(Message message) {
        if (null != mHandler) {
            mHandler.sendMessage(message);
        }
    }
    public void sendHandleMessageDelayed(Message message, int time) {
        if (null != mHandler) {
            mHandler.sendMessageDelayed(message, time);
        }
    }

    public void removeHandlerMessage() {
        if (null != mHandler)
            mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isLiving() {
        return isLiving;
    }

    public void setLiving(boolean living) {
        LogUtils.i("living = " + living);
        this.isLiving = living;
    }

    public String getModelName() {
        return model_name;
    }

    public String getDeviceIP() {
        return device_ip;
    }

    public void setDevicePlatform(String platform) {
        this.devicePlatform = platform;
    }

    public String getDevicePlatform() {
        return devicePlatform == null ? "" : devicePlatform;
    }

    /**
     * Runs on its own HandlerThread, so the blocking keep-alive and queue commands it triggers
     * never run on the main thread.
     */
    private class SendKeepAliveHandler extends Handler {
        SendKeepAliveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MLog.i("nabi", "handleMessage() msg.what : " + msg.what);
            if (msg.what == WHAT_SEND_KEEP_ALIVE_AFTER_CONNECTED) {
                checkTransferAndSendKeepAlive();
            } else if (msg.what == WHAT_SEND_KEEP_ALIVE_TIMER) {
                timer();
            } else if (msg.what == WHAT_CHECK_TRANSFER_QUEUE) {
                checkTransferQueue();
            }
        }

        /**
         * The next tick is armed before anything else, so the timer keeps running even on ticks
         * that skip the poll. Example with isformatsd false and one tick every 20 s: the first
         * failure leaves alive_count at 1, which is not above 1, and the second failure makes it
         * 2, which starts the disconnect. The disconnect runs only on API levels above 26; on
         * older levels the counter is just reset.
         */
        private void timer() {
            LogUtils.i("state_now = " + state_now);
            if (state_now == STATE_DEVICE_CONNECT) {
                startCheckTimer();
                LogUtils.i("state_now isDownloading : " + isDownloading() + ", isLiving : " + isLiving() + ", isLiveViewNoKeepAlive() : " + isLiveViewNoKeepAlive());
                if (isDownloading() && isLiving()) {
                    return;
                }
                if (isLiving() && isLiveViewNoKeepAlive()) {
                    return;
                }

                if (!sendKeepAlive()) {
                    alive_count += 1;
                } else {
                    alive_count = 0;
                }

                int countnumber = isformatsd ? 2 : 1;
                LogUtils.i("timer() alive_count : " + alive_count + ", countnumber : " + countnumber);
                if (alive_count > countnumber) {
                    alive_count = 0;
                    if (Build.VERSION.SDK_INT > 26) {
                        LogUtils.i("timer() deviceDisconnectAndReconnect()");
                        // Disconnects without reconnecting, releases the device Wi-Fi, skips
                        // AppExit and asks for the disconnect error dialog.
                        deviceDisconnectAndReconnect(false, true, false, false, true);
                    }
                }
            }
        }

        /**
         * Posted 2 s after a successful connect. It sends one keep-alive and, with storage
         * permission, starts a transfer check that resets every item to waiting. It asks for the
         * transfer queue 3 s later and starts the periodic timer.
         */
        private void checkTransferAndSendKeepAlive() {
            MLog.i("nabi", "checkTransferAndSendKeepAlive()");
            sendKeepAlive();

            if (DvrUtils.checkStorageRuntimePermission(mContext)) {
                startCheckTransfer(false, true);
            }

            sendKeepAliveHandler.sendEmptyMessageDelayed(WHAT_CHECK_TRANSFER_QUEUE, 3000);

            startCheckTimer();
            // On API level 25 and below, a PingProcess is also posted for devices that DvrUtils
            // does not report as combo BT devices.
            if (Build.VERSION.SDK_INT <= 25) {
                boolean isComboBTDevice = DvrUtils.isComboBTDevice(mContext);
                MLog.i("nabi", "checkTransferAndSendKeepAlive() isComboBTDevice : " + isComboBTDevice);
                if (!isComboBTDevice) {
                    pingHandler.post(new PingProcess(DvrManager.this, device_ip));
                }
            }
        }
    }

    /**
     * Asks the camera to broadcast its transfer queue. On other platforms the queue is assumed to
     * arrive through the SDK notification callback, because the result here is only logged.
     */
    public void checkTransferQueue() {
        LogUtils.i(TAG, "send checkTransferQueue...");
        HashMap<String, Object> result = remoteCamera.broadcastTransferQueue(DEFAULT_SEND_COMMEND_TIMEOUT);
        logCommandResult("checkTransferQueue", result);

        // On iCatch, the queue is read here and passed on as a transfer queue notification.
        if (isICatchPlatform) {
            Object paramObj = result.get("param");
            if (null != paramObj) {
                String param = (String) paramObj;
                // Only lines containing "=" are kept, each followed by a newline. For example
                // "a=1\nfoo\nb=2" becomes "a=1\nb=2\n". The StringBuilder is stored as the param,
                // and handleAITEvent calls toString on it.
                String[] notifications = param.split("\n");
                HashMap<String, Object> fakeEvents = new HashMap<>();
                StringBuilder fakeNotification = new StringBuilder();
                for (String notification : notifications) {
                    if (notification.contains("=")) {
                        fakeNotification.append(notification).append("\n");
                    }
                }
                fakeEvents.put("param", fakeNotification);
                onNotification(0, fakeEvents);
            }
        }
    }

    public boolean isInEmergencyRecording() {
        LogUtils.i(TAG, "isInEmergencyRecording");
        String cameraRecordResult = getCameraRecordResult();
        return "Emergency".equalsIgnoreCase(cameraRecordResult);
    }

    /**
     * Throws IllegalThreadStateException on the main looper, because the SDK query runs on the
     * calling thread.
     */
    public boolean isCameraRecording() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.e(TAG, "isCameraRecording can not run in main thread.");
            throw new IllegalThreadStateException();
        }
        return remoteCamera.isCameraRecording();
    }

    /**
     * Returns null when the result is null, has no errorCode or has a non-zero errorCode.
     * Otherwise it returns the status string the camera sent.
     */
    public String getCameraRecordResult() {
        HashMap<String, Object> result = remoteCamera.getRecordStatus(FILELIST_TIMEOUT);
        logCommandResult("getCameraRecordResult", result);
        String resultString = null;
        if (result != null) {
            if (result.containsKey("errorCode") && result.get("errorCode").equals(0)) {
                resultString = (String) result.get("param");
            }
        }

        return resultString;
    }

    boolean isUploading() {
        return isUploadingFirmware || isUploadingSpeedcam || isUploadingAudio;
    }

    /**
     * @return true if the camera record state matches the expected one; otherwise the record
     * command for the expected state is sent and false is returned.
     */
    boolean checkIfCameraRecordStateIsMatch() {
        {   // In emergency recording, the state is never treated as matching.
            String cameraRecordState = getCameraRecordResult();
            LogUtils.i("cameraRecordState = " + cameraRecordState);
            if ("Emergency".equalsIgnoreCase(cameraRecordState)) {
                return false;
            }
            LogUtils.i("isCameraRecording = " + isCameraRecording);
            // A null or unknown state counts as not recording. For example, with isCameraRecording
            // true and a camera state of "Standby", false differs from true, so startRecord is
            // sent and false is returned.
            if ("Recording".equalsIgnoreCase(cameraRecordState) == isCameraRecording) {
                return true;
            } else {
                if (isCameraRecording) {
                    startRecord();
                } else {
                    stopRecord();
                }
                return false;
            }
        }
    }

    /**
     * True when any item is waiting (1) or transferring (2). The map is concurrent, so iterating
     * its keys while other threads modify it does not throw.
     */
    public boolean isDownloading() {
        if (null != list_transferitem && !list_transferitem.isEmpty()) {
            for (String key : list_transferitem.keySet()) {
                TransferItem item = list_transferitem.get(key);
                if (null != item) {
                    if (item.state == 2 || item.state == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the command succeeds and the UIMode param contains "VIDEO". Error codes are
     * only logged.
     */
    public boolean isUiInRecordingMode() {
        LogUtils.i("isUiInRecordingMode");
        String cmd = "http://" + device_ip + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.UIMode";
        HashMap<String, Object> result = remoteCamera.sendCommand(cmd, DEFAULT_SEND_COMMEND_TIMEOUT);
        logCommandResult("isUiInRecordingMode", result);
        if (result.get("errorCode") == null || !result.get("errorCode").equals(0)) {
            if (result.get("errorCode") != null)
                LogUtils.e(TAG, "FNSdk errorCode => " + result.get("errorCode"));
            else
                LogUtils.e(TAG, "FNSdk errorCode => null");
        } else {
            if (result.get("param") != null && result.get("param") instanceof String) {
                String mode = (String) result.get("param");
                if (mode.contains("VIDEO"))
                    return true;
            }
        }
        return false;
    }

    public String getDVRLiveStreamUrl() {
        String url = "";
        if (null == device_ip || device_ip.isEmpty()) {
            LogUtils.e(TAG, "getDVRLiveStreamUrl => device ip is null or empty.");
            return url;
        }

        return "rtsp://" + device_ip + "/liveRTSP/" + getStreamAV();
    }

    /**
     * av3 only when the stored device config has isSupportMjpegStream == 1. A missing config or
     * any other value gives av4.
     */
    private String getStreamAV() {
        DeviceConfigInfo configInfo = getSQLManager().deviceInfo.getActiveDeviceConfig();
        return configInfo != null && configInfo.isSupportMjpegStream == 1
                ? "av3" : "av4";
    }

    public boolean isCanLive() {
        return canLive;
    }

    public boolean isCanSwitchCam() {
        return canSwitchCam;
    }

    public void setCanSwitchCam(boolean can) {
        this.canSwitchCam = can;
    }

    /**
     * Drops any pending message 0 on the record-state checker before sending the command, so a
     * check queued earlier does not run first.
     */
    public void stopRecord() {
        cameraRecordStateCheckerHandler.removeMessages(0);
        HashMap<String, Object> result = remoteCamera.stopRecord();
        logCommandResult("stopRecord", result);
    }

    public void startRecord() {
        cameraRecordStateCheckerHandler.removeMessages(0);
        HashMap<String, Object> result = remoteCamera.startRecord();
        logCommandResult("startRecord", result);
    }

    /**
     * The target flag is set before the command and before message 0 is queued, so the checker
     * compares the camera against the new target.
     */
    public void stopRecordWithTimer() {
        isCameraRecording = false;
        stopRecord();
        cameraRecordStateCheckerHandler.sendEmptyMessage(0);
    }


    public void startRecordWithTimer() {
        isCameraRecording = true;
        startRecord();
        cameraRecordStateCheckerHandler.sendEmptyMessage(0);
    }

    public void clearDownloadThumbs() {
        LogUtils.i(TAG, "clearDownloadThumbs");
        remoteCamera.stopDownloadThumb(null);
    }

    public void clearDownloadList(boolean destroyFile) {
        LogUtils.i("stopDownloadFile " + destroyFile);
        remoteCamera.stopDownloadFile(null, destroyFile);
    }

    /**
     * For video files, the companion log file from DvrUtils.getLogPath is stopped before the video
     * itself.
     */
    public void clearDownloadFile(String srcPath, boolean destroyFile) {
        if (DvrUtils.isVideo(srcPath)) {
            String logPath = DvrUtils.getLogPath(srcPath);
            LogUtils.i(TAG, "clear download path => " + logPath);
            remoteCamera.stopDownloadFile(logPath, destroyFile);
        }

        LogUtils.i(TAG, "clear download path => " + srcPath);
        remoteCamera.stopDownloadFile(srcPath, destroyFile);
        LogUtils.i(TAG, "clear download path finish");

    }

    /**
     * Clears the persisted download list, deletes the local file of every queued item, then
     * empties the map.
     */
    public void clearAllDownloadingFile() {
        DvrPrefs.get().removeDownloadList();
        if (null != list_transferitem) {
            for (TransferItem item : list_transferitem.values()) {
                DvrUtils.deleteLocalFile(mContext, item.getPhonePath());
            }
            list_transferitem.clear();
        }
        LogUtils.i("size is: " + list_transferitem.size());
    }

    /**
     * Runs on a new thread because stopRecord and the transfer check call the camera. It then
     * posts UI_JUMP_TRANSFER without a bundle. The EX variant below does the same without the
     * jump.
     */
    public void stopRecordThenStartTransfer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopRecord();
                LogUtils.i("stopRecordThenStartTransfer");
                startCheckTransfer();
                sendHandleMessage(UI_JUMP_TRANSFER, null);
            }
        }).start();
    }

    public void stopRecordThenStartTransferEX() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopRecord();
                LogUtils.i("stopRecordThenStartTransfer");
                startCheckTransfer();
            }
        }).start();
    }

    /**
     * Returns silently on the main thread. With isICatchPlatform, the path split on "/" must give
     * exactly four segments: "/DCIM/EVENT/a.mp4" gives "", "DCIM", "EVENT", "a.mp4", so the folder
     * is "DCIM/EVENT" and the name is "a.mp4". Any other count produces errorCode -1, which is
     * only logged.
     */
    public void deleteFile(String filePath) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.e(TAG, "Called delete file in UI thread");
            return;
        }

        long time = System.currentTimeMillis();
        HashMap<String, Object> result = null;
        if (!isICatchPlatform) {
            result = remoteCamera.deleteFile(filePath);
        } else {
            String[] segments = filePath.split("/");
            if (segments.length == 4) {
                URL url = CameraCommand.commandICatchDeleteFileUrl(segments[1] + "/" + segments[2], segments[3]);
                result = remoteCamera.sendCommand(url.toString());
            } else {
                result = new HashMap<String, Object>();
                result.put("errorCode", -1);
            }
        }
        LogUtils.i("[deleteFile] spent time = " + (System.currentTimeMillis() - time));
        logCommandResult("deleteFile", result);
        if ((null != result)
                && !result.get("errorCode").equals(0)
            ) {
            LogUtils.e(TAG, "Delete file error. error code: " + result.get("errorCode").toString());
        }
    }

    /**
     * Deletes the main file when a path is given, then each value of eventFiles. The map's keys
     * are not used.
     */
    public void deleteFiles(String filePath, HashMap<String, String> eventFiles) {
        if (null != filePath && !filePath.isEmpty())
            deleteFile(filePath);

        if (null != eventFiles && !eventFiles.isEmpty()) {
            for (String keyPath : eventFiles.keySet()) {
                deleteFile(eventFiles.get(keyPath));
            }
        }
    }


    /**
     * Both shortcuts release the device Wi-Fi without reconnecting and without the error dialog.
     * Only DeviceDisconnectAndExit sends AppExit first.
     */
    public void DeviceDisconnectAndExit() {
        deviceDisconnectAndReconnect(false, true, false, true);
    }

    public void DeviceDisconnect() {
        deviceDisconnectAndReconnect(false, true, false, false);
    }

    public void deviceDisconnectAndReconnect(
            boolean requiredReconnected,
            boolean requiredChangeWifiState,
            boolean needChangeResolution,
            boolean needResetAppExit) {
        deviceDisconnectAndReconnect(
                requiredReconnected,
                requiredChangeWifiState,
                needChangeResolution,
                needResetAppExit,
                false);
    }

    /**
     * Only message 0 is removed from the record-state checker. Other messages it may hold are left
     * in place.
     */
    private void removeAllHandler() {
        if (null != sendKeepAliveHandler) {
            sendKeepAliveHandler.removeCallbacksAndMessages(null);
        }

        if (null != pingHandler) {
            pingHandler.removeCallbacksAndMessages(null);
        }

        if (null != cameraRecordStateCheckerHandler) {
            cameraRecordStateCheckerHandler.removeMessages(0);
        }
    }

    /**
     * Asks WifiAdmin to disconnect the active device's SSID and skips the call when no active
     * device or SSID is stored. The password is only checked to log whether it is set.
     */
    private void disconnectWifi() {
        WifiAdmin wifiAdmin = new WifiAdmin(mContext);
        DeviceInfo activeDevice = getSQLManager().deviceInfo.getActiveDeviceInfo();
        MLog.i("nabi", "disconnectWifi() deviceInfo : " + activeDevice);
        String ssid = null;
        String password = null;
        if (activeDevice != null) {
            ssid = activeDevice.mWifiSSID;
            password = activeDevice.mWifiPwd;
        }
        MLog.i("nabi", "disconnectWifi() ssid : " + ssid);
        MLog.i("nabi", "disconnectWifi() password set : " + !TextUtils.isEmpty(password));
        if (ssid != null) {
            wifiAdmin.disconnectWifi(ssid);
        }
    }

    /**
     * When already disconnected and a reconnect is requested, this only starts a fresh connect
     * with a resolution change. Otherwise the steps are: mark the link down at once so other
     * checks see it, clear the capabilities and handler messages, release MainActivity's network
     * binding, cancel a pending connect, and queue the disconnect task. The model name is reset to
     * the default and 3301 is sent. The two flags that ask about stopping recording are reset on
     * every call.
     */
    public void deviceDisconnectAndReconnect(
            boolean isReconnected,
            boolean requiredChangeWifiState,
            boolean needChangeResolution,
            boolean needResetAppExit,
            boolean isShowErrorDialog) {
        MLog.i("nabi", "DeviceDisconnect---requireConnection : " + isReconnected
                + ", requiredUpdateState : " + requiredChangeWifiState
                + ", needChangeResolution : " + needChangeResolution
                + ", needResetAppExit : " + needResetAppExit
                + ", showErrorDialog : " + isShowErrorDialog);
        LogUtils.e("DeviceDisconnect---requireConnection : " + isReconnected
                + ", requiredUpdateState : " + requiredChangeWifiState
                + ", needChangeResolution : " + needChangeResolution
                + ", needResetAppExit : " + needResetAppExit
                + ", showErrorDialog : " + isShowErrorDialog);
        userStopRecordingWhenDownload = false;
        askStopRecording = true;
        MLog.i("nabi", "deviceDisconnectAndReconnect() state_now : "
                + state_now
                + ", requireConnection : "
                + isReconnected);
        if (state_now == STATE_NO_CONNECT && isReconnected) {
            MLog.i("nabi", "Device is not connection.");
            flag_intoMediaFolder = true;
            isNeedChangeResolution = true;
            intoMediaFolder();
        } else {
            state_now = STATE_NO_CONNECT;
            MLog.i("nabi", "state_now = " + state_now);
            LogUtils.i("state_now = " + state_now);
            canLive = false;
            canSwitchCam = false;
            isNeedChangeResolution = needChangeResolution;
            removeAllHandler();
            if (mContext instanceof com.quanotra.mitube.MainActivity) {
                ((MainActivity) mContext).releaseNetSet();
            }
            cancelRemoteCameraConnect();
            doRemoteCameraDisconnect(
                    isReconnected,
                    requiredChangeWifiState,
                    needResetAppExit,
                    isShowErrorDialog);
            this.model_name = DEFAULT_DEVICE_NAME;
            sendHandleMessage(3301);
        }
    }

    /**
     * Logs the result map as JSON and swallows any exception thrown while converting it.
     */
    public void logCommandResult(String cmd, HashMap<String, Object> result) {
        try {
            if (null != result) {
                JSONObject object = new JSONObject(result);
                MLog.d(TAG, cmd + " => " + object.toString());
            } else {
                LogUtils.e(TAG, cmd + " => result is null.");
            }
        } catch (Exception exception) {
            LogUtils.e(TAG, exception.toString());
        }
    }

    /**
     * Only event id 0, the file notification, is handled. Other ids are only logged.
     */
    private void onNotification(int event, HashMap<String, Object> result) {
        LogUtils.i(TAG, "onNotification: param= " + result);
        switch (event) {
            case 0:
                handleAITEvent(result);
                break;
        }
    }

    /**
     * Turns the notification text into file paths with DvrUtils.getFilePaths and queues them only
     * when at least one path is found.
     */
    private void handleAITEvent(HashMap<String, Object> result) {
        Object value = result.get("param");
        String notifications = value.toString();
        ArrayList<String> filePaths = DvrUtils.getFilePaths(notifications);
        if (!filePaths.isEmpty()) {
            addTransferItem(filePaths);
        }
    }

    private void onFileTransfer(Object userInfo,
                                DocumentFile localDocFile,
                                String remotePath,
                                long sizeNow,
                                long sizeAll,
                                HashMap fileInfo,
                                int transferStatus) {
        // While any upload flag is set, every callback is treated as upload progress and the
        // method returns before the download handling. Status 8 reports percent, for example 512
        // of 2048 bytes gives 25. Statuses 10, 12, 13 and 14 clear all three flags and report
        // failure at 0. Status 9 clears them and reports success at 100. Other statuses are
        // ignored.
        if (isUploadingFirmware || isUploadingSpeedcam || isUploadingAudio) {
            if (transferStatus == 8) {
                int progress = (int) (sizeNow * 100 / sizeAll);
                Bundle extras = new Bundle();
                extras.putInt("progress", progress);
                extras.putString("uploadStatus", "uploading");
                LocalBroadcast.send(mContext, "ACTION_UPDATE_FW_PROGRESS_STATE", extras);
            } else if (transferStatus == 14
                    || transferStatus == 13
                    || transferStatus == 10
                    || transferStatus == 12) {
                isUploadingFirmware = false;
                isUploadingSpeedcam = false;
                isUploadingAudio = false;
                Bundle extras = new Bundle();
                // Display progress bar = 0 aspect of error
                extras.putInt("progress", 0);
                extras.putString("uploadStatus", "failed");
                LocalBroadcast.send(mContext, "ACTION_UPDATE_FW_PROGRESS_STATE", extras);
            } else if (transferStatus == 9) {
                isUploadingFirmware = false;
                isUploadingSpeedcam = false;
                isUploadingAudio = false;
                Bundle extras = new Bundle();
                extras.putInt("progress", 100);
                extras.putString("uploadStatus", "success");
                LocalBroadcast.send(mContext, "ACTION_UPDATE_FW_PROGRESS_STATE", extras);
            }
            return;
        }
        // userInfo carries the file name, the same name used as the list_transferitem key.
        String name = (String) userInfo;
        if (name == null) {
            return;
        }

        TransferItem transferitem = list_transferitem.get(name);
        if (transferitem == null || fileInfo == null) {
            return;
        }

        // Progress for an item already marked out of space is ignored. The space check uses the
        // full size, so a file that will not fit is stopped on its first progress callback. The
        // first progress moves a waiting item to 2. Later ones post 13305 with the name. A zero
        // sizeAll gives 0 percent; otherwise 3,000,000 of 12,000,000 bytes gives 25.
        if (transferStatus == 0) {
            if (transferitem.state == 11) {
                LogUtils.i(TAG, "transferitem.state = " + transferitem.state);
                return;
            }

            int state = DvrUtils.checkAvailableSpace(mContext, sizeAll) ? 2 : 11;
            if (state == 11) {   // When space is running out.
                clearDownloadFile(remotePath, false);
                transferitem.setState(11);
                LogUtils.e(transferitem.name + " Download Fail! (space not enough)");
                checkStartRecord();
                return;
            }

            if (transferitem.state != 2) {
                transferitem.setState(2);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("name", transferitem.name);
                sendHandleMessage(13305, bundle);
            }
            transferitem.progress = sizeAll != 0 ? (int) (sizeNow * 100 / sizeAll) : 0;
            transferitem.sizeAll = sizeAll;
            transferitem.sizeNow = sizeNow;
        } else if (transferStatus == 1) {
            LogUtils.i("[onFileTransfer][DOWNLOADED] localDocFile.length() = "
                    + (null != localDocFile ? localDocFile.length() : -1)
                    + ", sizeAll = " + transferitem.sizeAll);

            String type = DvrUtils.getMediaType(remotePath);
            if (null != localDocFile)
                localDocFile.renameTo(name);

            LogUtils.i("dstDF = " + localDocFile);

            // Duration in seconds, converted from hh:mm:ss when needed
            String duration = getDuration(transferitem, localDocFile);
            LogUtils.i("[onFileTransfer][MVA-3554] duration = " + duration);
            if (TextUtils.isEmpty(duration)) {
                duration = "-1";
            }

            LogUtils.i("[onFileTransfer][DOWNLOADED] synchronized");
            // State change, persistence and removal happen together under the map's monitor, so a
            // reader that also locks the map never sees a finished item still queued.
            synchronized (list_transferitem) {
                transferitem.setState(3);

                DvrPrefs.get().downloadFinish(name, "", duration, type, transferitem.date, sizeAll);

                {
                    LogUtils.e("[ConcurrentModification][onFileTransfer][DOWNLOADED] filename = " + name);
                    list_transferitem.remove(name);
                }
            }

            // The downloaded-list refresh is broadcast, and checkStartRecord either starts the
            // next file or resumes recording.
            LocalBroadcast.send(mContext, ACTION_REFRESH_DOWNLOADED_LIST);
            checkStartRecord();
        } else if (transferStatus == 2) {
            LogUtils.i(transferitem.name + " DOWNLOAD_STOP");
            if (transferitem.state == 11) {
                transferitem.setState(4);
            } else {
                transferitem.setState(1);
            }
            checkStartRecord();
        } else if (transferStatus == 4
                || transferStatus == 7
                || transferStatus == 6) {
            if (transferitem.retryCount < 4) {
                transferitem.retryCount = transferitem.retryCount + 1;
                LogUtils.e("DownloadFail name:" + transferitem.name + " retry:"
                        + transferitem.retryCount);
                clearDownloadList(false);
                startCheckTransfer();
            } else {
                transferitem.setState(4);
                LogUtils.e(transferitem.name + " Download Fail!");
                checkStartRecord();
            }
        } else if (transferStatus == 5) {
            LogUtils.e(transferitem.name + " DOWNLOAD_SOURCE_NOT_FOUND");
            transferitem.setState(10);

            if (null != localDocFile && localDocFile.exists() && localDocFile.length() == 0)  {
                DvrUtils.deleteLocalFile(mContext, transferitem.getPhonePath());
            }
            checkStartRecord();
        }
    }

    /***
     * Returns the duration in seconds. An hh:mm:ss duration is converted; a duration of -1
     * is read from the downloaded file.
     */
    private String getDuration(TransferItem transferItem, DocumentFile localDocFile) {
        LogUtils.i("[onFileTransfer][MVA-3554] transferitem.duration = " + transferItem.duration);
        // For a duration in hh:mm:ss form, each field is added and the running total multiplied by
        // 60 before the next field. "01:02:03" gives 1, then 60, then 62, then 3720, then 3723. A
        // single field of "-1" is measured from the downloaded file; any other single field is
        // returned unchanged.
        String[] fields = transferItem.duration.split(":");
        if (fields.length > 1) {
            int time = 0;
            int fieldCount = fields.length;
            for (int i = 0; i < fieldCount; i++) {
                time += Integer.valueOf(fields[i]);
                if (i != (fieldCount - 1)) {
                    time *= 60;
                }
            }
            return String.valueOf(time);
        } else {
            if ("-1".equals(transferItem.duration)) {
                return String.valueOf(DvrUtils.getDurationOfVideo(mContext, localDocFile));
            } else {
                return transferItem.duration;
            }
        }
    }

    private void onThumbTransfer(Object userInfo,
                                 DocumentFile localDocFile,
                                 String remotePath,
                                 long sizeNow,
                                 long sizeAll,
                                 HashMap fileInfo,
                                 boolean isIdr,
                                 int transferStatus) {
        // Only completed thumbnails are handled. IDR thumbnails are only logged. Others are posted
        // to the UI after 1500 ms with their name and size so the list can refresh that row.
        if (transferStatus == 1) {
            String name = localDocFile.getName();
            LogUtils.i(transferStatus + " - " + localDocFile.length() + " - " + name);
            if (isIdr) {
                if (localDocFile.exists()) {
                    MLog.e(TAG, "The thumbnail is idr.");
                }
            } else {
                FileListBaseFragment.ThumbnailInfo thumbnailInfo
                        = new FileListBaseFragment.ThumbnailInfo();
                thumbnailInfo.name = name;
                thumbnailInfo.thumbSize = sizeAll;
                Message message = new Message();
                message.what = UI_UPDATE_ITEM_THUMNAIL;
                message.obj = thumbnailInfo;
                sendHandleMessageDelayed(message, 1500);
            }
        }
    }

    /**
     * The extra tells receivers of ACTION_DVR_DISCONNECT whether to show the disconnected dialog.
     */
    private void onDisconnected(boolean showErrorDialog) {
        LogUtils.i("FN SDK disconnected feedback. showErrorDialog = " + showErrorDialog);
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_SHOW_DISCONNECTED_DIALOG", showErrorDialog);
        LocalBroadcast.send(mContext, DvrManager.ACTION_DVR_DISCONNECT, bundle);
    }

    /**
     * Returns without sending when no UI handler is set. The bundle is attached only when it is
     * non-null.
     */
    public void sendHandleMessage(int cmd, Bundle bundle) {
        if (mHandler == null) return;
        Message message = mHandler.obtainMessage(cmd);
        if (bundle != null)
            message.setData(bundle);
        sendHandleMessage(message);

    }

    public void sendHandleMessageWithString(int cmd, String obj) {
        if (mHandler == null) return;
        Message message = mHandler.obtainMessage(cmd);
        message.obj = obj;
        sendHandleMessage(message);
    }

    private void addTransferItem(ArrayList<String> notifications) {
        for (String notification : notifications) {
            // Camera paths are split on backslashes, or on "/" when isICatchPlatform is set.
            dispatchEventOrVideoFile(notification.split(!isICatchPlatform ? "\\\\" : "/"));
        }

        boolean hasEmergency = false;
        // A name containing "EMER" anywhere in the persisted download list counts as an emergency
        // file.
        String[] downloadList = DvrPrefs.get().getDownloadList();
        for (String name : downloadList) {
            if (name.contains("EMER")) {
                hasEmergency = true;
                break;
            }
        }

        // Only the first item in state 2 is examined. When that item is not an event file (type
        // 1), every pending SDK download is cleared.
        for (String name : downloadList) {
            TransferItem transferitem = list_transferitem.get(name);

            LogUtils.i("dispatchEventOrVideoFile() transferitem : " + transferitem);
            if (transferitem != null && transferitem.state == 2) {
                // If the file being transferred is not an event file, clear all pending
                // transfer commands.
                if (transferitem.type != 1) {
                    clearDownloadList(false);
                }
                break;
            }
        }

        // With an emergency file queued, a transfer check starts, 13307 is sent and the UI is told
        // to jump to the transfer screen, marked as triggered by the device.
        if (hasEmergency) {
            startCheckTransfer();
            sendHandleMessage(13307, null);
            Bundle bundle = new Bundle();
            bundle.putBoolean(ARG_FROM_DEVICE, true);
            sendHandleMessage(UI_JUMP_TRANSFER, bundle);
        }
    }

    /**
     * Needs storage permission. Without isICatchPlatform, DvrUtils.setFormatByPath builds the
     * device path. With it, the parts after the first are joined with "/", so "/A/B.MP4" rebuilds
     * as "/A/B.MP4".
     */
    private void dispatchEventOrVideoFile(String[] parts) {
        if (!DvrUtils.checkStorageRuntimePermission(mContext)) {
            return;
        }

        String sub_path;
        if (!isICatchPlatform) {
            sub_path = DvrUtils.setFormatByPath(parts);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < parts.length; i++) {
                sb.append("/").append(parts[i]);
            }
            sub_path = sb.toString();
        }

        String name = parts[parts.length - 1].trim();
        // Names from which no positive date can be derived are ignored.
        long date = DvrUtils.convertDateFromName(name);
        if (date <= 0) {
            return;
        }

        LogUtils.i("dispatchEventOrVideoFile() filePath : " + sub_path);
        // Only files under the device's event folder are queued. They are skipped when a local
        // copy already exists or the name is already in the map, and new items get type 1.
        if (sub_path.contains(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.EVENT))) {
            String absolutePath = DvrUtils.getFilePhonePath(sub_path);
            LogUtils.i("absolutePath = " + absolutePath);
            if (absolutePath == null) {
                return;
            }

            LogUtils.i("dispatchEventOrVideoFile() list_transferitem : " + list_transferitem + ", containItem(" + name + ") : " + containItem(name));
            if (!StorageLocationManager.checkIfExists(mContext, absolutePath)) {
                LogUtils.i("before dispatchEventOrVideoFile() list_transferitem : " + list_transferitem.size());
                if (!containItem(name))
                    list_transferitem.put(name, new TransferItem(mContext, name, date, sub_path, 1));
                LogUtils.i("after dispatchEventOrVideoFile() list_transferitem : " + list_transferitem.size());
            } else {
                LogUtils.i("Already exists " + absolutePath);
            }
        }
    }

    /**
     * @return Returns the number of files remaining in the transfer queue
     */
    public synchronized int getTransferQueueCount() {
        LogUtils.i("[getTransferQueueCount] synchronized");
        long time = System.currentTimeMillis();
        int count = 0;

        if (null != list_transferitem) {
            LogUtils.i("[getTransferQueueCount] list_transferitem.size() = " + list_transferitem.size());
        }

        // Counts only waiting (1) and transferring (2) items. The method is synchronized on the
        // instance, which is not the monitor onFileTransfer locks.
        for (String key : list_transferitem.keySet()) {
            TransferItem transferItem = list_transferitem.get(key);
            if (null == transferItem) {
                continue;
            }

            int transfer_state = transferItem.state;
            LogUtils.i("[getTransferQueueCount] name = " + key
                    + ", transfer_state = " + transfer_state);

            if (transfer_state == 2
                    || transfer_state == 1) {
                count += 1;
            }
        }

        LogUtils.i("[getTransferQueueCount] spent time = " + (System.currentTimeMillis() - time) + " ms");
        return count;
    }

    /**
     * Runs on a new thread and first broadcasts the current queue count. With an empty queue, the
     * two flags that ask about stopping recording are reset and recording restarts with the
     * checker, unless the user is on the dashcam settings or file list screen. Otherwise another
     * transfer check is requested.
     */
    public void checkStartRecord() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = getTransferQueueCount();
                LogUtils.i("[checkStartRecord][getTransferQueueCount] " + count);

                Bundle bundle = new Bundle();
                bundle.putInt(EXTRA_TRANSFER_COUNT, count);
                LocalBroadcast.send(mContext, ACTION_UPDATE_TRANSFER_COUNT, bundle);

                if (count == 0) {
                    userStopRecordingWhenDownload = false;
                    askStopRecording = true;

                    DeviceConfigInfo configInfo = getSQLManager().deviceInfo.getActiveDeviceConfig();

                    LogUtils.i("[checkStartRecord][getTransferQueueCount] isSupportResetDefault = "
                            + (configInfo != null && configInfo.isSupportResetDefault == 1));

                    LogUtils.i("[checkStartRecord][getTransferQueueCount] DashcamSettingsActivity.isUserInThisActivity = "
                            + DashcamSettingsActivity.isUserInThisActivity);
                    LogUtils.i("[checkStartRecord][getTransferQueueCount] FileListDvrActivity.isUserInThisActivity) = "
                            + FileListDvrActivity.isUserInThisActivity);

                    if (DashcamSettingsActivity.isUserInThisActivity
                            || FileListDvrActivity.isUserInThisActivity) {
                        return;
                    }

                    startRecordWithTimer();
                } else {
                    startCheckTransfer();
                }
            }
        }).start();
    }

    /**
     * Without isICatchPlatform this is one SDK call. Otherwise every "/" is removed from the path,
     * and "<path>/F" and then "<path>/R" are requested and parsed from XML. The rear entries are
     * appended after the front ones. has_more is true when either parsed list's size equals
     * startIndex. A failed front parse sets errorCode -1 and leaves the raw param. A failed rear
     * parse sets -1 but still stores the front list.
     */
    public HashMap<String, Object> getFileList(String path, int startIndex, int count) {
        HashMap<String, Object> result = null;
        if (!isICatchPlatform) {
            result = remoteCamera.getFileList(path, startIndex, count, FILELIST_TIMEOUT);
        } else {
            String noURLPath = path.replace("/", "");
            URL url = CameraCommand.commandICatchGetFileListUrl(noURLPath + "/F", startIndex, count);
            if (url == null) {
                return null;
            }

            // iCatch returns the front and rear file lists separately, so both are requested.

            result = remoteCamera.sendCommand(url.toString(), FILELIST_TIMEOUT);
            if (result != null) {
                if (result.get("errorCode").equals(0)) {
                    ArrayList<HashMap<String, String>> parseResult = DvrUtils.parseXML((String) result.get("param"));
                    LogUtils.i("parseResult : " + parseResult);
                    if (parseResult != null) {
                        boolean hasMore = parseResult.size() == startIndex;
                        LogUtils.i("hasMore = " + hasMore);

                        URL rearUrl = CameraCommand.commandICatchGetFileListUrl(noURLPath + "/R", startIndex, count);
                        HashMap<String, Object> rearResult = remoteCamera.sendCommand(rearUrl.toString(), FILELIST_TIMEOUT);
                        if (rearResult != null) {
                            if (rearResult.get("errorCode").equals(0)) {
                                ArrayList<HashMap<String, String>> rearParseResult = DvrUtils.parseXML((String) rearResult.get("param"));
                                LogUtils.i("rearParseResult : " + rearParseResult);
                                if (rearParseResult != null) {
                                    if (!hasMore) {
                                        hasMore = rearParseResult.size() == startIndex;
                                    }

                                    parseResult.addAll(rearParseResult);
                                } else {
                                    result.put("errorCode", -1);
                                }
                            }
                        }

                        result.put("has_more", hasMore);
                        result.put("param", parseResult);
                    } else {
                        result.put("errorCode", -1);
                    }
                }
            }
        }

        logCommandResult("getFileList", result);
        return result;
    }

    /**
     * Rebuilds map entries for persisted names that are not in memory. Record field 0 is the date,
     * 1 the device path and 3 the state. A six-field record also passes field 5. Records of five
     * fields, or more than six, use the shorter constructor. Shorter records are skipped.
     */
    private void loadTransferList(String[] downloadList) {
        for (String name : downloadList) {
            if (!TextUtils.isEmpty(name) && null == list_transferitem.get(name)) {
                String[] info = DvrPrefs.get().getTransferArray(name);
                if (null == info) continue;

                if (info.length == 6) {
                    list_transferitem.put(name, new TransferItem(mContext, name, Long.parseLong(info[0]),
                            info[1], Integer.valueOf(info[3]), info[5]));
                } else if (info.length > 4) {
                    list_transferitem.put(name, new TransferItem(mContext, name, Long.parseLong(info[0]),
                            info[1], Integer.valueOf(info[3])));
                }
            }
        }
    }

    /**
     * Builds a message such as "Download a\nDownload b" for items that are out of space, waiting,
     * transferring or failed. When not connected, an item caught mid-transfer (2) is replaced in
     * the map by a fresh item in state 4.
     */
    private String checkTransferList(String[] downloadList) {
        String missFiles = "";
        for (String name : downloadList) {
            if (!TextUtils.isEmpty(name)) {
                TransferItem item = list_transferitem.get(name);
                String[] info = DvrPrefs.get().getTransferArray(name);
                // Names loadTransferList skipped (no or too short a record) have no item.
                if (null == item || null == info) continue;
                int state = item.state;
                if (state == 11 ||
                        state == 1 ||
                        state == 2 ||
                        state == 4) {

                    if (missFiles.equals(""))
                        missFiles += "Download " + name;
                    else
                        missFiles += "\nDownload " + name;

                    if (state_now != STATE_DEVICE_CONNECT &&
                            state == 2) {

                        if (info.length == 6) {
                            list_transferitem.put(name, new TransferItem(mContext, name, Long.parseLong(info[0]),
                                    info[1], 4, info[5]));
                        } else {
                            list_transferitem.put(name, new TransferItem(mContext, name, Long.parseLong(info[0]),
                                    info[1], 4));
                        }
                    }
                }
            }
        }
        return missFiles;
    }

    /**
     * Picks the first waiting event item whose local file is missing and requests it with priority
     * 3 into a ".downloading" temporary name. It stops after that one file, and also stops when
     * the target directory cannot be obtained.
     */
    private void checkEventFileWillDownload(String[] downloadList) {
        for (String name : downloadList) {
            TransferItem transferitem = list_transferitem.get(name);
            if (transferitem != null) {
                String fPath = transferitem.getPhonePath();
                if (transferitem.type == 1 &&
                        transferitem.state == 1 &&
                        !StorageLocationManager.checkIfExists(mContext, fPath)) {

                    File rawFile = new File(fPath);
                    String downloadTempName = rawFile.getName()
                            + ".downloading";

                    DocumentFile parentDirDocFile =
                        StorageLocationManager.getDirDocFileInDcim(mContext, rawFile.getParent());

                    if (null == parentDirDocFile) {
                        LogUtils.i("[downloadFile] documentFile is null when file.getParent() is "
                                + rawFile.getParent());
                        return;
                    }

                    LogUtils.i("[downloadFile] documentFile = " + parentDirDocFile.getUri());

                    remoteCamera.downloadFile(
                            rawFile.getName(),
                            parentDirDocFile,
                            downloadTempName,
                            transferitem.path_device,
                            true,
                            3,
                            true,
                            TRANSFER_TIMEOUT);
                    LogUtils.i("Add event file to first download. Name => " + name);
                    return;
                }
            }
        }
    }

    /**
     * Index into the persisted download list chosen by nextDownloadPosition and read by
     * startDownload.
     */
    private int mDownloadPosition = 0;

    /**
     * Sets mDownloadPosition to the index in the persisted list of the first waiting (state 1)
     * item, or 0 when no item is waiting.
     */
    private void nextDownloadPosition() {
        int i = 0;
        mDownloadPosition = 0;
        // Example: with list [a, b, c], a in state 2 and b in state 1, the position becomes 1.
        // Items in state 2 are never chosen. When none is waiting, the position stays 0.
        for (String name : DvrPrefs.get().getDownloadList()) {
            TransferItem transferItem = list_transferitem.get(name);
            if (null != transferItem) {
                if (transferItem.state == 1) {
                    mDownloadPosition = i;
                    LogUtils.i("test nextDownloadPosition() transferItem : " + transferItem + ", mDownloadPosition : " + mDownloadPosition);
                    return;
                }
            }
            i++;
        }
    }

    /**
     * Uses the same persisted list that nextDownloadPosition indexed, so the position lines up
     * with the name read here. After the event-file shortcut, the chosen item is reset to waiting
     * if it was transferring and then requested again.
     */
    private void startDownload() {
        String[] downloadList = DvrPrefs.get().getDownloadList();
        checkEventFileWillDownload(downloadList);
        findTransferQueueCount();

        nextDownloadPosition();
        String name = downloadList[mDownloadPosition];
        LogUtils.i("startDownload() name : " + name);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        TransferItem transferitem = list_transferitem.get(name);
        if (transferitem == null) {
            return;
        }

        if (transferitem.state == 2
                || transferitem.state == 1) {

            if (transferitem.state == 2)
                transferitem.setState(1);

            // Before a video, its missing or empty thumbnail and its missing log file are
            // requested first. Event videos request the log with priority 3 and others with 4.
            if (DvrUtils.isVideo(transferitem.name)) {
                LogUtils.i("lynnnnn getThumbnailPhonePath " + transferitem.name);
                File thumb = new File(DvrUtils.getThumbnailPhonePath(transferitem.name));
                if (!thumb.exists() || thumb.length() == 0) {
                    LogUtils.i("download thumb => " + transferitem.path_device);
                    String thumbPath = thumb.getAbsolutePath();
                    thumb.getParentFile().mkdirs();
                    DocumentFile parentDF = DocumentFile.fromFile(thumb.getParentFile());
                    if (null == parentDF) {
                        LogUtils.i("[downloadThumb] documentFile is null when thumb.getParent() is "
                                + thumb.getParent());
                        return;
                    }
                    LogUtils.i("[downloadThumb] " + parentDF.getUri());
                    remoteCamera.downloadThumb(thumbPath, parentDF, thumb.getName(), transferitem.path_device,
                            false, 0, TRANSFER_TIMEOUT);
                }

                String sub_path = !isICatchPlatform ? DvrUtils.getLogPath(transferitem.path_device) : DvrUtils.getICatchLogPath(transferitem.path_device);
                File log = new File(DvrUtils.getFilePhonePath(sub_path));
                if (!log.exists() && !StorageLocationManager.checkIfExists(mContext, log.getAbsolutePath())) {
                    LogUtils.i("download log file => " + sub_path);
                    int priority = transferitem.type == 1 ? 3 : 4;

                    DocumentFile parentDocFile =
                        StorageLocationManager.getDirDocFileInDcim(mContext, log.getParent());
                    if (null == parentDocFile) {
                        LogUtils.i("[downloadFile] documentFile is null when log.getAbsolutePath() is "
                                + log.getAbsolutePath());
                        return;
                    } else {
                        LogUtils.i("[downloadFile] " + parentDocFile.getUri());
                        remoteCamera.downloadFile(
                                log.getName(),
                                parentDocFile,
                                log.getName(),
                                sub_path,
                                false,
                                priority,
                                false,
                                TRANSFER_TIMEOUT);
                    }
                }
            }

            String targetPath = transferitem.getPhonePath();
            if (null == targetPath) {
                return;
            }
            File targetFile = new File(targetPath);
            String info = DvrPrefs.get().getFileString(transferitem.name);
            LogUtils.i("name => " + targetFile.getName() + " exists => " + targetFile.exists() + " ;size => " + targetFile.length());

            // The persisted file record is split on the ideographic space U+3000. Field 4 must
            // equal the item's date and field 5 the local file size. When both match, the file is
            // marked downloaded without contacting the camera.
            if (targetFile.exists()
                    && info != null
                    && Long.parseLong(info.split("\u3000")[4]) == transferitem.date
                    && Long.parseLong(info.split("\u3000")[5]) == targetFile.length()) {
                updateTransferItemState(transferitem.name, 3);
            } else {
                // Event files get priority 3 and others 4, the same rule used for the log file.
                // The download goes to a ".downloading" name, which onFileTransfer renames on
                // completion.
                int priority = transferitem.type == 1 ? 3 : 4;
                LogUtils.i("transferitem.path_device = "
                        + transferitem.path_device
                        + ", setToTransferListTop = true, priority = " + priority);

                if (!StorageLocationManager.checkIfExists(mContext, targetFile.getAbsolutePath())){
                    DocumentFile parentDocFile =
                            StorageLocationManager.getDirDocFileInDcim(mContext, targetFile.getParent());
                    if (null == parentDocFile) {
                        LogUtils.i("[downloadFile] documentFile is null when file.getParent() is "
                                + targetFile.getParent());
                        return;
                    } else {
                        LogUtils.i("[downloadFile] " + parentDocFile.getUri());
                        String downloadTempName = targetFile.getName() + ".downloading";
                        remoteCamera.downloadFile(targetFile.getName(), parentDocFile, downloadTempName,
                                transferitem.path_device, true, priority, true, TRANSFER_TIMEOUT);
                    }
                }
            }
        }
    }

    private void updateTransferItemState(String name, int state) {
        TransferItem transferitem = list_transferitem.get(name);
        if (transferitem != null) {
            transferitem.setState(state);
        }
    }

    /**
     * Returns the shared static map itself, so changes by callers are seen by every user of the
     * map.
     */
    public ConcurrentHashMap<String, TransferItem> getListTransferItem() {
        return list_transferitem;
    }

    public int getItemListSize() {
        return list_transferitem == null ? 0 : list_transferitem.size();
    }

    public void addItem(String key, TransferItem item) {
        if (list_transferitem != null) {
            list_transferitem.put(key, item);
        }
        LogUtils.i("size is: " + list_transferitem.size());
    }

    public TransferItem getItem(String key) {
        if (list_transferitem == null) {
            return null;
        } else {
            return list_transferitem.get(key);
        }
    }

    public boolean containItem(String key) {
        if (list_transferitem == null) {
            return false;
        } else {
            return list_transferitem.containsKey(key);
        }
    }

    public void removeItem(String key) {
        LogUtils.e("[ConcurrentModification][removeItem] name = " + key);
        if (list_transferitem != null) {
            list_transferitem.remove(key);
        }
        LogUtils.i("size is: " + list_transferitem.size());
    }

    public void clearItemList() {
        if (list_transferitem != null) {
            list_transferitem.clear();
        }
        LogUtils.i("size is: " + list_transferitem.size());
    }


    /**
     * With show_dialog, the run only reports unfinished files to the UI. Otherwise, when
     * connected, it can first reset every item to waiting with zero retries, then starts the next
     * download, or when nothing is queued checks whether to resume recording. When disconnected it
     * marks waiting, transferring and out-of-space items as failed. Every run ends by broadcasting
     * the queue count.
     */
    private class DownloadExecutor implements Runnable {

        private boolean show_dialog;
        private boolean isResetStatus;

        public DownloadExecutor(boolean show_dialog, boolean resetStatus) {
            this.show_dialog = show_dialog;
            isResetStatus = resetStatus;
        }

        @Override
        public void run() {
            String[] downloadList = DvrPrefs.get().getDownloadList();
            loadTransferList(downloadList);

            if (show_dialog) {
                String missFiles = checkTransferList(downloadList);
                if (!missFiles.equals("")) {
                    sendHandleMessageWithString(UI_SOME_FILES_ARE_NOT_TRANSFER, missFiles);
                }
            } else {
                if (state_now == STATE_DEVICE_CONNECT) {
                    if (isResetStatus) {
                        {   // Reset every item to wait download
                            LogUtils.i("reset state of incompleted file to wait download...");
                            for (String key : list_transferitem.keySet()) {
                                TransferItem transferItem = list_transferitem.get(key);
                                if (null != transferItem) {
                                    transferItem.setState(1);
                                    transferItem.retryCount = 0;
                                }
                            }
                        }
                    }

                    LogUtils.i("check download queue...");
                    if (null == list_transferitem
                            || list_transferitem.isEmpty()) {
                        // A reset run comes from the first check after connecting, and
                        // RemoteCameraConnect has already called startRecordWithTimer by then, so
                        // an empty queue does nothing more here.
                        if (!isResetStatus) {
                            checkStartRecord();
                        }
                    } else {
                        startDownload();
                    }
                } else {
                    LogUtils.i("reset state of downloading file to incomplete...");
                    for (String key : list_transferitem.keySet()) {
                        TransferItem transferItem = list_transferitem.get(key);
                        if (null != transferItem
                                && (transferItem.state == 2
                                || transferItem.state == 1
                                || transferItem.state == 11)) {
                            transferItem.setState(4);
                        }
                    }
                }
            }

            findTransferQueueCount();
        }
    }

    public void startCheckTransfer() {
        startCheckTransfer(false, false);
    }

    /**
     * A request made while a run is still in progress is dropped, not queued.
     */
    public void startCheckTransfer(boolean show_dialog, boolean isResetStatus) {
        LogUtils.i("[startCheckTransfer] mDownloadTaskFuture : " + mDownloadTaskFuture);
        if (null != mDownloadTaskFuture) {
            boolean isDone = mDownloadTaskFuture.isDone();
            LogUtils.i("[startCheckTransfer] isDone : " + isDone);
            if (!isDone)
                return;
        }

        mDownloadTaskFuture = mDownloadThread.submit(new DownloadExecutor(show_dialog, isResetStatus));
    }

    /**
     * Broadcasts the count of waiting and transferring items so the UI can show it.
     */
    public void findTransferQueueCount() {
        int transfer_queue_count = getTransferQueueCount();
        LogUtils.i("[startCheckTransfer][getTransferQueueCount] " + transfer_queue_count);

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TRANSFER_COUNT, transfer_queue_count);
        LocalBroadcast.send(mContext, ACTION_UPDATE_TRANSFER_COUNT, bundle);
    }

    public void stopUploadFile(String name) {
        String target = "/cgi-bin/FWupload.cgi/" + name;
        MLog.i("nabi", "stopUploadFile---" + target);
        remoteCamera.stopUploadFile(target, COMD_TIMEOUT);
    }

    public void setUploadingFirmware(boolean isUploadingFirmware) {
        this.isUploadingFirmware = isUploadingFirmware;
    }

    public void setUploadingSpeedcam(boolean isUploadingSpeedcam) {
        this.isUploadingSpeedcam = isUploadingSpeedcam;
    }

    public void setUploadingAudio(boolean isUploadingAudio) {
        this.isUploadingAudio = isUploadingAudio;
    }

    public boolean isUploadingFirmware() {
        return isUploadingFirmware;
    }

    public boolean isUploadingSpeedcam() {
        return isUploadingSpeedcam;
    }

    public boolean isUploadingAudio() {
        return isUploadingAudio;
    }

    /**
     * The source is <external files dir>/mivue_voice/<MAC without colons>/<target>, so
     * "AA:BB:CC:DD:EE:FF" becomes the folder "AABBCCDDEEFF". The upload starts only when
     * connected, the file exists and no audio upload is running. When disconnected, the flag is
     * cleared and a disconnect is broadcast. A missing file does nothing.
     */
    public void startUploadAudio(Context context, String wifiMac, String target) {
        String folderPath = context.getExternalFilesDir(null) +  File.separator
                + "mivue_voice" + File.separator;
        String macStr = "";
        String[] macStrs = wifiMac.split(":");
        for (int i = 0; i < macStrs.length; i++) {
            macStr += macStrs[i];
        }
        String filePath = folderPath + macStr + File.separator + target;

        String uploadTo = "/cgi-bin/FWupload.cgi/" + target;
        MLog.i("nabi", "startUploadAudio---" + uploadTo + "--src: " + filePath);
        if (DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT) {
            File audio_file = new File(filePath);
            if (audio_file.exists()) {
                MLog.i("nabi", "startUploadAudio---uploadFile");
                if(!isUploadingAudio){
                    MLog.i("nabi", "startUploadAudio---start");
                    isUploadingAudio = true;
                    onRemoteCameraUploadFile(audio_file, uploadTo);
                }
            }
        } else {
            isUploadingAudio = false;
            LocalBroadcast.send(mContext, DvrManager.ACTION_DVR_DISCONNECT);
        }
    }

    /**
     * Same flow as the audio upload, using the mivue_speedcam folder and the speedcam flag.
     */
    public void startUploadSpeedcam(Context context, String wifiMac, String target) {
        String folderPath = context.getExternalFilesDir(null) + "/mivue_speedcam/";
        String macStr = "";
        String[] macStrs = wifiMac.split(":");
        for (int i = 0; i < macStrs.length; i++) {
            macStr += macStrs[i];
        }
        String filePath = folderPath + macStr + File.separator + target;

        String uploadTo = "/cgi-bin/FWupload.cgi/" + target;
        MLog.i("nabi", "startUploadSpeedcam---" + uploadTo);
        if (DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT) {
            File speedcam_file = new File(filePath);
            if(speedcam_file.exists()){
                MLog.i("nabi", "startUploadSpeedcam---uploadFile--");
                if(!isUploadingSpeedcam){
                    MLog.i("nabi", "startUploadSpeedcam---start---"+target);
                    isUploadingSpeedcam = true;
                    onRemoteCameraUploadFile(speedcam_file, uploadTo);
                }
            }
        } else {
            isUploadingSpeedcam = false;
            LocalBroadcast.send(mContext, DvrManager.ACTION_DVR_DISCONNECT);
        }
    }

    /**
     * Returns the name of the first regular file ending in ".bin", in whatever order listFiles
     * gives, or null when the directory cannot be listed or has no such file.
     */
    private String getFileNameInDirectory(String directoryPath){
        File directory  = new File(directoryPath);
        File[] files = directory.listFiles();
        if (files == null) {
            return null;
        }
        MLog.i("nabi", "getFileNameInDirectory---file length: "+files.length);
        for (int i = 0; i < files.length; i++) {
            if(files[i].isFile()){
                String fileName = files[i].getName();
                if(fileName.endsWith(".bin")) {
                    MLog.i("nabi", "getFileNameInDirectory---file name: "+fileName);
                    return fileName;
                }
            }
        }
        return null;
    }

    /**
     * Uses the first ".bin" found in mivue_ota/<MAC without colons>/, falling back to
     * STRING_FIRMWARE_UNZIP_NAME for both the local name and the upload target. The upload starts
     * only when connected, the file exists and no firmware upload is running.
     */
    public void startUploadFirmware(Context context, String wifiMac) {
        String folderPath = context.getExternalFilesDir(null) + "/mivue_ota/";
        String macStr = "";
        String[] macStrs = wifiMac.split(":");
        for (int i = 0; i < macStrs.length; i++) {
            macStr += macStrs[i];
        }
        folderPath += macStr+File.separator;
        String fwName = getFileNameInDirectory(folderPath);
        String filePath = folderPath;
        String uploadTo;
        if(fwName != null) {
            filePath += fwName;
            uploadTo = "/cgi-bin/FWupload.cgi/" + fwName;
        } else {
            filePath += STRING_FIRMWARE_UNZIP_NAME;
            uploadTo = "/cgi-bin/FWupload.cgi/" + STRING_FIRMWARE_UNZIP_NAME;
        }

        MLog.i("nabi", "startUploadFirmware---" + uploadTo + "," + state_now+", isUploadingFirmware:"+ isUploadingFirmware);
        if (DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT) {
            File firmware_file = new File(filePath);
            if (firmware_file.exists() && !isUploadingFirmware) {
                MLog.i("nabi", "startUploadFirmware---uploadFile");
                isUploadingFirmware = true;
                onRemoteCameraUploadFile(firmware_file, uploadTo);
            }else{
                MLog.i("nabi", "startUploadFirmware---uploadFile--error");
            }
        } else {
            MLog.i("nabi", "startUploadFirmware---uploadFile--disconnect");
            isUploadingFirmware = false;
            LocalBroadcast.send(mContext, DvrManager.ACTION_DVR_DISCONNECT);
        }
    }

    /**
     * Progress and results return through onFileTransfer's upload branch, which is selected
     * because a caller set an uploading flag before this call. The last argument is true except
     * when isICatchPlatform is set.
     */
    private void onRemoteCameraUploadFile(File localFile, String uploadTo) {
        remoteCamera.uploadFile(
                localFile.getPath(),
                DocumentFile.fromFile(localFile),
                uploadTo,
                true,
                2,
                COMD_TIMEOUT,
                !isICatchPlatform);
    }

    private void sendCmdForSettingDvrTime() {
        String cmd = CameraCommand.commandCameraTimeSettingsUrl().toString();
        HashMap<String, Object> result = remoteCamera.sendCommand(cmd, DEFAULT_SEND_COMMEND_TIMEOUT);
        logCommandResult("sendCmdForSettingDvrTime", result);
    }

    /**
     * Runs on a new thread and calls the listener on that thread, passing the streaming path or
     * null when the call fails. With isICatchPlatform, "rtsp" is requested explicitly.
     */
    public void requestPreviewPath(String filePath, PreviewListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> resultMap;
                if (!isICatchPlatform) {
                    resultMap = remoteCamera.getStreamingPath(filePath, null);
                } else {
                    resultMap = remoteCamera.getStreamingPath(filePath, "rtsp");
                }
                if (null != resultMap
                        && resultMap.get("errorCode").equals(0)) {
                    listener.onResult(resultMap.get("param").toString());
                } else {
                    listener.onResult(null);
                }
            }
        }).start();
    }

    /**
     * Because the same runnable is reused, a call made while an earlier disconnect is still queued
     * also changes the flags that earlier run will read.
     */
    private void doRemoteCameraDisconnect(boolean requireConnection,
                                          boolean requiredUpdateState,
                                          boolean needResetAppExit,
                                          boolean showErrorDialog) {
        LogUtils.i("doRemoteCameraDisconnect() mRemoteCameraDisconnect : " + mRemoteCameraDisconnect);
        if (null == mRemoteCameraDisconnect) {
            mRemoteCameraDisconnect = new RemoteCameraDisconnect();
        }
        mRemoteCameraDisconnect.setDisconnectStatus(
                requireConnection,
                requiredUpdateState,
                needResetAppExit,
                showErrorDialog);
        longRunningTaskFuture = executorService.submit(mRemoteCameraDisconnect);
    }

    /**
     * Cancels with interruption whichever task the shared future holds, which may be a connect
     * task. cancelRemoteCameraConnect below behaves the same way.
     */
    private void cancelRemoteCameraDisconnect() {
        LogUtils.i("cancelRemoteCameraDisconnect() longRunningTaskFuture : " + longRunningTaskFuture);
        if (null != longRunningTaskFuture) {
            longRunningTaskFuture.cancel(true);
            longRunningTaskFuture = null;
        }
    }

    /**
     * The Wi-Fi cancel flag is cleared for each new attempt before the task is queued.
     */
    private void doRemoteCameraConnect(boolean isShowWifiSettingDialog) {
        LogUtils.i("doRemoteCameraConnect() : " + isShowWifiSettingDialog);
        if (null == mRemoteCameraConnect) {
            mRemoteCameraConnect = new RemoteCameraConnect();
        }
        mRemoteCameraConnect.setConnectStatus(isShowWifiSettingDialog);
        DvrManager.this.isCancelWifiConnect = false;
        longRunningTaskFuture = executorService.submit(mRemoteCameraConnect);
    }

    private void cancelRemoteCameraConnect() {
        LogUtils.i("cancelRemoteCameraConnect() longRunningTaskFuture : " + longRunningTaskFuture);
        if (null != longRunningTaskFuture) {
            longRunningTaskFuture.cancel(true);
            longRunningTaskFuture = null;
        }
    }

    /***
     * Whether the active device's firmware region is T, C or O, which is treated as
     * supporting live view.
     */
    private boolean isSpecialRegionLiveView() {
        boolean needRegionUIFilter = false;

        DeviceInfo activeDevice = getSQLManager().deviceInfo.getActiveDeviceInfo();
        if (null == activeDevice)
            return needRegionUIFilter;

        String[] params = activeDevice.firmwareVersion.split("\\.");
        if (5 != params.length) {
            LogUtils.d("current firmware version error " + activeDevice + "--" + params.length);
            for(int i = 0; i < params.length; i++)
                LogUtils.d("current firmware version error "+i +"-"+ params[i]);
            return needRegionUIFilter;
        }

        // The region is the second character of the fourth version field.
        String region = params[3];
        char regionChar = region.charAt(1);
        LogUtils.d("isSpecialRegionLiveView() params: " + region + ", region : " + (regionChar));

        needRegionUIFilter = 'T' == regionChar
                || 'C' == regionChar
                || 'O' == regionChar;

        return needRegionUIFilter;
    }

    /**
     * Turning Wi-Fi off first marks the BLE command as exiting. mBleCommand must have been set
     * through setBLEWifiCommand before this call.
     */
    public void setDvrWifiStatus(boolean on) {
        MLog.i("nabi", "setDvrWifiStatus() enable : " + on);
        if (!on) {
            mBleCommand.isExit(true);
        }
        mBleCommand.setDvrWifiStatus(on, 1, 0);
    }

    public class RemoteCameraDisconnect implements Runnable {
        private boolean requiredUpdateState;
        private boolean requireConnection;
        private boolean needResetAppExit;
        private boolean showErrorDialog;

        public void setDisconnectStatus(boolean requireConnection,
                                        boolean requiredUpdateState,
                                        boolean needResetAppExit,
                                        boolean showErrorDialog) {
            this.requiredUpdateState = requiredUpdateState;
            this.requireConnection = requireConnection;
            this.needResetAppExit = needResetAppExit;
            this.showErrorDialog = showErrorDialog;
        }

        /**
         * AppExit runs before device_ip is cleared, because appExit builds its URL from device_ip.
         * Everything after the SDK disconnect, including the broadcast, Wi-Fi release and optional
         * reconnect, runs only when it returns errorCode 0.
         */
        @Override
        public void run() {
            if (needResetAppExit) {
                appExit();
            }
            device_ip = null;
            HashMap<String, Object> result = remoteCamera.disconnect();
            logCommandResult("DeviceDisconnect", result);
            MLog.i("nabi", "deviceDisconnectAndReconnect() DeviceDisconnect : " + result);
            if (result.get("errorCode").equals(0)) {
                LogUtils.e("success to disconnect");
                stopCheckTimer();
                onDisconnected(showErrorDialog);
                if (requiredUpdateState) {
                    // The device connection is released by the ARP MAC when the last connect
                    // stored one, otherwise by the stored Wi-Fi MAC. The used value is then
                    // cleared.
                    if (currentActiveDeviceArpNetwork != null && !TextUtils.isEmpty(currentActiveDeviceArpNetwork.mac)) {
                        WifiConnectionManager.getInstance(mContext).deviceWifiDisconnect(currentActiveDeviceArpNetwork.mac);
                        currentActiveDeviceArpNetwork = null;
                    } else {
                        if (!TextUtils.isEmpty(currentActiveDeviceWifiMac)) {
                            WifiConnectionManager.getInstance(mContext).deviceWifiDisconnect(currentActiveDeviceWifiMac);
                            currentActiveDeviceWifiMac = null;
                        }
                    }
                }

                if (requireConnection) {
                    DvrManager.this.intoMediaFolder(false);
                }
            }
        }
    }

    public class RemoteCameraConnect implements Runnable {
        private boolean isShowWifiSettingDialog;

        public void setConnectStatus(boolean isShowWifiSettingDialog) {
            this.isShowWifiSettingDialog = isShowWifiSettingDialog;
        }

        /**
         * Runs on the connect executor. It resolves the device address, connects with retries,
         * records the device's capabilities and starts the keep-alive or ping. It then reports the
         * result to the UI with 3301 and 305, and finally 301.
         */
        @Override
        public void run() {
            boolean isComboBTDevice = AppPrefs.getComboBTDevice(mContext);
            LogUtils.i("intoMediaFolder() isComboDevice : " + isComboBTDevice);

            ArpNetwork arpNetwork = WifiConnectionManager.getInstance(mContext).getActiveDeviceWifiConnectionInfo();
            DeviceInfo activeDevice = getSQLManager().deviceInfo.getActiveDeviceInfo();
            LogUtils.i("intoMediaFolder() activeDevice : " + activeDevice);
            String wifiMac;
            // Devices whose fbLiveType is SUPPORT_CONNECT_CLIENT_FIRST are matched by their stored
            // MAC, others by the phone's current Wi-Fi MAC.
            if (activeDevice != null && activeDevice.fbLiveType == FBLiveType.SUPPORT_CONNECT_CLIENT_FIRST.ordinal()) {
                wifiMac = activeDevice.deviceWifiMacAddr;
            } else {
                wifiMac = WifiUtils.getWifiMac();
            }
            LogUtils.i("intoMediaFolder() arpNetwork : " + arpNetwork
                    + ",wifiMac : " + wifiMac);
            // The attempt is abandoned when there is no ARP entry and the MAC is empty, no active
            // device exists, or the MAC differs from the device's stored MAC. Clearing the guard
            // flag allows a later attempt.
            if (arpNetwork == null
                    && (TextUtils.isEmpty(wifiMac)
                    || (activeDevice == null
                    || !wifiMac.equalsIgnoreCase(activeDevice.deviceWifiMacAddr)))) {
                flag_intoMediaFolder = true;
                LogUtils.e("arpNetwork is null");
            } else {

                // The IP and MAC come from the ARP entry when present, otherwise from the Wi-Fi
                // gateway and the phone's Wi-Fi MAC.
                String broadcastMacAddr = "";
                if (arpNetwork != null) {
                    device_ip = arpNetwork.ip;
                    broadcastMacAddr = arpNetwork.mac;
                } else {
                    device_ip = WifiUtils.getGatewayIP();
                    broadcastMacAddr = WifiUtils.getWifiMac();
                }
                LogUtils.i("will connect to " + device_ip + ", needChangeResolution: " + isNeedChangeResolution);
                long timeForsetResolution1080P = 0;
                if (null == device_ip || device_ip.isEmpty()) {
                    state_now = STATE_NO_CONNECT;
                    LogUtils.e("Failed to get gateway IP");
                    if(isComboBTDevice){
                        sendHandleMessage(3311);
                    }
                } else {
                    // Is false when no active device is stored, as well as for
                    // SUPPORT_CONNECT_CLIENT_FIRST devices.
                    boolean bReverseDirector = activeDevice != null && activeDevice.fbLiveType != FBLiveType.SUPPORT_CONNECT_CLIENT_FIRST.ordinal();

                    HashMap<String, Object> connectResult = remoteCamera.connect(device_ip, false, bReverseDirector);
                    LogUtils.i("connectResult : " + connectResult);
                    try {
                        int conRetry = 0;
                        // Allows up to five connect calls in all, with a 1 s sleep after each
                        // retry. An interrupt from cancelling the future ends the retries early.
                        while (conRetry < 4 && !connectResult.get("errorCode").equals(0)) {
                            connectResult = remoteCamera.connect(device_ip, false, bReverseDirector);
                            LogUtils.i("do connectResult again : " + connectResult);
                            Thread.sleep(1000);
                            conRetry++;
                        }
                    } catch (InterruptedException ie) {
                        LogUtils.i("InterruptedException e : " + ie.toString());
                    }

                    logCommandResult("Connection", connectResult);
                    MLog.i("nabi", "intoMediaFolder-------Start Connection-------");
                    // On success with a MAC, the ARP entry or the MAC is remembered for the later
                    // disconnect, the device settings and date-sync option are updated, and
                    // available firmware, speedcam and audio updates are announced with 3305, 3306
                    // and 3308.
                    if (connectResult.get("errorCode").equals(0)) {
                        if (!TextUtils.isEmpty(broadcastMacAddr)) {
                            MLog.i("nabi", "-----intoMediaFolder-------deviceWifiConnectedByMac"
                                    + "-------" + isNeedChangeResolution);
                            if (arpNetwork != null) {
                                if (!TextUtils.isEmpty(arpNetwork.mac)) {
                                    WifiConnectionManager.getInstance(mContext).deviceWifiConnectedByMac(arpNetwork.mac);
                                }
                                currentActiveDeviceArpNetwork = arpNetwork;
                            } else {
                                WifiConnectionManager.getInstance(mContext).deviceWifiConnectedByMac(broadcastMacAddr);
                                currentActiveDeviceWifiMac = broadcastMacAddr;
                            }
                            WifiConnectionManager.getInstance(mContext).updateDeviceSettingItem(connectResult);

                            String isSyncDateTimeAtStartStr = (String) connectResult.get("SyncDateTimeAtStart");
                            boolean isSyncDateTimeAtStart = false;
                            if (isSyncDateTimeAtStartStr != null && !isSyncDateTimeAtStartStr.equals(""))
                                isSyncDateTimeAtStart = "yes".equalsIgnoreCase(isSyncDateTimeAtStartStr);
                            MLog.i("nabi", "-----intoMediaFolder-------isSyncDateTimeAtStart:" + isSyncDateTimeAtStart);
                            SettingOptionsUtils.getInstance(mContext).updateSettingOptionsValue(isSyncDateTimeAtStart);
                            MLog.i("nabi", "-----intoMediaFolder-------check OTA-------");
                            if(OTAUtil.checkFwUpdateVersion(mContext)) {
                                sendHandleMessage(3305);
                            }
                            if(OTAUtil.checkSpeedcamUpdateVersion(mContext)) {
                                sendHandleMessage(3306);
                            }
                            if(OTAUtil.checkAudioUpdateVersion(mContext)) {
                                sendHandleMessage(3308);
                            }

                        }

                        state_now = STATE_DEVICE_CONNECT;
                        LogUtils.i("connected ip => " + device_ip);
                        // "Model" is checked before "model", and a missing name becomes an empty
                        // string.
                        if (connectResult.get("Model") != null) {
                            model_name = connectResult.get("Model").toString();
                        } else if (connectResult.get("model") != null) {
                            model_name = connectResult.get("model").toString();
                        } else {
                            model_name = "";
                        }

                        // canLive changes only when LiveView is present; a previous value survives
                        // until the next disconnect sets it to false.
                        String liveView = (String) connectResult.get("LiveView");
                        if (!TextUtils.isEmpty(liveView)) {
                            canLive = "yes".equals(liveView.toLowerCase());
                        }

                        // Each capability field is set only when the connect result contains a
                        // non-empty value. Absent fields keep DeviceConfigInfo's defaults, and the
                        // whole object replaces the stored config.
                        DeviceConfigInfo deviceConfigInfo = new DeviceConfigInfo();
                        String canSwitchCam = (String) connectResult.get("SwitchCam");
                        if (!TextUtils.isEmpty(canSwitchCam)) {
                            canSwitchCam = canSwitchCam.toLowerCase();
                            DvrManager.this.canSwitchCam = "yes".equals(canSwitchCam);
                            deviceConfigInfo.canSwitchCam = DvrManager.this.canSwitchCam ? 1 : 0;
                        }

                        String isSupportDualCamEV = (String) connectResult.get("SupportDualCamEV");
                        if (null != isSupportDualCamEV && !isSupportDualCamEV.equals(""))
                            deviceConfigInfo.isSupportDualCamEV = "yes".equalsIgnoreCase(isSupportDualCamEV) ? 1 : 0;

                        String isSupportPlaybackPreview = (String) connectResult.get("SupportPlaybackPreview");
                        if (null != isSupportPlaybackPreview && !isSupportPlaybackPreview.equals(""))
                            deviceConfigInfo.isSupportPlaybackPreview = "yes".equalsIgnoreCase(isSupportPlaybackPreview) ? 1 : 0;

                        String isSupportMjpegStream = (String) connectResult.get("SupportMjpegStream");
                        if (null != isSupportMjpegStream && !isSupportMjpegStream.equals(""))
                            deviceConfigInfo.isSupportMjpegStream = "yes".equalsIgnoreCase(isSupportMjpegStream) ? 1 : 0;

                        String isSupportResetDefault = (String) connectResult.get("SupportResetDefault");
                        if (null != isSupportResetDefault && !isSupportResetDefault.equals(""))
                            deviceConfigInfo.isSupportResetDefault = "yes".equalsIgnoreCase(isSupportResetDefault) ? 1 : 0;

                        String isShowWifiConnectNotice = (String) connectResult.get("ShowWifiConnectNotice");
                        if (null != isShowWifiConnectNotice && !isShowWifiConnectNotice.equals(""))
                            deviceConfigInfo.isShowWifiConnectNotice = "yes".equalsIgnoreCase(isShowWifiConnectNotice) ? 1 : 0;

                        String isSupportChangePassword = (String) connectResult.get("SupportChangePassword");
                        if (null != isSupportChangePassword && !isSupportChangePassword.equals(""))
                            deviceConfigInfo.isSupportChangePassword = "yes".equalsIgnoreCase(isSupportChangePassword) ? 1 : 0;

                        String isSupportExternalPowerDetection = (String) connectResult.get("SupportExternalPowerDetection");
                        if (null != isSupportExternalPowerDetection && !isSupportExternalPowerDetection.equals(""))
                            deviceConfigInfo.isSupportExternalPowerDetection = "yes".equalsIgnoreCase(isSupportExternalPowerDetection) ? 1 : 0;

                        String isComboDevice = (String) connectResult.get("ComboDevice");
                        if (null != isComboDevice && !isComboDevice.equals(""))
                            deviceConfigInfo.isComboDevice = "yes".equalsIgnoreCase(isComboDevice) ? 1 : 0;

                        String isDisconnectDvrInBackground = (String) connectResult.get("DisconnectDvrInBackground");
                        if (null != isDisconnectDvrInBackground && !isDisconnectDvrInBackground.equals(""))
                            deviceConfigInfo.isDisconnectDvrInBackground = "yes".equalsIgnoreCase(isDisconnectDvrInBackground) ? 1 : 0;

                        isLiveViewNoKeepAlive = false;
                        String isLiveViewNoKeepAliveString = (String) connectResult.get("LiveViewNoKeepAlive");
                        if (null != isLiveViewNoKeepAliveString && !isLiveViewNoKeepAliveString.equals("")) {
                            isLiveViewNoKeepAlive = "yes".equalsIgnoreCase(isLiveViewNoKeepAliveString);
                        }
                        deviceConfigInfo.isLiveViewNoKeepAlive = isLiveViewNoKeepAlive ? 1 : 0;

                        AppPrefs.setComboBTDevice(mContext, deviceConfigInfo.isComboDevice == 1);
                        getSQLManager().deviceInfo.updateActiveDeviceConfigInfo(deviceConfigInfo);

                        // The platform key is tried in lowercase and then capitalized, defaulting
                        // to "ait". It is stored in lowercase.
                        if (connectResult.get("platform") != null) {
                            setDevicePlatform(connectResult.get("platform").toString().toLowerCase());
                        } else if (connectResult.get("Platform") != null) {
                            setDevicePlatform(connectResult.get("Platform").toString().toLowerCase());
                        } else {
                            setDevicePlatform("ait");
                        }

                        isICatchPlatform = getDevicePlatform().equalsIgnoreCase("icatch");

                        String supportLiveViewFunction = (String) connectResult.get(DvrManager.VENDOR_INFO_PROPERTY_SUPPORTLIVEVIEWFUNCTION);
                        // An absent or empty field means supported. A present field must equal
                        // "yes". When that gives false, the firmware region check can still enable
                        // live view.
                        isSupportLiveViewFunction = TextUtils.isEmpty(supportLiveViewFunction);
                        if (null != supportLiveViewFunction && !supportLiveViewFunction.equals(""))
                            isSupportLiveViewFunction = "yes".equalsIgnoreCase(supportLiveViewFunction);

                        if (!isSupportLiveViewFunction) {
                            isSupportLiveViewFunction = isSpecialRegionLiveView();
                        }

                        LogUtils.i("supportLiveViewFunction = " + supportLiveViewFunction
                                + ", isSupportLiveViewFunction = " + isSupportLiveViewFunction);

                        // The time of a successful 1080p command is kept so the wait further down
                        // covers only the time still remaining.
                        if (isNeedChangeResolution) {

                            {   // Remember when 1080p was set, to wait for it after connecting
                                if (setResolution1080p()) {
                                    timeForsetResolution1080P = System.currentTimeMillis();
                                }
                            }
                        }

                        // Every successful connect makes recording the target state and starts the
                        // record-state checker.
                        startRecordWithTimer();
                        // SUPPORT_CONNECT_CLIENT_FIRST devices are monitored by PingProcess. Other
                        // devices get the first keep-alive 2 s later.
                        if (null != activeDevice
                                && activeDevice.fbLiveType == FBLiveType.SUPPORT_CONNECT_CLIENT_FIRST.ordinal()) {
                            LogUtils.i("call ping process");
                            pingHandler.post(new PingProcess(DvrManager.this, device_ip));
                        } else {
                            LogUtils.i("call sendKeepAlive");
                            sendKeepAliveHandler.sendEmptyMessageDelayed(WHAT_SEND_KEEP_ALIVE_AFTER_CONNECTED, 2000);
                        }

                    } else {
                        state_now = STATE_NO_CONNECT;
                        LogUtils.e("Failed to connect");
                        if (isComboBTDevice){
                            sendHandleMessage(3311);
                        }
                    }
                }
                // Reset for both success and failure once an IP was found, so a later
                // intoMediaFolder can connect again.
                flag_intoMediaFolder = true;

                MLog.i("nabi", "intoMediaFolder() mHandler : " + mHandler);
                MLog.i("nabi", "intoMediaFolder() isFirstConnect : " + isFirstConnect);
                // While isFirstConnect is set, this executor thread blocks until another thread
                // notifies mMe. Because the executor has one thread, queued disconnect tasks wait
                // too.
                synchronized (mMe) {
                    if (isFirstConnect) {
                        isFirstConnect = false;
                        MLog.i("nabi", "intoMediaFolder() 1. wait mMe : " + mMe);
                        try {
                            mMe.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MLog.i("nabi", "intoMediaFolder() 2. wait mMe : " + mMe);
                    }
                }

                LogUtils.i("Final DvrManager connect state_now " + state_now);
                if(null != mHandler) {
                    // Message 3301 carries whether the connection succeeded as a Boolean.
                    sendHandleMessage(mHandler.obtainMessage(3301, state_now == STATE_DEVICE_CONNECT));
                    OTAUtil.checkOtaPrompt(mContext);
                }
                sendHandleMessage(305);

                if (isNeedChangeResolution) {
                    LogUtils.i("[setResolution1080p] timeForsetResolution1080p = " + timeForsetResolution1080P);
                    if (state_now == STATE_DEVICE_CONNECT
                            && null != mHandler
                            && timeForsetResolution1080P != 0) {
                        // Sleeps only for the time left of WAIT_FOR_SETRESOLUTION1080P. A command
                        // sent 1200 ms ago gives a 1800 ms sleep, and a negative remainder becomes
                        // 0.
                        long delay = WAIT_FOR_SETRESOLUTION1080P
                                - (System.currentTimeMillis() - timeForsetResolution1080P);
                        LogUtils.i("[setResolution1080p] delay = " + delay);
                        delay = delay >= 0 ? delay : 0;

                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    isNeedChangeResolution = false;
                    LogUtils.i("[setResolution1080p] finish delay, isNeedChangeResolution: " + isNeedChangeResolution);
                }
            }

            {   // Show the Wifi setting dialog when requested and the connection failed
                // Message 301 is sent on every run, including when no network was found. 3302
                // follows only when the dialog was requested and the link is still down. The
                // request is cleared for the next run.
                sendHandleMessage(301);
                if (isShowWifiSettingDialog && state_now == STATE_NO_CONNECT) {
                    sendHandleMessage(3302);
                }
                isShowWifiSettingDialog = false;
            }
        }
    }

    /**
     * Receives the preview streaming path, or null when the request failed.
     */
    public interface PreviewListener {
        void onResult(String path);
    }
}
