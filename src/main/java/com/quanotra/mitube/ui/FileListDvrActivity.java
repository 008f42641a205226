/*
 * Hosts FileListDvrFragment in file_list_container, marks itself open for DvrManager while
 * resumed, and offers each back press to the fragment before handling it itself.
 */
package com.quanotra.mitube.ui;

import android.os.Bundle;

import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.DvrManager;

/**
 * The dashcam's files (FileListDvrFragment), with the selection bottom sheet.
 */
public class FileListDvrActivity extends BaseActivity {

    // While true, finished downloads don't restart the dashcam's recording (DvrManager); leaving does.
    public static boolean isUserInThisActivity = false;

    private DVRBaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list_dvr);
        // After a recreation the FragmentManager has already restored the fragment, so it is
        // reused and no second copy is added.
        mFragment = (DVRBaseFragment) getSupportFragmentManager().findFragmentById(R.id.file_list_container);
        if (mFragment == null) {
            mFragment = new FileListDvrFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.file_list_container, mFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isUserInThisActivity = true;
    }

    @Override
    protected void onPause() {
        // The flag is cleared before DvrManager checks whether to restart recording.
        isUserInThisActivity = false;
        DvrManager.getInstance(this).checkStartRecord();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The activity handles the press only when the fragment does not use it.
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
