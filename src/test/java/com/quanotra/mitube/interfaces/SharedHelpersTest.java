/*
 * Covers two helpers under Robolectric. RuntimePermissionUtils.checkStorage returns true only
 * while both the read and the write external-storage permissions are granted. Intents sent with
 * LocalBroadcast.send reach receivers registered with LocalBroadcastManager for the matching
 * action, along with their extras.
 */
package com.quanotra.mitube.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkStorageFollowsTheGrantedPermission() {
        assertFalse(RuntimePermissionUtils.checkStorage(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(RuntimePermissionUtils.checkStorage(app));
        // Denying only the write permission makes the result false again, so one granted
        // permission is not enough.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(RuntimePermissionUtils.checkStorage(app));
    }

    @Test
    public void localBroadcastReachesRegisteredReceiverWithExtras() {
        final List<Intent> received = new ArrayList<>();
        // The filter matches the transfer-count action only, so the disconnect broadcast sent
        // below must not be collected.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_UPDATE_TRANSFER_COUNT"));

        Bundle extras = new Bundle();
        extras.putInt("EXTRA_TRANSFER_COUNT", 3);
        LocalBroadcast.send(app, "ACTION_UPDATE_TRANSFER_COUNT", extras);
        LocalBroadcast.send(app, "ACTION_DVR_DISCONNECT");
        // LocalBroadcastManager delivers through the main looper, so the queued broadcasts reach
        // the receiver only when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one intent arrives, because the second send used an action the filter does not
        // match; the first keeps its extra of 3.
        assertEquals(1, received.size());
        assertEquals(3, received.get(0).getIntExtra("EXTRA_TRANSFER_COUNT", 0));
    }
}
