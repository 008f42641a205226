package com.quanotra.mitube.ui.Connection;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanotra.ble.core.QuanotraBleHelp;
import com.quanotra.ble.project.nabi.callback.VendorInfoCallback;
import com.quanotra.ble.project.nabi.data.VendorInfo;
import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.components.CommonTitleBar;
import com.quanotra.mitube.interfaces.BleConnectManager;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.ui.DashcamSettings.BLESetting.FitowBTValueConverterUtil;

import java.util.HashMap;

import unnamed.CameraApi;

/**
 * Searches for the dashcam over Bluetooth: QuanotraBleHelp scans and connects to the strongest
 * dashcam it hears. This screen checks the link every second; once connected it asks the dashcam
 * for its device info, stores the dashcam with it as the active device, BT connected, and closes.
 * After 15 s without a link it says none was found and offers another search.
 */
public class ConnectSearchingActivity extends BaseActivity {

    private static final int CHECK_INTERVAL = 1000;
    private static final int CHECK_COUNT = 15;

    private TextView mStatus;
    private Button mSearchAgain;
    private QuanotraBleHelp mBleHelp;
    private int mChecks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mCheckConnectionTask = new Runnable() {
        @Override
        public void run() {
            String mac = mBleHelp.getConnectDeviceMac();
            if (BleConnectManager.getInstance(ConnectSearchingActivity.this).isBTConnectedByMac(mac)) {
                askDeviceInfo(mac, mBleHelp.getConnectDeviceSN());
            } else if (++mChecks < CHECK_COUNT) {
                mHandler.postDelayed(this, CHECK_INTERVAL);
            } else {
                mBleHelp.stopScanDevice();
                mStatus.setText(R.string.search_bt_not_found);
                mSearchAgain.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_searching);
        CommonTitleBar titleBar = findViewById(R.id.search_titlebar);
        titleBar.setTitle(getString(R.string.search_bt_title));
        titleBar.setBackButtonOnClickListener(v -> finish());
        mStatus = findViewById(R.id.tv_search_status);
        mSearchAgain = findViewById(R.id.btn_search_again);
        mSearchAgain.setOnClickListener(v -> startSearch());
        mBleHelp = BleConnectManager.getInstance(this).getBleHelp();
        startSearch();
    }

    private void startSearch() {
        mSearchAgain.setVisibility(View.GONE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            mStatus.setText(R.string.search_bt_off);
            mSearchAgain.setVisibility(View.VISIBLE);
            return;
        }
        mStatus.setText(R.string.search_bt_searching);
        mBleHelp.begineScanDevice();
        mChecks = 0;
        mHandler.removeCallbacks(mCheckConnectionTask);
        mHandler.postDelayed(mCheckConnectionTask, CHECK_INTERVAL);
    }

    /**
     * Asks the dashcam for its device info (the vendor info, in the text its Wi-Fi connect
     * answers), then stores it and closes.
     */
    private void askDeviceInfo(final String mac, final String name) {
        BleConnectManager.getInstance(this).getNabiApi().getVendorInfo(new VendorInfoCallback() {
            @Override
            public void didGetVendorInfo(Error error, VendorInfo vendorInfo) {
                final HashMap<String, Object> reported = error != null || vendorInfo == null ? null
                        : CameraApi.getInstance(ConnectSearchingActivity.this)
                        .parseProperties(new FitowBTValueConverterUtil().getVendorList(vendorInfo));
                mHandler.post(() -> {
                    saveConnectedDevice(mac, name, reported);
                    finish();
                });
            }
        });
    }

    /**
     * The dashcam with this BT MAC, or with the Wi-Fi MAC it reported, stored or new, keeps what it
     * reported (none when it did not answer) and becomes the active device.
     */
    private void saveConnectedDevice(String mac, String name, HashMap<String, Object> reported) {
        Object wifiMac = reported == null ? null : reported.get("WiFi.MAC");
        DeviceInfo device = null;
        for (DeviceInfo known : mSQLManager.deviceInfo.getAllDeviceInfo()) {
            if (mac.equalsIgnoreCase(known.deviceBTMacAddr)
                    || wifiMac != null && wifiMac.toString().equalsIgnoreCase(known.deviceWifiMacAddr)) {
                device = known;
            }
        }
        if (device == null) {
            device = new DeviceInfo();
            device.deviceBTMacAddr = mac;
            device.modelName = name;
        }
        if (reported != null) {
            device.setReported(reported);
        }
        device.isActive = true;
        device.isBTConnected = true;
        mSQLManager.deviceInfo.saveDeviceInfoFromBT(device);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
