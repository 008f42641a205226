/*
 * Stand-in for com.apkfuns.logutils.LogUtils, a logging library that no registry serves here.
 * Writes to Android's log under the tag "LogUtils"; a message with arguments is a format.
 */
package com.apkfuns.logutils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(Object msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void i(Object msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void w(Object msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void e(Object msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    private static String format(Object msg, Object... args) {
        String text = String.valueOf(msg);
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return text + " " + Arrays.toString(args);
        }
    }
}
