/*
 * Offers the months that hold mileage records and returns the one the user picks. initData loads
 * the records through MileageUtil and sorts them newest first. It then reduces their start times
 * to distinct year-month strings, which keep that newest-first order. initView hands that same
 * list to MileageYearMonthSelectListAdapter, so initData must run first. A tapped row is split
 * into year and month strings, which go back to the caller as extras with RESULT_OK.
 */
package com.quanotra.mitube.ui.Mileage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.apkfuns.logutils.LogUtils;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MileageYearMonthSelectActivity extends AppCompatActivity {
    private final static String TAG = MileageYearMonthSelectActivity.class.getSimpleName();

    private Context mContext = this;
    private List<MileageDataItem> mList_MileageDataItem;
    /**
     * Stays null when no mileage records load. Otherwise it holds distinct "yyyy-MM" strings,
     * newest first, and the adapter shares this same instance.
     */
    private List<String> MList_YearMonth;
    /**
     * Result extra keys. Both values are strings taken from the tapped row: a four-digit year and
     * a two-digit, zero-padded month.
     */
    public static final String DEF_EXTRA_SELECT_YEAR = "DEF_EXTRA_SELECT_YEAR";
    public static final String DEF_EXTRA_SELECT_MONTH = "DEF_EXTRA_SELECT_MONTH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_year_month_select);

        // init data and view
        initData();
        initView();
    }

    private void initData() {
        mList_MileageDataItem = MileageUtil.getMileageList(mContext);
        if (mList_MileageDataItem == null || mList_MileageDataItem.size() < 1) {
            LogUtils.i("Load mileage entry empty!");
            // Returning here leaves MList_YearMonth null; the adapter's getCount treats null as
            // zero rows, so the screen shows an empty list.
            return;
        }

        /* sort mileage data item list with descending datetime */
        Collections.sort(mList_MileageDataItem, new Comparator<MileageDataItem>() {
            @Override
            public int compare(MileageDataItem item1, MileageDataItem item2) {
                // Negating Long.compare turns ascending into descending. Long.compare returns only
                // -1, 0 or 1, so the negation cannot overflow.
                return Long.compare(item1.getStartDatetime(), item2.getStartDatetime()) * (-1);
            }
        });

        /* set year month list */
        MList_YearMonth = new ArrayList<>();
        Calendar calendar = null;
        for (MileageDataItem item : mList_MileageDataItem) {
            // get time
            final long startTime_millisecond = item.getStartDatetime();
            // Each record gets its own Calendar in the device's default time zone, so a record's
            // month is its local month.
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime_millisecond);

            // format start time and year-month
            final String strStartTime =
                    String.format(Locale.US, "%02d%02d%02d (%04d-%02d)",
                            calendar.get(Calendar.YEAR),
                            (calendar.get(Calendar.MONTH) + 1),
                            calendar.get(Calendar.DATE),
                            calendar.get(Calendar.YEAR),
                            (calendar.get(Calendar.MONTH) + 1));

            // Calendar.MONTH counts from 0, hence the +1. For example, MONTH 2 becomes "03". The
            // '-' separator is what onItemClick splits on.
            final String strYearMonth =
                    String.format(Locale.US, "%04d-%02d",
                            calendar.get(Calendar.YEAR),
                            (calendar.get(Calendar.MONTH) + 1));

            // strStartTime is built only for this log line.
            MLog.i(TAG, "item time = " + strStartTime);
            // The input is sorted newest first, so the first occurrence of each month is kept and
            // the list stays in descending order.
            if (!MList_YearMonth.contains(strYearMonth)) {
                MList_YearMonth.add(strYearMonth);
                MLog.i(TAG, "item time add: " + strYearMonth);
            }
        } // end of for (MileageDataItem item : mList_MileageDataItem)

    }

    private void initView() {
        final View actionbar = findViewById(R.id.actionbar);

        // init action bar left button
        ImageButton btnBack = (ImageButton) actionbar.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // No setResult is called before finishing, so the caller receives Activity's default
              // RESULT_CANCELED and no extras.
              finish();
            }
        });

        // init action bar title text view
        TextView tvTitle = (TextView) actionbar.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.string_pnd_mileage_all_month));

        // init the list view for showing mileage selection
        ListView lv_yaer_month = (ListView) findViewById(R.id.lv_yaer_month);
        // set list adapter
        lv_yaer_month.setAdapter(new MileageYearMonthSelectListAdapter(mContext, MList_YearMonth));
        // set listener for item click
        lv_yaer_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.i(TAG, "onItemClick("+position+"): "+MList_YearMonth.get(position));

                // split item text
                String strToken[] = MList_YearMonth.get(position).split("-");
                if (strToken == null || strToken.length < 1) {
                    LogUtils.e("onItemClick("+position+"): "+MList_YearMonth.get(position));
                    return;
                }

                // pass the month of mileage that user selects
                getIntent().putExtra(DEF_EXTRA_SELECT_YEAR, strToken[0]);
                // Token 1 is the padded month string, for example "03", not an int; the receiver
                // must parse it if it needs a number.
                getIntent().putExtra(DEF_EXTRA_SELECT_MONTH, strToken[1]);
                // The launching intent is reused as the result, with the two extras added.
                // setResult has to come before finish() for the caller to receive it.
                setResult(RESULT_OK, getIntent());

                // finish activity
                finish();
            }
        });
    }
}
