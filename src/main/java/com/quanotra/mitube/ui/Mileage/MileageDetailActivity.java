/*
 * Shows one recorded mileage trip: its date, start and end times, addresses, duration, distance,
 * cost and note, plus two small maps with pins at the start and end points. The trip item arrives
 * serialized in the launching intent and stays the activity's working copy. The type switch and
 * the vehicle picker change that copy or the vehicle label, and only the Save button writes them
 * to storage. On each resume a background thread reverse-geocodes any start or end address that is
 * still empty, saves it, and sends messages to a main-thread handler that shows a wait dialog,
 * refreshes the address labels and dismisses the dialog. Tapping the map area opens a full-map
 * activity with the same item.
 */
package com.quanotra.mitube.ui.Mileage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.apkfuns.logutils.LogUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.network.NetworkUtils;
import com.quanotra.mitube.ui.Vehicle.VehicleProfileDBItem;
import com.quanotra.mitube.ui.Vehicle.VehicleProfileUtil;
import com.quanotra.mitube.ui.Vehicle.VehicleSharedPreference;
import com.quanotra.mitube.utility.FirebaseUtils;
import com.quanotra.mitube.utility.PNDUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MileageDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Used as the log tag and as the provider string of every Location built here.
     */
    private static final String TAG = MileageDetailActivity.class.getSimpleName();

    /**
     * The activity itself, used as the Context for preferences, storage, dialogs and the list
     * adapter.
     */
    private Context mContext = this;

    /**
     * Intent extra key under which the caller stores the serialized MileageDataItem.
     */
    public static final String EXTRAS_MILEAGE_ITEM_DETAIL = "EXTRAS_MILEAGE_ITEM_DETAIL";

    /**
     * Working copy of the trip; edits from the switch, the note field and the geocoder all land
     * here before being saved.
     */
    private MileageDataItem mMileageDataItem;

    private static final String DEF_PATTERN_TITLE_TIME = "MMM dd";
    private static final String DEF_PATTERN_MILEAGE_TIME = "HH:mm";

    /**
     * Message codes for AddrUpdateHandler, sent in START, optional UI, END order by
     * AddrUpdateTask.
     */
    private static final int DEF_UPDATE_JOB_START = 0;
    private static final int DEF_UPDATE_JOB_UI = 1;
    private static final int DEF_UPDATE_JOB_END = 2;

    /**
     * Built from the item's coordinates in initGeoData and read by the map-ready callbacks.
     */
    private Location mLocationStart;
    private Location mLocationEnd;
    private GoogleMap mMap_start;
    private SupportMapFragment mMapStartFragment;

    private GoogleMap mMap_end;
    private SupportMapFragment mMapEndFragment;

    private ArrayList<Location> mArrayList_LocationSet;

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Requested together by enableMyLocation, which asks only for the entries not yet granted.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    // Dialog reference
    private Dialog mWaitDialog = null;

    /**
     * Last shown vehicle picker; the list click handler dismisses it through this field.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertDialogBuilder;

    /**
     * Title of the vehicle the trip is stored under; Save compares the label text against it to
     * choose between an in-place save and a move.
     */
    private String mCurrentVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the item extra is missing, nothing is initialized and the screen keeps its layout
        // defaults; convertLocationToAddress also returns early in that case.
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_mileage_detail);

        FirebaseUtils.getInstance(getApplicationContext()).report("Event_mileage_detail");

        // The order matters: initView assigns the two map fragments that initMap uses, and the map
        // callbacks read the Locations set by initData.
        mMileageDataItem = (MileageDataItem)getIntent().getExtras().getSerializable(EXTRAS_MILEAGE_ITEM_DETAIL);
        if (mMileageDataItem != null) {
            initData();
            initView();
            initMap();
        }
        else{
            LogUtils.e("onCreate(): Retrieve display item fail !");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.e("onResume()");

        // Runs on every resume, so a geocode that failed earlier is retried when the user comes
        // back to the screen.
        convertLocationToAddress();
    }

    private void initMap() {
        MLog.i(TAG, "initMap()");

        // Each fragment gets its own callback, so the start map and the end map are set up
        // independently whenever each becomes ready.
        mMapStartFragment.getMapAsync(onStartMapReadyCallback());
        mMapEndFragment.getMapAsync(onEndMapReadyCallback());
    }

    private void initData() {
        initGeoData();
    }

    private void initGeoData() {
        // Only latitude and longitude are set; the other Location fields keep their defaults.
        mLocationStart = new Location(TAG);
        mLocationStart.setLatitude(mMileageDataItem.getStartLatitude());
        mLocationStart.setLongitude(mMileageDataItem.getStartLongitude());
        LogUtils.i("initGeoData() mLocationStart = (" + mLocationStart.getLatitude() + ", " + mLocationStart.getLongitude() + ")");

        mLocationEnd = new Location(TAG);
        mLocationEnd.setLatitude(mMileageDataItem.getEndLatitude());
        mLocationEnd.setLongitude(mMileageDataItem.getEndLongitude());
        LogUtils.i("initGeoData() mLocationEnd = (" + mLocationEnd.getLatitude() + ", " + mLocationEnd.getLongitude() + ")");
    }

    private void initView() {
        View view = findViewById(R.id.actionbar);
        ImageButton imgButton = (ImageButton) view.findViewById(R.id.btn_back);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.string_pnd_mileage_trip_details));

        // Full date of the trip start, upper-cased, shown in the header.
        String dateStr = PNDUtil.getConvertTimeLongToString("yyyy-MM-dd", mMileageDataItem.getStartDatetime()).toUpperCase();
        ((TextView) findViewById(R.id.tv_item_mileage_date)).setText(dateStr);

        Switch switchType = (Switch) findViewById(R.id.sw_type);
        // The switch is checked when the trip is not business; toggling it only updates the
        // in-memory item, and the change is persisted when Save is pressed.
        switchType.setChecked(!mMileageDataItem.getTypeBusiness());
        switchType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMileageDataItem.setTypeBusiness(!isChecked);
            }
        });

        RelativeLayout rv_map_click_layout = (RelativeLayout)findViewById(R.id.rv_map_click_layout);
        rv_map_click_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFullMapActivity();
            }
        });

        String timeStartStr = PNDUtil.getConvertTimeLongToString(DEF_PATTERN_MILEAGE_TIME, mMileageDataItem.getStartDatetime());
        ((TextView) findViewById(R.id.tv_start_time)).setText(timeStartStr);

        String timeEndStr = PNDUtil.getConvertTimeLongToString(DEF_PATTERN_MILEAGE_TIME, mMileageDataItem.getEndDatetime());
        ((TextView) findViewById(R.id.tv_end_time)).setText(timeEndStr);

        ((TextView) findViewById(R.id.tv_start_addr)).setText(mMileageDataItem.getStartloc());
        ((TextView) findViewById(R.id.tv_end_addr)).setText(mMileageDataItem.getEndloc());

        // Duration in hours from the millisecond difference, scaled to one decimal; for example
        // 5,400,000 ms gives 5400 s, 90 min, 1.5 h.
        double timeMills = mMileageDataItem.getEndDatetime() - mMileageDataItem.getStartDatetime();
        double timeSeconds = timeMills / 1000d;
        double timeMinutes = timeSeconds / 60d;
        double timeHours = timeMinutes / 60d;
        double values = PNDUtil.getConvertDoubleWithDecimalDotScale(timeHours, 1);
        ((TextView) findViewById(R.id.tv_item_mileage_time)).setText(String.valueOf(values));

        TextView textView = ((TextView) findViewById(R.id.tv_item_mileage_distance_unit));
        // Unit preference 1 selects miles; any other value labels the distance in kilometres.
        if(VehicleSharedPreference.getInstance(mContext).getPrefsVehicleUnit() == 1)
            textView.setText("mi");
        else
            textView.setText("km");

        // The stored distance is divided by 1000 and scaled to one decimal to give kilometres,
        // e.g. 12345 becomes 12.3; with the miles preference that value is converted and scaled
        // again.
        double distance = mMileageDataItem.getDistance() / 1000.0d;
        distance = PNDUtil.getConvertDoubleWithDecimalDotScale(distance, 1);
        String distanceStr;
        double rate;
        if (VehicleSharedPreference.getInstance(mContext).getPrefsVehicleUnit() == 1){
            double dRet = MileageExportUtil.convertKMToMiles(distance);
            dRet = PNDUtil.getConvertDoubleWithDecimalDotScale(dRet, 1);
            distanceStr = String.valueOf(dRet);
            rate = VehicleProfileUtil.getPrimaryVehicle(mContext).getRate();
            distance = dRet;
        }
        else{
            distanceStr = String.valueOf(distance);
            rate = VehicleProfileUtil.getPrimaryVehicle(mContext).getRate();
        }
        // Cost uses the primary vehicle's rate times the distance in the displayed unit; for
        // example 12.3 at a rate of 0.5 gives 6.15 after two-decimal scaling.
        double cost = distance * rate;
        ((TextView) findViewById(R.id.tv_item_mileage_distance)).setText(distanceStr);
        distanceStr = String.valueOf(PNDUtil.getConvertDoubleWithDecimalDotScale(cost, 2));
        ((TextView) findViewById(R.id.tv_item_mileage_cost)).setText(distanceStr);

        // The vehicle label starts as the primary vehicle's title, which also becomes the baseline
        // for the move-or-update decision on Save.
        mCurrentVehicle = VehicleProfileUtil.getPrimaryVehicle(mContext).getCustomTitle();
        ((TextView) findViewById(R.id.tv_vehicle_value)).setText(mCurrentVehicle);

        EditText editText = ((EditText) findViewById(R.id.ed_note_content));
        editText.setText(mMileageDataItem.getNote());

        ImageView imgView = (ImageView) findViewById(R.id.iv_vehicle_sel_arrow);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.i("onClick Vehicle selection arrow");
                List<VehicleProfileDBItem> listVehicleProfile = VehicleProfileUtil.getVehicleProfileList(mContext);
                // With one profile or none there is nothing to switch to, so the picker is not
                // shown.
                if(listVehicleProfile.size() <= 1){
                    LogUtils.e("onClick leave by size() <= 1");
                    return;
                }

                List<String> list_Vehicle = new ArrayList<>();
                for(VehicleProfileDBItem item : listVehicleProfile)
                    list_Vehicle.add(item.getCustomTitle());

                showVehicleSelectionDialog(list_Vehicle);
            }
        });

        Button btnSave = (Button) findViewById(R.id.btn_mileage_detail_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.i("onClick SAVE button");
                boolean bRet;
                EditText editText = (EditText) findViewById(R.id.ed_note_content);
                // The note is copied from the field only at save time; typing alone does not
                // change the item.
                mMileageDataItem.setNote(editText.getText().toString());

                TextView textView = (TextView) findViewById(R.id.tv_vehicle_value);
                // If the label still shows mCurrentVehicle, the item is saved in place.
                // Otherwise it is moved from mCurrentVehicle to the chosen title, so the label
                // text doubles as the selection state.
                if(textView.getText().toString().equals(mCurrentVehicle)){
                    LogUtils.i("Update current mileage.");
                    bRet = MileageUtil.saveMileageData(mContext, mMileageDataItem, null);
                }
                else{
                    LogUtils.i("Move current mileage to new vehicle folder.");
                    bRet = MileageUtil.moveMileage(mContext, mMileageDataItem, mCurrentVehicle, textView.getText().toString());
                    // After a successful move the new title becomes the baseline, so a second Save
                    // updates the item in place instead of moving it again.
                    if(bRet)
                        mCurrentVehicle = textView.getText().toString();
                }

                if(bRet)
                    Public.ToastShort(mContext, getString(R.string.string_pnd_mileage_detail_save_ok));
                else
                    Public.ToastShort(mContext, getString(R.string.string_pnd_mileage_detail_save_fail));

                FirebaseUtils.getInstance(getApplicationContext()).report("Event_mileage_save");
            }
        });

        // Fetched at the end of initView; initMap depends on these being set.
        mMapStartFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_start);
        mMapEndFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_end);
    }

    /**
     * Returns a callback that keeps the start map and places the start pin, centred on
     * mLocationStart without animation.
     */
    public OnMapReadyCallback onStartMapReadyCallback() {
        return new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                MLog.d(TAG, "onMapReady(): Start map ready");
                mMap_start = googleMap;

                displayPOIMap(mMap_start, mLocationStart, R.drawable.ic_marker_start, "Start", false);
            }
        };
    }

    /**
     * Same as the start callback but for the end map, pin and location.
     */
    public OnMapReadyCallback onEndMapReadyCallback() {
        return new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                MLog.d(TAG, "onMapReady(): End map ready");
                mMap_end = googleMap;

                displayPOIMap(mMap_end, mLocationEnd, R.drawable.ic_marker_end, "End", false);
            }
        };
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MLog.d(TAG, "onMapReady()");


    }

    /**
     * Hides the map toolbar and zoom buttons, drops one pin and centres the camera on it at zoom
     * level 16; a null map is only logged.
     */
    private void displayPOIMap(final GoogleMap map, Location location, int resId, String title, final boolean isAnimate){
        if(map != null) {
            setMapToolBar(map, false);
            setMapZoomControls(map, false);

            addMarkerAtPlace(location.getLatitude(), location.getLongitude(), map, resId, title);

            final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16);

            // If the camera cannot be moved yet (IllegalStateException), the same update is
            // retried once the map reports it has loaded.
            try {
                if (isAnimate)
                    map.animateCamera(cu);
                else
                    map.moveCamera(cu);

            }
            catch(IllegalStateException e){
                //action when map not get loaded
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (isAnimate)
                            map.animateCamera(cu);
                        else
                            map.moveCamera(cu);
                    }
                });
            }
        }else{
            LogUtils.i("displayPOIMap() init fail !");
        }
    }

    /**
     * Puts both the start and end pins on the start map and fits the camera to the box from
     * setZoomToFit with zero padding; the same retry-on-load fallback applies.
     */
    private void displayMap(Location locationStart, Location locationEnd, final boolean isAnimate) {
        if (mMap_start != null) {
            setMapToolBar(mMap_start, false);
            setMapZoomControls(mMap_start, false);

            addMarkerAtPlace(locationStart.getLatitude(), locationStart.getLongitude(), mMap_start, R.drawable.ic_marker_start, "Start");
            addMarkerAtPlace(locationEnd.getLatitude(), locationEnd.getLongitude(), mMap_start, R.drawable.ic_marker_end, "End");

            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(setZoomToFit(locationStart, locationEnd).build(), 0);

            try {
                if (isAnimate)
                    mMap_start.animateCamera(cu);
                else
                    mMap_start.moveCamera(cu);
            }
            catch(IllegalStateException e){
                //action when map not get loaded
                mMap_start.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (isAnimate)
                            mMap_start.animateCamera(cu);
                        else
                            mMap_start.moveCamera(cu);
                    }
                });
            }
        }
    }

    private void enableMyLocation() {
        // When fine location is missing, every listed permission still missing is requested at
        // once; otherwise the my-location layer is turned on for the start map.
        if (PackageManager.PERMISSION_GRANTED
                != ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            List<String> permissions = new ArrayList<String>();

            for (String permission : REQUIRED_SDK_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }

            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else if (mMap_start != null) {
            // Access to the location has been granted to the app.
            mMap_start.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs the outcome, and only the first entry of grantResults is checked.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult: PERMISSION_GRANTED");
                }
                else{
                    Log.e(TAG, "onRequestPermissionsResult: NOT PERMISSION_GRANTED");
                }
        }
    }

    /**
     * Builds a list dialog of vehicle titles; picking one posts the title to
     * uiHandleMessageFromList, which sets the vehicle label, and closes the dialog.
     */
    private void showVehicleSelectionDialog(final List<String> list_Vehicle) {
        // inflate view from xml
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_pnd_mileage_export_dialog, null);
        // set title and list content through dialog view
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.tv_list_title);

        dialogTitle.setText(getString(R.string.string_pnd_vehicle_title_vehicle_name));
        SelectionListAdapter adapter = new SelectionListAdapter(mContext, list_Vehicle);
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view.findViewById(R.id.list_dev_name);
                String name = textView.getText().toString();
                MLog.i(TAG, "onListItemClick position = " + String.valueOf(position) + "(" + textView.getText().toString() + ")");
                //pass the list click value to main UI through handler in class
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString(DEF_MSG_TYPE_DIALOG_CLICK_VALUE, name);

                msg.setData(bundle);
                msg.what = DEF_MSG_DIALOG_CLICK_RESULT;
                uiHandleMessageFromList.sendMessage(msg);

                // Closing here uses mAlertDialog, which is assigned below before any item can be
                // tapped.
                mAlertDialog.dismiss();
            }
        });

        // The builder is created once and reused; each call replaces its view with a freshly
        // inflated one.
        if (mAlertDialogBuilder == null) {
            mAlertDialogBuilder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme_RTL);
        }

        // The Done button has no listener and just closes the dialog, leaving the label unchanged.
        mAlertDialog = mAlertDialogBuilder
                .setView(dialogView).setNegativeButton("Done", null)
                .show();

        mAlertDialog.setCanceledOnTouchOutside(false);

        MLog.i(TAG, "showScanResultDialog()");
    }

    /**
     * Bundle key and what-code for the picker message; the code shares value 0 with
     * DEF_UPDATE_JOB_START, but each goes to a different handler, so they do not clash.
     */
    private final String DEF_MSG_TYPE_DIALOG_CLICK_VALUE = "list_click_value";
    private final int DEF_MSG_DIALOG_CLICK_RESULT = 0x00;

    /**
     * Created with no explicit Looper while the activity is constructed, so it binds to the main
     * thread's looper and handles the message there.
     */
    private Handler uiHandleMessageFromList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DEF_MSG_DIALOG_CLICK_RESULT) {
                MLog.i(TAG, "handleMessage: DEF_MSG_DIALOG_CLICK_RESULT");

                String clickStr = msg.getData().getString(DEF_MSG_TYPE_DIALOG_CLICK_VALUE);

                TextView txtView = (TextView) findViewById(R.id.tv_vehicle_value);
                txtView.setText(clickStr);
            }
        }
    };

    /**
     * Adapter that shows each string as the primary line of an export-entry row and hides the
     * row's secondary line.
     */
    private class SelectionListAdapter extends BaseAdapter {
        private List<String> mList_Data;
        private Context mContext;

        public SelectionListAdapter(Context context, List<String> list_Data) {
            mContext = context;
            mList_Data = list_Data;
        }

        /**
         * Replaces the backing list reference; the adapter is not notified of the change here.
         */
        public void setSelectionList(List<String> list_Data) {
            mList_Data = list_Data;
        }

        @Override
        public int getCount() {
            return mList_Data.size();
        }

        @Override
        public Object getItem(int position) {
            return mList_Data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler reads the row's text instead of using the
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String data = mList_Data.get(position);
            // Reuses a recycled row when offered, so the text and visibility are set again on
            // every call.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.item_pnd_mileage_export_entry, parent, false);
            }
            // show entry name
            TextView tvDevName = (TextView) convertView.findViewById(R.id.list_dev_name);
            tvDevName.setText(data);
            // hide secondary line
            TextView tvDevAddr = (TextView) convertView.findViewById(R.id.list_dev_addr);
            tvDevAddr.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Passes the current in-memory item, including any unsaved switch change, under the extra key
     * the full-map screen reads.
     */
    private void startFullMapActivity() {
        MLog.i(TAG, "startFullMapActivity");

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("extras_mileage_item_map", mMileageDataItem);

        intent.setClass(mContext, MileageFullMapActivity.class);
        intent.putExtras(extras);

        startActivity(intent);
    }

    /**
     * Adds a titled marker with a drawable icon at the given coordinates; the caller supplies a
     * non-null map.
     */
    private void addMarkerAtPlace(double lat, double lng, GoogleMap googleMap, int iconResId, String title) {
        LatLng latlng = new LatLng(lat, lng);

        MarkerOptions marker = new MarkerOptions().position(latlng).title(title)
                .icon(BitmapDescriptorFactory.fromResource(iconResId));
        googleMap.addMarker(marker);
    }

    private void setMapToolBar(GoogleMap googleMap, boolean status) {
        googleMap.getUiSettings().setMapToolbarEnabled(status);
    }

    private void setMapZoomControls(GoogleMap googleMap, boolean status) {
        googleMap.getUiSettings().setZoomControlsEnabled(status);
    }

    /**
     * Builds a bounding box around the two points and widens it about its centre. The half-height
     * and half-width are compared; the ratio of the larger to the smaller scales the shorter axis,
     * and the other axis is doubled. Example: start (10,20) and end (16,22) give centre (13,21), a
     * half-height of 3 and a half-width of 1, so the ratio is 3. The latitude half becomes 2×3=6
     * and the longitude half 3×1=3, giving a box from latitude 7 to 19 and longitude 18 to 24.
     * When both halves are equal, both axes are simply doubled.
     */
    private LatLngBounds.Builder setZoomToFit(Location startPOINt, Location endPoint) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        double minLat = Math.min(startPOINt.getLatitude(), endPoint.getLatitude());
        double minLng = Math.min(startPOINt.getLongitude(), endPoint.getLongitude());
        double maxLat = Math.max(startPOINt.getLatitude(), endPoint.getLatitude());
        double maxLng = Math.max(startPOINt.getLongitude(), endPoint.getLongitude());

        // p1 is the north-west corner and p2 the south-east corner of the tight box.
        Location p1 = new Location(TAG);
        p1.setLatitude(maxLat);
        p1.setLongitude(minLng);

        Location p2 = new Location(TAG);
        p2.setLatitude(minLat);
        p2.setLongitude(maxLng);

        // well-scaled selection around the center point
        Location center = new Location(TAG);
        center.setLatitude((maxLat + minLat) / 2.0d);
        center.setLongitude((maxLng + minLng) / 2.0d);

        double scale = 2;
        double scaleLat = scale;
        double scaleLong = scale;
        // With the example halves 3 and 1, this branch computes 3×100/1 = 300 and then divides by
        // 100, giving 3.
        if((p1.getLatitude() - center.getLatitude()) > (p2.getLongitude() - center.getLongitude())){
            scale = (p1.getLatitude() - center.getLatitude()) * 100 / (p2.getLongitude() - center.getLongitude());
            scale /= 100;
            scaleLong = scale;
            scaleLat = 2;
        }
        else if ((p1.getLatitude() - center.getLatitude()) < (p2.getLongitude() - center.getLongitude())){
            scale = (p2.getLongitude() - center.getLongitude()) * 100 / (p1.getLatitude() - center.getLatitude());
            scale /= 100;
            scaleLat = scale;
            scaleLong = 2;
        }

        // The corners are pushed outward from the centre by the chosen factors and then copied
        // back into p1 and p2.
        Location newp1 = new Location(TAG);
        newp1.setLatitude(center.getLatitude() + scaleLat * (p1.getLatitude() - center.getLatitude()));
        newp1.setLongitude(center.getLongitude() - scaleLong * (center.getLongitude() - p1.getLongitude()));

        Location newp2 = new Location(TAG);
        newp2.setLatitude(center.getLatitude() - scaleLat * (center.getLatitude() - p2.getLatitude()));
        newp2.setLongitude(center.getLongitude() + scaleLong * (p2.getLongitude() - center.getLongitude()));

        p1.setLatitude(newp1.getLatitude());
        p1.setLongitude(newp1.getLongitude());

        p2.setLatitude(newp2.getLatitude());
        p2.setLongitude(newp2.getLongitude());

        LatLng pp1 = new LatLng(p1.getLatitude(), p1.getLongitude());
        LatLng pp2 = new LatLng(p2.getLatitude(), p2.getLongitude());

        // All four corners of the widened box are included, although the two opposite corners
        // already fix the same bounds.
        LatLng pp3 = new LatLng(p1.getLatitude(), p2.getLongitude());
        LatLng pp4 = new LatLng(p2.getLatitude(), p1.getLongitude());

        builder.include(pp1);
        builder.include(pp2);
        builder.include(pp3);
        builder.include(pp4);

        return builder;
    }

    /**
     * Resolves missing start/end addresses in the background and saves them.
     */
    private class AddrUpdateTask extends Thread {
        @Override
        public void run() {
            int cnt = 0;
            // The wait dialog is requested first; because a Handler processes messages in send
            // order, END always comes after START and any UI update.
            AddrUpdateHandler.sendEmptyMessage(DEF_UPDATE_JOB_START);

            // Only empty addresses are looked up; a failed lookup returns "" and leaves the item
            // unchanged.
            if(mMileageDataItem.getStartloc().equals("")) {
                String result = getLocationToAddress(mContext, mMileageDataItem.getStartLatitude(), mMileageDataItem.getStartLongitude());

                if(!result.equals("")) {
                    MLog.i(TAG, "AddrUpdateTask(): Update mileage start address");
                    mMileageDataItem.setStartloc(result);
                    // The item is saved right after each address is resolved, so the start address
                    // is kept even if the end lookup fails.
                    MileageUtil.saveMileageData(mContext, mMileageDataItem, null);
                    cnt++;
                }
                else
                    MLog.e(TAG, "AddrUpdateTask(): Update start address but no result !");
            }

            if(mMileageDataItem.getEndloc().equals("")) {
                String result = getLocationToAddress(mContext, mMileageDataItem.getEndLatitude(), mMileageDataItem.getEndLongitude());
                if(!result.equals("")) {
                    MLog.i(TAG, "AddrUpdateTask(): Update mileage end address");
                    mMileageDataItem.setEndloc(result);
                    MileageUtil.saveMileageData(mContext, mMileageDataItem, null);
                    cnt++;
                }
                else
                    MLog.e(TAG, "AddrUpdateTask(): Update end address but no result !");
            }

            LogUtils.e("AddrUpdateTask() had update " + cnt + " addresses");
            // Labels are refreshed only when at least one address was filled in, but END is always
            // sent so the wait dialog is always dismissed.
            if(cnt > 0)
                AddrUpdateHandler.sendEmptyMessage(DEF_UPDATE_JOB_UI);

            AddrUpdateHandler.sendEmptyMessage(DEF_UPDATE_JOB_END);
        }
    }

    /**
     * Bound to the main looper like the picker handler, so the dialog and label changes run on the
     * UI thread even though the task sends from a worker thread.
     */
    private Handler AddrUpdateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case DEF_UPDATE_JOB_START:
                    showWaitDialog();
                    break;

                case DEF_UPDATE_JOB_UI:
                    ((TextView) findViewById(R.id.tv_start_addr)).setText(mMileageDataItem.getStartloc());
                    ((TextView) findViewById(R.id.tv_end_addr)).setText(mMileageDataItem.getEndloc());
                    break;

                case DEF_UPDATE_JOB_END:
                    dismissWaitDialog();
                    break;
            }
        }
    };

    /**
     * Starts the background address lookup unless there is no item or no connectivity.
     */
    private void convertLocationToAddress() {
        MLog.i(TAG, "convertLocationToAddress()");
        if(mMileageDataItem == null){
            LogUtils.e("convertLocationToAddress() do not executee by empty item");
            return;
        }

        // It goes ahead if the network reports connected, or, failing that, if the separate
        // internet check passes; it stops only when both checks fail.
        if (!NetworkUtils.isConnected(mContext)) {
            LogUtils.e("convertLocationToAddress() check network is not connected !");
            if (!NetworkUtils.isInternetAvailable()) {
                LogUtils.e("convertLocationToAddress() check internet is not available");
                return;
            }
        }

        new AddrUpdateTask().start();

    }

    /**
     * Posted to the UI thread and guarded by the null check, so repeated calls before a dismiss
     * show only one dialog.
     */
    public void showWaitDialog() {
        MLog.i(TAG, "showWaitDialog()");
        runOnUiThread(new Runnable() {
            public void run() {
                if (mWaitDialog == null) {
                    View waitingView = getLayoutInflater().inflate(R.layout.dialog_loading, null, false);
                    mWaitDialog = new Dialog(mContext, R.style.WaitDialogStyle);
                    mWaitDialog.setCancelable(false);
                    mWaitDialog.setCanceledOnTouchOutside(false);
                    mWaitDialog.setContentView(waitingView);
                    mWaitDialog.show();
                }
            }
        });
    }

    /**
     * The reference is cleared whether or not the dialog was showing or dismiss threw, so the next
     * showWaitDialog builds a new dialog.
     */
    public void dismissWaitDialog() {
        MLog.i(TAG, "dismissWaitDialog()");
        if (mWaitDialog != null) {
            if (mWaitDialog.isShowing()){
                LogUtils.i("dismissWaitDialog(): mWaitDialog do dismiss");
                try {
                    mWaitDialog.dismiss();
                }
                catch (IllegalArgumentException e){
                    LogUtils.e("dismissWaitDialog(): IllegalArgumentException occurred");
                }
                catch (Exception e){
                    LogUtils.e("dismissWaitDialog(): Exception occurred");
                }
                finally {
                    LogUtils.e("dismissWaitDialog(): mWaitDialog finished dismiss()");
                }
            }
            else
                LogUtils.e("dismissWaitDialog(): mWaitDialog isShowing() = FALSE");

            mWaitDialog = null;
        }
        else
            LogUtils.e("dismissWaitDialog(): mWaitDialog = null ");
    }

    /**
     * Blocking Geocoder lookup of the first address line for the coordinates; it returns "" on an
     * IOException, a null list or an empty list, which is what AddrUpdateTask checks for.
     */
    public String getLocationToAddress(Context context, double Lat, double Lon) {
        String address = "";

        Geocoder coder = new Geocoder(context);
        List<Address> addresses;

        try {
            addresses = coder.getFromLocation(Lat, Lon, 1);
            if(addresses != null){
                if(addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                }
                else
                    LogUtils.e("getLocationToAddress(): addresses size = 0 ");
            }
            else
                LogUtils.e("getLocationToAddress(): address = null !");

        } catch (IOException e) {
            LogUtils.e("getLocationToAddress(): IOException : " + e.toString());
        }

        return address;
    }

}
