/*
 * Displays year-month strings one per row in a ListView, writing each into the text view of a
 * recycled or newly inflated row layout. The list is kept by reference, not copied. A null list
 * produces no rows.
 */
package com.quanotra.mitube.ui.Mileage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.mitube.R;

import java.util.List;

public class MileageYearMonthSelectListAdapter extends BaseAdapter {
    private final static String TAG = MileageYearMonthSelectListAdapter.class.getSimpleName();
    private Context mContext;
    private List<String> mList_data;

    public MileageYearMonthSelectListAdapter(Context context, List<String> list_data) {
        mContext = context;
        setYearMonthSelectList(list_data);
    }

    public void setYearMonthSelectList(List<String> list_data) {
        mList_data = list_data;
    }

    @Override
    public int getCount() {
        // no list when there is no mileage data
        if (mList_data == null) {
            // Returning 0 for a null list means the ListView never calls getView or getItem, which
            // would otherwise index into null.
            return 0;
        }
        return mList_data.size();
    }

    @Override
    public Object getItem(int position) {
        return mList_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows must be identified by position, as the activity's click
        // listener does.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row scrolled out of view is reused instead of inflated again. The inflate call passes
        // false because the ListView attaches the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pnd_mileage_month_view_child, parent, false);
        }

        // update content of child item
        TextView tv_item_mileage_month_child_name = (TextView) convertView.findViewById(R.id.tv_item_mileage_month_child_name);
        tv_item_mileage_month_child_name.setText(mList_data.get(position));

        return convertView;
    }
}
