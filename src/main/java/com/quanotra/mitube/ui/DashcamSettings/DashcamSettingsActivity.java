package com.quanotra.mitube.ui.DashcamSettings;

import com.quanotra.mitube.BaseActivity;

/**
 * The dashcam's settings screen.
 */
public class DashcamSettingsActivity extends BaseActivity {

    // While true, finished downloads don't restart the dashcam's recording (DvrManager).
    public static boolean isUserInThisActivity = false;

    @Override
    protected void onResume() {
        super.onResume();
        isUserInThisActivity = true;
    }

    @Override
    protected void onPause() {
        isUserInThisActivity = false;
        super.onPause();
    }
}
