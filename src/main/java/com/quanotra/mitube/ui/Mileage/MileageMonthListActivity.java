/*
 * Lists the primary vehicle's trips that started in a chosen month. On a fresh start it opens the
 * month picker for a result; the reply sets mYearMonth as year, dash, month, and cancelling the
 * picker closes this screen. Each onResume keeps only the stored trips whose start time formats to
 * that yyyy-MM value, filling mList_Trip and a label list in the same order. A tap opens the trip
 * at the same position in the detail screen. The month is saved across recreation so the picker is
 * not opened again.
 */
package com.quanotra.mitube.ui.Mileage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanotra.mitube.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The way into the mileage screens: asks for a month with MileageYearMonthSelectActivity, lists
 * that month's trips and opens the one tapped in MileageDetailActivity.
 */
public class MileageMonthListActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_SELECT_MONTH = 1;
    private static final String KEY_YEAR_MONTH = "year_month";

    /**
     * Null until a month is chosen or restored, and while it is null onResume shows nothing. It
     * must match the yyyy-MM pattern exactly, so a month sent as 3 instead of 03 matches no trip.
     */
    private String mYearMonth;
    /**
     * Kept in the same order as the adapter's labels, so a tapped position indexes straight into
     * this list.
     */
    private final List<MileageDataItem> mList_Trip = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_year_month_select);

        View actionbar = findViewById(R.id.actionbar);
        ((ImageButton) actionbar.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionbar.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);

        ((ListView) findViewById(R.id.lv_yaer_month)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MileageMonthListActivity.this, MileageDetailActivity.class);
                intent.putExtra(MileageDetailActivity.EXTRAS_MILEAGE_ITEM_DETAIL, mList_Trip.get(position));
                startActivity(intent);
            }
        });

        // Only a fresh start opens the picker; after recreation the saved month is used instead.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, MileageYearMonthSelectActivity.class), REQUEST_CODE_SELECT_MONTH);
        } else {
            mYearMonth = savedInstanceState.getString(KEY_YEAR_MONTH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SELECT_MONTH) {
            return;
        }
        // Backing out of the picker, or a reply with no data, closes this screen as well, since
        // there is no month to show.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        // The two extras are joined with a dash so the result compares against the yyyy-MM format
        // used in onResume.
        mYearMonth = data.getStringExtra(MileageYearMonthSelectActivity.DEF_EXTRA_SELECT_YEAR) + "-"
                + data.getStringExtra(MileageYearMonthSelectActivity.DEF_EXTRA_SELECT_MONTH);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_YEAR_MONTH, mYearMonth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so a trip edited or moved in the details screen shows as stored.
        if (mYearMonth == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(mYearMonth);
        // Locale.US keeps the formatted digits ASCII, so the comparison with mYearMonth holds on
        // any device locale.
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Clearing first stops trips from being listed twice after a return from the detail
        // screen.
        mList_Trip.clear();
        List<String> labels = new ArrayList<>();
        for (MileageDataItem item : MileageUtil.getMileageList(this)) {
            Date start = new Date(item.getStartDatetime());
            // Formatting uses the device time zone, so a trip that starts just after midnight on
            // the 1st counts in the new month by local time.
            if (month.format(start).equals(mYearMonth)) {
                mList_Trip.add(item);
                labels.add(time.format(start) + "  " + item.getStartloc());
            }
        }
        ((ListView) findViewById(R.id.lv_yaer_month)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }
}
