package com.quanotra.mitube;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quanotra.mitube.ui.FileListBaseFragment;
import com.quanotra.mitube.ui.filelist.Item;

import java.util.ArrayList;

/**
 * Plays the phone's video file at arg_sel_pos of arg_list_item.
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        ArrayList<Item> items = getIntent().getParcelableArrayListExtra(FileListBaseFragment.ARG_LIST_ITEM);
        int position = getIntent().getIntExtra(FileListBaseFragment.ARG_SEL_POS, 0);
        if (items == null || position >= items.size() || items.get(position) == null) {
            finish();
            return;
        }
        setTitle(items.get(position).name);
        VideoView video = findViewById(R.id.video_view);
        video.setMediaController(new MediaController(this));
        video.setVideoPath(items.get(position).path);
        video.start();
    }
}
