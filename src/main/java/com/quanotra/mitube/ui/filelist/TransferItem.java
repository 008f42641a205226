package com.quanotra.mitube.ui.filelist;

import android.content.Context;

import com.quanotra.mitube.dvr.DvrPrefs;
import com.quanotra.mitube.dvr.DvrUtils;
import com.quanotra.mitube.dvr.FileType;

/**
 * A dashcam file in the download queue. state: 1 waiting, 2 downloading, 3 done, 4 failed,
 * 10 not found on the device, 11 no space. Each new item and state is kept in DvrPrefs.
 */
public class TransferItem {
    public String name;
    public long date;
    public String path_device;
    @FileType
    public int type;
    public int state;
    // Seconds or hh:mm:ss; "-1" when unknown.
    public String duration;
    public int progress;
    public long sizeAll;
    public long sizeNow;
    public int retryCount;

    public TransferItem(Context context, String name, long date, String path_device, int state) {
        this(context, name, date, path_device, state, "-1");
    }

    public TransferItem(Context context, String name, long date, String path_device, int state, String duration) {
        this.name = name;
        this.date = date;
        this.path_device = path_device;
        this.type = DvrUtils.getFileType(path_device);
        this.state = state;
        this.duration = duration;
        DvrPrefs.get().saveTransfer(this);
    }

    public void setState(int state) {
        this.state = state;
        DvrPrefs.get().saveTransfer(this);
    }

    public String getPhonePath() {
        return DvrUtils.getFilePhonePath(path_device);
    }

    @Override
    public String toString() {
        return "TransferItem{name=" + name + ", path_device=" + path_device + ", type=" + type
                + ", state=" + state + ", progress=" + progress + ", retryCount=" + retryCount + "}";
    }
}
