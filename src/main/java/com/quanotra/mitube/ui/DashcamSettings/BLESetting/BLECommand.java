package com.quanotra.mitube.ui.DashcamSettings.BLESetting;

import android.content.Context;

import com.quanotra.ble.project.nabi.callback.MenuSettingListCallback;
import com.quanotra.ble.project.nabi.data.MenuSettingList;
import com.quanotra.mitube.interfaces.BleConnectManager;
import com.quanotra.mitube.interfaces.BleRequestResultCallback;

/**
 * Dashcam settings requests over BLE, answered in the text the dashcam's Config.cgi gives.
 */
public class BLECommand {

    /**
     * callback gets (true, the Camera.Menu.* text) or (false, null).
     */
    public static void getMenuSettingList(Context context, final BleRequestResultCallback callback) {
        BleConnectManager.getInstance(context).getNabiApi().getMenuSettingList(new MenuSettingListCallback() {
            @Override
            public void didGetMenuSettingList(Error error, MenuSettingList menuSettingList) {
                if (error == null && menuSettingList != null) {
                    callback.onCompleted(Boolean.TRUE, new FitowBTValueConverterUtil().getMenuSettingList(menuSettingList));
                } else {
                    callback.onCompleted(Boolean.FALSE, null);
                }
            }
        });
    }
}
