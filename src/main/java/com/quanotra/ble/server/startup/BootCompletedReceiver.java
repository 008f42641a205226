/*
 * Receives broadcasts and ignores them: onReceive has an empty body, so a delivered intent has no
 * effect.
 */
package com.quanotra.ble.server.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver
{
    public static final String TAG = "Quanotra-" + BootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
