package com.quanotra.mitube.ui.FindMyCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.StandInMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quanotra.ble.utility.FindMyCarSharedPreference;
import com.quanotra.mitube.AppStartTest;
import com.quanotra.mitube.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Find my car, each job from the start: MainActivity, then its Find my car button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindMyCarMapEditActivityTest.HostGeocoder.class)
public class FindMyCarMapEditActivityTest {

    /** The host's geocoder: knows the address lines of a few points, nothing elsewhere. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static so the shadow, which Robolectric creates itself, can read what setUp puts in;
         * cleared and refilled before every test.
         */
        static final Map<String, String> STREETS = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            // The key is built from the doubles as Java prints them, so only an exact match finds
            // a line: getFromLocation(25.04, 121.5, 1) looks up "25.04, 121.5". The max argument
            // is ignored.
            String line = STREETS.get(lat + ", " + lng);
            if (line != null) {
                Address address = new Address(Locale.US);
                address.setAddressLine(0, line);
                found.add(address);
            }
            // With no match the list is empty, not null, which leaves the screen to show
            // coordinates such as "0.0, 0.0".
            return found;
        }
    }

    private Application app;
    private ActivityController<FindMyCarMapEditActivity> screen;
    private FindMyCarMapEditActivity activity;
    private StandInMap map;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both singletons keep the first context they get; each test has its own application.
        for (String[] field : new String[][] {{"com.quanotra.ble.utility.FindMyCarSharedPreference", "mInstance"},
                {"com.quanotra.mitube.ui.FindMyCar.FindMyCarPhotoUtil", "instance"}}) {
            // Setting each static instance field to null makes the next getInstance build a new
            // singleton on this test's application.
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the first test's folders too.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        HostGeocoder.STREETS.clear();
        HostGeocoder.STREETS.put("25.03301, 121.56541", "1 Harbour Road");
        HostGeocoder.STREETS.put("25.04, 121.5", "9 Station Street");
        // CAMERA is left out here; only openFindMyCarWithCamera grants it, so the denied-camera
        // test sees a request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void saveSpot(double lat, double lng) {
        // Latitude and longitude are saved separately through the same singleton the screen reads.
        FindMyCarSharedPreference.getInstance(app).savePrefsFindMyCarLatitude(lat);
        FindMyCarSharedPreference.getInstance(app).savePrefsFindMyCarLongitude(lng);
    }

    /** Starts the app and taps Find my car; the map host has not handed its map yet. */
    private void startFindMyCar() throws Exception {
        Activity main = AppStartTest.start();
        main.findViewById(R.id.btn_find_my_car).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(FindMyCarMapEditActivity.class, intent).setup();
        activity = screen.get();
    }

    /** Starts the app, taps Find my car, and lets the map host hand its map to the screen. */
    private void openFindMyCar() throws Exception {
        startFindMyCar();
        // Until handTo runs, the screen has no map; startFindMyCar alone leaves it in that state
        // for editWaitsForTheMap.
        map = StandInMap.handTo((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the address lookup, which runs on its own thread. */
    private String address(String expected) throws InterruptedException {
        TextView tv = activity.findViewById(R.id.tv_poi_location);
        // Tries up to 200 times with a 10 ms sleep and a 100 ms looper idle each, stopping early
        // on a match. It returns whatever text is shown, so a timeout surfaces as an assertEquals
        // failure that prints the actual text.
        for (int i = 0; i < 200 && !tv.getText().toString().equals(expected); i++) {
            Thread.sleep(10);
            idle();
        }
        return tv.getText().toString();
    }

    private Marker parkingMarker() {
        for (Marker marker : map.getMarkers()) {
            // Finds a marker by its title only; null when none carries it.
            if (marker.getTitle().equals("Parking")) {
                return marker;
            }
        }
        return null;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Bitmap shown(Activity screen, int id) {
        // Fails with a ClassCastException if the view still holds a drawable that is not a bitmap.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void writePhoto(OutputStream out, int width, int height) throws Exception {
        // A blank bitmap of the given size, written as JPEG at quality 90, so tests can tell
        // photos apart by width.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void viewShowsSavedSpotAddressAndParkingMarker() throws Exception {
        // Saved with six decimals, while the geocoder table's key has five for this spot.
        saveSpot(25.033014, 121.565412);
        openFindMyCar();

        // The address appears through the shadow geocoder's table entry.
        assertEquals("1 Harbour Road", address("1 Harbour Road"));
        Marker parking = parkingMarker();
        assertNotNull(parking);
        assertTrue(parking.isVisible());
        assertEquals(new LatLng(25.033014, 121.565412), parking.getPosition());
    }

    @Test
    public void viewWithoutSpotHasNoMarkerAndShowsCoordinates() throws Exception {
        openFindMyCar();

        assertEquals("0.0, 0.0", address("0.0, 0.0"));
        assertEquals(null, parkingMarker());
    }

    @Test
    public void editMovesSpotToMapCentreOnOk() throws Exception {
        saveSpot(25.033014, 121.565412);
        openFindMyCar();
        address("1 Harbour Road");

        tap(R.id.btn_edit);
        assertEquals(activity.getString(R.string.string_pnd_findmycar_edit_title),
                ((TextView) activity.findViewById(R.id.tv_device_title)).getText().toString());
        // Entering edit mode centres the camera on the saved spot and hides the marker.
        assertEquals(new LatLng(25.033014, 121.565412), map.getMap().getCameraPosition().target);
        assertFalse(parkingMarker().isVisible());

        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.04, 121.5), 16f));
        // The second tap saves the map's centre, 25.04, 121.5, as the new spot and leaves edit
        // mode.
        tap(R.id.btn_edit);

        // Delta 0: the saved values must equal the camera target exactly.
        assertEquals(25.04, FindMyCarSharedPreference.getInstance(app).getPrefsFindMyCarLatitude(0), 0);
        assertEquals(121.5, FindMyCarSharedPreference.getInstance(app).getPrefsFindMyCarLongitude(0), 0);
        assertEquals("9 Station Street", address("9 Station Street"));
        assertEquals(new LatLng(25.04, 121.5), parkingMarker().getPosition());
        assertTrue(parkingMarker().isVisible());
        assertEquals(activity.getString(R.string.string_pnd_findmycar_title),
                ((TextView) activity.findViewById(R.id.tv_device_title)).getText().toString());
    }

    @Test
    public void editWaitsForTheMap() throws Exception {
        startFindMyCar();
        // Tapped before the map is handed over, the button keeps its edit-location text, so edit
        // mode did not start.
        tap(R.id.btn_edit);
        assertEquals(activity.getString(R.string.string_pnd_findmycar_edit_location),
                ((TextView) activity.findViewById(R.id.btn_edit)).getText().toString());

        map = StandInMap.handTo((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map));
        tap(R.id.btn_edit);
        assertEquals(activity.getString(R.string.string_pnd_findmycar_edit_title),
                ((TextView) activity.findViewById(R.id.tv_device_title)).getText().toString());
    }

    @Test
    public void editBackLeavesEditModeWithoutSaving() throws Exception {
        saveSpot(25.033014, 121.565412);
        openFindMyCar();

        tap(R.id.btn_edit);
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.04, 121.5), 16f));
        // Back in edit mode leaves edit mode only: the activity keeps running, the old spot stays
        // saved, and the marker shows again there.
        tap(R.id.btn_back);

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.string_pnd_findmycar_edit_location),
                ((TextView) activity.findViewById(R.id.btn_edit)).getText().toString());
        assertEquals(25.033014, FindMyCarSharedPreference.getInstance(app).getPrefsFindMyCarLatitude(0), 0);
        assertEquals(new LatLng(25.033014, 121.565412), parkingMarker().getPosition());
        assertTrue(parkingMarker().isVisible());
    }

    /**
     * Taps the photo with none taken: the camera app writes one of the given size through the URI
     * (or, with no size, leaves the file empty) and comes back.
     */
    private void takePhoto(int width, int height) throws Exception {
        tap(R.id.iv_describe_img);
        // The camera request is taken from the started-for-result intents, and its extra is the
        // URI the camera app has to write to.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.quanotra.mitube.fileprovider", output.getAuthority());
        // Writes the photo through the content resolver into the app's provider URI, as the camera
        // app would.
        OutputStream out = app.getContentResolver().openOutputStream(output);
        // A width of 0 writes nothing, leaving an empty file for the test of a camera that saved
        // no image.
        if (width > 0) {
            writePhoto(out, width, height);
        }
        out.close();
        // The result has no data intent; the screen reads the photo from the URI it handed out.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** With a camera app on the phone, opens Find my car. */
    private void openFindMyCarWithCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "org.example.camera.Capture";
        // Registers an activity that resolves the capture intent, so the screen finds a camera app
        // to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        openFindMyCar();
    }

    /** Taps the photo, opens the viewer it asks for and deletes the photo there; the screen shows the placeholder. */
    private void deletePhotoInViewer(int width) {
        tap(R.id.iv_describe_img);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindMyCarPhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The edit screen is paused while the viewer runs and resumed after, as on a phone, so its
        // resume work is what puts the placeholder back.
        screen.pause();
        FindMyCarPhotoActivity viewer = Robolectric.buildActivity(FindMyCarPhotoActivity.class, intent).setup().get();
        // With width 0, the empty file is not checked for a bitmap, since it decodes to nothing.
        if (width > 0) {
            assertEquals(width, shown(viewer, R.id.iv_photo).getWidth());
        }
        viewer.findViewById(R.id.btn_delete).performClick();
        // Deleting in the viewer removes the stored file and finishes the viewer.
        assertFalse(FindMyCarPhotoUtil.getInstance(app).isPhotoFileExisted());
        assertTrue(viewer.isFinishing());

        screen.resume();
        idle();
        assertEquals(R.drawable.ic_placeholder_photo,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_describe_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoTakenOpensViewerWhereDeletingItLeavesThePlaceholderUntilTheNextPhoto() throws Exception {
        openFindMyCarWithCamera();

        // The first photo is 40 pixels wide, the next one 20, so the widths show which file each
        // screen holds.
        takePhoto(40, 30);
        assertTrue(FindMyCarPhotoUtil.getInstance(app).isPhotoFileExisted());
        assertEquals(40, shown(activity, R.id.iv_describe_img).getWidth());

        deletePhotoInViewer(40);
        takePhoto(20, 10);
        // A new photo after the delete replaces the placeholder again.
        assertEquals(20, shown(activity, R.id.iv_describe_img).getWidth());
    }

    @Test
    public void photoTheCameraLeftEmptyOpensInTheViewerWhereItCanBeDeleted() throws Exception {
        // As on a phone, a file that holds no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        openFindMyCarWithCamera();

        takePhoto(0, 0);
        // An empty file still counts as an existing photo, so the tap opens the viewer.
        assertTrue(FindMyCarPhotoUtil.getInstance(app).isPhotoFileExisted());
        deletePhotoInViewer(0);
    }

    @Test
    public void photoWithCameraDeniedShowsSnackbar() throws Exception {
        openFindMyCar();

        // No CAMERA was granted, so tapping the photo asks for it.
        tap(R.id.iv_describe_img);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        int[] results = new int[asked.length];
        // Denies every permission in the request, whatever else was asked with CAMERA.
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
        idle();

        // The denial shows the permission_required text on screen.
        assertTrue(AppStartTest.screen(activity).contains(activity.getString(R.string.permission_required)));
    }
}
