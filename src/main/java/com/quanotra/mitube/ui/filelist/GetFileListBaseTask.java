package com.quanotra.mitube.ui.filelist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a folder's file list one page per run, in the order the source gives, and hands the
 * whole list so far to the callback, with a date title before each day's files. reset() starts
 * again from the first page; cancel() drops the run in progress.
 */
public abstract class GetFileListBaseTask implements Runnable {
    private static final String SEPARATOR = "\u3000";
    private static final String TITLE = "title";

    public String folderName;
    public String folderPath;

    protected final OnGettingFileListCallback mCallback;
    protected boolean mHasMore;
    private volatile boolean isCancelled;
    private int mPages;
    private int mGeneration;

    private final ConcurrentHashMap<String, Item> mListItem = new ConcurrentHashMap<>();
    private final ArrayList<String> mList = new ArrayList<>();
    private final ArrayList<Item> mFiles = new ArrayList<>();
    // The day of each file in mFiles, e.g. "2020-01-01" of "2020-01-01 12:00:00".
    private final ArrayList<String> mDays = new ArrayList<>();

    public GetFileListBaseTask(String folderName, String folderPath, OnGettingFileListCallback callback) {
        this.folderName = folderName;
        this.folderPath = folderPath;
        mCallback = callback;
    }

    /**
     * The next page of the folder (maps with path, size, datetime and maybe duration), setting
     * mHasMore; null when it can't be had.
     */
    protected abstract ArrayList<HashMap<String, String>> getNextPage(int page);

    public boolean hasMore() {
        return mHasMore;
    }

    public int getCount() {
        return mListItem.size();
    }

    public ConcurrentHashMap<String, Item> getListItem() {
        return mListItem;
    }

    public ArrayList<String> getList() {
        return mList;
    }

    public synchronized void reset() {
        mGeneration++;
        isCancelled = false;
        mHasMore = false;
        mPages = 0;
        mListItem.clear();
        mList.clear();
        mFiles.clear();
        mDays.clear();
    }

    public void cancel() {
        isCancelled = true;
    }

    /**
     * The page is fetched outside the lock, so reset() on the UI thread never waits for the
     * network; a page fetched before a reset or cancel is dropped.
     */
    @Override
    public void run() {
        int generation;
        int pageIndex;
        synchronized (this) {
            if (isCancelled) {
                return;
            }
            generation = mGeneration;
            pageIndex = mPages;
        }
        ArrayList<HashMap<String, String>> page = getNextPage(pageIndex);
        ArrayList<Item> items = new ArrayList<>();
        synchronized (this) {
            if (isCancelled || generation != mGeneration) {
                return;
            }
            if (page == null) {
                mHasMore = false;
                items = null;
            } else {
                mPages++;
                for (HashMap<String, String> file : page) {
                    addFile(file);
                }
                mList.clear();
                String day = null;
                for (int i = 0; i < mFiles.size(); i++) {
                    Item item = mFiles.get(i);
                    String date = mDays.get(i);
                    if (!date.equals(day)) {
                        day = date;
                        Item title = new Item();
                        title.isDateTitle = true;
                        title.dateTitle = date;
                        title.name = TITLE + date;
                        items.add(title);
                        mList.add(date + SEPARATOR + title.name);
                    }
                    items.add(item);
                    mList.add(date + SEPARATOR + item.name);
                }
            }
        }
        // The rows go first, so they are in the list when the callback's refresh looks at them.
        if (items != null) {
            mCallback.updateItemsIntoItemList(items);
        }
        mCallback.onGotFileList(this);
    }

    /** A file of the same name from the other camera joins its item as a dual-camera file. */
    private void addFile(HashMap<String, String> file) {
        String path = file.get("path");
        String name = path.substring(path.lastIndexOf('/') + 1);
        String side = path.contains("/R/") ? "R" : "F";
        Item item = mListItem.get(name);
        if (item != null) {
            if (!item.path.isEmpty()) {
                item.filePaths.put(item.path.contains("/R/") ? "R" : "F", item.path);
                item.path = "";
            }
            item.filePaths.put(side, path);
            return;
        }
        item = new Item();
        item.name = name;
        item.path = path;
        try {
            item.size = Long.parseLong(file.get("size"));
        } catch (NumberFormatException e) {
            item.size = 0;
        }
        if (file.get("duration") != null) {
            try {
                item.setDuration(Long.parseLong(file.get("duration")));
            } catch (NumberFormatException e) {
                item.duration = file.get("duration");
            }
        }
        String datetime = file.get("datetime");
        mListItem.put(name, item);
        mFiles.add(item);
        mDays.add(datetime == null || datetime.length() < 10 ? "" : datetime.substring(0, 10));
    }
}
