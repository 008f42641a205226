/*
 * Returns one shared instance, tied to the application context, over a private preferences file.
 * Only the distance unit is read from it, and 0 (km) is used when none has been stored.
 */
package com.quanotra.mitube.ui.Vehicle;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the vehicle preferences file. The distance unit: 1 is miles, anything else km.
 */
public class VehicleSharedPreference
{
    private static VehicleSharedPreference mInstance;
    private static final String PND_PREFS_VEHICLE_KEY = "pnd_prefs_vehicle_name";
    private static final String PND_PREFS_VEHICLE_UNIT = "pnd_prefs_vehicle_unit";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private VehicleSharedPreference(Context context)
    {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PND_PREFS_VEHICLE_KEY, Context.MODE_PRIVATE);
    }

    // One instance per application.
    public static synchronized VehicleSharedPreference getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        // The instance is rebuilt when the application context differs from the one it holds, so
        // an old context is not kept.
        if (mInstance == null || mInstance.mContext != app)
        {
            mInstance = new VehicleSharedPreference(app);
        }
        return mInstance;
    }

    public int getPrefsVehicleUnit()
    {
        return mPrefs.getInt(PND_PREFS_VEHICLE_UNIT, 0);
    }
}
