/*
 * Shows the dashcam's settings, grouped, from SettingOptionsUtils. The screen first shows the
 * cached values, then asks the dashcam for fresh ones over the link chosen once in onCreate. When
 * the answer arrives it rebuilds the list. Tapping a row opens a single-choice dialog of that
 * setting's values. The chosen raw value goes to the dashcam over the same link, and the cache is
 * updated only when the dashcam accepts it. While the screen is resumed it sets
 * isUserInThisActivity for DvrManager; onPause clears the flag and asks DvrManager to check the
 * recording.
 */
package com.quanotra.mitube.ui.DashcamSettings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.ble.core.SampleGattAttributes.EConnectStatus;
import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.interfaces.BleConnectManager;
import com.quanotra.mitube.interfaces.CameraRequestResultCallback;
import com.quanotra.mitube.interfaces.SettingOptionsUtils;
import com.quanotra.mitube.objects.SettingsOptionInfo;
import com.quanotra.mitube.ui.DashcamSettings.BLESetting.FitowBTValueConverterUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The dashcam's settings screen: each group's enabled settings with their values, read from the
 * dashcam when the screen opens (over Wi-Fi, or over BLE when only BLE reaches it). Choosing a
 * setting offers its options; the choice is sent to the dashcam the way the values came.
 */
public class DashcamSettingsActivity extends BaseActivity {

    // While true, finished downloads don't restart the dashcam's recording (DvrManager); leaving does.
    public static boolean isUserInThisActivity = false;

    /**
     * Titles are matched to showSettings' groups array by index, so the two orders must stay the
     * same; six entries for six groups.
     */
    private static final int[] GROUP_TITLES = {R.string.string_group_video_recording,
            R.string.string_group_driving_safety, R.string.string_group_parking_mode,
            R.string.string_group_safety_cam, R.string.string_group_system, R.string.string_group_gps_date_time};

    private SettingOptionsUtils mSettings;
    private TextView mStatus;
    private LinearLayout mList;
    /**
     * Decided once in onCreate and kept for the screen's life, so sendValue uses the link the
     * values came over even if another link appears later.
     */
    private boolean mOverBle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashcam_settings);
        mSettings = SettingOptionsUtils.getInstance(this);
        mStatus = findViewById(R.id.settings_status);
        mList = findViewById(R.id.settings_list);
        // Draws the cached values at once, so the screen is not empty while the refresh runs.
        showSettings();
        mStatus.setText(R.string.string_settings_refreshing);
        // The refresh answers off the UI thread, so the view changes are posted back with
        // runOnUiThread.
        CameraRequestResultCallback callback = result -> runOnUiThread(() -> {
            if (Boolean.TRUE.equals(result)) {
                mStatus.setText("");
                showSettings();
            } else {
                // The rows keep the values they showed.
                mStatus.setText(R.string.string_settings_refresh_failed);
            }
        });
        // BLE is used only when DvrManager is not in STATE_DEVICE_CONNECT and BLE is connected;
        // with the Wi-Fi link up, Wi-Fi wins even if BLE is connected too.
        mOverBle = DvrManager.state_now != DvrManager.STATE_DEVICE_CONNECT && isBleConnected();
        if (mOverBle) {
            mSettings.updateSettingOptionsValueByBt(false, callback);
        } else {
            mSettings.updateSettingOptionsValue(false, callback);
        }
    }

    private boolean isBleConnected() {
        return BleConnectManager.getInstance(this).getBleHelp().getConnectionState() == EConnectStatus.STATE_CONNECTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isUserInThisActivity = true;
    }

    @Override
    protected void onPause() {
        // The flag is cleared before checkStartRecord runs, so the check no longer sees this
        // screen as open.
        isUserInThisActivity = false;
        DvrManager.getInstance(this).checkStartRecord();
        super.onPause();
    }

    private void showSettings() {
        // Clears the old rows first, so each refresh or accepted change rebuilds the list instead
        // of adding to it.
        mList.removeAllViews();
        List<?>[] groups = {mSettings.getVideoRecordingSettingItem(), mSettings.getDrivingSafetySettingItem(),
                mSettings.getParkingModeSettingItem(), mSettings.getSafetyCamSettingItem(),
                mSettings.getSystemSettingItem(), mSettings.getSystemGPSDateTimeSettingItem()};
        // Every group gets its header, even one whose items are all disabled.
        for (int g = 0; g < groups.length; g++) {
            TextView header = new TextView(this);
            header.setText(GROUP_TITLES[g]);
            mList.addView(header);
            for (Object item : groups[g]) {
                final SettingsOptionInfo info = (SettingsOptionInfo) item;
                if (!info.isEnable) {
                    continue;
                }
                // Two-line row: text1 holds the setting's name, text2 its current value as the
                // user sees it.
                View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, mList, false);
                ((TextView) row.findViewById(android.R.id.text1)).setText(mSettings.getSettingItemInStringTable(info.settingItem));
                ((TextView) row.findViewById(android.R.id.text2)).setText(displayValue(info, info.settingValue));
                row.setOnClickListener(v -> chooseValue(info));
                mList.addView(row);
            }
        }
    }

    private String displayValue(SettingsOptionInfo info, String value) {
        // Without displayOptions the raw value is translated through the string table; otherwise
        // it is mapped by group and item, and the result is trimmed.
        if (info.displayOptions.isEmpty()) {
            return mSettings.getStringValueInStringTable(value);
        }
        return mSettings.getDisplayValueBySettingValue(info.settingGroup, info.settingItem, value).trim();
    }

    /** EV and Frequency have no options from the dashcam: theirs are EV_val and FLICKER_val. */
    private void chooseValue(final SettingsOptionInfo info) {
        // Options from the dashcam are a comma-separated list, so "1080P,720P" gives two values;
        // EV and Frequency fall back to fixed arrays, and any other setting gets none.
        final String[] values = !info.settingOptions.isEmpty() ? info.settingOptions.split(",")
                : SettingOptionsUtils.KEY_VIDEO_RECORDING_EV.equals(info.settingItem) ? SettingOptionsUtils.EV_val
                : SettingOptionsUtils.KEY_VIDEO_RECORDING_FREQUENCY.equals(info.settingItem) ? SettingOptionsUtils.FLICKER_val
                : new String[0];
        // A setting with no options opens no dialog, so tapping it does nothing.
        if (values.length == 0) {
            return;
        }
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = displayValue(info, values[i]);
        }
        new AlertDialog.Builder(this, R.style.AlertDialogTheme_RTL)
                .setTitle(mSettings.getSettingItemInStringTable(info.settingItem))
                .setSingleChoiceItems(names, SettingOptionsUtils.FindItem(values, info.settingValue), (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog lists display names, but values[which] is the raw value at the
                    // same index, and that raw value is what goes to the dashcam.
                    sendValue(info, values[which]);
                })
                .show();
    }

    /**
     * Over BLE the setting goes as its bleProperty with the BLE value of the chosen option; with no
     * BLE link left the change fails.
     */
    private void sendValue(final SettingsOptionInfo info, final String value) {
        if (mOverBle) {
            // The BLE link may have dropped since the screen opened; in that case the failure is
            // reported without sending anything.
            if (!isBleConnected()) {
                showSent(info, value, false);
                return;
            }
            BleConnectManager.getInstance(this).getNabiApi().setCommand(info.bleProperty,
                    new FitowBTValueConverterUtil().getBleValue(info.bleProperty, value),
                    error -> runOnUiThread(() -> showSent(info, value, error == null)));
            return;
        }
        final DvrManager dvrManager = DvrManager.getInstance(this);
        // setSetting returns its result map synchronously over the network, so it runs on its own
        // thread rather than the UI thread.
        new Thread(() -> {
            HashMap<String, Object> result = dvrManager.remoteCamera.setSetting(info.itemProperty, value);
            dvrManager.logCommandResult("SetSetting " + info.itemProperty, result);
            // The change counts as accepted only when errorCode is the Integer 0; any other code,
            // or a missing one, is reported as a failure.
            runOnUiThread(() -> showSent(info, value, Integer.valueOf(0).equals(result.get("errorCode"))));
        }).start();
    }

    private void showSent(SettingsOptionInfo info, String value, boolean taken) {
        if (taken) {
            // On success the cached value is updated before the rebuild, so the row shows the new
            // value; on failure the rows keep their old values.
            mSettings.updateSettingItemValue(info.settingGroup, info.settingItem, value);
            mStatus.setText("");
            showSettings();
        } else {
            mStatus.setText(R.string.string_settings_change_failed);
        }
    }
}
