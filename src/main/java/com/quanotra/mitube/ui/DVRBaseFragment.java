package com.quanotra.mitube.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanotra.mitube.dvr.DvrManager;

/**
 * Base of the dashcam screens' fragments: inflates getViewRes() and hands it to initView, and
 * owns the UI handler that DvrManager and the fragment's own tasks send to. DvrManager's
 * thumbnail message (902, a FileListBaseFragment.ThumbnailInfo) goes to updateItem, all others to
 * uiHandleMessage.
 */
public abstract class DVRBaseFragment extends BaseFragment {

    protected Activity mActivity;

    protected final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DvrManager.UI_UPDATE_ITEM_THUMNAIL) {
                updateItem(msg);
            } else {
                uiHandleMessage(msg);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /** The screen in front gets DvrManager's messages. */
    @Override
    public void onResume() {
        super.onResume();
        getDvrManager().setHandler(mUiHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getViewRes(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        getDvrManager().removeHandler(mUiHandler);
        super.onDestroyView();
    }

    /** Back pressed in the host; true when the fragment used it. */
    public boolean onBackPressed() {
        return false;
    }

    public void uiHandleMessage(Message msg) {
    }

    void updateItem(Message msg) {
    }

    protected abstract int getViewRes();

    protected abstract void initView(View view);

    protected DvrManager getDvrManager() {
        return DvrManager.getInstance(getActivity());
    }

    /** The waiting dialog while files are deleted; UI_DISMISS_DELETE_FILE_DIALOG ends it. */
    void showDeleteDialog() {
        mUiHandler.sendEmptyMessage(300);
    }
}
