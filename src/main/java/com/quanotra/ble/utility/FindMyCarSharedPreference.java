/*
 * Keeps one saved location record in a private SharedPreferences file, reached through a lazily
 * created singleton: an on/off switch, a latitude, a longitude and a time value. It also deletes a
 * photo stored under the app's external files directory.
 */
package com.quanotra.ble.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.apkfuns.logutils.LogUtils;

import java.io.File;

public class FindMyCarSharedPreference
{
    /**
     * The one shared instance; it keeps the context from the first getInstance call.
     */
    private static FindMyCarSharedPreference mInstance;
    private static final String PND_PREFS_FIND_MY_CAR_SWITCH = "pnd_prefs_find_my_car_switch";
    private static final String PND_PREFS_FIND_MY_CAR_KEY = "pnd_prefs_find_my_car_name";
    private static final String PND_PREFS_FIND_MY_CAR_LATITUDE = "pnd_prefs_find_my_car_latitude";
    private static final String PND_PREFS_FIND_MY_CAR_LONGITUDE = "pnd_prefs_find_my_car_longitude";
    private static final String PND_PREFS_FIND_MY_CAR_TIME = "pnd_prefs_find_my_car_time";

    private Context mContext;
    private SharedPreferences mPrefs;

    private FindMyCarSharedPreference(Context context)
    {
        mContext = context;
        // Every value lives in a single file named "pnd_prefs_find_my_car_name", the value of the
        // key constant.
        mPrefs = mContext.getSharedPreferences(PND_PREFS_FIND_MY_CAR_KEY, Context.MODE_PRIVATE);
    }

    public static FindMyCarSharedPreference getInstance(Context context)
    {
        // Only the first call builds the instance; later calls ignore their context argument and
        // return the same object.
        if (mInstance == null)
        {
            mInstance = new FindMyCarSharedPreference(context);
        }
        return mInstance;
    }

    private boolean getPrefsBoolean(String pKey, boolean mEnable)
    {
        return mPrefs.getBoolean(pKey, mEnable);
    }

    private String getPrefsString(String pKey, String pVal)
    {
        return mPrefs.getString(pKey, pVal);
    }

    private void savePrefsString(String pKey, String pVal)
    {
        mPrefs.edit().putString(pKey, pVal).apply();
    }

    private void savePrefsBoolean(String pKey, boolean pVal)
    {
        mPrefs.edit().putBoolean(pKey, pVal).apply();
    }

    private void removePrefs(String pKey)
    {
        mPrefs.edit().remove(pKey).apply();
    }

    public void savePrefsFindMyCarLatitude(double savePrefsFindMyCarLatitude)
    {
        // SharedPreferences has no double type, so the double's raw 64-bit pattern is stored as a
        // long, which keeps full precision; for example, 1.0 is stored as 0x3FF0000000000000.
        mPrefs.edit().putLong(PND_PREFS_FIND_MY_CAR_LATITUDE, Double.doubleToRawLongBits(savePrefsFindMyCarLatitude)).apply();
    }

    public double getPrefsFindMyCarLatitude(double findMyCarLatitude)
    {
        // The caller's default is turned into bits as well, so when nothing has been saved,
        // longBitsToDouble gives that default back unchanged.
        return Double.longBitsToDouble(mPrefs.getLong(PND_PREFS_FIND_MY_CAR_LATITUDE, Double.doubleToRawLongBits(findMyCarLatitude)));
    }

    public void savePrefsFindMyCarLongitude(double savePrefsFindMyCarLongitude)
    {
        mPrefs.edit().putLong(PND_PREFS_FIND_MY_CAR_LONGITUDE, Double.doubleToRawLongBits(savePrefsFindMyCarLongitude)).apply();
    }

    public double getPrefsFindMyCarLongitude(double findMyCarLongitude)
    {
        return Double.longBitsToDouble(mPrefs.getLong(PND_PREFS_FIND_MY_CAR_LONGITUDE, Double.doubleToRawLongBits(findMyCarLongitude)));
    }

    public void savePrefsFindMyCarTime(long secTime)
    {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so an
        // immediate getter call already sees the new value.
        mPrefs.edit().putLong(PND_PREFS_FIND_MY_CAR_TIME, secTime).apply();
    }

    public long getPrefsFindMyCarTime(long secTime)
    {
        return mPrefs.getLong(PND_PREFS_FIND_MY_CAR_TIME, secTime);
    }

    public void savePrefsPNDFindMyCarSwitch(boolean switch_)
    {
        mPrefs.edit().putBoolean(PND_PREFS_FIND_MY_CAR_SWITCH, switch_).apply();
    }

    public boolean getPrefsPNDFindMyCarSwitch()
    {
        // The switch reads as on (true) until a value has been saved.
        return mPrefs.getBoolean(PND_PREFS_FIND_MY_CAR_SWITCH, true);
    }

    public boolean deletePhoto()
    {
        // Resolves to <external files dir>/FindMyCar/FindMyCar.jpg.
        File file = new File(mContext.getExternalFilesDir(null), "FindMyCar" + File.separator + "FindMyCar.jpg");
        // Returns false both when the file is missing and when deletion fails, so only the log
        // tells these cases apart.
        if (!file.exists())
        {
            LogUtils.e("deletePhoto(): " + file.getName() + " is not existed !");
            return false;
        }

        boolean delFlag = file.delete();
        if (!delFlag)
        {
            LogUtils.e("deletePhoto(): " + file.getName() + " failed !");
            return false;
        }
        else
        {
            LogUtils.i("deletePhoto(): " + file.getName() + " done !");
            return true;
        }
    }

}
