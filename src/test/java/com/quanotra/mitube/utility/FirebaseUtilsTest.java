/*
 * Checks that FirebaseUtils.report turns an event, with or without a Bundle of parameters, into an
 * entry logged under the "FirebaseAnalytics" tag.
 */
package com.quanotra.mitube.utility;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilsTest {

    private static boolean logged(String event) {
        // Matches any entry under the tag whose message contains the name as a substring.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains(event));
    }

    @Test
    public void analyticsEventReachesStandIn() {
        FirebaseUtils utils = FirebaseUtils.getInstance(RuntimeEnvironment.getApplication());
        utils.report(FirebaseUtils.EVENT_MILEAGE_DETAIL);
        assertTrue(logged(FirebaseUtils.EVENT_MILEAGE_DETAIL));
        Bundle b = new Bundle();
        b.putString("k", "v");
        // The suffixed name keeps the earlier entry from satisfying the second check, since "_b"
        // does not occur in it.
        utils.report(FirebaseUtils.EVENT_MILEAGE_DETAIL + "_b", b);
        assertTrue(logged(FirebaseUtils.EVENT_MILEAGE_DETAIL + "_b"));
    }
}
