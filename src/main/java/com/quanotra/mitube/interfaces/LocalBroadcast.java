/*
 * Sends an Intent with the given action, plus any extras, through LocalBroadcastManager, so only
 * receivers registered with it in this process get it.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts inside the app only.
 */
public class LocalBroadcast {

    public static void send(Context context, String action) {
        send(context, action, null);
    }

    public static void send(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        // The one-argument send passes null, which leaves the Intent with its action only.
        if (extras != null) {
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
