package com.quanotra.mitube.ui.filelist;

import java.util.ArrayList;

/**
 * Where a GetFileListBaseTask hands its results: the task itself once a page is in, then the
 * whole item list (date titles included) to show.
 */
public interface OnGettingFileListCallback {
    void onGotFileList(GetFileListBaseTask task);

    void updateItemsIntoItemList(ArrayList<Item> items);

    void removeItem(Object object);
}
