/*
 * Launches the app fresh under Robolectric and walks the whole onboarding. The first MainActivity
 * start opens OnBoardingActivity. Each ViewPager page's title, text, image and start button are
 * checked in turn. The start button and the confirm dialog then close the onboarding, and a second
 * launch must open nothing.
 */
package com.quanotra.mitube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The onboarding, from the start. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    /**
     * Indexed by page: page i must show TITLES[i] and CONTENTS[i], so the order here has to follow
     * the pager's page order.
     */
    private static final int[] TITLES = {R.string.tutorial_record_hd_videos,
            R.string.tutorial_download_and_view, R.string.tutorial_share_driving_moments};
    private static final int[] CONTENTS = {R.string.tutorial_with_your_dashcam,
            R.string.tutorial_via_wifi_connection, R.string.tutorial_to_social_networks};

    @Test
    public void onboardingFirstStartShowsThreePagesThenDialogThenMainScreenAndNotAgain() throws Exception {
        Activity first = AppStartTest.launch();
        assertTrue(first instanceof MainActivity);
        // The first launch only queues the onboarding intent; open turns that intent into a
        // running activity.
        Activity onBoarding = AppStartTest.open(shadowOf(first).getNextStartedActivity());
        assertTrue(onBoarding instanceof OnBoardingActivity);

        ViewPager pager = onBoarding.findViewById(R.id.vp_onboarding);
        assertEquals(3, pager.getAdapter().getCount());
        // Declared outside the loop so that afterwards it holds the last page, the only one whose
        // start button is visible.
        View page = null;
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            // Idling the main looper lets the pager attach the fragment for the new item before it
            // is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // The tag has the android:switcher:<pager id>:<position> form that
            // FragmentPagerAdapter gives its page fragments; with another form findFragmentByTag
            // would return null.
            page = ((FragmentActivity) onBoarding).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vp_onboarding + ":" + i).getView();
            assertEquals(onBoarding.getString(TITLES[i]),
                    ((TextView) page.findViewById(R.id.tv_onboarding_title)).getText().toString());
            assertEquals(onBoarding.getString(CONTENTS[i]),
                    ((TextView) page.findViewById(R.id.tv_onboarding_content)).getText().toString());
            assertNotNull(((ImageView) page.findViewById(R.id.img_onboarding)).getDrawable());
            // Only the third page (i == 2) shows the start button; the first two keep it GONE.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, page.findViewById(R.id.btn_onboarding_start).getVisibility());
        }

        page.findViewById(R.id.btn_onboarding_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click posted, which finishes the onboarding.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onBoarding.isFinishing());
        assertFalse(first.isFinishing());

        // A second launch stands for the next app start; a null next activity shows the onboarding
        // is not offered again.
        Activity second = AppStartTest.launch();
        assertTrue(second instanceof MainActivity);
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
