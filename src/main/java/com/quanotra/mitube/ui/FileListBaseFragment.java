/*
 * Lists the recorded files of one folder at a time under four tabs, and lets the user select,
 * delete or open them. A tab tap gives setFolder a path from an abstract getter. setFolder cancels
 * the previous folder's listing task, and loadScreenViewData then clears the shared collections
 * and queues a per-folder GetFileListBaseTask on a single-thread executor. The task reports back
 * through onGotFileList and updateItemsIntoItemList, which post messages to mUiHandler, so
 * uiHandleMessage updates the adapter, the count text and the bottom sheet on the UI thread.
 * Selection mode tracks each item's flag_select and select_count and drives an expanded bottom
 * sheet. Thumbnails and video durations of visible rows are fetched on new threads, and a tap on a
 * row opens a player activity or a popup menu whose actions subclasses implement.
 */
package com.quanotra.mitube.ui;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.apkfuns.logutils.LogUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.PhotoPlayActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.VideoPlayActivity;
import com.quanotra.mitube.components.MTActionBar;
import com.quanotra.mitube.dvr.DvrUtils;
import com.quanotra.mitube.interfaces.RuntimePermissionUtils;
import com.quanotra.mitube.ui.filelist.GetFileListBaseTask;
import com.quanotra.mitube.ui.filelist.Item;
import com.quanotra.mitube.ui.filelist.OnGettingFileListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The unchecked cast covered here is msg.obj to ArrayList<Item> in the UI_ITEM_LIST_UPDATE case.
 */
@SuppressWarnings("unchecked")
public abstract class FileListBaseFragment extends DVRBaseFragment implements OnGettingFileListCallback {

    /**
     * Arguments to btn_action: SELECT enters selection mode and CANCEL leaves it.
     */
    public static final int BUTTON_SELECT = 0x00;
    public static final int BUTTON_CANCEL = 0x01;

    /**
     * Message what-codes for mUiHandler, dispatched in uiHandleMessage.
     */
    public static final int UI_SHOW_POP_MENU = 100000;
    public static final int UI_SHOW_DELETE_FILE_DIALOG = 100001;
    public static final int UI_DISMISS_DELETE_FILE_DIALOG = 100002;
    public static final int UI_UPDATE_SELECTION_BOTTOM_SHEET = 100003;
    public static final int UI_CANCEL_BUTTON = 100004;
    public static final int UI_ITEM_LIST_UPDATE = 100005;
    public static final int UI_UPDATE_ITEM = 100006;
    public static final int BT_COMMAND_WIFI_CONNECTION_RESULT = 100007;
    public static final int BT_COMMAND_TIMER = 100008;


    /**
     * These share one handler with the 1000xx codes and with the literal 300, 301 and 305 cases,
     * so any new code must differ from all of them.
     */
    public static final int UI_UPDATE_SEL_STATE = 1301;
    public static final int UI_RELOAD_VIEW = 1302;
    public static final int UI_START_VIDEO_PLAYER = 1303;
    public static final int UI_START_PHOTO_PLAYER = 1304;

    public static final int UI_SHOW_LIVE_WAIT_DIALOG = 100009;

    /**
     * Bundle key under which a UI_SHOW_POP_MENU message carries the Item whose menu is shown.
     */
    public static final String EXTRA_ITEM = "EXTRA_ITEM";

    /**
     * Fragment argument keys that initView reads for the starting folder name and path.
     */
    static final String ARG_PATH = "arg_path";
    static final String ARG_NAME = "arg_name";

    /**
     * Extras placed in a player intent: the index of the clicked file in the list, and the list of
     * file items itself.
     */
    public static final String ARG_SEL_POS = "arg_sel_pos";
    public static final String ARG_LIST_ITEM = "arg_list_item";

    private static final String TAG = FileListBaseFragment.class.getSimpleName();

    /**
     * Cleared on every loadScreenViewData.
     */
    private HashSet<String> rawNameList = new HashSet<>();

    /**
     * Path of the folder currently shown. folder_name, set next to it, is the key into
     * gettingFileListHashMap and the value that onGotFileList compares with task.folderName.
     */
    String folder_path;

    MTActionBar actionBar;

    private TextView tabEvent;
    private TextView tabNormal;
    private TextView tabParking;
    private TextView tabPhoto;
    /**
     * Last id passed to selectTab. onCreateView resets it to the event tab, and
     * refreshCurrentFilterList reloads it.
     */
    private int selectedTabId;

    String folder_name;
    ListView lv;
    TextView emptyView;
    private TextView txt_count;

    FileListAdapter fileListAdapter;

    private BottomSheetBehavior selectionBottomSheetBehavior;
    FrameLayout bottomSheetContent;

    /**
     * list holds the task's entries, each split on U+3000 with the file name or a title marker as
     * the second part. list_item maps a file name to its Item. itemList is what the adapter shows,
     * and it includes date-title rows.
     */
    ArrayList<String> list = new ArrayList<>();
    ConcurrentHashMap<String, Item> list_item = new ConcurrentHashMap<>();
    ArrayList<Item> itemList = new ArrayList<>();

    /**
     * select_count is the number of items whose flag_select is true, and it is compared with
     * list_item.size() to choose between the select-all and select-none buttons. mSelectedSize is
     * the sum of the selected items' size values and is reset on entering selection.
     */
    int select_count;
    long mSelectedSize;

    /**
     * Selection mode flag. Each Item.flag_select is null outside selection mode and true or false
     * inside it.
     */
    boolean flag_select = false;

    /**
     * Rows scanned by getFileIndexInList.
     */
    ArrayList<HashMap<String, String>> temp_ls = null;

    /**
     * fileListCount is shown in txt_count. hasMore comes from the task, and while it is true, a
     * scroll that reaches idle runs the task again.
     */
    int fileListCount;
    boolean hasMore = false;

    /**
     * Created on first use and reused afterwards.
     */
    private ProgressDialog mWaitDialog = null;

    /**
     * True while the user drags the list and false once the list is idle. The touch listener acts
     * on the tab bar only while this is true.
     */
    private boolean isLVScroll = false;
    /**
     * A single thread runs the listing tasks one at a time in the order they were submitted.
     */
    Executor executor = Executors.newSingleThreadExecutor();

    public static final int MENU_CLOSE = 0;
    public static final int MENU_SELECT_ALL = 1;
    public static final int MENU_SELECT_NO = 2;

    /**
     * Reads the label of the tapped row from the dialog's own list view and passes it to
     * menuItemClick. Taps are ignored when showPopMenu has not recorded an item.
     */
    private DialogInterface.OnClickListener menuItemOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (itemShowingMenu == null) {
                return;
            }
            String key = String.valueOf(itemMenuDialog.getListView().
                    getItemAtPosition(which));
            menuItemClick(key);

        }
    };
    /**
     * Item and dialog of the most recent popup menu, both set in showPopMenu.
     */
    Item itemShowingMenu;
    AlertDialog itemMenuDialog;

    /**
     * Whenever the sheet reaches the collapsed state, selection mode is left through
     * btn_action(BUTTON_CANCEL), so the sheet and the mode stay in step.
     */
    private BottomSheetBehavior.BottomSheetCallback selectionBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            MLog.d(TAG, "[onStateChanged] " + newState);
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                btn_action(BUTTON_CANCEL);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Full height in pixels of the tab bar, and the target value of showTab.
     */
    private int tabHeight;

    /**
     * Tab bar whose layout height is animated between 0 and tabHeight.
     */
    private View tabLayout;

    /**
     * Closes the waiting dialog that viewDetailAction shows just before it starts a player, so the
     * dialog is gone when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        dismissWaitingDialog();
    }

    /**
     * Every new view starts on the event tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectedTabId = R.id.tab_event;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * In selection mode, Back only leaves selection mode and consumes the event.
     */
    @Override
    public boolean onBackPressed() {
        if (flag_select) {
            btn_action(BUTTON_CANCEL);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Hides the sheet and drops pending handler messages so no update reaches the destroyed views.
     * It also cancels the current folder's task and forgets all tasks, so the next
     * startGettingFileList creates a new task.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.i("fitow_bt", "onDestroyView()");
        hideSelectionBottomSheet();
        mUiHandler.removeCallbacksAndMessages(null);
        stopGettingFileList(folder_name);
        gettingFileListHashMap.clear();
    }

    /**
     * Switches folder only when storage permission is granted. Otherwise it requests the
     * permission and does nothing more.
     */
    private View.OnClickListener tabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }
            if (RuntimePermissionUtils.checkStorage(getContext())) {
                selectTab(v.getId());
            } else {
                RuntimePermissionUtils.requestStorage(getActivity());
            }
        }
    };

    private View.OnClickListener selectionBottomSheetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSelectionBottomSheetClick(v);
        }
    };

    /**
     * Removes itself first so that repeated taps call finish only once.
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.setOnClickListener(null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * Entering selection mode also requires storage permission.
     */
    View.OnClickListener selectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (RuntimePermissionUtils.checkStorage(getContext())) {
                btn_action(BUTTON_SELECT);
            } else {
                RuntimePermissionUtils.requestStorage(getActivity());
            }
        }
    };

    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            btn_action(BUTTON_CANCEL);
        }
    };

    /**
     * Does nothing while detached. The dialog cannot be cancelled by the user, so it stays until
     * dismissWaitingDialog runs from onResume, code 301 or UI_DISMISS_DELETE_FILE_DIALOG.
     */
    private void showWaitingDialog() {
        if (getActivity() == null) {
            return;
        }
        if (null == mWaitDialog) {
            mWaitDialog = new ProgressDialog(getActivity());
            mWaitDialog.setMessage(getString(R.string.waiting));
            mWaitDialog.setCancelable(false);
        }
        mWaitDialog.show();
    }

    void dismissWaitingDialog() {
        if (null != mWaitDialog && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Expands the tab bar at once (duration 0) and reselects the current tab, which cancels and
     * restarts its listing.
     */
    void refreshCurrentFilterList() {
        showTab(tabHeight, 0);
        selectTab(selectedTabId);
    }

    /**
     * Shows the empty view when list_item is empty, then refreshes the count text and the visible
     * rows.
     */
    void flashView() {
        updateEmptyView();
        refreshScreenView();
    }

    /**
     * Runs on the UI handler and ignores every message while detached. Code 300 shows the waiting
     * dialog, 301 hides it and 305 calls flashView.
     */
    @Override
    public void uiHandleMessage(final Message msg) {
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 300: {
                showWaitingDialog();
            }
            break;
            case 301:
                dismissWaitingDialog();
                break;
            case 305:
                flashView();
                break;
            case UI_SHOW_POP_MENU:
                if (msg.getData() != null) {
                    Parcelable parcelableExtra = msg.getData().getParcelable(EXTRA_ITEM);
                    MLog.d(TAG, "[UI_SHOW_POP_MENU] parcelable = " + parcelableExtra);
                    if (parcelableExtra instanceof Item) {
                        showPopMenu((Item) parcelableExtra);
                    }
                }
                break;
            case UI_DISMISS_DELETE_FILE_DIALOG:
                dismissWaitingDialog();
                break;
            case UI_UPDATE_SELECTION_BOTTOM_SHEET: {
                updateSelectionBottomSheet();
            }
            break;
            case UI_CANCEL_BUTTON: {
                btn_action(BUTTON_CANCEL);
            }
            break;
            // Copies into the existing itemList instead of keeping msg.obj, so the adapter keeps
            // reading the same list object that startGettingFileList clears.
            case UI_ITEM_LIST_UPDATE: {
                if (fileListAdapter != null && msg.obj != null) {
                    itemList.clear();
                    itemList.addAll((ArrayList<Item>) msg.obj);
                    fileListAdapter.setListItem(itemList);
                    fileListAdapter.notifyDataSetChanged();
                }
            }
            break;
            case UI_UPDATE_ITEM:
                updateItem(msg);
                break;
            // Same refresh as updateUI in the item click listener: sheet flag 2 (select-none) when
            // every item is selected, otherwise flag 1.
            case UI_UPDATE_SEL_STATE:
                if (select_count == list_item.size()) {
                    showSelectionBottomSheet(2);
                } else {
                    showSelectionBottomSheet(1);
                }
                if (getActivity() == null) {
                    return;
                }
                actionBar.setTitle(getString(R.string.string_select) + " (" + select_count + ")");
                if (fileListAdapter != null) {
                    fileListAdapter.notifyDataSetChanged();
                }
                break;
            case UI_RELOAD_VIEW:
                loadScreenViewData();
                break;
            // Starts a player with the sender's bundle. Request code 2001 is the same one
            // viewDetailAction uses.
            case UI_START_VIDEO_PLAYER: {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtras(msg.getData());
                mActivity.startActivityForResult(intent, 2001);
            }
            break;
            case UI_START_PHOTO_PLAYER: {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PhotoPlayActivity.class);
                intent.putExtras(msg.getData());
                mActivity.startActivityForResult(intent, 2001);
            }
            break;
            case UI_SHOW_LIVE_WAIT_DIALOG: {
                showLiveWaitDialog();
            }
            break;
        }
    }

    /**
     * Plain notice with one OK button that only closes it.
     */
    private void showLiveWaitDialog() {
        new AlertDialog
                .Builder(mActivity, R.style.AlertDialogTheme_RTL)
                .setMessage(R.string.string_wait_download)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * msg.obj is a ThumbnailInfo. The first non-title row whose name occurs inside info.name gets
     * the new thumbSize. That row is redrawn only if it is on screen, with child index = position
     * − first visible position. For example, position 12 with row 10 at the top gives child 2; an
     * off-screen row yields a null view and is not redrawn here.
     */
    @Override
    void updateItem(Message msg) {
        ThumbnailInfo info = (ThumbnailInfo) msg.obj;
        int position = -1;
        for (int i = 0; i < itemList.size(); i++) {
            Item item = itemList.get(i);
            if (!item.isDateTitle) {
                boolean nameMatches = info.name != null && info.name.contains(item.name);
                if (nameMatches) {
                    item.setThumbSize(info.thumbSize);
                    position = i;
                    break;
                }
            }
        }
        if (position != -1) {
            int first = lv.getFirstVisiblePosition();
            int wantedChild = position - first;
            View view = lv.getChildAt(wantedChild);
            if (view != null) {
                FileListAdapter.ItemHolder holder = (FileListAdapter.ItemHolder) view.getTag();
                Item item = itemList.get(position);
                if (holder != null) {
                    holder.updateImgView = true;
                    holder.updateImageView(item, holder.img);
                }
            }
        }
    }

    /**
     * Menu labels come from DvrUiUtils for this item. The item is remembered so that
     * menuItemOnClickListener can check it when a label is tapped.
     */
    public void showPopMenu(Item item) {
        if (getActivity() == null) {
            return;
        }
        String[] customMenuItems = DvrUiUtils.createPopMenuItems(getContext(), item);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme_RTL)
                .setTitle(item.name)
                .setAdapter(new ArrayAdapter<>(
                        getContext(),
                        R.layout.fn_adapter_textview,
                        customMenuItems
                ), menuItemOnClickListener);
        itemShowingMenu = item;
        itemMenuDialog = builder.show();

    }

    /**
     * Receives the label text of the chosen menu row.
     */
    abstract void menuItemClick(String menuName);

    @Override
    public void removeItem(final Object object) {
        MLog.i(TAG, "nothing.");
    }

    @Override
    protected int getViewRes() {
        return R.layout.fn_filelist_view;
    }

    /**
     * The sheet belongs to the activity's layout, not this fragment's, so it is found through
     * getActivity() and needs an attached activity. Setting the callback replaces any earlier one.
     */
    public void initSelectionBottomSheet() {
        View bottomSheet = getActivity().findViewById(R.id.bottom_sheet);
        bottomSheetContent = (FrameLayout) bottomSheet.findViewById(R.id.bottom_sheet_content);
        selectionBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        selectionBottomSheetBehavior.setBottomSheetCallback(selectionBottomSheetCallback);
    }

    /**
     * Only an expanded sheet is hidden; any other state is left as it is.
     */
    private void hideSelectionBottomSheet() {
        if (selectionBottomSheetBehavior == null) {
            return;
        }
        LogUtils.i("state = " + selectionBottomSheetBehavior.getState());
        if (selectionBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            selectionBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * flag 0 hides the sheet and re-expands the tab bar once the bar has been laid out. flag 1
     * shows the sheet with select-all, and flag 2 shows it with select-none. Content is inflated
     * only when the sheet is not already expanded, so repeated calls keep the same buttons and
     * only reset their listeners and visibility.
     */
    void showSelectionBottomSheet(int flag) {
        if (selectionBottomSheetBehavior == null) {
            initSelectionBottomSheet();
        }
        if (flag == 0) {
            if (vFilterCanAnimate) {
                showTab(tabHeight);
            }
            hideSelectionBottomSheet();
            return;
        }
        LogUtils.i("state = " + selectionBottomSheetBehavior.getState());
        if (selectionBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            // The tab bar is collapsed while the selection sheet is shown.
            hideFolderFilter();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final View view = inflater.inflate(R.layout.bottom_sheet_dialog_selection, null, false);
            bottomSheetContent.removeAllViews();
            bottomSheetContent.addView(view);
            selectionBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        final ImageButton btn_download = (ImageButton) bottomSheetContent.findViewById(R.id.btn_download);
        final ImageButton btn_delete = (ImageButton) bottomSheetContent.findViewById(R.id.btn_delete);
        final ImageButton btn_selectall = (ImageButton) bottomSheetContent.findViewById(R.id.btn_selectall);
        final ImageButton btn_selectno = (ImageButton) bottomSheetContent.findViewById(R.id.btn_selectno);

        btn_download.setOnClickListener(selectionBottomSheetClickListener);
        btn_delete.setOnClickListener(selectionBottomSheetClickListener);
        btn_selectall.setOnClickListener(selectionBottomSheetClickListener);
        btn_selectno.setOnClickListener(selectionBottomSheetClickListener);

        if (flag == 1) {
            btn_selectall.setVisibility(View.VISIBLE);
            btn_selectno.setVisibility(View.GONE);
            // Select-all is disabled when the adapter has no rows.
            btn_selectall.setEnabled(fileListAdapter.getCount() != 0);
        } else if (flag == 2) {
            btn_selectall.setVisibility(View.GONE);
            btn_selectno.setVisibility(View.VISIBLE);
        }
        LogUtils.i("btn_delete.setEnabled(" + (select_count != 0) + ")");
        // Delete is enabled only when at least one item is selected.
        btn_delete.setEnabled(select_count != 0);

        bottomSheetContent.invalidate();
    }

    /**
     * Runs after new list results arrive. It does nothing until the sheet's content has been
     * inflated, which is when btn_delete can be found.
     */
    void updateSelectionBottomSheet() {
        if (bottomSheetContent == null) {
            return;
        }
        final ImageButton btn_delete = (ImageButton) bottomSheetContent.findViewById(R.id.btn_delete);
        final ImageButton btn_selectall = (ImageButton) bottomSheetContent.findViewById(R.id.btn_selectall);
        final ImageButton btn_selectno = (ImageButton) bottomSheetContent.findViewById(R.id.btn_selectno);

        LogUtils.i("btn_delete = " + btn_delete);
        if (btn_delete == null) {
            return;
        }
        LogUtils.i("select_count = " + select_count);
        LogUtils.i("fileListAdapter.getCount() = " + fileListAdapter.getCount());
        // With no items, both selection buttons are disabled. Otherwise the visible one is chosen
        // by comparing select_count with the number of files.
        if (list_item == null || list_item.size() == 0) {
            btn_selectall.setEnabled(false);
            btn_selectno.setEnabled(false);
        } else {
            btn_selectall.setEnabled(true);
            btn_selectno.setEnabled(true);
            if (select_count != list_item.size()) {
                btn_selectall.setVisibility(View.VISIBLE);
                btn_selectno.setVisibility(View.GONE);
            } else {
                btn_selectall.setVisibility(View.GONE);
                btn_selectno.setVisibility(View.VISIBLE);
            }
        }
        LogUtils.i("btn_delete.setEnabled(" + (select_count != 0) + ")");
        btn_delete.setEnabled(select_count != 0);

        bottomSheetContent.invalidate();
    }

    /**
     * Maps a tab id to a subclass path and a label, and the label becomes folder_name, the task
     * key. The chosen tab is disabled so tapping it again does nothing. An id outside the four
     * leaves path null, so only the tabs' enabled states change.
     */
    void selectTab(int id) {
        selectedTabId = id;

        String path = null;
        String filterName = null;
        switch (id) {
            case R.id.tab_event:
                path = getEventPath();
                filterName = getString(R.string.string_folder_device_event);
                break;
            case R.id.tab_normal:
                path = getVideoPath();
                filterName = getString(R.string.string_normal);
                break;
            case R.id.tab_parking:
                path = getParkingPath();
                filterName = getString(R.string.string_folder_device_parking);
                break;
            case R.id.tab_photo:
                path = getPhotoPath();
                filterName = getString(R.string.string_folder_device_photo);
                break;
        }
        tabEvent.setEnabled(id != R.id.tab_event);
        tabNormal.setEnabled(id != R.id.tab_normal);
        tabParking.setEnabled(id != R.id.tab_parking);
        tabPhoto.setEnabled(id != R.id.tab_photo);
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(filterName)) {
            setFolder(path, filterName);
        }
    }

    /**
     * A null or empty path from any of these getters leaves the current folder unchanged.
     */
    abstract String getEventPath();

    abstract String getVideoPath();

    abstract String getParkingPath();

    abstract String getPhotoPath();

    /**
     * Routes taps on the sheet's buttons by view id.
     */
    void onSelectionBottomSheetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                delete();
                break;
            case R.id.btn_selectall:
                selectAll();
                break;
            case R.id.btn_selectno:
                selectNo();
                break;
        }
    }

    /**
     * Asks for confirmation; on yes it shows the delete dialog and then calls deleteSelectedFiles.
     */
    private void delete() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme_RTL)
                .setMessage(R.string.string_delete_m_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDeleteDialog();
                        deleteSelectedFiles();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Marks every item in list_item, not only the rows on screen, and sets the count to the map
     * size. The count then equals list_item.size(), so select-none is offered.
     */
    private void selectAll() {
        if (getActivity() == null) {
            return;
        }
        Set<String> keys = list_item.keySet();
        for (String key : keys) {
            Item item = list_item.get(key);
            item.flag_select = true;
        }
        select_count = list_item.size();
        showSelectionBottomSheet(2);
        actionBar.setTitle(getString(R.string.string_select) + " (" + select_count + ")");
        if (fileListAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears every mark and offers select-all again.
     */
    private void selectNo() {
        if (getActivity() == null) {
            return;
        }
        Set<String> keys = list_item.keySet();
        for (String key : keys) {
            Item item = list_item.get(key);
            item.flag_select = false;
        }
        select_count = 0;
        showSelectionBottomSheet(1);
        actionBar.updateTitleText(getString(R.string.string_select) + " (0)");
        if (fileListAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Arguments are optional; without them folder_name and folder_path stay unset until a tab is
     * selected.
     */
    @Override
    protected void initView(View v) {
        Bundle args = getArguments();
        if (args != null) {
            folder_name = args.getString(ARG_NAME, "");
            folder_path = args.getString(ARG_PATH, "");
        }
        actionBar = (MTActionBar) v.findViewById(R.id.actionBar);
        tabEvent = (TextView) v.findViewById(R.id.tab_event);
        tabNormal = (TextView) v.findViewById(R.id.tab_normal);
        tabParking = (TextView) v.findViewById(R.id.tab_parking);
        tabPhoto = (TextView) v.findViewById(R.id.tab_photo);

        tabEvent.setOnClickListener(tabOnClickListener);
        tabNormal.setOnClickListener(tabOnClickListener);
        tabParking.setOnClickListener(tabOnClickListener);
        tabPhoto.setOnClickListener(tabOnClickListener);

        lv = (ListView) v.findViewById(R.id.fn_filelist_view_lv);
        emptyView = (TextView) v.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.INVISIBLE);
        txt_count = (TextView) v.findViewById(R.id.fn_filelist_view_txt_count);

        // Tab bar animation is allowed only after the bar's first layout. The listener removes
        // itself, so it runs once.
        tabLayout = v.findViewById(R.id.layout_tab);
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                vFilterCanAnimate = true;
            }
        });

        // getDimension returns pixels, and the cast truncates them to an int.
        Resources r = getResources();
        tabHeight = (int) r.getDimension(R.dimen.filelist_tab_height);

        fileListAdapter = new FileListAdapter(getContext());
        lv.setAdapter(fileListAdapter);
        lv.setDividerHeight(1);

        // Passes the row view to mOnItemClickListener, which reads the ItemHolder from the view's
        // tag.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnItemClickListener.onClick(view);
            }
        });

        // While the list is being dragged, a swipe up of more than half the bar's current height
        // hides the bar. A downward drag while the bar is shorter than full shows it again, unless
        // the selection sheet is expanded. downY is reset after each trigger so the next one is
        // measured from there. For example, with a 120 px bar, a swipe up of 61 px hides it.
        // Returning false lets the list scroll as usual.
        lv.setOnTouchListener(new View.OnTouchListener() {
            private int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isLVScroll) {
                            int dy = (int) (downY - event.getRawY());

                            if (dy > tabLayout.getHeight() / 2) {
                                hideFolderFilter();
                                downY = (int) event.getRawY();
                            } else if (dy < 0 && tabLayout.getHeight() < tabHeight) {
                                if (selectionBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                                    showTab(tabHeight);
                                    downY = (int) event.getRawY();
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // Hands mUiHandler to the DVR manager.
        getDvrManager().setHandler(mUiHandler);
    }

    /**
     * Animates the bar from its measured height to 0 over 300 ms through the shared listener.
     */
    private void hideFolderFilter() {
        ValueAnimator vAnim = ValueAnimator.ofInt(tabLayout.getMeasuredHeight(), 0);
        vAnim.addUpdateListener(listener);
        vAnim.setDuration(300);
        vAnim.start();
    }

    private void showTab(int tabHeight) {
        showTab(tabHeight, 300);
    }

    /**
     * Skips the animation when the bar is already at the target height. Otherwise it always
     * animates from 0, not from the current height, and duration 0 makes it jump.
     */
    private void showTab(int tabHeight, long duration) {
        if (tabLayout.getHeight() == tabHeight) {
            return;
        }
        ValueAnimator vAnim = ValueAnimator.ofInt(0, tabHeight);
        vAnim.addUpdateListener(listener);
        vAnim.setDuration(duration);
        vAnim.start();
    }

    private boolean vFilterCanAnimate = false;

    /**
     * Writes each animated value into the bar's layout height, and setLayoutParams lays the bar
     * out again.
     */
    private ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int height = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
            params.height = height;
            tabLayout.setLayoutParams(params);
        }
    };

    /**
     * When scrolling reaches idle, the current folder's task is queued again if more entries
     * remain. Then each visible non-title row either starts a thumbnail fetch or is redrawn from
     * the cached file, and its duration is fetched if missing.
     */
    protected AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // A fling (SCROLL_STATE_FLING) leaves isLVScroll unchanged.
                case SCROLL_STATE_IDLE:
                    isLVScroll = false;
                    if (hasMore) {
                        GetFileListBaseTask task = gettingFileListHashMap.get(folder_name);
                        executor.execute(task);
                    }

                    int first = view.getFirstVisiblePosition();
                    int visibleCount = view.getChildCount();
                    for (int i = 0; i < visibleCount; i++) {
                        View v = view.getChildAt(i);
                        // Child index plus the first visible position gives the adapter position.
                        // The bound check skips positions past the end of itemList.
                        int pos = first + i;
                        if (pos < itemList.size()) {
                            Item item = itemList.get(pos);
                            if (!item.isDateTitle) {
                                boolean needThumb = obtainThumbnailIfNeed(item);
                                if (!needThumb && v != null) {
                                    FileListAdapter.ItemHolder holder = (FileListAdapter.ItemHolder) v.getTag();
                                    if (holder != null) {
                                        holder.updateImgView = true;
                                        holder.updateImageView(item, holder.img);
                                    }
                                }
                                obtainVideoDurationIfNeed(item);
                            }
                        }
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    isLVScroll = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * One task per folder name, reused each time that folder is loaded again, and cleared in
     * onDestroyView.
     */
    HashMap<String, GetFileListBaseTask> gettingFileListHashMap = new HashMap<>();

    /**
     * Results whose task folder differs from the current folder_name are dropped, as when the tab
     * changed before the task reported.
     */
    @Override
    public void onGotFileList(GetFileListBaseTask task) {
        if (getActivity() == null) {
            return;
        }
        MLog.d(TAG, "[onGotFileList] onNext folder_name = " + folder_name);
        if (!folder_name.equals(task.folderName)) {
            return;
        }
        getFileListResult(task);
        // 305 refreshes the empty view, the count line and the visible rows' thumbnails after the
        // new counts are stored.
        mUiHandler.sendEmptyMessage(305);
    }

    /**
     * In selection mode, new items get false instead of null so they join the mode unselected. The
     * items reach the UI thread through a UI_ITEM_LIST_UPDATE message.
     */
    @Override
    public void updateItemsIntoItemList(ArrayList<Item> items) {
        if (flag_select) {
            for (Item item : items) {
                if (item.flag_select == null) {
                    item.flag_select = false;
                }
            }
        }
        mUiHandler.sendMessage(mUiHandler.obtainMessage(UI_ITEM_LIST_UPDATE, items));
    }

    /**
     * Takes the task's collections as the fragment's list and list_item, then asks for a bottom
     * sheet refresh.
     */
    void getFileListResult(GetFileListBaseTask task) {
        hasMore = task.hasMore();
        fileListCount = task.getCount();
        list_item = task.getListItem();
        list = task.getList();
        mUiHandler.sendEmptyMessage(UI_UPDATE_SELECTION_BOTTOM_SHEET);
    }

    /**
     * Reuses this folder's task, updating its path, or creates one through the subclass and stores
     * it. Old data and the adapter's rows are cleared before the task is reset and queued.
     */
    void startGettingFileList() {
        MLog.d(TAG, "[startGettingFileList] folder_name = " + folder_name);
        GetFileListBaseTask task;
        if (gettingFileListHashMap.containsKey(folder_name)) {
            task = gettingFileListHashMap.get(folder_name);
            task.folderPath = folder_path;
        } else {
            task = newFileListTask();
            gettingFileListHashMap.put(folder_name, task);
        }
        // These may be collections taken from a task, so they are checked before clearing.
        if (list_item != null) {
            list_item.clear();
        }
        if (list != null) {
            list.clear();
        }
        itemList.clear();
        if (fileListAdapter != null) {
            fileListAdapter.setListItem(itemList);
            fileListAdapter.notifyDataSetChanged();
        }
        task.reset();
        executor.execute(task);
    }

    /**
     * The old folder's task is cancelled before folder_name changes, because after the change that
     * task can no longer be found by name.
     */
    private void setFolder(String path, String name) {
        stopGettingFileList(folder_name);
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
            folder_name = name;
            folder_path = path;
            loadScreenViewData();
        } else {
            LogUtils.e(TAG, "path or name have been empty...");
        }
    }

    /**
     * An empty name or a name with no stored task is ignored.
     */
    private void stopGettingFileList(String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        if (gettingFileListHashMap.containsKey(folderName)) {
            MLog.d(TAG, "canceled getting filelist of " + folderName);
            GetFileListBaseTask task = gettingFileListHashMap.get(folderName);
            task.cancel();
        }
    }

    abstract GetFileListBaseTask newFileListTask();

    /**
     * The empty view is visible only when no items are loaded.
     */
    void updateEmptyView() {
        emptyView.setVisibility(list_item == null || list_item.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Removes any queued 305 refresh and resets the lists, the counts and the selection count.
     * These are reset even while detached, but the listing, the screen refresh and the exit from
     * selection mode run only when attached. The empty view stays hidden until results arrive.
     */
    synchronized void loadScreenViewData() {
        MLog.d(TAG, "loadScreenViewData");
        mUiHandler.removeMessages(305);
        list_item.clear();
        list.clear();
        rawNameList.clear();
        select_count = 0;
        fileListCount = 0;
        if (getActivity() == null) {
            return;
        }
        startGettingFileList();
        refreshScreenView();
        btn_action(BUTTON_CANCEL);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Outside the switch, the adapter is refreshed for both actions.
     */
    void btn_action(int btnFlag) {
        switch (btnFlag) {
            case BUTTON_SELECT:
                flag_select = true;
                mSelectedSize = 0;
                actionBar.setRightButton(R.drawable.ic_header_selected, cancelOnClickListener);
                // Entering selection marks every item false, so each shows as unselected.
                for (String key : list_item.keySet()) {
                    Item item = list_item.get(key);
                    item.flag_select = false;
                }
                select_count = 0;
                if (getActivity() == null) {
                    return;
                }
                actionBar.setTitle(getString(R.string.string_select) + " (0)");

                showSelectionBottomSheet(1);
                break;
            case BUTTON_CANCEL:
                flag_select = false;
                // Leaving selection sets every item back to null.
                for (String key : list_item.keySet()) {
                    Item item = list_item.get(key);
                    item.flag_select = null;
                }
                select_count = 0;

                showSelectionBottomSheet(0);
                break;
        }
        if (fileListAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The row loop is posted to the list so it runs after pending layout, when the visible
     * children match the adapter's data. The count text is set only while the fragment is added.
     */
    synchronized void refreshScreenView() {
        if (list.size() != 0) {
            lv.post(new Runnable() {
                        @Override
                        public void run() {
                            int first = lv.getFirstVisiblePosition();
                            int visibleCount = lv.getChildCount();
                            for (int i = 0; i < visibleCount; i++) {
                                View v = lv.getChildAt(i);
                                int pos = first + i;
                                if (pos < itemList.size()) {
                                    Item item = itemList.get(pos);
                                    // Date-title rows are skipped here by a non-null dateTitle,
                                    // while the scroll listener tests isDateTitle.
                                    if (item.dateTitle != null) {
                                        continue;
                                    }
                                    boolean needThumb = obtainThumbnailIfNeed(item);
                                    if (!needThumb && v != null) {
                                        FileListAdapter.ItemHolder holder = (FileListAdapter.ItemHolder) v.getTag();
                                        if (holder != null) {
                                            holder.updateImgView = true;
                                            holder.updateImageView(item, holder.img);
                                        }
                                    }
                                    obtainVideoDurationIfNeed(item);
                                }
                            }
                        }
                    }
            );
        }
        if (isAdded()) {
            txt_count.setText(fileListCount + " " + getString(R.string.string_file_count));
        }
    }

    /**
     * The phone copy of a thumbnail is reused only when it exists, is non-empty and its length
     * equals item.thumbSize. For example, a thumbSize of 0 always leads to a fetch, since a
     * non-empty file cannot have length 0. The method returns true when it started a fetch on a
     * new thread, and callers redraw the row only on false.
     */
    private boolean obtainThumbnailIfNeed(Item item) {
        String name = item.name;
        long thumbSize = item.thumbSize;
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        final File thumb = new File(DvrUtils.getThumbnailPhonePath(name));
        if (thumb.exists() && thumb.length() > 0 && thumb.length() == thumbSize) {
            return false;
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    obtainThumbnail(name, thumb, 0);
                }
            });
            thread.start();
            return true;
        }
    }

    /**
     * Skipped when the duration is already known or the item has no path. Otherwise a new thread
     * measures only video files and then refreshes the adapter on the UI thread while the fragment
     * is attached.
     */
    private boolean obtainVideoDurationIfNeed(Item item) {
        LogUtils.i("obtainVideoDurationIfNeed() item : " + item);
        if (!TextUtils.isEmpty(item.duration) || item.path == null) {
            return false;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (DvrUtils.isVideo(item.name)) {
                    item.setDuration(DvrUtils.getDurationOfVideo(getContext(), item.path));
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fileListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        thread.start();
        return true;
    }

    abstract void obtainThumbnail(String name, File thumb, long size);

    /**
     * Payload of UI_UPDATE_ITEM. updateItem looks for a row whose name occurs inside name, and
     * stores thumbSize on that item, which obtainThumbnailIfNeed later compares with the cached
     * file's length.
     */
    public static class ThumbnailInfo {
        public String name;
        public long thumbSize;

        @Override
        public String toString() {
            return "name : " + name + ", thumbSize : " + thumbSize;
        }
    }

    /**
     * Returns the index of the first map in temp_ls that has fileName among its values, or -1 when
     * temp_ls is null or no map matches.
     */
    int getFileIndexInList(String fileName) {
        if (temp_ls != null) {
            for (int i = 0; i < temp_ls.size(); i++) {
                if (temp_ls.get(i).containsValue(fileName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    abstract void deleteSelectedFiles();

    /**
     * A row's tag holds its ItemHolder. Date-title rows and rows without an item are ignored.
     */
    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FileListAdapter.ItemHolder holder = (FileListAdapter.ItemHolder) v.getTag();
            if (holder == null) {
                return;
            }
            Item item = holder.item;
            if (item == null || item.isDateTitle) {
                return;
            }
            if (flag_select) {
                // A null mark counts as unselected, so the first tap selects. For example, with
                // select_count 2, tapping an unselected item of size 100 gives 3 and adds 100 to
                // mSelectedSize.
                item.flag_select = item.flag_select == null || !item.flag_select;
                if (item.flag_select) {
                    select_count++;
                    mSelectedSize += item.size;
                } else {
                    select_count--;
                    mSelectedSize -= item.size;
                }
                updateUI();
            } else {
                onItemClick(item);
            }
        }

        private void updateUI() {
            if (getActivity() == null) {
                return;
            }

            if (select_count == list_item.size()) {
                showSelectionBottomSheet(2);
            } else {
                showSelectionBottomSheet(1);
            }

            actionBar.setTitle(getString(R.string.string_select) + " (" + select_count + ")");
            if (fileListAdapter != null) {
                fileListAdapter.notifyDataSetChanged();
            }
        }

        // The path is item.path, or else the "F" entry of filePaths. A path that fails isPhonePath
        // opens the popup menu. A matching one opens the video or photo player by file name, and a
        // file that is neither does nothing.
        private void onItemClick(Item item) {
            String path;
            if (!TextUtils.isEmpty(item.path)) {
                path = item.path;
            } else {
                path = item.filePaths.get("F");
            }
            if (!isPhonePath(path)) {
                showPopMenu(item);
            } else {
                if (DvrUtils.isVideo(item.name)) {
                    viewDetailAction(UI_START_VIDEO_PLAYER, item);
                } else if (DvrUtils.isPhoto(item.name)) {
                    viewDetailAction(UI_START_PHOTO_PLAYER, item);
                }
            }
        }

        // A substring test for a fixed folder name.
        private boolean isPhonePath(String path) {
            return path.contains("MiVue");
        }

        // Builds the player's list from list in order, skipping title entries and looking each
        // file name up in list_item. The waiting dialog shown after the launch is closed in
        // onResume.
        private void viewDetailAction(int uiMessage, Item item) {
            ArrayList<Item> itemList = new ArrayList<>();
            int select_pos = 0;
            boolean isSelect = false;
            for (String name : list) {
                String[] files = name.split("\u3000");
                String fileName = files[1];
                if (!fileName.contains("title")) {
                    itemList.add(list_item.get(fileName));
                    // select_pos counts the non-title entries before the clicked one. For example,
                    // [title, a, b, title, c] with c clicked gives 2, its index in the player
                    // list. If the item is not found, 0 is sent.
                    if (item.name.equals(fileName)) {
                        isSelect = true;
                    }
                    if (!isSelect) {
                        select_pos++;
                    }
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt(ARG_SEL_POS, isSelect ? select_pos : 0);
            bundle.putParcelableArrayList(ARG_LIST_ITEM, itemList);
            if (uiMessage == UI_START_VIDEO_PLAYER) {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtras(bundle);
                mActivity.startActivityForResult(intent, 2001);
            } else if (uiMessage == UI_START_PHOTO_PLAYER) {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PhotoPlayActivity.class);
                intent.putExtras(bundle);
                mActivity.startActivityForResult(intent, 2001);
            }
            showWaitingDialog();
        }
    };
}
