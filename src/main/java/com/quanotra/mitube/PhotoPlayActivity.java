/*
 * Shows one photo chosen by the intent's list and position, sharing the lookup in
 * VideoPlayActivity.getSelectedItem.
 */
package com.quanotra.mitube;

import android.os.Bundle;

import com.quanotra.mitube.ui.GlideUtil;
import com.quanotra.mitube.ui.filelist.Item;

/**
 * Shows the phone's photo at arg_sel_pos of arg_list_item.
 */
public class PhotoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_play);
        Item item = VideoPlayActivity.getSelectedItem(this);
        // No list or an out-of-range position closes the screen before any view is touched.
        if (item == null) {
            finish();
            return;
        }
        setTitle(item.name);
        GlideUtil.showCenterCrop(this, item.path, findViewById(R.id.photo_view), R.drawable.ic_placeholder_photo);
    }
}
