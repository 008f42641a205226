/*
 * Shows a map with the user's live position and a saved parking spot, and lets the user pick a new
 * spot, attach a photo and see the spot's address. onCreate loads the saved coordinates and wires
 * the views. onResume checks location and storage permissions and then asks for the map;
 * onMapReady posts a message whose handler builds the marker templates, starts location updates
 * and draws the parking marker. The edit button switches modes through setMapLayoutFull, which
 * resizes the map and later posts a restyle message that reads isEditMode. Address lookups run on
 * a worker thread and hand their text to the same main-thread handler.
 */
package com.quanotra.mitube.ui.FindMyCar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.apkfuns.logutils.LogUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quanotra.ble.utility.FindMyCarSharedPreference;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.RuntimePermissionUtils;
import com.quanotra.mitube.interfaces.network.NetworkUtils;
import com.quanotra.mitube.utility.FirebaseUtils;
import com.quanotra.mitube.utility.PNDUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FindMyCarMapEditActivity extends AppCompatActivity implements OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback{


    private final String TAG = FindMyCarMapEditActivity.class.getSimpleName();

    /**
     * Checked on every resume; the map is only requested once all of these are granted, and
     * missing ones are requested with code 1.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * Needed before the camera opens; the missing ones are requested with code 2, and openCamera
     * runs once none are missing.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS_CAMERA = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 2;

    /**
     * Milliseconds per second, so 5 * SEC_UNIT in startPosition gives a 5000 ms update interval.
     */
    public static final int SEC_UNIT = 1000;
    private Context mContext;
    /**
     * Markers now on the map; each update removes the old marker before adding a new one, so the
     * update methods keep at most one of each.
     */
    private Marker mMarkerCurrent;
    private Marker mMarkerParking;

    /**
     * Templates built in the map-init message and reused, with only the position changed before
     * each addMarker; the marker update methods rely on them existing.
     */
    private MarkerOptions mMarkerOptions_Current;
    private MarkerOptions mMarkerOptions_Parking;

    private RelativeLayout mRelativeLayout_MapSection;
    private Button mButton_Edit;
    private SupportMapFragment mMapFragment;
    private TextView tv_poi_location;
    // Location
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleMap mMap;
    /**
     * Loaded from preferences with 0 as the default for both coordinates; checkParkingRecordExist
     * treats a zero coordinate as no saved spot.
     */
    private Location parking_location;
    /**
     * Starts at (0, 0) and is changed in place by each fix, so code holding this object always
     * reads the latest position.
     */
    private Location current_location;
    /**
     * Lets the first fix move the camera to the user while later fixes only move the marker.
     */
    private boolean isFirstUpdateCurrentDone;
    /**
     * Written only by setMapLayoutFull and read by the button handlers and the layout-change
     * message.
     */
    private boolean isEditMode;
    /**
     * Shares the value 1 with REQUEST_CODE_ASK_PERMISSIONS, but the two arrive through different
     * callbacks, onActivityResult and onRequestPermissionsResult.
     */
    private final int ACTIVITY_RESULT_CODE_CAMERA = 1;

    // --- Address
    private String mParkingAddress;
    // Counts the address lookups started, so only the newest one shows its address.
    private volatile int mAddressLookup;

    /**
     * Message codes handled by mHandler: map init, layout restyle and address display.
     */
    private final int DEF_FINDMYCARMAP_MSG_MAP_INIT = 0;
    private final int DEF_FINDMYCARMAP_MSG_LAYOUT_CHANGE = 1;
    private final int DEF_FINDMYCARMAP_MSG_ADDR_UPDATE = 2;

    /**
     * Only used to delay the layout-change message by 100 ms.
     */
    private Handler mHandler_LayoutChange = new Handler();

    /**
     * Receives the periodic fixes requested in startPosition on the looper passed there.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Takes the newest fix of the batch and copies only its latitude and longitude into
            // current_location.
            Location location = locationResult.getLastLocation();
            if (location != null) {
                LogUtils.e("mLocationCallback() Current Location: (" + location.getLatitude() + ", " + location.getLongitude() + ")" + ", Accuracy = "+location.getAccuracy() );
                current_location.setLatitude(location.getLatitude());
                current_location.setLongitude(location.getLongitude());
                updateCurrentOnMap(current_location);
            } else {
                LogUtils.e("mLocationCallback(): Location = null !");
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            LogUtils.d("onLocationAvailability() = " + availability.isLocationAvailable());
        }
    };

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread; the worker thread posts here instead of touching views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEF_FINDMYCARMAP_MSG_MAP_INIT:
                {
                    MLog.i(TAG, "mHandler(): DEF_FINDMYCARMAP_MSG_MAP_INIT");

                    // Both templates use the coordinates as they are at this moment; the current
                    // one is (0, 0) until a fix has arrived.
                    mMarkerOptions_Current = new MarkerOptions()
                            .position(new LatLng(current_location.getLatitude(), current_location.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_findmycar_current_indicator))
                            .title("Current");

                    mMarkerOptions_Parking = new MarkerOptions()
                            .position(new LatLng(parking_location.getLatitude(),parking_location.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_findmycar_location_car))
                            .title("Parking");

                    // Runs after the templates exist, because every fix calls updateCurrentOnMap,
                    // which reuses mMarkerOptions_Current.
                    startPosition();

                    // A spot with either coordinate zero is not drawn.
                    if (checkParkingRecordExist()) {
                        LogUtils.d("onMapReady(): mMap.addMarker");
                        updateParkingOnMap(parking_location);
                    }
                }
                break;

                case DEF_FINDMYCARMAP_MSG_LAYOUT_CHANGE:
                {
                    MLog.i(TAG, "mHandler(): DEF_FINDMYCARMAP_MSG_LAYOUT_CHANGE");

                    View actionbar = findViewById(R.id.actionbar);
                    ImageButton button = (ImageButton) actionbar.findViewById(R.id.btn_back);
                    TextView tv_title = (TextView) actionbar.findViewById(R.id.tv_device_title);
                    LinearLayout ll_describe = (LinearLayout) findViewById(R.id.ll_describe);
                    RelativeLayout rl_describe = (RelativeLayout) findViewById(R.id.rl_describe);
                    ImageView iv_describe_img = (ImageView) findViewById(R.id.iv_describe_img);
                    ImageView iv_btn_parking = (ImageView) findViewById(R.id.iv_btn_parking);

                    // Leaving edit mode: back arrow, normal title, edit text on the button,
                    // description panel and parking shortcut shown, notice and centre pin hidden,
                    // parking marker shown again.
                    if (!isEditMode) {
                        button.setImageDrawable(getDrawable(R.drawable.btn_back_n));
                        tv_title.setText(getString(R.string.string_pnd_findmycar_title));
                        mButton_Edit.setText(getString(R.string.string_pnd_findmycar_edit_location));
                        ll_describe.setVisibility(View.VISIBLE);
                        iv_describe_img.setVisibility(View.VISIBLE);
                        rl_describe.setBackgroundColor(Color.WHITE);
                        iv_btn_parking.setVisibility(View.VISIBLE);

                        setNotifyEnable(false);
                        setCenterImage();

                        if (mMarkerParking != null) {
                            mMarkerParking.setVisible(true);
                        }
                    } else {
                        // Entering edit mode: close icon, OK on the button, panel hidden over a
                        // transparent background, notice and centre pin shown, and the parking
                        // marker hidden so only the pin marks the spot being chosen.
                        button.setImageDrawable(getDrawable(R.drawable.ic_close_n));
                        tv_title.setText(getString(R.string.string_pnd_findmycar_edit_title));
                        mButton_Edit.setText(getString(R.string.ok));
                        ll_describe.setVisibility(View.INVISIBLE);
                        iv_describe_img.setVisibility(View.INVISIBLE);
                        rl_describe.setBackgroundColor(Color.TRANSPARENT);
                        iv_btn_parking.setVisibility(View.INVISIBLE);

                        setNotifyEnable(true);
                        getCenter();

                        // Starts the choice from the saved spot when there is one, otherwise from
                        // the current position.
                        if (checkParkingRecordExist()) {
                            updateMap(parking_location);
                        } else {
                            updateMap(current_location);
                        }
                        setCenterImage();

                        if (mMarkerParking != null) {
                            mMarkerParking.setVisible(false);
                        }
                    }
                }
                break;

                case DEF_FINDMYCARMAP_MSG_ADDR_UPDATE:
                {
                    MLog.i(TAG, "mHandler(): DEF_FINDMYCARMAP_MSG_ADDR_UPDATE");
                    // Shows the looked-up address, or coordinates when the text is empty.
                    setAddressText(mParkingAddress);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run first, because initView starts an address lookup that reads
        // parking_location.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_car_edit_map);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests the map again, so onMapReady and the init message run again and
        // restart the location updates that onPause stopped.
        checkPermissions();

        ImageView iv_describe_img = (ImageView) findViewById(R.id.iv_describe_img);
        // Redraws the photo on each resume, for example after returning from the photo screen or
        // the camera; a photo deleted there gives way to the placeholder.
        if (FindMyCarPhotoUtil.getInstance(mContext).isPhotoFileExisted()) {
                displayImage(iv_describe_img, FindMyCarPhotoUtil.getInstance(mContext).getPhotoFile().getPath());
        } else {
            iv_describe_img.setImageResource(R.drawable.ic_placeholder_photo);
        }
    }

    @Override
    protected void onPause() {
        // Stops the fixes begun in startPosition; they restart through the next onResume.
        super.onPause();
        stopPosition();
    }

    private void initData() {
        mContext = this;
        // Get Parking Location
        parking_location = new Location("dummy_provider");
        parking_location.setLatitude(FindMyCarSharedPreference.getInstance(mContext).getPrefsFindMyCarLatitude(0));
        parking_location.setLongitude(FindMyCarSharedPreference.getInstance(mContext).getPrefsFindMyCarLongitude(0));
        LogUtils.i("initData(): parking_location = [" + parking_location.getLatitude() + ", " + parking_location.getLongitude() + "]");

        // Set Current Location
        current_location = new Location("dummy_provider");
        current_location.setLatitude(0);
        current_location.setLongitude(0);

        isFirstUpdateCurrentDone = false;
        isEditMode = false;
    }

    /**
     * Wires the action-bar and map buttons, shows any stored photo, then schedules the non-edit
     * layout and the first address lookup.
     */
    private void initView() {
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        View actionbar = findViewById(R.id.actionbar);
        ImageButton button = (ImageButton) actionbar.findViewById(R.id.btn_back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this cancels the edit without saving; otherwise it closes the
                // screen.
                if (isEditMode) {
                    setMapLayoutFull(false);
                } else {
                    finish();
                }
            }
        });

        mRelativeLayout_MapSection = (RelativeLayout) findViewById(R.id.rl_map);

        mButton_Edit = (Button) findViewById(R.id.btn_edit);
        mButton_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming edit mode: the map's centre becomes the parking spot, is drawn, saved
                // as latitude and longitude, and then edit mode ends and a new address lookup
                // starts.
                if (isEditMode) {
                    LatLng center = getCenter();
                    parking_location.setLatitude(center.latitude);
                    parking_location.setLongitude(center.longitude);
                    updateParkingOnMap(parking_location);
                    FindMyCarSharedPreference.getInstance(mContext).savePrefsFindMyCarLatitude(center.latitude);
                    FindMyCarSharedPreference.getInstance(mContext).savePrefsFindMyCarLongitude(center.longitude);
                    LogUtils.e("update new parking location to: [" + center.latitude + ", " + center.longitude + "]");
                    setMapLayoutFull(false);
                    startConvertLocationToAddress();

                    FirebaseUtils.getInstance(getApplicationContext()).report("Event_findmycar_map_editlocation");
                } else if (mMap != null) {
                    // The spot is picked under the map's centre, so editing waits for the map.
                    setMapLayoutFull(true);
                }
            }
        });

        // Recentres on the last known position, which is (0, 0) before the first fix.
        ImageView iv_btn_position = (ImageView) findViewById(R.id.iv_btn_position);
        iv_btn_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.i(TAG,"onClick() iv_btn_position");

                updateMap(current_location);
            }
        });

        // Recentres on the parking spot as loaded or last saved.
        ImageView iv_btn_parking = (ImageView) findViewById(R.id.iv_btn_parking);
        iv_btn_parking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.i(TAG,"onClick() iv_btn_parking");

                updateMap(parking_location);
            }
        });

        ImageView iv_describe_img = (ImageView) findViewById(R.id.iv_describe_img);
        // With a stored photo the tap opens the photo screen; without one it goes through the
        // camera permission check to the camera.
        iv_describe_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.getInstance(getApplicationContext()).report("Event_findmycar_map_editphoto");

                if (FindMyCarPhotoUtil.getInstance(mContext).isPhotoFileExisted()) {
                    Intent intent = new Intent(getApplicationContext(), FindMyCarPhotoActivity.class);
                    startActivity(intent);
                } else {
                    checkPermissions_Camera();
                }
            }
        });
        // Shows a stored photo at once; onResume also redraws it and sets the placeholder when
        // none exists.
        if (FindMyCarPhotoUtil.getInstance(mContext).isPhotoFileExisted()) {
                displayImage(iv_describe_img, FindMyCarPhotoUtil.getInstance(mContext).getPhotoFile().getPath());
        }

        tv_poi_location = (TextView) findViewById(R.id.tv_poi_location);
        // Stays empty until the first address lookup delivers text or coordinates.
        tv_poi_location.setText("");

        // Schedules the non-edit styling, which also sets isEditMode to false.
        setMapLayoutFull(false);
        startConvertLocationToAddress();
    }

    /**
     * Collects each permission not yet granted and requests only those; with none missing it asks
     * for the map, whose arrival calls onMapReady.
     */
    protected void checkPermissions() {
        LogUtils.d("checkPermissions()");

        final List<String> missingPermissions = new ArrayList<String>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // checkSelfPermission = false return to requestPermissions()
            final String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);

        } else {
            mMapFragment.getMapAsync(this);
        }
    }

    /**
     * Same check over the camera and storage set; with none missing it opens the camera straight
     * away.
     */
    protected void checkPermissions_Camera() {
        MLog.i(TAG, "checkPermissions()");

        final List<String> missingPermissions = new ArrayList<String>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_SDK_PERMISSIONS_CAMERA) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // checkSelfPermission = false return to requestPermissions()
            final String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS_CAMERA);

        } else {
            openCamera();
        }
    }

    /**
     * Replaces the current-position marker; only the first call also moves the camera. It needs
     * mMap and the current template, both set before startPosition runs.
     */
    private void updateCurrentOnMap(Location location) {
        MLog.i(TAG, "updateCurrentOnMap");
        if (mMarkerCurrent != null) {
            mMarkerCurrent.remove();
        }

        mMarkerOptions_Current.position(new LatLng(location.getLatitude(), location.getLongitude()));
        mMarkerCurrent = mMap.addMarker(mMarkerOptions_Current);

        if (!isFirstUpdateCurrentDone) {
            updateMap(location);
            isFirstUpdateCurrentDone = true;
        }
    }

    /**
     * Replaces the parking marker at the given spot; it needs the parking template from the init
     * message.
     */
    private void updateParkingOnMap(Location location) {
        MLog.i(TAG, "updateParkingOnMap");
        if (mMarkerParking != null) {
            mMarkerParking.remove();
        }

        mMarkerOptions_Parking.position(new LatLng(location.getLatitude(), location.getLongitude()));
        mMarkerParking = mMap.addMarker(mMarkerOptions_Parking);
    }

    /**
     * Zooms to level 16 on the spot; it does nothing until the map is ready.
     */
    private void updateMap(Location location) {
        MLog.i(TAG, "updateMap() location : " + location);
        if (mMap != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), 16.f);

            // Both calls use the same update.
            mMap.moveCamera(update);
            mMap.animateCamera(update);
        }
    }

    /**
     * Returns the camera target, the point under the centre pin; it needs mMap to be set.
     */
    private LatLng getCenter() {
        LatLng center = mMap.getCameraPosition().target;
        if (center != null) {
            MLog.i(TAG, "getCenter() center : " + center);
        }

        return center;
    }

    /**
     * Keeps the map and posts the init work to mHandler instead of doing it here.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        LogUtils.d("onMapReady() map : " + map);
        mMap = map;

        mHandler.sendEmptyMessage(DEF_FINDMYCARMAP_MSG_MAP_INIT);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Location and storage results; the map is requested only after a full recheck.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // Only the first result is checked (there is none when the request was cancelled).
            // Calling checkPermissions again loads the map only if every location and storage
            // permission is now granted, and otherwise requests the missing ones again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               LogUtils.i("onRequestPermissionsResult: PERMISSION_GRANTED");
                checkPermissions();

            } else {
                LogUtils.e("onRequestPermissionsResult: NOT PERMISSION_GRANTED");
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_CAMERA) {

            // Ensure all permissions were granted
            for (int i = permissions.length - 1; i >= 0; i--) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Permission missing
                    MLog.i(TAG, "Required permission '" + permissions[i] + "' not granted, exiting");
                    RuntimePermissionUtils.showSnackbar(this);
                    return;
                }
            }
            // Re-check permissions, which opens the camera once all are granted.
            checkPermissions_Camera();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    //Search GPS
    @SuppressLint("MissingPermission")
    private void startPosition() {
        MLog.i(TAG, "startPosition() !");
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5 * SEC_UNIT);
        mLocationRequest.setFastestInterval(5 * SEC_UNIT);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        }

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MLog.e(TAG, "startPosition() fail by checkSelfePermission(ACCESS_FINE_LOCATION) fail !");
            return;
        }


        // Get Init location to avoid no response
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            LogUtils.i("mFusedLocationClient getLastLocation(): " + location);
                            current_location.setLatitude(location.getLatitude());
                            current_location.setLongitude(location.getLongitude());
                            updateCurrentOnMap(current_location);
                        } else {
                            LogUtils.e("mFusedLocationClient getLastLocation() is NULL");
                        }
                    }
                });

        //Starting Request GPS update
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * Without a client no updates were started, so there is nothing to remove.
     */
    private void stopPosition() {
        MLog.i(TAG, "stopPosition() !");
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * A spot counts as saved only when both coordinates are non-zero; for example latitude 0 with
     * longitude 121.5 counts as no record.
     */
    private boolean checkParkingRecordExist() {
        if (parking_location == null) {
            return false;
        }
        return parking_location.getLatitude() != 0 && parking_location.getLongitude() != 0;
    }

    /**
     * Asks the photo helper for the orientation and a scaled bitmap, then sets the bitmap the
     * helper builds from both; a null path leaves the view as it is.
     */
    private void displayImage(ImageView iv, String path) {
        if (path != null) {
            int orientation = FindMyCarPhotoUtil.getInstance(mContext).getPhotoOrientation(path);
            Bitmap bitmap = FindMyCarPhotoUtil.getInstance(mContext).createAutoScaleBitmap(this, path);
            iv.setImageBitmap(FindMyCarPhotoUtil.getInstance(mContext).createAutoOrientationBitmap(bitmap, orientation));
        }
    }

    /**
     * Shows the notice area in edit mode and hides it otherwise.
     */
    private void setNotifyEnable(boolean enable) {
        if (enable) {
            findViewById(R.id.rl_notify).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_notify).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * GONE, not INVISIBLE, removes the centre pin layer from layout outside edit mode.
     */
    private void setCenterImage() {
        RelativeLayout rl_center_img_layer = (RelativeLayout) findViewById(R.id.rl_center_img_layer);
        if (isEditMode) {
            rl_center_img_layer.setVisibility(View.VISIBLE);
        } else {
            rl_center_img_layer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the mode before the delayed message runs, because that message reads isEditMode to
     * choose the styling.
     */
    private void setMapLayoutFull(boolean fullview) {
        MLog.e(TAG,"setMapLayoutFull("+fullview+")");
        isEditMode = fullview;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The map always sits below the action bar; outside edit mode it also stops above the
        // description panel, while in edit mode it fills the rest of the screen.
        params.addRule(RelativeLayout.BELOW, R.id.actionbar);

        if (!fullview) {
            params.addRule(RelativeLayout.ABOVE, R.id.rl_describe);
        }
        mRelativeLayout_MapSection.setLayoutParams(params);

        // The restyle and camera moves run 100 ms later, after the new layout params have been
        // set.
        mHandler_LayoutChange.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(DEF_FINDMYCARMAP_MSG_LAYOUT_CHANGE);
            }
        }, 100);
    }

    /**
     * Only the camera request is handled; on success the photo is shown if the helper finds the
     * file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case ACTIVITY_RESULT_CODE_CAMERA: {
                if (resultCode == RESULT_OK) {
                    MLog.i(TAG, "onActivityResult(): ACTIVITY_RESULT_CODE_CAMERA -> RESULT_OK");

                    if (FindMyCarPhotoUtil.getInstance(mContext).isPhotoFileExisted()) {
                        ImageView iv_describe_img = (ImageView) findViewById(R.id.iv_describe_img);
                        MLog.e(TAG, "onActivityResult(): load Photo file at " + FindMyCarPhotoUtil.getInstance(mContext).getPhotoFile().getPath());
                        displayImage(iv_describe_img, FindMyCarPhotoUtil.getInstance(mContext).getPhotoFile().getPath());
                    } else {
                        MLog.e(TAG, "onActivityResult(): ACTIVITY_RESULT_CODE_CAMERA -> RESULT_OK but fail !");
                    }
                } else {
                    MLog.e(TAG, "onActivityResult(): ACTIVITY_RESULT_CODE_CAMERA -> RESULT_OTHER");
                }
            }
        }
    }

    /**
     * Only proceeds when some app can handle the capture intent; if the helper cannot create a
     * file, nothing is started.
     */
    private void openCamera() {
        FirebaseUtils.getInstance(getApplicationContext()).report("Event_findmycar_takephoto");
        // call default camera
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File pictureFile = FindMyCarPhotoUtil.getInstance(mContext).createPhotoFile();
            if (pictureFile != null) {
                // Passes the file to the camera as a content URI from the app's FileProvider, with
                // the package name plus ".fileprovider" as authority, so the camera writes its
                // result into that file.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileprovider",
                        pictureFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, ACTIVITY_RESULT_CODE_CAMERA);
            }
        } else {
            MLog.e(TAG,"openCamera(): current system cannot support Camera !");
        }
    }

    // --------------------------
    private void setAddressText(String address) {
        String displayString = PNDUtil.getConvertDoubleWithDecimalDotScale(parking_location.getLatitude(),5) +
                ", " + PNDUtil.getConvertDoubleWithDecimalDotScale(parking_location.getLongitude(),5);

        if (address.equals("")) {
            // No address get, return with Coordinate.
            tv_poi_location.setText(displayString);
        } else {
            tv_poi_location.setText(address);
        }
    }
    /**
     * Looks up the parking spot's address and hands the result to mHandler as mParkingAddress.
     */
    private void startConvertLocationToAddress() {
        final double latitude = PNDUtil.getConvertDoubleWithDecimalDotScale(parking_location.getLatitude(),5);
        final double longitude = PNDUtil.getConvertDoubleWithDecimalDotScale(parking_location.getLongitude(),5);

        MLog.i(TAG, "convertLocationToAddress()" );
        // Each call takes a new number; only the thread holding the newest number may publish its
        // result.
        final int lookup = ++mAddressLookup;

        // Gives up early only when both checks report no connection; it then shows coordinates
        // through the empty address.
        if (!NetworkUtils.isConnected(mContext)) {
            // Network is not connected
            LogUtils.e("convertLocationToAddress() check network is not connected !");

            if (!NetworkUtils.isInternetAvailable()) {
                LogUtils.e("convertLocationToAddress() check internet is not available");
                // Network is not available
                mParkingAddress = "";
                mHandler.sendEmptyMessage(DEF_FINDMYCARMAP_MSG_ADDR_UPDATE);
                return;
            }
        }

        // thread
        new Thread(new Runnable(){
            @Override
            public void run() {
                String cityAdress = "";
                Context ctx = FindMyCarMapEditActivity.this.getApplicationContext();
                // Built with the application context, not the activity.
                Geocoder geocoder = new Geocoder(ctx);

                try {
                    List<Address> addresses = null;
                    // Asks for at most one result and uses the first address line of the first
                    // match; no match or an IOException leaves the text empty, so coordinates are
                    // shown.
                    addresses = geocoder.getFromLocation(latitude,longitude,1);
                    if (addresses != null) {
                        if (addresses.size() > 0) {
                            cityAdress = addresses.get(0).getAddressLine(0);
                            LogUtils.i("getLocationToAddress(): "+cityAdress);
                        } else {
                            LogUtils.e("getLocationToAddress(): addresses size = 0 ");
                        }
                    } else {
                        LogUtils.e("getLocationToAddress(): address = null !");
                    }
                } catch (IOException e) {
                    LogUtils.e("getLocationToAddress(): IOException : " + e.toString());
                }
                // A lookup that a newer one has replaced shows nothing. Assigned before the message
                // is sent, so the handler reads this lookup's result. An empty string means no
                // address was found.
                if (lookup != mAddressLookup) return;
                mParkingAddress = cityAdress;
                mHandler.sendEmptyMessage(DEF_FINDMYCARMAP_MSG_ADDR_UPDATE);
            }
        }).start();
    }
}
