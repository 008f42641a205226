package com.quanotra.mitube;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.mitube.interfaces.AppPrefs;

/**
 * The onboarding shown on the first start: three OnBoardFragment pages; the last page's start
 * button calls showAlertDialog, after which the app goes on to MainActivity, which opened it.
 */
public class OnBoardingActivity extends BaseActivity {

    private static final int PAGE_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        ViewPager viewPager = findViewById(R.id.vp_onboarding);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return OnBoardFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
    }

    public void showAlertDialog() {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.onboarding_dialog_title)
                .setMessage(R.string.onboarding_dialog_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The onboarding is not shown again; MainActivity, under it, follows.
                        AppPrefs.setOnBoardingDone(OnBoardingActivity.this, true);
                        finish();
                    }
                })
                .show();
    }
}
