/*
 * Shows whether the active dashcam can be reached over Wi-Fi and over Bluetooth, and lets the user
 * open setup screens or forget the Bluetooth device. A task on a HandlerThread checks both links
 * every 5000 ms. When a result differs from the state last shown, it posts a message to a
 * main-thread handler, which redraws that row and, for Wi-Fi, marks the stored device active. The
 * last-shown flags and the connected Wi-Fi MAC are shared between the poll thread and the main
 * thread. onCreate and onResume start the poll thread when none is running, and onPause and
 * onDestroy stop it, so no polling goes on between onPause and the next onResume.
 */
package com.quanotra.mitube.ui.Connection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.R;
import com.quanotra.mitube.components.CommonTitleBar;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.interfaces.BleConnectManager;
import com.quanotra.mitube.interfaces.WifiConnectionManager;
import com.quanotra.mitube.interfaces.network.ArpNetwork;
import com.quanotra.mitube.objects.DashcamType;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.ui.help.ConnectionGuideActivity;

public class ConnectionMeMainActivity extends BaseActivity {

    /**
     * Also used as the name of the poll thread.
     */
    private static String TAG = "ConnectionMeMainActivity";
    /**
     * Message codes the poll task posts to mUI_Handler, one connected/not-connected pair for each
     * link.
     */
    private static final int MSG_WIFI_CONNECTED = 1;
    private static final int MSG_WIFI_NOT_CONNECT = 2;
    private static final int MSG_BT_CONNECTED = 3;
    private static final int MSG_BT_NOT_CONNECT = 4;

    private RelativeLayout wifiBtn;
    boolean mIsBtConnected = false;
    /**
     * MAC of the Wi-Fi device found by the last successful check, or "" when none; written on the
     * poll thread and read on the main thread.
     */
    private String mConnectedDeviceMac = "";
    /**
     * Link states last sent to the UI. They change only when mUI_Handler handles a message, and
     * the poll task compares each new result against them, so it posts only on a change.
     */
    private boolean mLastWifiConnectStatus = false;
    private boolean mLastBTConnectStatus = false;
    /**
     * Non-null only while polling is set up; onPause sets it to null, which also keeps the task
     * from rescheduling itself.
     */
    private Handler mCheckConnectionStatusHandler = null;
    private HandlerThread mThread;
    private DeviceInfo mActiveDeviceInfo;
    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * looper and may touch views.
     */
    private Handler mUI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what) {
                case MSG_WIFI_CONNECTED:
                    mLastWifiConnectStatus = true;
                    // Stores the device with mConnectedDeviceMac as active and Wi-Fi connected
                    // before the row is redrawn.
                    updateWifiConnectedInfo();
                    setWifiConnectedInfo(true);
                    break;
                case MSG_WIFI_NOT_CONNECT:
                    mLastWifiConnectStatus = false;
                    setWifiConnectedInfo(false);
                    break;
                case MSG_BT_CONNECTED:
                    mLastBTConnectStatus = true;
                    setBTConnectedInfo(true);
                    break;
                case MSG_BT_NOT_CONNECT:
                    mLastBTConnectStatus = false;
                    setBTConnectedInfo(false);
                    break;
            }
        }
    };
    /**
     * One poll pass, run on the poll thread. On the first pass after onCreate both flags are
     * false, so a link that is up posts its CONNECTED message and a link that is down posts
     * nothing, leaving the layout's initial look.
     */
    private Runnable mCheckConnectionTask = new Runnable() {
        @Override
        public void run() {

            boolean btConnected = checkBTConnection();
            if(btConnected == true && mLastBTConnectStatus == false) {
                mUI_Handler.sendEmptyMessage(MSG_BT_CONNECTED);
            } else if( btConnected == false && mLastBTConnectStatus == true) {

                mUI_Handler.sendEmptyMessage(MSG_BT_NOT_CONNECT);
            }

            // Wi-Fi is checked after Bluetooth; checkWifiConnection also sets mConnectedDeviceMac,
            // which the MSG_WIFI_CONNECTED handling then reads on the main thread.
            boolean wifiConnected = checkWifiConnection();

            if (wifiConnected == true && mLastWifiConnectStatus == false) {
                MLog.d("nabi", "MSG_WIFI_CONNECTED");
                mUI_Handler.sendEmptyMessage(MSG_WIFI_CONNECTED);
            } else if (wifiConnected == false && mLastWifiConnectStatus == true) {
                MLog.d("nabi", "MSG_WIFI_NOT_CONNECT");
                mUI_Handler.sendEmptyMessage(MSG_WIFI_NOT_CONNECT);
            }
            // onPause nulls the handler, so a pass already running finishes but does not schedule
            // another; nor does it on the handler of a thread onResume has started since.
            Handler handler = mCheckConnectionStatusHandler;
            // Each pass reschedules itself 5000 ms later on the same poll thread.
            if (handler != null && handler.getLooper() == Looper.myLooper())
                handler.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_me_main);


        CommonTitleBar commonTitleBar = (CommonTitleBar) findViewById(R.id.me_connect_titlebar);
        commonTitleBar.setTitle(getResources().getString(R.string.string_connections));

        commonTitleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionMeMainActivity.this.finish();
            }
        });

        wifiBtn = (RelativeLayout) findViewById(R.id.rl_connect_wifi);
        wifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startConfirmWifiActivity();
            }
        });


        RelativeLayout btBtn = (RelativeLayout) findViewById(R.id.rl_connect_bt);
        btBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startConfirmBTActivity();
            }
        });

        // A WIFI_ONLY device disables the Bluetooth row and a BT_ONLY device disables the Wi-Fi
        // row; with no active device both rows keep the layout's state.
        mActiveDeviceInfo = mSQLManager.deviceInfo.getActiveDeviceInfo();
        if (mActiveDeviceInfo != null) {
            if (mActiveDeviceInfo.deviceType == DashcamType.WIFI_ONLY) {
                btBtn.setEnabled(false);
            } else if (mActiveDeviceInfo.deviceType == DashcamType.BT_ONLY) {
                wifiBtn.setEnabled(false);
            } else {
                wifiBtn.setEnabled(true);
                btBtn.setEnabled(true);
            }
        }

        Button btnBTForget = (Button) findViewById(R.id.btn_me_bt_forget);
        btnBTForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmForgetDeviceDialog();

            }
        });

        // Starting from false makes the first poll report every link that is already up.
        mLastWifiConnectStatus = false;
        mLastBTConnectStatus = false;
        // Starts polling at once; onResume, which follows, then finds the handler set and does not
        // start a second thread.
        if (mCheckConnectionStatusHandler == null) {
            mThread = new HandlerThread(TAG);
            mThread.start();
            mCheckConnectionStatusHandler = new Handler(mThread.getLooper());
            mCheckConnectionStatusHandler.postDelayed(mCheckConnectionTask, 0);
        }
    }

    /**
     * First of two confirmations before forgetting. The button labelled OK is the negative button
     * and leads to the second dialog, while the one labelled cancel only dismisses. Back or an
     * outside tap can't close it.
     */
    private void showConfirmForgetDeviceDialog() {
        // No dialog is built once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this, R.style.AlertDialogTheme_RTL)
                .setCancelable(false)
                .setTitle(R.string.dialog_device_forget_device_msg)
                .setMessage(R.string.dialog_device_drop_msg)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showOneMoreStepAlertDialog();
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Has only the OK button and can't be cancelled, so once it shows, the only way out is
     * forgetting the device.
     */
    private void showOneMoreStepAlertDialog() {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this, R.style.AlertDialogTheme_RTL)
                .setCancelable(false)
                .setTitle(R.string.dialog_one_more_step_device_msg)
                .setMessage(R.string.dialog_device_drop_one_more_step_msg)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmForgetDevice();
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Forgets the Bluetooth device and draws the Bluetooth row in its off state right away,
     * without waiting for a poll, then clears isBTConnected on the stored active device.
     * mLastBTConnectStatus is left as it is, so if it was true, the next poll that finds the link
     * down posts MSG_BT_NOT_CONNECT and draws the same off state again.
     */
    private void confirmForgetDevice() {

        BleConnectManager.getInstance(this).forgetDevice(); //remove current connected device
        ImageView ivBTIcon = (ImageView) findViewById(R.id.iv_me_connect_bt);
        ivBTIcon.setImageResource(R.drawable.ic_con_bt_off);
        Button btnBTForget = (Button) findViewById(R.id.btn_me_bt_forget);
        btnBTForget.setVisibility(View.GONE);
        ImageView ivBTNext = (ImageView) findViewById(R.id.iv_me_connect_bt_next);
        ivBTNext.setVisibility(View.VISIBLE);


        mIsBtConnected = false;
        DeviceInfo deviceInfo = mSQLManager.deviceInfo.getActiveDeviceInfo();
        if (deviceInfo != null) {
            deviceInfo.isBTConnected = false;
            mSQLManager.deviceInfo.saveDeviceInfoFromBT(deviceInfo);
        }
    }

    /**
     * Returns without change when no Wi-Fi MAC is known or no stored device has that MAC.
     */
    private void updateWifiConnectedInfo() {

        if (mConnectedDeviceMac.equals(""))
            return;
        DeviceInfo deviceInfo = mSQLManager.deviceInfo.getDeviceInfoByWifiMac(mConnectedDeviceMac);
        if (deviceInfo == null)
            return;
        MLog.i("nabi", "connectionMeMain---updateWifiConnectedInfo--set active-" + deviceInfo.deviceWifiMacAddr);
        deviceInfo.isActive = true;
        deviceInfo.isWifiConnected = true;
        mSQLManager.deviceInfo.saveDeviceInfoFromWifi(deviceInfo);

    }
    /**
     * Redraws the Wi-Fi row. While connected, the row is disabled so a tap does not open the
     * guide; if no stored device has mConnectedDeviceMac, the row shows the setup look but stays
     * disabled.
     */
    private void setWifiConnectedInfo(boolean isWifiConnected) {

        TextView tvWifiName = (TextView) findViewById(R.id.tv_title_wifi);
        ImageView ivWifiIcon = (ImageView) findViewById(R.id.iv_me_connect_wifi);
        ImageView ivWifiNext = (ImageView) findViewById(R.id.iv_me_connect_wifi_next);
        wifiBtn = (RelativeLayout) findViewById(R.id.rl_connect_wifi);
        wifiBtn.setEnabled(!isWifiConnected);
        if (isWifiConnected == true) {
            MLog.d("nabi", "setWifiConnectedInfo---true");
            DeviceInfo deviceInfo = mSQLManager.deviceInfo.getDeviceInfoByWifiMac(mConnectedDeviceMac);
            if (deviceInfo == null) {
                ivWifiIcon.setImageResource(R.drawable.ic_con_wifi_off);
                tvWifiName.setText(getString(R.string.connection_wifi_setup));
                ivWifiNext.setVisibility(View.VISIBLE);
            } else {
                MLog.d("nabi", "setWifiConnectedInfo---true---" + deviceInfo.modelName);
                ivWifiIcon.setImageResource(R.drawable.ic_con_wifi_on);
                tvWifiName.setText(deviceInfo.modelName);
                ivWifiNext.setVisibility(View.GONE);
            }
        } else {
            MLog.d("nabi", "setWifiConnectedInfo---false");
            ivWifiIcon.setImageResource(R.drawable.ic_con_wifi_off);
            tvWifiName.setText(getString(R.string.connection_wifi_setup));
            ivWifiNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the Bluetooth row and refreshes mActiveDeviceInfo from the database along the way.
     */
    private void setBTConnectedInfo(boolean isBTConnected) {
        MLog.d("nabi", "setBTConnectedInfo---" + isBTConnected);
        ImageView ivBTIcon = (ImageView) findViewById(R.id.iv_me_connect_bt);
        Button btnBTForget = (Button) findViewById(R.id.btn_me_bt_forget);
        ImageView ivBTNext = (ImageView) findViewById(R.id.iv_me_connect_bt_next);
        TextView tvBTDeviceName = (TextView) findViewById(R.id.tv_title_bt);
        RelativeLayout btBtn = (RelativeLayout) findViewById(R.id.rl_connect_bt);
        // The row is disabled while connected; for a WIFI_ONLY device the step below keeps it
        // disabled even when disconnected.
        btBtn.setEnabled(!isBTConnected);

        mActiveDeviceInfo = mSQLManager.deviceInfo.getActiveDeviceInfo();
        if (mActiveDeviceInfo != null) {
            if (mActiveDeviceInfo.deviceType == DashcamType.WIFI_ONLY) {
                btBtn.setEnabled(false);
            }
        }
        // After the two steps above, the row is disabled whenever isBTConnected is true, so the
        // connected look follows isBTConnected; a WIFI_ONLY device with isBTConnected false gets
        // the off look on a disabled row.
        if (isBTConnected == true && btBtn.isEnabled() == false) {
            ivBTIcon.setImageResource(R.drawable.ic_con_bt_on);
            btnBTForget.setVisibility(View.VISIBLE);
            ivBTNext.setVisibility(View.GONE);
            // With no active device, the title keeps whatever text it already had.
            if (mActiveDeviceInfo != null) {
                tvBTDeviceName.setText(mActiveDeviceInfo.modelName);
            }
        } else {
            ivBTIcon.setImageResource(R.drawable.ic_con_bt_off);
            btnBTForget.setVisibility(View.GONE);
            ivBTNext.setVisibility(View.VISIBLE);
            tvBTDeviceName.setText(getResources().getString(R.string.connection_bt_setup));
        }

    }

    /**
     * Runs on the poll thread. Returns true only if the active device has a Wi-Fi entry with a
     * non-empty MAC and DvrManager.state_now is STATE_DEVICE_CONNECT, and then stores that MAC in
     * mConnectedDeviceMac.
     */
    private boolean checkWifiConnection() {

        MLog.d("nabi", "checkWifiConnection----");

        ArpNetwork wifiConnectionInfo = WifiConnectionManager.getInstance(ConnectionMeMainActivity.this).getActiveDeviceWifiConnectionInfo();
        if (wifiConnectionInfo != null && !wifiConnectionInfo.mac.equals("")) {
            if (DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT) {
                MLog.d("nabi", "checkWifiConnection----true");
                mConnectedDeviceMac = wifiConnectionInfo.mac;
                return true;
            } else {
                // Wi-Fi is found but the DVR state is not connected, so this reports false and
                // leaves mConnectedDeviceMac as it was.
                MLog.d("nabi", "checkWifiConnection----wifi connected but dvr not connect");
                return false;
            }
        }
        MLog.d("nabi", "checkWifiConnection----false");
        // Clearing the MAC makes updateWifiConnectedInfo return early until a device is found
        // again.
        mConnectedDeviceMac = "";
        return false;
    }

    /**
     * Runs on the poll thread. Returns false for no active device, a WIFI_ONLY device, or a BT MAC
     * that is empty or contains the zero address checked below; otherwise it asks
     * BleConnectManager about that MAC.
     */
    private boolean checkBTConnection() {

        MLog.d("nabi", "checkBTConnection----");
        DeviceInfo deviceInfo = mSQLManager.deviceInfo.getActiveDeviceInfo();
        if (deviceInfo == null || deviceInfo.deviceType == DashcamType.WIFI_ONLY) {
            return false;
        }

        MLog.d("nabi", "checkBTConnection----" + deviceInfo.deviceBTMacAddr);
        if (deviceInfo.deviceBTMacAddr.equals("") || deviceInfo.deviceBTMacAddr.contains("00:00:00:00:00:00"))
            return false;
        return BleConnectManager.getInstance(ConnectionMeMainActivity.this).isBTConnectedByMac(deviceInfo.deviceBTMacAddr);
    }

    /**
     * Restarts polling on a new thread after onPause. The last-shown flags are kept, so only
     * changes since the pause are posted.
     */
    @Override
    public void onResume() {
        super.onResume();
        MLog.d("nabi", "ConnectionMeMainActivity onResume");
        if (mCheckConnectionStatusHandler == null) {
            mThread = new HandlerThread(TAG);
            mThread.start();
            mCheckConnectionStatusHandler = new Handler(mThread.getLooper());
            mCheckConnectionStatusHandler.postDelayed(mCheckConnectionTask, 0);
        }

    }

    /**
     * Removes the pending pass, quits the thread's looper and drops the handler; a pass already
     * running ends without rescheduling.
     */
    @Override
    public void onPause() {
        super.onPause();
        MLog.d("nabi", "ConnectionMeMainActivity onPause");
        if (mCheckConnectionStatusHandler != null)
            mCheckConnectionStatusHandler.removeCallbacks(mCheckConnectionTask);
        if (mThread != null)
            mThread.quit();
        mCheckConnectionStatusHandler = null;
    }

    /**
     * Stops polling as onPause does, then removes queued UI messages so that none redraws views
     * after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.d("nabi", "ConnectionMeMainActivity onDestroy");
        if (mCheckConnectionStatusHandler != null)
            mCheckConnectionStatusHandler.removeCallbacks(mCheckConnectionTask);
        if (mThread != null)
            mThread.quit();
        mCheckConnectionStatusHandler = null;
        if (mUI_Handler != null)
            mUI_Handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the connection guide, passing "RootScreen" = "MeConnection" as an extra.
     */
    public void startConfirmWifiActivity() {
        Intent intent = new Intent(this, ConnectionGuideActivity.class);
        intent.putExtra("RootScreen", "MeConnection");
        startActivity(intent);
    }

    public void startConfirmBTActivity() {
        Intent intent = new Intent(this, ConnectSearchingActivity.class);
        startActivity(intent);
    }
}
