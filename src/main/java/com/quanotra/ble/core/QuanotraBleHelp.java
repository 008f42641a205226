/*
 * Wraps a QuanotraBleManager to scan for, pick and connect a BLE device, and passes its events on
 * to the caller's QuanotraBleManagerCallbacks. Each scan-and-connect call starts a fixed 5-second
 * window on a main-looper Handler. During the window the internal callback object fills
 * mDeviceList, keyed by MAC. When the window ends, a delayed runnable stops the scan and connects
 * to the strongest device or to a given address. Connection state sits in a static field that only
 * the internal callbacks change. The last connected name and MAC are kept in shared preferences,
 * so later connect and reconnect calls can reuse them. initialize() registers the notification
 * receiver and builds the pick dialog; close() cancels pending work, closes the manager and
 * unregisters the receiver.
 */
package com.quanotra.ble.core;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.WindowManager;

import com.apkfuns.logutils.LogUtils;
import com.quanotra.ble.component.QuanotraBleDevice;
import com.quanotra.ble.core.QuanotraAttributes.PROJECT_ID;
import com.quanotra.ble.core.SampleGattAttributes.EConnectStatus;
import com.quanotra.ble.project.mercury.MercuryApi;
import com.quanotra.ble.project.mercury.notification.CategoryId;
import com.quanotra.ble.project.mercury.notification.NotificationContent;
import com.quanotra.ble.project.nabi.NabiApi;
import com.quanotra.ble.project.twinkle.TwinkleApi;
import com.quanotra.ble.utility.LocationWriter;
import com.quanotra.ble.utility.QuanotraError;
import com.quanotra.ble.utility.SharedPreferencesHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class QuanotraBleHelp {
    private static final String TAG = QuanotraBleHelp.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Created in the constructor and set to null by close(); getTwinkleApi, getMercuryApi,
     * enableConnectRetry and the address-scan runnable check for null before using it.
     */
    private QuanotraBleManager mQuanotraBleManager = null;
    private boolean mUserConnect = false;

    /**
     * Built in initialize() and reused; each time a list is shown, its item array is replaced
     * before a new dialog is created from it.
     */
    private AlertDialog.Builder mDeviceDialog = null;
    /**
     * Maps the clicked row index back to a MAC by walking mDeviceList's key set in the same order
     * used to build the item array, so the map must not change between showing the list and the
     * click.
     */
    private DialogInterface.OnClickListener ListClick;
    /**
     * The list dialog currently on screen, dismissed when a row is picked or before a replacement
     * is shown.
     */
    private AlertDialog mDialogAlert = null;

    /**
     * Scan results keyed by MAC. scanAndConnectStrongestDevice clears it at the start;
     * scanAndConnectDevice does not.
     */
    private HashMap<String, QuanotraBleDevice> mDeviceList = new HashMap<>();
    /**
     * Static, so all instances share one state. Only the internal callbacks change it:
     * onDeviceConnected sets CONNECTED, while onDeviceDisconnected and onLinklossOccur set
     * DISCONNECTED; nothing here sets CONNECTING.
     */
    private static EConnectStatus mConnectionState = EConnectStatus.STATE_DISCONNECTED;
    private boolean isAutoConnectRunning = false;

    /**
     * Set by stopScanDevice() and cleared by begineScanDevice(). It is read when the
     * strongest-device window ends, so a stop request cancels the connect step, but the scan
     * itself still runs until the window closes.
     */
    private boolean mForStopScaneDevice = false;

    // Projects
    TwinkleApi mTwinkleApi = null;
    MercuryApi mMercuryApi = null;
    NabiApi mNabiApi = null;
    /**
     * Only a cache: getProjectId() overwrites it from preferences on every call.
     */
    PROJECT_ID mProjectId = PROJECT_ID.TWINKLE;


    private static HashMap<Integer, String> mNotificationAppID = new HashMap<>();

    /**
     * Pending stop for a forced scan. It fires once after 15000 ms on the Timer's own thread, not
     * on the main looper.
     */
    Timer stopScanTimer = null;
    // Notification
    private int mUIDCount = 0;
    private String ForwardRequestAction = "com.quanotra.mih.PUSH_NOTIFICATION_REQUEST";
    private String ACTION_FORWARD_NOTIFICATION = "com.quanotra.mitube.FORWARD_NOTIFICATION";
    private String EXTRA_CATEGORY_ID = "CATEGORY_ID";
    private String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    private String EXTRA_POST_TIME = "POST_TIME";
    private String EXTRA_TITLE = "TITLE";
    private String EXTRA_TEXT = "TEXT";
    private BroadcastReceiver forwardRequestReceiver = null;
    /**
     * Bound to the main looper, so every delayed scan-window runnable runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;

    /**
     * mQuanotraBleManagerCallbacks is a field initializer, so it already exists when passed to the
     * manager here. The Nabi API is built up front, while the Twinkle and Mercury APIs are fetched
     * lazily through their getters.
     */
    public QuanotraBleHelp(Context context, LocationWriter locationWriter, QuanotraBleManagerCallbacks callbacks){
        mCallbacks = callbacks;
        mContext = context;
        mQuanotraBleManager = new QuanotraBleManager(mContext, locationWriter, mQuanotraBleManagerCallbacks);
        mNabiApi = new NabiApi(mContext, mQuanotraBleManager);
    }


    /**
     * Must run before notifications or scan dialogs are used. Registers the receiver first, then
     * builds the dialog pieces, and finally returns the manager's own initialize() result.
     */
    public boolean initialize() {
        Log.e(TAG, "QuanotraBleHelp initialize");
        forwardRequestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions yield a NotificationContent, but they read different extra keys and
                // a different date form: this branch reads a serialized Date, while the other
                // builds one from epoch milliseconds.
                if (intent.getAction().equals(ForwardRequestAction)) {
                    Log.d(TAG, "receive " + ForwardRequestAction);
                    NotificationContent pkgcontent = new NotificationContent();

                    // Every received broadcast uses up one UID, even if no project is selected to
                    // take it.
                    pkgcontent.uid = getUID();
                    pkgcontent.date = (Date)intent.getSerializableExtra("Date");
                    // A missing CateID extra falls back to 0 before the category lookup.
                    pkgcontent.category = CategoryId.getByValue(intent.getIntExtra("CateID", 0));
                    pkgcontent.appId = intent.getStringExtra("APPID");
                    pkgcontent.title = intent.getStringExtra("Title");
                    pkgcontent.message = intent.getStringExtra("MessageBody");
                    Log.e(TAG, "pkgcontent.title = "+pkgcontent.title);
                    Log.e(TAG, "pkgcontent.appId = "+pkgcontent.appId);
                    Log.e(TAG, "pkgcontent.message = "+pkgcontent.message);
                    setNotification(pkgcontent);
                }
                else if (intent.getAction().equals(ACTION_FORWARD_NOTIFICATION)){
                    Log.d(TAG, "receive "+ACTION_FORWARD_NOTIFICATION);
                    NotificationContent pkgcontent = new NotificationContent();

                    pkgcontent.uid = getUID();
                    // A missing POST_TIME extra gives new Date(0), the Unix epoch.
                    pkgcontent.date = new Date(intent.getLongExtra(EXTRA_POST_TIME, 0));
                    pkgcontent.category = CategoryId.getByValue(intent.getIntExtra(EXTRA_CATEGORY_ID, 0));
                    pkgcontent.appId = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                    pkgcontent.title = intent.getStringExtra(EXTRA_TITLE);
                    pkgcontent.message = intent.getStringExtra(EXTRA_TEXT);
                    Log.e(TAG, "Nabi pkgcontent.title = "+pkgcontent.title);
                    Log.e(TAG, "Nabi pkgcontent.appId = "+pkgcontent.appId);
                    Log.e(TAG, "Nabi pkgcontent.message = "+pkgcontent.message);
                    setNotification(pkgcontent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ForwardRequestAction);
        filter.addAction(ACTION_FORWARD_NOTIFICATION);
        // Only this app may send them: not exported, or below Android 13 a signature permission.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(forwardRequestReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(forwardRequestReceiver, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        mDeviceDialog = new AlertDialog.Builder(mContext);
        ListClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index. Count walks the keys in the same order that built
                // itemlist, so a match on row 2 picks the third key.
                int Count = 0;
                for (Object Key : mDeviceList.keySet()) {
                    if (which == Count) {
                        mDialogAlert.dismiss();
                        // Uses connectDevice(String), a plain connect without retry reset or
                        // address upper-casing.
                        connectDevice(Key.toString());
                    }
                    Count++;
                }
            }
        };

        // The constructor always assigns the manager, so this is false only after close() has
        // nulled it.
        if (mQuanotraBleManager == null)
            return false;

        return (mQuanotraBleManager.initialize());
    }

    public Context getContext() {
        return this.mContext;
    }

    public interface NotificationCallback {

        public void onNotificationPosted(StatusBarNotification sbn, int nCategoryID, String bounString ,String title);

        public void onNotificationPosted(StatusBarNotification sbn, int SMSType, int iSIM_number);

        public void onPhoneCallPosted(String CallNumber, int SMSType, int iSIM_number, String name, String FindNameresult);

        public void onErrorCallPosted(String ErrorText);
    }
    /*#####################################################################################
     * begineScanDevice()
     * scans, then connects to the device with the strongest signal
     *#################################################################################### */
    public void begineScanDevice() {
        // The retry count is reset even when the call then returns early because a device is
        // already connected.
        if (null != mQuanotraBleManager) {
            mQuanotraBleManager.resetRetryCount();
        }

        // When already connected, it reports ERROR_ALREADY_CONNECTED with code 0 and does not
        // start a scan.
        if (mConnectionState == EConnectStatus.STATE_CONNECTED) {
            Log.e(TAG, " *** mConnectionState = "+mConnectionState);
            mCallbacks.onError(QuanotraError.ERROR_ALREADY_CONNECTED.toString(), 0);
            return;
        }
        // Clears any earlier stopScanDevice() request so it does not cancel this new scan.
        mForStopScaneDevice = false;
        scanAndConnectStrongestDevice();
    }

    public void begineScanDeviceForce() {
        // Unlike begineScanDevice, this skips the connected check and leaves mDeviceList alone.
        scanDeviceForce();
    }

    public void stopScanDevice(){
        // Only raises the flag; the running manager scan continues until its 5-second window ends.
        mForStopScaneDevice = true;
    }

    public void stopScanDeviceForce(){
        // Cancels the pending 15-second stop so it cannot fire later against a newer scan, then
        // stops the scan now.
        if (null != stopScanTimer) {
            stopScanTimer.cancel();
            stopScanTimer.purge();
            stopScanTimer = null;
        }
        mQuanotraBleManager.stopScanDeviceForce();
    }

    private boolean checkBlueTooth() {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled() == false) {
            return false;
        }else {
            return true;
        }
    }
    private void scanDevice() {

        Log.e(TAG, " *** before scanDevice mDeviceList.size() = "+mDeviceList.size());
        mDeviceList.clear();
        Log.e(TAG, " *** after scanDevice mDeviceList.size() = "+mDeviceList.size());

        if (!checkBlueTooth()){
            mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
            return;
        }

        if (mForStopScaneDevice == true){
            Log.e(TAG, "User stop scan device!!!");
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, " *** scanDevice rssi3 = "+getConnectDeviceMac());
                mQuanotraBleManager.stopScanDevice();
                if (!checkBlueTooth()){
                    mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
                    return;
                }

                if (mConnectionState == EConnectStatus.STATE_CONNECTED) {
                    Log.e(TAG, "mConnectionState11 == EConnectStatus.STATE_CONNECTED");
                    return;
                }

                if (mDeviceList.size() == 0) {
                    Log.e(TAG, "mDeviceList.size() == 0");
                    mCallbacks.onNoneDeviceScanned();
                }else{
                    Log.e(TAG, "mDialogAlert");
                    String[] itemlist = new String[mDeviceList.size()];
                    int Count = 0;
                    for (Object Key : mDeviceList.keySet()){
                        itemlist[Count] = String.format("%s - %s", mDeviceList.get(Key).mStrName, Key.toString());
                        Count++;
                    }

                    if(mDialogAlert != null)
                        mDialogAlert.dismiss();
                    mDeviceDialog.setItems(itemlist ,ListClick);
                    mDialogAlert = mDeviceDialog.create();
                    mDialogAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    mDialogAlert.show();
                }
            }
        }, 5000);

        mQuanotraBleManager.scanDevice();
    }

    private void scanDeviceForce() {
        if (!checkBlueTooth()){
            mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
            return;
        }

        // Replaces any earlier timer so only one delayed stop is ever pending.
        if (null != stopScanTimer) {
            stopScanTimer.cancel();
            stopScanTimer.purge();
            stopScanTimer = null;
        }
        stopScanTimer = new Timer();
        stopScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, " *** stopScanTimer *** ");
                mQuanotraBleManager.stopScanDeviceForce();
            }
        }, 15000);
        // The scan starts after the stop is scheduled, so it runs for at most about 15 seconds
        // unless stopped sooner.
        mQuanotraBleManager.scanDeviceForce();
    }

    public void scanAndConnectStrongestDevice() {

        Log.e(TAG, " *** before scanDevice mDeviceList.size() = "+mDeviceList.size());
        // Cleared first so devices from an earlier scan cannot win this round.
        mDeviceList.clear();
        Log.e(TAG, " *** after scanDevice mDeviceList.size() = "+mDeviceList.size());

        if (!checkBlueTooth()){
            mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
            return;
        }


        // Posted before the scan starts, so the 5000 ms window is measured from this call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The scan stops first, so no device is added to mDeviceList while the choice is
                // being made.
                mQuanotraBleManager.stopScanDevice();
                Log.e(TAG, " *** scanAndConnectStrongestDevice rssi5 = "+getConnectDeviceMac());
                if (!checkBlueTooth()){
                    mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
                    return;
                }

                // If a connection finished during the window, for example through auto-reconnect,
                // no second connect is started.
                if (mConnectionState == EConnectStatus.STATE_CONNECTED) {
                    Log.e(TAG, "mConnectionState11 == EConnectStatus.STATE_CONNECTED");
                    return;
                }

                if (mForStopScaneDevice == true){
                    Log.e(TAG, "User stop scan device!!!");
                    return;
                }

                // An empty list is reported as onNoneDeviceScanned instead of connecting.
                if (mDeviceList.size() == 0) {
                    mCallbacks.onNoneDeviceScanned();
                }else{
                    QuanotraBleDevice scanDevice = null;

                    // pick the device with the strongest signal
                    for (Object Key : mDeviceList.keySet()){
                        if (null == scanDevice) {
                            scanDevice = mDeviceList.get(Key);
                        } else if (scanDevice.mIrssi < mDeviceList.get(Key).mIrssi) {
                            scanDevice = mDeviceList.get(Key);
                        }
                    }

                    // The caller hears onDeviceReady for the chosen device before the connect
                    // request is issued.
                    mCallbacks.onDeviceReady(scanDevice.mStrName, scanDevice.mStrMacAddr);
                    String strTmp = String.format("[didConnectToWristBand] Name: %s, Mac: %s, Type: %s, Rssi: %d", scanDevice.mStrName, scanDevice.mStrMacAddr, scanDevice.mStrType, scanDevice.mIrssi);
                    Log.e(TAG, strTmp);
                    mQuanotraBleManager.connect(scanDevice.mStrMacAddr);
                }
            }
        }, 5000);

        mQuanotraBleManager.scanDevice();
    }

    /**
     * The address is passed on as given, with no upper-casing, and mDeviceList is not cleared.
     * After 5000 ms, retries are set to 3 and connectWithAddr is called.
     */
    public void scanAndConnectDevice(final String strMacAddr) {

        if (!checkBlueTooth()){
            mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "scanAndConnectDevice() mQuanotraBleManager : " + mQuanotraBleManager);
                // Covers close() having run while the runnable was queued; the runnable then
                // removes itself and does nothing.
                if (mQuanotraBleManager == null) {
                    mHandler.removeCallbacks(this);
                    return;
                }
                mQuanotraBleManager.stopScanDevice();
                if (!checkBlueTooth()){
                    mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
                    return;
                }

                if (mConnectionState == EConnectStatus.STATE_CONNECTED) {
                    Log.e(TAG, "mConnectionState11 == EConnectStatus.STATE_CONNECTED");
                    return;
                }
                if (mQuanotraBleManager != null) {
                    mQuanotraBleManager.setRetryCount(3);
                    mQuanotraBleManager.connectWithAddr(strMacAddr);
                }
            }
        }, 5000);

        mQuanotraBleManager.scanDevice();
    }

    /**
     * Reconnects to the MAC saved by the last onDeviceConnected, after resetting the retry count.
     */
    public void connectDevice() {
        if (null != mQuanotraBleManager) {
            mQuanotraBleManager.resetRetryCount();
        }

        // An empty string is the preferences default, meaning no device is saved, so it returns
        // silently without any callback.
        if (getConnectDeviceMac().equals("")) {
            return ;
        }
        if (!checkBlueTooth()){
            mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
            return;
        }
        connect();
    }

    public void connectDevice(String strMacAddr) {

        if (!checkBlueTooth()){
            mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
            return;
        }
        mQuanotraBleManager.connect(strMacAddr);
    }

    public void connectDeviceWithAddr(String strMacAddr) {

        // Android's Bluetooth APIs take only upper-case hex addresses, so "ab:cd:ef:01:23:45"
        // becomes "AB:CD:EF:01:23:45".
        strMacAddr = strMacAddr.toUpperCase();

        if (null != mQuanotraBleManager) {
            mQuanotraBleManager.resetRetryCount();
        }

        if (!checkBlueTooth()) {
            mCallbacks.onError(QuanotraError.ERROR_BT_DISABLE.toString(), 0);
            return;
        }
        mQuanotraBleManager.connectWithAddr(strMacAddr);
    }



    public void disConnectDevice() {
        // Scanning stops before disconnecting; the state changes later, when the manager reports
        // onDeviceDisconnected.
        mQuanotraBleManager.stopScanDevice();
        mQuanotraBleManager.disconnect();
    }

    public void forgetDevice() {

        mQuanotraBleManager.stopScanDevice();
        // The MAC is read before the preferences are cleared, so removeBond gets the real address.
        // Afterwards, connectDevice() and reconnect on link loss find "" and do nothing.
        String strMacAddr = getConnectDeviceMac();

        saveConnectDeviceSN("");
        saveConnectDeviceMac("");

        mQuanotraBleManager.removeBond(strMacAddr);
    }

    public void close() {
        Log.d(TAG, "#####close()#####");
        // Drops every pending scan-window runnable so none fires after the manager is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (null != stopScanTimer) {
            stopScanTimer.cancel();
            stopScanTimer = null;
        }
        // All exceptions are swallowed. For example, unregisterReceiver throws
        // IllegalArgumentException if initialize() never registered the receiver.
        try {
            if(mQuanotraBleManager != null){
                mQuanotraBleManager.close();
                mQuanotraBleManager = null;
            }
            mContext.unregisterReceiver(forwardRequestReceiver);
        }
        catch (Exception e){
        }
    }

    private void connect(){
        // Connects to whatever MAC is saved in preferences at call time.
        Log.e(TAG, " *** Auto connect device by mac= "+ getConnectDeviceMac());
        mQuanotraBleManager.connect(getConnectDeviceMac());
    }

    protected boolean shouldAutoConnect() {
        return false;
    }

    // Preferences
    public SharedPreferencesHelper getPreferences(){
        return SharedPreferencesHelper.getInstance(mContext);
    }

    public void saveConnectDeviceMac(String strMacAddr) {
        getPreferences().setStringValue("Key_Device_Mac", strMacAddr);
    }

    public String getConnectDeviceMac() {
        // Returns "" when no device has been saved or after forgetDevice().
        return getPreferences().getStringValue("Key_Device_Mac", "");
    }

    public void saveConnectDeviceSN(String strSN) {
        getPreferences().setStringValue("Key_Device_SN", strSN);
    }

    public String getConnectDeviceSN() {
        return getPreferences().getStringValue("Key_Device_SN", "");
    }

    public void saveProjectId(PROJECT_ID id){
        mProjectId = id;
        // Stored as the enum's string value; getProjectId() reads it back on every call, so each
        // call reflects the latest save.
        getPreferences().setStringValue("key_project_id", id.getValue());
    }

    public PROJECT_ID getProjectId(){
        mProjectId = PROJECT_ID.getFromValue(getPreferences().getStringValue("key_project_id", ""));
        return mProjectId;
    }

    public void savePhoneNumber(String value){
        getPreferences().setStringValue("key_phone_number", value);
    }
    public String getPhoneNumber(){
        return getPreferences().getStringValue("key_phone_number", "");
    }

    public void saveAlertText(String value){
        getPreferences().setStringValue("key_alert_text", value);
    }

    public String getAlertText(){
        return getPreferences().getStringValue("key_alert_text", "");
    }

    private String getConnectStatusStr(EConnectStatus connectState) {
        switch (connectState) {
            case STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case STATE_CONNECTING:
                return "STATE_CONNECTING";
            case STATE_CONNECTED:
                return "STATE_CONNECTED";
        }
        return "STATE_UNKNOW";
    }

    /**
     * Called when Bluetooth is switched on. It uses the saved MAC and returns early if none is
     * saved, a device is already connected, or the adapter is off.
     */
    public void autoConnectDeviceAfterDisconnct() {
        Log.e(TAG, " *** autoConnectDeviceAfterDisconnct");
        if (getConnectDeviceMac().equals("") || mConnectionState == EConnectStatus.STATE_CONNECTED) {
            isAutoConnectRunning = false;
            return ;
        }

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled() == false) {
            Log.e(TAG, " *** !mBluetoothAdapter.isEnabled()");
            isAutoConnectRunning = false;
            return;
        }

        mQuanotraBleManager.connect(getConnectDeviceMac());
    }

    /**
     * Same as the no-argument form but takes the MAC explicitly, and it also returns early once
     * the manager has been closed.
     */
    public void autoConnectDeviceAfterDisconnct(String strMacAddr) {
        LogUtils.e(" *** autoConnectDeviceAfterDisconnct");
        if (strMacAddr.equals("") || mConnectionState == EConnectStatus.STATE_CONNECTED) {
            isAutoConnectRunning = false;
            return ;
        }
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled() == false || mQuanotraBleManager == null) {
            LogUtils.e(" *** !mBluetoothAdapter.isEnabled()");
            isAutoConnectRunning = false;
            return;
        }

        mQuanotraBleManager.connect(strMacAddr);
    }

    public TwinkleApi getTwinkleApi(){
        if (mQuanotraBleManager == null)
            return null;

        // Takes the shared instance tied to this manager; returns null once close() has run.
        mTwinkleApi = TwinkleApi.getSharedInstance(mContext, mQuanotraBleManager);
        return mTwinkleApi;
    }

    public MercuryApi getMercuryApi() {
        if (mQuanotraBleManager == null)
            return null;

        mMercuryApi = MercuryApi.getSharedInstance(mContext, mQuanotraBleManager);
        return mMercuryApi;
    }

    public NabiApi getNabiApi() {
        // Built in the constructor, so it is returned even after close().
        return mNabiApi;
    }

    /*#####################################################################################
     * Notification
     *#################################################################################### */

    private void setNotification(int nCategoryID, String bounString) {
        getTwinkleApi().sendAndroidNotification(0, 0, nCategoryID, 0, mUIDCount, bounString);
    }

    /**
     * Routes by the stored project id: MERCURY and NABI each get the content with a null second
     * argument. Any other project drops the notification.
     */
    private void setNotification(NotificationContent notificationContent) {

        if (getProjectId() == PROJECT_ID.MERCURY) {
            LogUtils.e("setNotification Mercury");
            getMercuryApi().setNotification(notificationContent, null);
        } else if (getProjectId() == PROJECT_ID.NABI){
            LogUtils.e("setNotification Nabi");
            getNabiApi().setNotification(notificationContent, null);
        }
    }

    public int getUID() {
        // Post-increment, so the first call returns 0, then 1, and so on; past Integer.MAX_VALUE
        // it wraps to a negative value.
        return mUIDCount++;
    }

    public EConnectStatus getConnectionState() {
        return mConnectionState;
    }

    public void enableConnectRetry(boolean enable) {
        // Does nothing once close() has nulled the manager.
        if (null == mQuanotraBleManager)
            return;

        mQuanotraBleManager.enableConnectRetry(enable);
    }

    /*#####################################################################################
     * Callback
     *#################################################################################### */

    QuanotraBleManagerCallbacks mCallbacks;
    /**
     * Sits between the manager and the caller. It updates the connection state, preferences and
     * mDeviceList, and forwards some events. The manager's onDeviceReady, onDeviceDisconnecting,
     * onBonded, onDeviceNotSupported and onNoneDeviceScanned stop here.
     */
    private QuanotraBleManagerCallbacks mQuanotraBleManagerCallbacks = new QuanotraBleManagerCallbacks() {

        @Override
        public void onDeviceConnected(String strName, String strMacAddr) {
            LogUtils.e("onDeviceConnected strName : " + strName + ", strMacAddr : " + strMacAddr);
            mConnectionState = EConnectStatus.STATE_CONNECTED;
            // The device name is stored as the SN, and the MAC is saved for connectDevice() and
            // reconnection after link loss.
            saveConnectDeviceSN(strName);
            saveConnectDeviceMac(strMacAddr);
            mCallbacks.onDeviceConnected(strName, strMacAddr);
        }

        @Override
        public void onDeviceReady(String strName, String strMacAddr) {

        }

        @Override
        public void onDeviceDisconnecting() {

        }

        @Override
        public void onDeviceDisconnected() {
            Log.e(TAG, "onDeviceDisconnected");

            mConnectionState = EConnectStatus.STATE_DISCONNECTED;
            mCallbacks.onDeviceDisconnected();
        }

        @Override
        public void onLinklossOccur(String strName, String strMacAddr) {
            // Unlike onDeviceDisconnected, link loss is not reported to the caller; it only
            // triggers a reconnect attempt.
            mConnectionState = EConnectStatus.STATE_DISCONNECTED;
            LogUtils.e("onLinklossOccur strMacAddr = " + strMacAddr);
            LogUtils.e("onLinklossOccur getConnectDeviceMac() = " + getConnectDeviceMac());

            try {
                // Locks and waits on the anonymous callback object, blocking the calling thread
                // for about 1.6 s before reconnecting. An interrupt is ignored, and the reconnect
                // still runs.
                synchronized (this) {
                    wait(1600);
                }
            } catch (InterruptedException ex) {
            }
            // Uses the saved MAC rather than strMacAddr, so a device cleared by forgetDevice() (""
            // saved) is not reconnected.
            autoConnectDeviceAfterDisconnct(getConnectDeviceMac());
        }

        @Override
        public void onBondingRequired() {
            mCallbacks.onBondingRequired();
        }

        @Override
        public void onBonded() {

            Log.e(TAG, "onBonded");
        }

        @Override
        public void onError(String message, int errorCode) {
            Log.e(TAG, "onError");
            mCallbacks.onError(message, errorCode);
        }

        @Override
        public void onDeviceNotSupported() {

        }

        @Override
        public void onDeviceScanned(String strMacAddr, String strName) {
            mCallbacks.onDeviceScanned(strMacAddr, strName);
        }

        @Override
        public void onDeviceScanned(QuanotraBleDevice quanotraBleDevice, int rssi){
            String strTmp = String.format("[didScanWristBand] Name: %s, Mac: %s, Type: %s, Rssi: %d", quanotraBleDevice.mStrName, quanotraBleDevice.mStrMacAddr, quanotraBleDevice.mStrType, quanotraBleDevice.mIrssi);
            Log.e(TAG, "onDeviceScanned() : "+strTmp);
            // put replaces any earlier entry for the same MAC, so the device's latest mIrssi is
            // what the strongest-device choice compares.
            mDeviceList.put(quanotraBleDevice.mStrMacAddr, quanotraBleDevice);
        }

        @Override
        public void onNoneDeviceScanned(){

        }

        @Override
        public void onBlueToothSettingON(){
            Log.e(TAG, "onBlueToothSettingON");
            // When Bluetooth comes back on, it tries to reconnect to the saved device.
            autoConnectDeviceAfterDisconnct();
        }
    };

}
