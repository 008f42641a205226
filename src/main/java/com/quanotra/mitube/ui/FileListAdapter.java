/*
 * Adapter for a list whose entries are either date headers or file rows. Each row view is inflated
 * once and keeps an ItemHolder in its tag, and getView reuses that holder to bind the item at each
 * position. A date item shows only its header text. A file item shows its name, a type placeholder
 * or thumbnail, a selection button, a dual-camera marker and, for videos, the duration.
 * setListItem replaces the entries by copying them into the adapter's own list and does not call
 * notifyDataSetChanged itself.
 */
package com.quanotra.mitube.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.quanotra.mitube.R;
import com.quanotra.mitube.dvr.DvrUtils;
import com.quanotra.mitube.ui.filelist.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileListAdapter extends BaseAdapter {
    /**
     * The adapter's own list; later changes to the list passed to setListItem don't reach it.
     */
    private List<Item> mListItems = new ArrayList<>();
    private Context mContext;

    public FileListAdapter(Context context) {
        super();
        mContext=context;
    }

    /**
     * Clears before copying, so a null argument throws only after the old entries are gone.
     */
    public void setListItem(List<Item> listItem){
        mListItems.clear();
        mListItems.addAll(listItem);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Item getItem(int i) {
        return mListItems.get(i);
    }

    /**
     * A recycled view already carries its holder in the tag, so child views are looked up only
     * once per inflated row.
     */
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ItemHolder holder;

        if (view == null) {
            holder = new ItemHolder();
            view = holder.init(mContext, parent);
            view.setTag(holder);
        } else {
            holder = (ItemHolder)view.getTag();
        }
        holder.update(i, getItem(i));

        return view;
    }

    public String getSizeFormat(long size) {

        // Integer division truncates. For example, 5,000,000 bytes gives 4882 KB, which is 1024 or
        // more, so 4882 / 1024 = 4 MB. Sizes from -1 to -1023 give "0 KB". Only -1024 or less
        // gives "".
        long kilobyte = size/1024;
        if(kilobyte < 0) return "";
        if(kilobyte < 1024) return kilobyte+" KB";
        long megabyte = kilobyte/1024;
        // There is no unit above MB: 2,147,483,648 bytes gives 2048 MB.
        return String.format("%d MB", megabyte);
    }

    /**
     * Caches one row's child views. item holds the bound file item and is null while the row shows
     * a date header.
     */
    public class ItemHolder {
        Item item;
        View layout_item;
        ImageView img;
        ImageView img_divider;
        RadioButton img_select;
        TextView txt_name;
        TextView txt_dual_camera;
        TextView datetitle_txt;
        TextView txt_duration;

        /**
         * While false, rows show only the type placeholder and updateImageView does nothing; when
         * true, the thumbnail file is loaded through GlideUtil.
         */
        boolean updateImgView = false;

        private View init(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item, parent, false);
            datetitle_txt= view.findViewById(R.id.datetitle_txt);
            layout_item=view.findViewById(R.id.layout_item);
            img = view.findViewById(R.id.fn_adapter_fileitem_img);
            img_select = view.findViewById(R.id.fn_adapter_fileitem_img_select);
            img_divider = view.findViewById(R.id.fn_adapter_fileitem_img_divider);
            txt_name = view.findViewById(R.id.fn_adapter_fileitem_txt_name);
            txt_dual_camera = view.findViewById(R.id.fn_adapter_fileitem_dual_camera);
            txt_duration = view.findViewById(R.id.fn_adapter_fileitem_txt_duration);
            return view;
        }

        private void update(int position, Item obj) {
            // A null item leaves the row showing whatever it showed before.
            if(obj==null) return;
            item = obj;
            if(item.isDateTitle){
                update(item.dateTitle);
            } else{
                update(position);
            }
        }

        private void update(String title) {
            item=null;
            datetitle_txt.setVisibility(View.VISIBLE);
            layout_item.setVisibility(View.GONE);
            datetitle_txt.setText(title);
        }

        private void update(int position) {
            datetitle_txt.setVisibility(View.GONE);
            layout_item.setVisibility(View.VISIBLE);

            // A row right below a date title shows no divider.
            item.isbelowTitle = position > 0 && getItem(position - 1).isDateTitle;
            // When path is set, the base name drops the directory and the extension, so
            // "REC_0001.MP4" becomes "REC_0001"; otherwise name is shown as is.
            txt_name.setText(item.path==null ? item.name : FilenameUtils.getBaseName(item.name));

            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift.
            if(item.filePaths != null && !item.filePaths.isEmpty())
                txt_dual_camera.setVisibility(View.VISIBLE);
            else
                txt_dual_camera.setVisibility(View.INVISIBLE);

            img_divider.setVisibility(
                    item.isbelowTitle ? View.GONE : View.VISIBLE
            );



            // flag_select is a Boolean: null hides the selection button, and true or false sets
            // its check.
            if(item.flag_select == null) {
                img_select.setVisibility(View.INVISIBLE);
            }
            else {
                img_select.setChecked(item.flag_select);
                img_select.setVisibility(View.VISIBLE);
            }

            if(!updateImgView) {
                img.setImageResource(UiUtils.getFilePlaceHolder(item.getType()));
            } else {
                GlideUtil.showCenterCrop(mContext, DvrUtils.getThumbnailPhonePath(item.name), img, UiUtils.getFilePlaceHolder(item.getType()));
            }

            if(item.isVideo()) {
                txt_duration.setVisibility(View.VISIBLE);
                txt_duration.setText(item.duration);
                // An empty duration still shows as empty text and is logged with the item name.
                if(TextUtils.isEmpty(item.duration))
                    LogUtils.i("[MVA-3419] item.name = " + item.name);
            } else {
                txt_duration.setVisibility(View.INVISIBLE);
            }
        }

        public void updateImageView(Item obj, ImageView iv) {
            // Returns unless the thumbnail file has exactly thumbSize bytes; File.length() gives 0
            // for a missing file, so a missing file passes only when thumbSize is 0.
            if(new File(DvrUtils.getThumbnailPhonePath(obj.name)).length()!=obj.thumbSize) return ;
            if(updateImgView) {
                GlideUtil.showCenterCrop(mContext, DvrUtils.getThumbnailPhonePath(obj.name), iv, UiUtils.getFilePlaceHolder(obj.getType()));
            }
        }
    }
}
