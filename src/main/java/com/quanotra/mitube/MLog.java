/*
 * Static logging facade: c joins tag and message as "tag: message" and appends it to the Firebase
 * Crashlytics log; for example, c("Net", "down") records "Net: down".
 */
package com.quanotra.mitube;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MLog {
    // Only the Crashlytics log writes anything; the other levels are no-ops.
    public static void c(String tag, String message) {
        FirebaseCrashlytics.getInstance().log(tag + ": " + message);
    }

    public static void d(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable tr) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }
}
