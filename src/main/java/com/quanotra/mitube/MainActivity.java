/*
 * Starts the app's screens from its buttons and keeps DvrManager attached to this screen's
 * main-thread Handler, which turns DvrManager's messages into status text, dialogs, toasts and
 * screen starts. Each onResume rebinds the handler, wakes a DvrManager waiting on its monitor, and
 * tries a connect. A reported disconnect schedules one more try after RECONNECT_DELAY ms.
 * Connecting binds the whole process to a Wi-Fi network first, and releaseNetSet undoes that
 * binding. onDestroy detaches the handler, and a finishing screen also disconnects a connected
 * dashcam.
 */
package com.quanotra.mitube;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.dvr.DvrPrefs;
import com.quanotra.mitube.interfaces.AppPrefs;
import com.quanotra.mitube.interfaces.WifiConnectionManager;
import com.quanotra.mitube.ui.BLEWifiOnOffCommand;
import com.quanotra.mitube.ui.Connection.ConnectionMeMainActivity;
import com.quanotra.mitube.ui.DashcamSettings.DashcamSettingsActivity;
import com.quanotra.mitube.ui.FileListDvrActivity;
import com.quanotra.mitube.ui.FindMyCar.FindMyCarMapEditActivity;
import com.quanotra.mitube.ui.Mileage.MileageMonthListActivity;
import com.quanotra.mitube.ui.TransferActivity;
import com.quanotra.mitube.ui.me.UpdateActivity;

/**
 * The launcher screen: the program's start. It is DvrManager's context: it connects to the
 * dashcam when the phone is on the dashcam's Wi-Fi, shows the connection, tries again when the
 * link is lost, and opens the dashcam's files, and the transfer screen (its button, or when
 * DvrManager asks for it).
 */
public class MainActivity extends BaseActivity {

    /**
     * Milliseconds between a reported disconnect and the next connect attempt.
     */
    private static final int RECONNECT_DELAY = 5000;

    private DvrManager mDvrManager;
    private TextView mDvrStatus;
    private Button mDvrFiles;

    /**
     * Bound to the main looper so DvrManager may send from any thread while the UI work here runs
     * on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3301:
                    // The connection state; obj is a Boolean, or none when a disconnect starts.
                    boolean connected = Boolean.TRUE.equals(msg.obj);
                    showDvrConnection(connected);
                    if (!connected) {
                        // Dropping a pending retry first keeps at most one mReconnect queued,
                        // however many disconnect messages arrive in a row.
                        removeCallbacks(mReconnect);
                        postDelayed(mReconnect, RECONNECT_DELAY);
                    }
                    break;
                case 3302:
                    showWifiSettingDialog();
                    break;
                case 3311:
                    Toast.makeText(MainActivity.this, R.string.dvr_connect_failed, Toast.LENGTH_SHORT).show();
                    break;
                case DvrManager.UI_JUMP_TRANSFER:
                    startActivity(new Intent(MainActivity.this, TransferActivity.class));
                    break;
                case DvrManager.UI_SOME_FILES_ARE_NOT_TRANSFER:
                    // obj must be a String here; it becomes the dialog's message.
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.dvr_files_not_transferred)
                            .setMessage((String) msg.obj)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    break;
            }
        }
    };

    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            connectWhenOnDashcamWifi();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_find_my_car).setOnClickListener(
                v -> startActivity(new Intent(this, FindMyCarMapEditActivity.class)));
        findViewById(R.id.btn_main_mileage).setOnClickListener(
                v -> startActivity(new Intent(this, MileageMonthListActivity.class)));
        findViewById(R.id.btn_main_update).setOnClickListener(
                v -> startActivity(new Intent(this, UpdateActivity.class)));
        // DvrPrefs.get() returns null until this init runs, so it is called before anything here
        // reaches DvrManager.
        DvrPrefs.init(this);
        mDvrManager = DvrManager.getInstance(this);
        mDvrManager.setBLEWifiCommand(new BLEWifiOnOffCommand(this));
        mDvrStatus = findViewById(R.id.main_dvr_status);
        mDvrFiles = findViewById(R.id.main_dvr_files);
        mDvrFiles.setOnClickListener(v -> startActivity(new Intent(this, FileListDvrActivity.class)));
        findViewById(R.id.main_dvr_settings).setOnClickListener(
                v -> startActivity(new Intent(this, DashcamSettingsActivity.class)));
        findViewById(R.id.main_downloads).setOnClickListener(
                v -> startActivity(new Intent(this, TransferActivity.class)));
        findViewById(R.id.btn_main_connections).setOnClickListener(
                v -> startActivity(new Intent(this, ConnectionMeMainActivity.class)));
        // The first start shows the onboarding over this screen; this screen follows when it is done.
        if (!AppPrefs.isOnBoardingDone(this)) {
            startActivity(new Intent(this, OnBoardingActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only in onCreate, so DvrManager reports here again after this
        // screen comes back to the front.
        mDvrManager.setHandler(mHandler);
        // Shows the current state at once instead of waiting for the next 3301 message.
        showDvrConnection(DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT);
        // A first connect waits for the screen before it reports (DvrManager waits on itself).
        synchronized (mDvrManager) {
            mDvrManager.notify();
        }
        connectWhenOnDashcamWifi();
    }

    @Override
    protected void onDestroy() {
        // The null token removes every pending message and the queued mReconnect, so none of them
        // runs against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        mDvrManager.removeHandler(mHandler);
        // isFinishing() is false when the activity is only recreated, for example on rotation, so
        // only a real exit disconnects the dashcam.
        if (isFinishing() && DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT) {
            mDvrManager.DeviceDisconnectAndExit();
        }
        super.onDestroy();
    }

    /**
     * Connects when the phone is on the active dashcam's Wi-Fi, with the app's traffic bound to
     * that Wi-Fi (it has no internet, so the system would route around it).
     */
    private void connectWhenOnDashcamWifi() {
        // No active dashcam Wi-Fi means there is nothing to connect to, so no binding, status text
        // or folder request happens.
        if (WifiConnectionManager.getInstance(this).getActiveDeviceWifiConnectionInfo() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The first network with Wi-Fi transport is taken; on API levels below M there is no
            // process binding and the system's default route stays.
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    cm.bindProcessToNetwork(network);
                    break;
                }
            }
        }
        // The status text changes only when not yet connected, so a connected screen keeps showing
        // the model name.
        if (DvrManager.state_now != DvrManager.STATE_DEVICE_CONNECT) {
            mDvrStatus.setText(R.string.dvr_connecting);
        }
        mDvrManager.intoMediaFolder();
    }

    /** Lets the app's traffic take the system's default network again (DvrManager, on disconnect). */
    public void releaseNetSet() {
        // Passing null to bindProcessToNetwork clears the binding made in
        // connectWhenOnDashcamWifi; below API M there was none to clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(null);
        }
    }

    private void showDvrConnection(boolean connected) {
        // The connected text formats DvrManager's model name into R.string.dvr_connected, and the
        // files button is enabled only while connected.
        mDvrStatus.setText(connected ? getString(R.string.dvr_connected, mDvrManager.getModelName())
                : getString(R.string.dvr_not_connected));
        mDvrFiles.setEnabled(connected);
    }

    private void showWifiSettingDialog() {
        // Its positive button opens the system Wi-Fi settings screen; cancel just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.dvr_connect_failed)
                .setPositiveButton(R.string.dvr_wifi_settings, (dialog, which) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
