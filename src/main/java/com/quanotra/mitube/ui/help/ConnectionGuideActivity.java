package com.quanotra.mitube.ui.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.MainActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.components.CommonTitleBar;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.interfaces.network.WifiUtils;
import com.quanotra.mitube.objects.DeviceInfo;

/**
 * Guides the user onto the dashcam's Wi-Fi, then hands on to DvrManager's connect: the access
 * point the phone is on is stored as the active dashcam, which the connect looks for. The extra
 * "RootScreen" names the screen that opened it; "MeConnection" (the connections screen) is
 * returned to once connected, any other start goes on to MainActivity.
 */
public class ConnectionGuideActivity extends BaseActivity {

    private String mRootScreen;
    private TextView mStatus;
    private DvrManager mDvrManager;

    // DvrManager sends 301 at the end of every connect attempt, and when already connected.
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 301) {
                if (DvrManager.state_now == DvrManager.STATE_DEVICE_CONNECT) {
                    onConnected();
                } else {
                    mStatus.setText(R.string.guide_connect_failed);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_guide);
        WifiUtils.init(this);
        mRootScreen = getIntent().getStringExtra("RootScreen");
        mDvrManager = DvrManager.getInstance(this);

        CommonTitleBar titleBar = findViewById(R.id.guide_titlebar);
        titleBar.setTitle(getString(R.string.guide_title));
        titleBar.setBackButtonOnClickListener(v -> finish());
        mStatus = findViewById(R.id.tv_guide_status);
        findViewById(R.id.btn_guide_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
    }

    private void connect() {
        String wifiMac = WifiUtils.getWifiMac();
        if (TextUtils.isEmpty(wifiMac)) {
            mStatus.setText(R.string.guide_join_wifi_first);
            return;
        }
        DeviceInfo device = mSQLManager.deviceInfo.getDeviceInfoByWifiMac(wifiMac);
        if (device == null) {
            device = new DeviceInfo();
            device.deviceWifiMacAddr = wifiMac;
        }
        device.isActive = true;
        mSQLManager.deviceInfo.saveDeviceInfoFromWifi(device);

        mStatus.setText(R.string.guide_connecting);
        mDvrManager.setHandler(mHandler);
        mDvrManager.intoMediaFolder();
    }

    // The connect has stored what the dashcam reported, its model with it.
    private void onConnected() {
        if (!"MeConnection".equals(mRootScreen)) {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mDvrManager.removeHandler(mHandler);
        super.onDestroy();
    }
}
