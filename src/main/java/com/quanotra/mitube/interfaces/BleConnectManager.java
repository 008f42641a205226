/*
 * A single instance, made by the first getInstance call and never cleared, wraps one
 * QuanotraBleHelp; callers reach it and its Nabi API through the getters and ask it whether a
 * given MAC is the connected device. The callbacks only log or do nothing, so the connection state
 * is always read from the helper, never kept here.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.quanotra.ble.component.QuanotraBleDevice;
import com.quanotra.ble.core.QuanotraAttributes.PROJECT_ID;
import com.quanotra.ble.core.QuanotraBleHelp;
import com.quanotra.ble.core.QuanotraBleManagerCallbacks;
import com.quanotra.ble.core.SampleGattAttributes.EConnectStatus;
import com.quanotra.ble.project.nabi.NabiApi;
import com.quanotra.mitube.MLog;

/**
 * The app's one link to the dashcam over BLE. It owns the QuanotraBleHelp, which it sets up for
 * the dashcam's (Nabi) protocol, so phone notifications are forwarded to the dashcam.
 */
public class BleConnectManager {
    private static final String TAG = "BleConnectManager";
    private static BleConnectManager mInstance;

    private final QuanotraBleHelp mBleHelp;

    private BleConnectManager(Context context) {
        // mCallbacks is declared below, but it is already set here, because Java runs field
        // initializers before the constructor body.
        mBleHelp = new QuanotraBleHelp(context, null, mCallbacks);
        // The project ID is saved before initialize() is called, and the constructor keeps that
        // order.
        mBleHelp.saveProjectId(PROJECT_ID.NABI);
        mBleHelp.initialize();
    }

    /**
     * The first caller makes it, on any thread, with the application's context.
     */
    public static synchronized BleConnectManager getInstance(Context context) {
        // Synchronized, so two threads calling at once still get one instance; later calls ignore
        // their context.
        if (mInstance == null) {
            // It keeps the application context, so the singleton never holds an Activity.
            mInstance = new BleConnectManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public QuanotraBleHelp getBleHelp() {
        return mBleHelp;
    }

    public NabiApi getNabiApi() {
        return mBleHelp.getNabiApi();
    }

    /**
     * Clears the saved device, drops its link and unbonds it.
     */
    public void forgetDevice() {
        mBleHelp.forgetDevice();
    }

    public boolean isBTConnectedByMac(String mac) {
        // The device counts only when the helper reports STATE_CONNECTED and the MACs match
        // ignoring case, e.g. "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF"; a null or empty mac
        // returns false before equalsIgnoreCase is reached.
        return mBleHelp.getConnectionState() == EConnectStatus.STATE_CONNECTED
                && !TextUtils.isEmpty(mac) && mac.equalsIgnoreCase(mBleHelp.getConnectDeviceMac());
    }

    /**
     * These handlers change no state; the empty ones discard their events.
     */
    private final QuanotraBleManagerCallbacks mCallbacks = new QuanotraBleManagerCallbacks() {
        @Override
        public void onLinklossOccur(String deviceName, String mac) {
            MLog.i(TAG, "onLinklossOccur " + mac);
        }

        @Override
        public void onDeviceConnected(String deviceName, String mac) {
            MLog.i(TAG, "onDeviceConnected " + deviceName + " " + mac);
        }

        @Override
        public void onDeviceDisconnecting() {
        }

        @Override
        public void onDeviceDisconnected() {
            MLog.i(TAG, "onDeviceDisconnected");
        }

        @Override
        public void onError(String massage, int errorCode) {
            MLog.e(TAG, "onError " + massage + " " + errorCode);
        }

        @Override
        public void onDeviceReady(String deviceName, String mac) {
        }

        @Override
        public void onBlueToothSettingON() {
        }

        @Override
        public void onNoneDeviceScanned() {
            MLog.i(TAG, "onNoneDeviceScanned");
        }

        @Override
        public void onDeviceScanned(String address, String name) {
        }

        @Override
        public void onDeviceScanned(QuanotraBleDevice device, int rssi) {
        }

        @Override
        public void onDeviceNotSupported() {
            MLog.e(TAG, "onDeviceNotSupported");
        }

        @Override
        public void onBondingRequired() {
        }

        @Override
        public void onBonded() {
        }
    };
}
