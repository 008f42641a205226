/*
 * Drives the mileage screens under Robolectric and checks what they show and store. Each test
 * saves trips through MileageUtil into the app's database and then opens the detail screen. It
 * does so either directly or along the user's path: main screen, month list, year-month picker,
 * the chosen month's trip row. The picker path keeps the month list's controller and its pending
 * picker request in the fields `list` and `pick`, so `openTrip` only works after
 * `openMonthPicker`. Assertions read view text, toasts, the latest dialog, raw table rows and map
 * markers, and one test swaps in a geocoder shadow.
 */
package com.quanotra.mitube.ui.Mileage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.StandInMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quanotra.mitube.AppStartTest;
import com.quanotra.mitube.R;
import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.ui.Vehicle.VehicleProfileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MileageTest {

    /**
     * The Robolectric application; every helper saves, queries and starts activities through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores a trip of 16093 m from 08:00 to 09:30 on the given day, through MileageUtil. */
    private MileageDataItem storeTrip(int year, int month, int day, String addr) {
        // `clear` zeroes seconds and milliseconds, so the start is exactly 08:00:00.000 and the
        // detail screen's times compare exactly.
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based, so `month - 1` lets callers pass 3 for March.
        c.set(year, month - 1, day, 8, 0);
        // 5400000 ms is 90 minutes, giving the 09:30 end and the 1.5 hours the details test
        // expects; 16093 m is just under 10 miles.
        MileageDataItem item = new MileageDataItem(c.getTimeInMillis(), c.getTimeInMillis() + 5400000L,
                25.03, 121.56, 25.04, 121.57, 16093);
        item.setStartloc(addr);
        item.setEndloc(addr);
        // The save must report success, or later lookups would fail for an unrelated reason.
        assertTrue(MileageUtil.saveMileageData(context, item, null));
        return item;
    }

    private Activity startDetail(MileageDataItem item) {
        Intent intent = new Intent(context, MileageDetailActivity.class);
        intent.putExtra(MileageDetailActivity.EXTRAS_MILEAGE_ITEM_DETAIL, item);
        // `setup()` takes the activity through create, start and resume, so its views are filled
        // when the helper returns.
        return Robolectric.buildActivity(MileageDetailActivity.class, intent).setup().get();
    }

    private static String date(int year, int month, int day) {
        // Zero-padded month and day, so date(2024, 3, 5) gives "2024-03-05".
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SQLiteDatabase db() {
        // Writable handle on the SQLManager singleton, letting tests edit tables the screens read.
        return SQLManager.getInstance(context).getWritableDatabase();
    }

    private static void idle() {
        // Runs everything already queued on the main looper, such as work posted from other
        // threads or dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both fields are set by openMonthPicker and read by openTrip, tying the two helpers to that
     * order.
     */
    private ActivityController<MileageMonthListActivity> list;
    private ShadowActivity.IntentForResult pick;

    /** MainActivity's Mileage button opens the month list, which asks for a month: the picker. */
    private Activity openMonthPicker() throws Exception {
        // Gives the started main activity from AppStartTest.
        Activity main = AppStartTest.start();
        main.findViewById(R.id.btn_main_mileage).performClick();
        // The Mileage button's started intent is used to build the month list, as the system
        // would.
        list = Robolectric.buildActivity(MileageMonthListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Setting up the month list launches the picker for a result; that request is kept so the
        // answer can be returned against it.
        pick = shadowOf(list.get()).getNextStartedActivityForResult();
        // The picker is built from the very intent the month list sent.
        return Robolectric.buildActivity(MileageYearMonthSelectActivity.class, pick.intent).setup().get();
    }

    /** Taps the picker's month row, back in the month list its trip row: the trip's details. */
    private Activity openTrip(Activity picker, int month, int trip) {
        ((ListView) picker.findViewById(R.id.lv_yaer_month)).performItemClick(null, month, 0);
        // Returns the picker's result code and intent to the month list under the original
        // request.
        shadowOf(list.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Pauses and resumes the month list, as coming back from the picker would.
        list.pause().resume();
        ((ListView) list.get().findViewById(R.id.lv_yaer_month)).performItemClick(null, trip, 0);
        // The trip row's click starts the detail screen; building from that intent keeps the
        // extras it was given.
        return Robolectric.buildActivity(MileageDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void monthsPickerListsMonthsNewestFirstAndLeadsToTheChosenMonthsTripDetails() throws Exception {
        // Four trips in three months, two of them in January 2024, stored out of order so the sort
        // is actually tested.
        storeTrip(2024, 1, 20, "Jan");
        storeTrip(2023, 12, 2, "Dec");
        storeTrip(2024, 3, 5, "Mar");
        storeTrip(2024, 1, 3, "Jan 3");

        Activity picker = openMonthPicker();
        ListAdapter adapter = ((ListView) picker.findViewById(R.id.lv_yaer_month)).getAdapter();
        // Three distinct months, not four trips: months with several trips appear once.
        assertEquals(3, adapter.getCount());
        assertEquals("2024-03", adapter.getItem(0));
        assertEquals("2024-01", adapter.getItem(1));
        assertEquals("2023-12", adapter.getItem(2));
        // Month row 1 is "2024-01"; trip row 1 in January is the Jan 3 trip, so January's trips
        // also list newest first.
        Activity details = openTrip(picker, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("2024", result.getStringExtra(MileageYearMonthSelectActivity.DEF_EXTRA_SELECT_YEAR));
        // The month comes back zero-padded, "01" rather than "1".
        assertEquals("01", result.getStringExtra(MileageYearMonthSelectActivity.DEF_EXTRA_SELECT_MONTH));
        // Only January's two trips are in the reloaded list.
        assertEquals(2, ((ListView) list.get().findViewById(R.id.lv_yaer_month)).getAdapter().getCount());
        assertEquals("Jan 3", text(details, R.id.tv_start_addr));
        assertEquals(date(2024, 1, 3), text(details, R.id.tv_item_mileage_date));
    }

    @Test
    public void detailsShowTimesHoursDistanceAndCostFromThePrimaryVehicleInKmAndMiles() {
        storeTrip(2024, 3, 5, "Home");
        // The primary vehicle exists by itself; its rate is set as its profile screen would.
        String primary = VehicleProfileUtil.getPrimaryVehicle(context).getCustomTitle();
        // A rate of 0.5 per distance unit, written straight to the primary vehicle's row.
        ContentValues rate = new ContentValues();
        rate.put("rate", 0.5d);
        db().update("vehicle_profile", rate, "is_primary = 1", null);

        // Read back from the database so the item carries the stored fields, not just the ones
        // storeTrip set.
        MileageDataItem item = MileageUtil.getMileageList(context).get(0);
        Activity km = startDetail(item);
        assertEquals(date(2024, 3, 5), text(km, R.id.tv_item_mileage_date));
        assertEquals("08:00", text(km, R.id.tv_start_time));
        assertEquals("09:30", text(km, R.id.tv_end_time));
        // 90 minutes shown as hours: 5400000 / 3600000 = 1.5.
        assertEquals("1.5", text(km, R.id.tv_item_mileage_time));
        // 16093 m is 16.093 km, shown to one decimal as 16.1.
        assertEquals("16.1", text(km, R.id.tv_item_mileage_distance));
        assertEquals("km", text(km, R.id.tv_item_mileage_distance_unit));
        // 16.1 km at rate 0.5 gives 8.05.
        assertEquals("8.05", text(km, R.id.tv_item_mileage_cost));
        assertEquals(primary, text(km, R.id.tv_vehicle_value));

        // Setting this unit preference to 1 switches the screen to miles, as the assertions below
        // show.
        context.getSharedPreferences("pnd_prefs_vehicle_name", Context.MODE_PRIVATE).edit()
                .putInt("pnd_prefs_vehicle_unit", 1).commit();
        // A second activity is built so the screen is set up after the unit changed.
        Activity mi = startDetail(item);
        // 16093 m is about 9.9997 mi, shown to one decimal as 10.0, and half of that is the cost
        // 5.0.
        assertEquals("10.0", text(mi, R.id.tv_item_mileage_distance));
        assertEquals("mi", text(mi, R.id.tv_item_mileage_distance_unit));
        assertEquals("5.0", text(mi, R.id.tv_item_mileage_cost));
    }

    /**
     * Returns vehicle, note and business of the first mileage row as strings, so the business flag
     * reads as "1".
     */
    private String[] storedVehicleNoteAndType() {
        Cursor c = db().rawQuery("SELECT vehicle, note, business FROM mileage", null);
        try {
            // Fails the test when the table is empty instead of reading a missing row.
            assertTrue(c.moveToFirst());
            return new String[]{c.getString(0), c.getString(1), c.getString(2)};
        } finally {
            // The finally closes the cursor even when the assertion throws.
            c.close();
        }
    }

    @Test
    public void editSavesTypeAndNoteThenMovesTheTripToAnotherVehicleOnce() {
        // One trip on the primary vehicle plus a second, non-primary vehicle named Van to move it
        // to.
        storeTrip(2024, 3, 5, "Home");
        ContentValues van = new ContentValues();
        van.put("custom_title", "Van");
        van.put("rate", 0.3d);
        van.put("is_primary", 0);
        db().insert("vehicle_profile", null, van);

        Activity activity = startDetail(MileageUtil.getMileageList(context).get(0));
        ((Switch) activity.findViewById(R.id.sw_type)).setChecked(false);
        ((EditText) activity.findViewById(R.id.ed_note_content)).setText("Client visit");
        // With the switch unchecked, saving stores the trip as business, as the assertion below
        // shows.
        activity.findViewById(R.id.btn_mileage_detail_save).performClick();
        assertEquals(context.getString(R.string.string_pnd_mileage_detail_save_ok), ShadowToast.getTextOfLatestToast());
        MileageDataItem stored = MileageUtil.getMileageList(context).get(0);
        assertTrue(stored.getTypeBusiness());
        assertEquals("Client visit", stored.getNote());

        // Pick the other vehicle in the dialog and save: the trip moves to it.
        activity.findViewById(R.id.iv_vehicle_sel_arrow).performClick();
        // The arrow's dialog is the latest one Robolectric tracked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView vehicles = dialog.findViewById(R.id.lv_list);
        // Position 1 is the Van, after the primary vehicle; a real row view is passed so the click
        // behaves like a tap.
        vehicles.performItemClick(vehicles.getAdapter().getView(1, null, vehicles), 1, 0);
        // Lets the selection posted from the dialog reach the screen before the label is read.
        idle();
        assertEquals("Van", text(activity, R.id.tv_vehicle_value));
        activity.findViewById(R.id.btn_mileage_detail_save).performClick();
        assertEquals(context.getString(R.string.string_pnd_mileage_detail_save_ok), ShadowToast.getTextOfLatestToast());
        // After the move the trip no longer appears in getMileageList, while the raw table still
        // holds it under the Van.
        assertTrue(MileageUtil.getMileageList(context).isEmpty());
        assertEquals("Van", storedVehicleNoteAndType()[0]);

        // The slip: a second save must update the trip where it now is, not move it again.
        ((EditText) activity.findViewById(R.id.ed_note_content)).setText("Second");
        activity.findViewById(R.id.btn_mileage_detail_save).performClick();
        assertEquals(context.getString(R.string.string_pnd_mileage_detail_save_ok), ShadowToast.getTextOfLatestToast());
        // Still a single row, so the second save updated it rather than adding another.
        String[] row = storedVehicleNoteAndType();
        assertEquals("Van", row[0]);
        assertEquals("Second", row[1]);
        // The business flag set by the first save survives the later saves.
        assertEquals("1", row[2]);
    }

    /** The host's geocoder: Robolectric's answers only on the instance the test holds, so this one answers any. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Answers any coordinates with one address line of the form "lat lng Road", so 25.03,
         * 121.56 becomes "25.03 121.56 Road".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
            // The locale is fixed, so the answer does not depend on the host's.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, lat + " " + lng + " Road");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void addressesEmptyOnResumeAreFilledFromTheGeocoderAndSaved() throws Exception {
        // Empty start and end addresses make the screen look both up.
        storeTrip(2024, 3, 5, "");
        Activity activity = startDetail(MileageUtil.getMileageList(context).get(0));
        // The lookups run on the activity's own thread, which hands the labels to the main looper.
        long end = System.currentTimeMillis() + 10000;
        // Polls the end label, since the assertions below expect both addresses filled once the
        // loop ends.
        while (text(activity, R.id.tv_end_addr).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each pass lets the looper run the label updates handed over from the lookup thread.
            idle();
        }
        // The looked-up addresses are also written back to the stored trip.
        MileageDataItem stored = MileageUtil.getMileageList(context).get(0);
        assertEquals("25.03 121.56 Road", stored.getStartloc());
        assertEquals("25.04 121.57 Road", stored.getEndloc());
        assertEquals("25.03 121.56 Road", text(activity, R.id.tv_start_addr));
        assertEquals("25.04 121.57 Road", text(activity, R.id.tv_end_addr));
    }

    /**
     * Finds the map fragment by its layout id and passes it to StandInMap.handTo, whose result the
     * tests query.
     */
    private static StandInMap handMap(Activity activity, int id) throws ReflectiveOperationException {
        return StandInMap.handTo((SupportMapFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(id));
    }

    /**
     * Takes title and "lat lng" pairs in marker order; the count check fails on extra or missing
     * markers.
     */
    private static void assertMarkers(StandInMap map, String... titlesAndPlaces) {
        List<Marker> markers = map.getMarkers();
        assertEquals(titlesAndPlaces.length / 2, markers.size());
        for (int i = 0; i < markers.size(); i++) {
            assertEquals(titlesAndPlaces[2 * i], markers.get(i).getTitle());
            // Positions are compared as text, so 25.03 must print as "25.03".
            assertEquals(titlesAndPlaces[2 * i + 1], markers.get(i).getPosition().latitude + " " + markers.get(i).getPosition().longitude);
        }
    }

    @Test
    public void detailsMapsShowTheTripsStartAndEndMarkers() throws Exception {
        storeTrip(2024, 3, 5, "Home");
        // Month row 0 and trip row 0 are the only ones here.
        Activity details = openTrip(openMonthPicker(), 0, 0);

        StandInMap start = handMap(details, R.id.map_start);
        StandInMap end = handMap(details, R.id.map_end);
        // Each small map carries just its own end of the trip.
        assertMarkers(start, "Start", "25.03 121.56");
        assertMarkers(end, "End", "25.04 121.57");
        // The small maps have the map toolbar and zoom controls turned off.
        assertFalse(start.getMap().getUiSettings().isMapToolbarEnabled());
        assertFalse(end.getMap().getUiSettings().isZoomControlsEnabled());
    }

    @Test
    public void fullMapShowsTheTripsStartAndEndMarkersWithTheCameraTakingInBoth() throws Exception {
        storeTrip(2024, 3, 5, "Home");
        Activity details = openTrip(openMonthPicker(), 0, 0);
        // Tapping the map area starts the full-map screen.
        details.findViewById(R.id.rv_map_click_layout).performClick();
        Activity full = AppStartTest.open(shadowOf(details).getNextStartedActivity());
        assertEquals(context.getString(R.string.string_pnd_mileage_trip_details), text(full, R.id.tv_title));

        StandInMap map = handMap(full, R.id.map);
        assertMarkers(map, "Start", "25.03 121.56", "End", "25.04 121.57");
        LatLng target = map.getMap().getCameraPosition().target;
        // 25.035 and 121.565 are the midpoints of the start and end coordinates, so the camera is
        // centred between the two markers.
        assertEquals(25.035, target.latitude, 1e-9);
        assertEquals(121.565, target.longitude, 1e-9);
    }
}
