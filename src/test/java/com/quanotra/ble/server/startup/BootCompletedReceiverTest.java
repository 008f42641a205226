/*
 * Checks that the manifest registers BootCompletedReceiver as the only receiver in this package
 * for BOOT_COMPLETED. It also checks that calling its onReceive starts no activity or service and
 * sends no broadcast.
 */
package com.quanotra.ble.server.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    @Test
    public void bootReceiverRegisteredAndRunsWithoutEffect() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own receivers.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(1, receivers.size());
        assertEquals(BootCompletedReceiver.class.getName(), receivers.get(0).activityInfo.name);

        // The receiver is called directly with the application, whose shadow records any activity,
        // service or broadcast it starts.
        new BootCompletedReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
