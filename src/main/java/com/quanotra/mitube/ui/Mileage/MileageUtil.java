package com.quanotra.mitube.ui.Mileage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.ui.Vehicle.VehicleProfileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The trips in the app's database (SQLManager), each kept under the title of its vehicle. The
 * mileage screens show the primary vehicle's trips. Called from the UI thread and from
 * MileageDetailActivity's address thread.
 */
public class MileageUtil {

    private static final String TABLE = "mileage";
    public static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " vehicle TEXT, start_datetime INTEGER, end_datetime INTEGER, start_lat REAL, start_lng REAL,"
            + " end_lat REAL, end_lng REAL, distance REAL, business INTEGER, start_loc TEXT, end_loc TEXT,"
            + " note TEXT)";
    private static final String[] COLUMNS = {"_id", "start_datetime", "end_datetime", "start_lat", "start_lng",
            "end_lat", "end_lng", "distance", "business", "start_loc", "end_loc", "note"};

    /**
     * A new trip is stored under vehicleTitle, or under the primary vehicle when it is null. A
     * stored trip is updated where it is, or moved under vehicleTitle when one is given.
     */
    public static boolean saveMileageData(Context context, MileageDataItem item, String vehicleTitle) {
        ContentValues values = toValues(item);
        if (vehicleTitle != null) {
            values.put("vehicle", vehicleTitle);
        }
        SQLiteDatabase db = SQLManager.getInstance(context).getWritableDatabase();
        if (item.id > 0) {
            return db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(item.id)}) == 1;
        }
        if (vehicleTitle == null) {
            values.put("vehicle", VehicleProfileUtil.getPrimaryVehicle(context).getCustomTitle());
        }
        item.id = db.insert(TABLE, null, values);
        return item.id > 0;
    }

    /** Moves the stored trip, with its current values, from one vehicle to the other. */
    public static boolean moveMileage(Context context, MileageDataItem item, String fromVehicle, String toVehicle) {
        ContentValues values = toValues(item);
        values.put("vehicle", toVehicle);
        return SQLManager.getInstance(context).getWritableDatabase().update(TABLE, values, "_id = ? AND vehicle = ?",
                new String[]{String.valueOf(item.id), fromVehicle}) == 1;
    }

    /** The primary vehicle's trips, in the order they were stored. */
    public static List<MileageDataItem> getMileageList(Context context) {
        String vehicle = VehicleProfileUtil.getPrimaryVehicle(context).getCustomTitle();
        List<MileageDataItem> list = new ArrayList<>();
        Cursor c = SQLManager.getInstance(context).getReadableDatabase().query(TABLE, COLUMNS, "vehicle = ?",
                new String[]{vehicle}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                MileageDataItem item = new MileageDataItem(c.getLong(1), c.getLong(2), c.getDouble(3),
                        c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getDouble(7));
                item.id = c.getLong(0);
                item.setTypeBusiness(c.getInt(8) == 1);
                item.setStartloc(c.getString(9));
                item.setEndloc(c.getString(10));
                item.setNote(c.getString(11));
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ContentValues toValues(MileageDataItem item) {
        ContentValues values = new ContentValues();
        values.put("start_datetime", item.getStartDatetime());
        values.put("end_datetime", item.getEndDatetime());
        values.put("start_lat", item.getStartLatitude());
        values.put("start_lng", item.getStartLongitude());
        values.put("end_lat", item.getEndLatitude());
        values.put("end_lng", item.getEndLongitude());
        values.put("distance", item.getDistance());
        values.put("business", item.getTypeBusiness() ? 1 : 0);
        values.put("start_loc", item.getStartloc());
        values.put("end_loc", item.getEndloc());
        values.put("note", item.getNote());
        return values;
    }
}
