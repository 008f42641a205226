package com.quanotra.mitube.dvr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quanotra.mitube.ui.filelist.TransferItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The download queue kept across runs: the queued names, each item's transfer record
 * (date, device path, type, state, retries, duration) and each finished file's record
 * (name, "", duration, type, date, size). Fields are separated by U+3000. init(Context) is called
 * at the app's start.
 */
public class DvrPrefs {
    private static final String PREFS_NAME = "com.quanotra.mitube.sharedpreference.DVR";
    private static final String KEY_DOWNLOAD_LIST = "download_list";
    private static final String KEY_TRANSFER = "transfer_";
    private static final String KEY_FILE = "file_";
    private static final String SEPARATOR = "\u3000";

    private static DvrPrefs sInstance;

    private final SharedPreferences mPrefs;

    private DvrPrefs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new DvrPrefs(context.getApplicationContext());
    }

    public static DvrPrefs get() {
        return sInstance;
    }

    public synchronized String[] getDownloadList() {
        return mPrefs.getString(KEY_DOWNLOAD_LIST, "").split(SEPARATOR);
    }

    public synchronized void removeDownloadList() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String name : getDownloadList()) {
            editor.remove(KEY_TRANSFER + name);
        }
        editor.remove(KEY_DOWNLOAD_LIST).apply();
    }

    /** Queues the item's name when new, and stores its transfer record. */
    public synchronized void saveTransfer(TransferItem item) {
        ArrayList<String> names = new ArrayList<>(Arrays.asList(getDownloadList()));
        names.remove("");
        if (!names.contains(item.name)) {
            names.add(item.name);
        }
        mPrefs.edit().putString(KEY_DOWNLOAD_LIST, TextUtils.join(SEPARATOR, names))
                .putString(KEY_TRANSFER + item.name, TextUtils.join(SEPARATOR, new Object[]{
                        item.date, item.path_device, item.type, item.state, item.retryCount, item.duration}))
                .apply();
    }

    public synchronized String[] getTransferArray(String name) {
        String info = mPrefs.getString(KEY_TRANSFER + name, null);
        return info == null ? null : info.split(SEPARATOR);
    }

    /** Stores the finished file's record and takes its name off the queue. */
    public synchronized void downloadFinish(String name, String unused, String duration, String type, long date, long size) {
        ArrayList<String> names = new ArrayList<>(Arrays.asList(getDownloadList()));
        names.remove(name);
        mPrefs.edit().putString(KEY_DOWNLOAD_LIST, TextUtils.join(SEPARATOR, names))
                .remove(KEY_TRANSFER + name)
                .putString(KEY_FILE + name, TextUtils.join(SEPARATOR, new Object[]{name, unused, duration, type, date, size}))
                .apply();
    }

    public synchronized String getFileString(String name) {
        return mPrefs.getString(KEY_FILE + name, null);
    }
}
