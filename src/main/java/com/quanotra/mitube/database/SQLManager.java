package com.quanotra.mitube.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the dashcams it knows (deviceInfo).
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
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new SQLManager(app);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DeviceInfoTable.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
