/*
 * Opens the app's single SQLite file and creates the device, vehicle-profile and mileage tables on
 * first creation, handing the device table out as deviceInfo.
 */
package com.quanotra.mitube.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanotra.mitube.ui.Mileage.MileageUtil;
import com.quanotra.mitube.ui.Vehicle.VehicleProfileUtil;

/**
 * The app's SQLite database: the dashcams it knows (deviceInfo); the vehicle profiles and trips
 * (VehicleProfileUtil, MileageUtil).
 */
public class SQLManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "mitube.db";
    private static final int DB_VERSION = 1;

    private static SQLManager mInstance;

    private final Context mContext;
    public final DeviceInfoTable deviceInfo;

    private SQLManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        deviceInfo = new DeviceInfoTable(this);
    }

    // One instance per application.
    public static synchronized SQLManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Keyed on the application context, so every activity shares one instance; a different
        // application context makes a new one.
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new SQLManager(app);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file is first created, so all
        // three tables appear together then.
        db.execSQL(DeviceInfoTable.CREATE);
        db.execSQL(VehicleProfileUtil.CREATE);
        db.execSQL(MileageUtil.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
