package com.quanotra.mitube;

import android.os.Bundle;
import android.widget.ImageView;

import com.quanotra.mitube.ui.FileListBaseFragment;
import com.quanotra.mitube.ui.filelist.Item;

import java.util.ArrayList;

/**
 * Shows the phone's photo at arg_sel_pos of arg_list_item.
 */
public class PhotoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_play);
        ArrayList<Item> items = getIntent().getParcelableArrayListExtra(FileListBaseFragment.ARG_LIST_ITEM);
        int position = getIntent().getIntExtra(FileListBaseFragment.ARG_SEL_POS, 0);
        if (items == null || position >= items.size() || items.get(position) == null) {
            finish();
            return;
        }
        setTitle(items.get(position).name);
        ImageView photo = findViewById(R.id.photo_view);
        com.quanotra.mitube.ui.GlideUtil.showCenterCrop(this, items.get(position).path, photo, R.drawable.ic_placeholder_photo);
    }
}
