/*
 * Shows the transfer queue count in a status line and hosts the list of downloaded files, keeping
 * both current from DvrManager's local broadcasts. onCreate reuses a fragment the fragment manager
 * already holds or adds a new one. It then registers one receiver for both actions and shows the
 * current queue count, so the line is right before any broadcast arrives. onDestroy unregisters
 * the receiver, and the back key goes to the fragment first.
 */
package com.quanotra.mitube.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quanotra.mitube.BaseActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.ui.filelist.TransferItem;

/**
 * The transfer screen (the main screen's Downloads button, or DvrManager's UI_JUMP_TRANSFER): the
 * download queue on top (the count DvrManager broadcasts and its progress messages, 13305) and the
 * files downloaded to the phone below (FileListPhoneFragment), reloaded as each download finishes.
 */
public class TransferActivity extends BaseActivity {

    private TextView mStatus;
    private DVRBaseFragment mFragment;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh broadcast makes the fragment reload its list through its UI handler; the
            // only other registered action, the count update, shows its count extra, 0 when it is
            // missing.
            if (DvrManager.ACTION_REFRESH_DOWNLOADED_LIST.equals(intent.getAction())) {
                mFragment.mUiHandler.sendEmptyMessage(FileListBaseFragment.UI_RELOAD_VIEW);
            } else {
                showCount(intent.getIntExtra(DvrManager.EXTRA_TRANSFER_COUNT, 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        mStatus = findViewById(R.id.transfer_status);
        // After the activity is recreated the fragment manager already holds the fragment, so it
        // is looked up before a new one is added, and two lists are never stacked.
        mFragment = (DVRBaseFragment) getSupportFragmentManager().findFragmentById(R.id.transfer_list);
        if (mFragment == null) {
            mFragment = new FileListPhoneFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.transfer_list, mFragment).commit();
        }
        IntentFilter filter = new IntentFilter(DvrManager.ACTION_UPDATE_TRANSFER_COUNT);
        filter.addAction(DvrManager.ACTION_REFRESH_DOWNLOADED_LIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        // The count is read after registering, so an update sent after this read still reaches the
        // receiver.
        showCount(DvrManager.getInstance(this).getTransferQueueCount());
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate; without it the receiver would outlive the
        // activity and touch its views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment reports it did not consume the press.
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void showCount(int count) {
        mStatus.setText(getString(R.string.transfer_count, count));
    }

    /** A queued file's progress (DvrManager's 13305 with its name). */
    void showProgress(String name) {
        TransferItem item = DvrManager.getInstance(this).getItem(name);
        // When the name is no longer in the queue, getItem gives null and the status line keeps
        // its text.
        if (item != null) {
            mStatus.setText(getString(R.string.transfer_progress, name, item.progress));
        }
    }
}
