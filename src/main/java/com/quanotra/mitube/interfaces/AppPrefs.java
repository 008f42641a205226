package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "com.quanotra.mitube.sharedpreference.APP";
    private static final String KEY_COMBO_BT_DEVICE = "combo_bt_device";
    private static final String KEY_ONBOARDING_DONE = "onboarding_done";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Whether the active dashcam is a Wi-Fi and BT combo device.
    public static boolean getComboBTDevice(Context context) {
        return getPrefs(context).getBoolean(KEY_COMBO_BT_DEVICE, false);
    }

    public static void setComboBTDevice(Context context, boolean isCombo) {
        getPrefs(context).edit().putBoolean(KEY_COMBO_BT_DEVICE, isCombo).apply();
    }

    // Whether the onboarding pages were gone through; until then the start shows them.
    public static boolean isOnBoardingDone(Context context) {
        return getPrefs(context).getBoolean(KEY_ONBOARDING_DONE, false);
    }

    public static void setOnBoardingDone(Context context, boolean isDone) {
        getPrefs(context).edit().putBoolean(KEY_ONBOARDING_DONE, isDone).apply();
    }
}
