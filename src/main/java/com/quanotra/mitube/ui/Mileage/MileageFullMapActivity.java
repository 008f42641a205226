/*
 * Shows one trip, passed as a Serializable extra, on a map. onCreate reads the item, wires the
 * back button and title, and then asks the map fragment for its map asynchronously. When
 * onMapReady runs, it adds a start marker and an end marker, each with its own icon, and builds
 * bounds around both points. The camera moves only once the map reports that it has loaded.
 */
package com.quanotra.mitube.ui.Mileage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quanotra.mitube.R;
import com.quanotra.mitube.utility.FirebaseUtils;

/**
 * One trip from MileageDetailActivity (extra "extras_mileage_item_map") on a full-screen map, with
 * its start and end markers and the camera fitted to both.
 */
public class MileageFullMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Read once in onCreate, before getMapAsync is called, so the value is in place whenever
     * onMapReady reads it.
     */
    private MileageDataItem mMileageDataItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_full_map);

        FirebaseUtils.getInstance(getApplicationContext()).report(FirebaseUtils.EVENT_MILEAGE_FULLMAP);

        // The key must match the one the caller puts in the intent; if the extra is absent, this
        // stays null.
        mMileageDataItem = (MileageDataItem) getIntent().getSerializableExtra("extras_mileage_item_map");

        View actionbar = findViewById(R.id.actionbar);
        ((ImageButton) actionbar.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) actionbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.string_pnd_mileage_trip_details));

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        LatLng start = new LatLng(mMileageDataItem.getStartLatitude(), mMileageDataItem.getStartLongitude());
        LatLng end = new LatLng(mMileageDataItem.getEndLatitude(), mMileageDataItem.getEndLongitude());
        googleMap.addMarker(new MarkerOptions().position(start).title("Start")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start)));
        googleMap.addMarker(new MarkerOptions().position(end).title("End")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_end)));

        // Including both points gives the smallest box that holds the start and the end.
        final LatLngBounds bounds = new LatLngBounds.Builder().include(start).include(end).build();
        // The bounds need the map's size, so the camera moves once the map is laid out.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The 100-pixel padding keeps both markers clear of the map edges.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        });
    }
}
