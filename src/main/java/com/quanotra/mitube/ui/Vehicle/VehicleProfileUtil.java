package com.quanotra.mitube.ui.Vehicle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quanotra.mitube.R;
import com.quanotra.mitube.database.SQLManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicle profiles in the app's database (SQLManager). One of them is the primary vehicle;
 * when there is none, a default one is stored, so a primary vehicle always exists.
 */
public class VehicleProfileUtil {

    static final String TABLE = "vehicle_profile";
    public static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " custom_title TEXT, rate REAL, is_primary INTEGER)";
    private static final String PRIMARY = "is_primary = 1";

    public static synchronized VehicleProfileDBItem getPrimaryVehicle(Context context) {
        List<VehicleProfileDBItem> list = query(context, PRIMARY);
        if (list.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("custom_title", context.getString(R.string.string_pnd_vehicle_default_title));
            values.put("rate", 0d);
            values.put("is_primary", 1);
            SQLManager.getInstance(context).getWritableDatabase().insert(TABLE, null, values);
            list = query(context, PRIMARY);
        }
        return list.get(0);
    }

    /** All profiles, the primary one among them, in the order they were stored. */
    public static List<VehicleProfileDBItem> getVehicleProfileList(Context context) {
        getPrimaryVehicle(context);
        return query(context, null);
    }

    private static List<VehicleProfileDBItem> query(Context context, String selection) {
        List<VehicleProfileDBItem> list = new ArrayList<>();
        Cursor c = SQLManager.getInstance(context).getReadableDatabase().query(TABLE,
                new String[]{"custom_title", "rate"}, selection, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(new VehicleProfileDBItem(c.getString(0), c.getDouble(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
