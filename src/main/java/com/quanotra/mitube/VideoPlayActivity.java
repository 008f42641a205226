/*
 * Plays one video chosen by the intent's list and position in a VideoView with the platform's
 * playback controls; getSelectedItem is also used by PhotoPlayActivity.
 */
package com.quanotra.mitube;

import android.app.Activity;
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
        Item item = getSelectedItem(this);
        if (item == null) {
            finish();
            return;
        }
        setTitle(item.name);
        VideoView video = findViewById(R.id.video_view);
        // The controller gives play, pause and seek controls over the video.
        video.setMediaController(new MediaController(this));
        video.setVideoPath(item.path);
        video.start();
    }

    /** The file at arg_sel_pos of the activity's arg_list_item, or null. */
    static Item getSelectedItem(Activity activity) {
        ArrayList<Item> items = activity.getIntent().getParcelableArrayListExtra(FileListBaseFragment.ARG_LIST_ITEM);
        // A missing position defaults to 0, the first item.
        int position = activity.getIntent().getIntExtra(FileListBaseFragment.ARG_SEL_POS, 0);
        // With three items, position 2 gives the third and position 3 gives null, as does an
        // intent without a list.
        return items == null || position >= items.size() ? null : items.get(position);
    }
}
