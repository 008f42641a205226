package com.quanotra.mitube.ui;

import android.content.Context;
import android.widget.Toast;

import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.FileType;

public class UiUtils {

    /** The picture shown for a file of this FileType until its thumbnail is there. */
    public static int getFilePlaceHolder(int type) {
        return type == FileType.PHOTO ? R.drawable.ic_placeholder_photo : R.drawable.ic_placeholder_video;
    }

    public static void showToastNetworkIsUnavailable(Context context) {
        Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
    }
}
