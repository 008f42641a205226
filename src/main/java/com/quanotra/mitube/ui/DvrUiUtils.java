package com.quanotra.mitube.ui;

import android.content.Context;

import com.quanotra.mitube.R;
import com.quanotra.mitube.ui.filelist.Item;

public class DvrUiUtils {

    /** The actions offered for a dashcam file; menuItemClick gets the chosen text back. */
    public static String[] createPopMenuItems(Context context, Item item) {
        return new String[]{context.getString(R.string.string_download), context.getString(R.string.string_delete)};
    }
}
