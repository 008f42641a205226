/*
 * Checks under Robolectric that LocationUtils.isEnabled follows the shadow LocationManager's
 * location switch, in both directions within one test.
 */
package com.quanotra.mitube.interfaces;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void isEnabledFollowsLocationMode() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        assertTrue(LocationUtils.isEnabled(context));
        // Switching the same manager back off must flip the result, so the helper reads the
        // current setting on each call.
        shadowOf(lm).setLocationEnabled(false);
        assertFalse(LocationUtils.isEnabled(context));
    }
}
