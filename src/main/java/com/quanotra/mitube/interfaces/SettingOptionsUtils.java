/*
 * Keeps the dashcam's menu settings as six static lists of SettingsOptionInfo entries, one per
 * settings group. Each entry ties an item key to two device properties: one holds the current
 * value and one lists the allowed values. The init methods clear the lists and refill them with
 * defaults. A refresh then fetches the device's parameter text by URL command (on the calling
 * thread or in an AsyncTask) or over BLE, parses it with CameraCommand.getAllParamFromDevice, and
 * matchInPropertyTable copies values, option lists and enabled flags into the entries. Lookup
 * methods pick a list by GROUP_ code and convert between option indexes, raw values and display
 * text, while two hash maps hold localized labels. Each refresh also checks the Date / Time entry
 * and may send a time-sync command.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.quanotra.mitube.MLog;
import com.quanotra.mitube.R;
import com.quanotra.mitube.database.SQLManager;
import com.quanotra.mitube.dvr.DvrManager;
import com.quanotra.mitube.objects.DeviceConfigInfo;
import com.quanotra.mitube.objects.SettingsOptionInfo;
import com.quanotra.mitube.ui.DashcamSettings.BLESetting.BLECommand;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Holds the per-group setting lists and the two translation maps. Create it through getInstance:
 * every constructor call reruns all six init methods, which clear the static lists that every
 * instance shares and drop the device values already matched into them.
 */
public class SettingOptionsUtils {
    /**
     * Group codes pick a list in getSettingInfo, getSettingValueByIndex,
     * getDisplayValueBySettingValue and updateSettingItemValue, and each entry keeps its code in
     * settingGroup. A code outside 2 to 7 matches no switch case, so those methods return null,
     * return an empty string, return the given value unchanged, or do nothing.
     */
    public static final int GROUP_VIDEO_RECORDING = 2;
    public static final int GROUP_DRIVING_SAFETY = 3;
    public static final int GROUP_PARKING_MODE = 4;
    public static final int GROUP_SAFETY_CAM = 5;
    public static final int GROUP_SYSTEM = 6;
    public static final int GROUP_SYSTEM_SUB_GPS_DATETIME = 7;

    public static final String INTENT_KEY_ITEM_EXTRAS = "settingItemExtra";
    public static final String INTENT_KEY_ITEM_GROUP_EXTRAS = "settingItemGroup";

    public static final String KEY_DVR_SETTING_INFO = "settinginfos";
    public static final String KEY_JSON_OPTION = "options";
    public static final String KEY_JSON_PARAM = "param";
    public static final String KEY_JSON_TYPE = "type";
    /**
     * Item key of the last video-recording entry. Its localized label is stored under the same key
     * in the item map.
     */
    public static final String KEY_VIDEO_EMRGSENSOREN = "EmrGsensorEn";

    /**
     * Marker in itemOptionsProperty for an entry that has no option-list property. For such an
     * entry matchInPropertyTable reads only the value property, clears settingOptions and enables
     * the entry when the value is present. The *_OPTIONS constants for Frequency, EV, Format SD
     * Card and Restore to Defaults repeat the literal instead of referring to this field, and
     * matchInPropertyTable also compares against the literal, so all of these have to change
     * together.
     */
    public static final String PROPERTY_BASE_REQUIRED = "------";
    public static final String PROPERTY_WIFI = "wifi";

    // Setting values reported by the device
    public static final String KEY_SETTING_VALUE_11V6 = "11V6";
    public static final String KEY_SETTING_VALUE_11V8 = "11V8";
    public static final String KEY_SETTING_VALUE_12V0 = "12V0";
    public static final String KEY_SETTING_VALUE_12V2 = "12V2";
    public static final String KEY_SETTING_VALUE_12V3 = "12V3";
    public static final String KEY_SETTING_VALUE_12V4 = "12V4";
    public static final String KEY_SETTING_VALUE_12V5 = "12V5";
    public static final String KEY_SETTING_VALUE_1MIN = "1MIN";
    public static final String KEY_SETTING_VALUE_3MIN = "3MIN";
    public static final String KEY_SETTING_VALUE_5MIN = "5MIN";
    public static final String KEY_SETTING_VALUE_BEEP = "BEEP";
    public static final String KEY_SETTING_VALUE_BOTH = "BOTH";
    public static final String KEY_SETTING_VALUE_COORDINATES = "COORDINATE";
    public static final String KEY_SETTING_VALUE_DIFFICULT = "Difficult";
    public static final String KEY_SETTING_VALUE_EASY = "Easy";
    public static final String KEY_SETTING_VALUE_GLONASS = "GLONASS";
    public static final String KEY_SETTING_VALUE_GPS = "GPS";
    public static final String KEY_SETTING_VALUE_GSENSOR = "GSENSOR";
    /**
     * Each time-zone code maps in initSettingValueMap to a string_time_zone resource: Z00 to the
     * _p_0 resource, the P codes to the _p_ resources and the M codes to the _m_ resources with
     * the same number.
     */
    public static final String KEY_SETTING_VALUE_GTM0 = "Z00";
    public static final String KEY_SETTING_VALUE_GTM1 = "P01";
    public static final String KEY_SETTING_VALUE_GTM10 = "P10";
    public static final String KEY_SETTING_VALUE_GTM11 = "P11";
    public static final String KEY_SETTING_VALUE_GTM12 = "P12";
    public static final String KEY_SETTING_VALUE_GTM2 = "P02";
    public static final String KEY_SETTING_VALUE_GTM3 = "P03";
    public static final String KEY_SETTING_VALUE_GTM4 = "P04";
    public static final String KEY_SETTING_VALUE_GTM5 = "P05";
    public static final String KEY_SETTING_VALUE_GTM6 = "P06";
    public static final String KEY_SETTING_VALUE_GTM7 = "P07";
    public static final String KEY_SETTING_VALUE_GTM8 = "P08";
    public static final String KEY_SETTING_VALUE_GTM9 = "P09";
    public static final String KEY_SETTING_VALUE_HIDE_ALL = "HIDE";
    public static final String KEY_SETTING_VALUE_HIGH = "High";
    public static final String KEY_SETTING_VALUE_IMPERIAL = "IMPERIAL";
    public static final String KEY_SETTING_VALUE_LEVEL0 = "LEVEL0";
    public static final String KEY_SETTING_VALUE_LEVEL1 = "LEVEL1";
    public static final String KEY_SETTING_VALUE_LEVEL2 = "LEVEL2";
    public static final String KEY_SETTING_VALUE_LEVEL3 = "LEVEL3";
    public static final String KEY_SETTING_VALUE_LEVEL4 = "LEVEL4";
    public static final String KEY_SETTING_VALUE_LEVEL5 = "LEVEL5";
    private static final String KEY_SETTING_VALUE_LONG = "LONG";
    public static final String KEY_SETTING_VALUE_LOW = "Low";
    public static final String KEY_SETTING_VALUE_LOWER_BOUNDS = "LOW";
    public static final String KEY_SETTING_VALUE_MANUAL = "Manual";
    public static final String KEY_SETTING_VALUE_MEDIUM = "Medium";
    public static final String KEY_SETTING_VALUE_METRIC = "METRIC";
    public static final String KEY_SETTING_VALUE_MOTION = "MOTION";
    public static final String KEY_SETTING_VALUE_MUTE = "MUTE";
    public static final String KEY_SETTING_VALUE_M_GTM1 = "M01";
    public static final String KEY_SETTING_VALUE_M_GTM10 = "M10";
    public static final String KEY_SETTING_VALUE_M_GTM11 = "M11";
    public static final String KEY_SETTING_VALUE_M_GTM12 = "M12";
    public static final String KEY_SETTING_VALUE_M_GTM2 = "M02";
    public static final String KEY_SETTING_VALUE_M_GTM3 = "M03";
    public static final String KEY_SETTING_VALUE_M_GTM4 = "M04";
    public static final String KEY_SETTING_VALUE_M_GTM5 = "M05";
    public static final String KEY_SETTING_VALUE_M_GTM6 = "M06";
    public static final String KEY_SETTING_VALUE_M_GTM7 = "M07";
    public static final String KEY_SETTING_VALUE_M_GTM8 = "M08";
    public static final String KEY_SETTING_VALUE_M_GTM9 = "M09";
    /**
     * The four daylight-saving codes map in the value map to the string_daylight_saving_time
     * resources. RtcDaylight in getTestData lists them after OFF.
     */
    public static final String KEY_SETTING_VALUE_M_HOUR = "M1HR";
    public static final String KEY_SETTING_VALUE_M_MIN = "M30MIN";
    public static final String KEY_SETTING_VALUE_OFF = "OFF";
    public static final String KEY_SETTING_VALUE_ON = "ON";
    public static final String KEY_SETTING_VALUE_P_HOUR = "P1HR";
    public static final String KEY_SETTING_VALUE_P_MIN = "P30MIN";
    public static final String KEY_SETTING_VALUE_SCREEN_HEIGHT = "HIGH";
    private static final String KEY_SETTING_VALUE_SHORT = "SHORT";
    private static final String KEY_SETTING_VALUE_SMART_ALERT = "SMART";
    private static final String KEY_SETTING_VALUE_STANDARD_ALERT = "STANDARD";
    /**
     * The storage codes count from 0, while these constants and the display labels count from 1.
     * For example, STOR-TYPE1 is held in TYPE2 here and shows as "Type 2" through the Storage
     * Allocation entry's displayOptions.
     */
    public static final String KEY_SETTING_VALUE_TYPE1 = "STOR-TYPE0";
    public static final String KEY_SETTING_VALUE_TYPE2 = "STOR-TYPE1";
    public static final String KEY_SETTING_VALUE_TYPE3 = "STOR-TYPE2";
    public static final String KEY_SETTING_VALUE_UPPER_BOUND = "MEDIUM";
    public static final String KEY_SETTING_VALUE_USEGPS = "USEGPS";
    public static final String KEY_SETTING_VALUE_VOICE = "VOICE";

    /**
     * Seven exposure steps in the same order as EV_val and EV_val_FN, so one index picks the
     * matching entry in all three arrays.
     */
    public static final String[] RANGE_EV = {"-1.0", "-0.67", "-0.33", "0", "0.33", "0.67", "1.0"};
    public static final String[] RANGE_VR_GSENSOR = {"1", "2", "3", "4", "5", "6"};

    // Video Recording
    public static final String PROPERTY_VIDEO_RECORDING_VIDEO_CLIP_LENGTH = "Camera.Menu.VideoClipTime";
    /**
     * Each setting uses a pair of device property names. The plain name holds the current value
     * and the .List. name holds a comma-separated list of allowed values. For example, getTestData
     * has Camera.Menu.List.VideoClipTime = "1MIN,3MIN,5MIN," and Camera.Menu.VideoClipTime =
     * "1MIN".
     */
    public static final String PROPERTY_VIDEO_RECORDING_VIDEO_CLIP_LENGTH_OPTIONS = "Camera.Menu.List.VideoClipTime";
    public static final String PROPERTY_VIDEO_RECORDING_LOOP = "Camera.Menu.LoopRecording";
    public static final String PROPERTY_VIDEO_RECORDING_LOOP_OPTIONS = "Camera.Menu.List.LoopRecording";
    public static final String PROPERTY_VIDEO_RECORDING_RESOLUTION = "Camera.Menu.VideoRes";
    public static final String PROPERTY_VIDEO_RECORDING_RESOLUTION_OPTIONS = "Camera.Menu.List.VideoRes";
    public static final String PROPERTY_VIDEO_RECORDING_BITRATE = "Camera.Menu.Bitrate";
    public static final String PROPERTY_VIDEO_RECORDING_BITRATE_OPTIONS = "Camera.Menu.List.Bitrate";
    public static final String PROPERTY_VIDEO_RECORDING_FREQUENCY = "Camera.Menu.Flicker";
    /**
     * Frequency has no list property, so matchInPropertyTable stores only its raw value, such as
     * "50Hz" from FLICKER_val, and leaves settingOptions empty.
     */
    public static final String PROPERTY_VIDEO_RECORDING_FREQUENCY_OPTIONS = "------";
    public static final String PROPERTY_VIDEO_RECORDING_WDR = "Camera.Menu.WDR";
    public static final String PROPERTY_VIDEO_RECORDING_WDR_OPTIONS = "Camera.Menu.List.WDR";
    public static final String PROPERTY_VIDEO_RECORDING_HDR = "Camera.Menu.HDR";
    public static final String PROPERTY_VIDEO_RECORDING_HDR_OPTIONS = "Camera.Menu.List.HDR";
    public static final String PROPERTY_VIDEO_RECORDING_EV = "Camera.Menu.EV";
    /**
     * EV has no list property either. Its value arrives as one of the EV_val codes, so
     * getDisplayStringInSettingList looks the value up in EV_val and not in settingOptions.
     */
    public static final String PROPERTY_VIDEO_RECORDING_EV_OPTIONS = "------";
    public static final String PROPERTY_VIDEO_RECORDING_REV = "Camera.Menu.REV";
    public static final String PROPERTY_VIDEO_RECORDING_REV_OPTIONS = "Camera.Menu.List.REV";
    public static final String PROPERTY_VIDEO_RECORDING_G_SENSOR = "Camera.Menu.GSensor";
    public static final String PROPERTY_VIDEO_RECORDING_G_SENSOR_OPTIONS = "Camera.Menu.List.GSensor";
    public static final String PROPERTY_VIDEO_RECORDING_RECORD_SOUND = "Camera.Menu.SndRecord";
    public static final String PROPERTY_VIDEO_RECORDING_RECORD_SOUND_OPTIONS = "Camera.Menu.List.SndRecord";
    public static final String PROPERTY_VIDEO_RECORDING_STAMPS = "Camera.Menu.StampType";
    public static final String PROPERTY_VIDEO_RECORDING_STAMPS_OPTIONS = "Camera.Menu.List.StampType";
    public static final String PROPERTY_VIDEO_RECORDING_SPEED_STAMP = "Camera.Menu.StampSpd";
    public static final String PROPERTY_VIDEO_RECORDING_SPEED_STAMP_OPTIONS = "Camera.Menu.List.StampSpd";
    public static final String PROPERTY_VIDEO_RECORDING_VIDEO_STAMP = "Camera.Menu.VideoStampEn";
    public static final String PROPERTY_VIDEO_RECORDING_VIDEO_STAMP_OPTIONS = "Camera.Menu.List.VideoStampEn";
    public static final String PROPERTY_VIDEO_EMRGSENSOREN = "Camera.Menu.EmrGsensorEn";
    public static final String PROPERTY_VIDEO_EMRGSENSOREN_OPTIONS = "Camera.Menu.List.EmrGsensorEn";

    /**
     * Item keys identify entries in the lists through settingItem and are also the keys of the
     * item-label map. getSettingInfo compares them with equals, so callers must pass the exact
     * text, including spaces and case.
     */
    public static final String KEY_VIDEO_RECORDING_VIDEO_CLIP_LENGTH = "Video Clip Length";
    public static final String KEY_VIDEO_RECORDING_LOOP = "LoopRecording";
    public static final String KEY_VIDEO_RECORDING_RESOLUTION = "Resolution";
    public static final String KEY_VIDEO_RECORDING_BITRATE = "Bitrate";
    public static final String KEY_VIDEO_RECORDING_FREQUENCY = "Frequency";
    public static final String KEY_VIDEO_RECORDING_WDR = "WDR";
    public static final String KEY_VIDEO_RECORDING_HDR = "HDR";
    public static final String KEY_VIDEO_RECORDING_EV = "EV";
    public static final String KEY_VIDEO_RECORDING_REV = "REV";
    public static final String KEY_VIDEO_RECORDING_G_SENSOR = "G-Sensor";
    public static final String KEY_VIDEO_RECORDING_RECORD_SOUND = "Record Sound";
    public static final String KEY_VIDEO_RECORDING_STAMPS = "Stamps";
    public static final String KEY_VIDEO_RECORDING_SPEED_STAMP = "Speed Stamp";
    public static final String KEY_VIDEO_RECORDING_VIDEO_STAMP = "Video Stamp";

    /**
     * Device codes for the seven EV steps. Index i here lines up with entry i of the EV
     * displayOptions and of EV_val_FN, so "EVN033" at index 2 shows as the third display entry,
     * -0.33.
     */
    public static String[] EV_val = {"EVN100", "EVN067", "EVN033", "EV0", "EVP033", "EVP067", "EVP100"};
    /**
     * Labels for the EV steps in the same order as EV_val, with an explicit plus sign on the
     * positive steps.
     */
    public static String[] EV_val_FN = {"-1.0", "-0.67", "-0.33", "0.0", "+0.33", "+0.67", "+1.0"};
    /**
     * Flicker values as the device reports them. getTestData uses the first one as the sample
     * Frequency value.
     */
    public static String[] FLICKER_val = {"50Hz", "60Hz"};

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static SettingOptionsUtils mSettingOptions = null;
    /**
     * Maps each item key to its localized label. initialItemKeyMap fills it.
     */
    private HashMap<String, String> mSettingItemHashMap;
    /**
     * Maps each raw device value to localized or formatted text. initSettingValueMap fills it.
     */
    private HashMap<String, String> mSettingValueHashMap;

    /**
     * Builds the two label maps and the six default lists at once. mContext must be set first,
     * because every init method reads resources or the database through it. The field's "= null"
     * initializer further down runs before this body, so it does not undo the assignment.
     */
    public SettingOptionsUtils(Context context) {
        mContext = context;
        mSettingItemHashMap = new HashMap<String, String>();
        mSettingValueHashMap = new HashMap<String, String>();
        initialItemKeyMap();
        initSettingValueMap();
        // These calls rebuild the static lists that every caller shares, dropping any values
        // matched from an earlier device response.
        initVideoRecordingData();
        initDrivingSafetyData();
        initParkingMode();
        initSafetyCam();
        initSystemData();
        initSystemSubGPSTime();
    }

    /**
     * Clears the value map and refills it from string resources, so calling it again picks up the
     * resources for the Context's current configuration. getStringValueInStringTable matches keys
     * case-sensitively, so each key has to be written exactly as the device sends it.
     */
    private void initSettingValueMap() {
        if (mSettingValueHashMap == null) {
            mSettingValueHashMap = new HashMap<String, String>();
        } else {
            mSettingValueHashMap.clear();
        }
        mSettingValueHashMap.put("High", mContext.getString(R.string.me_hight));
        mSettingValueHashMap.put("Medium", mContext.getString(R.string.me_medium));
        mSettingValueHashMap.put("Low", mContext.getString(R.string.me_low));
        mSettingValueHashMap.put("1MIN", mContext.getString(R.string.me_LED_standby_1min));
        mSettingValueHashMap.put("3MIN", mContext.getString(R.string.me_LED_standby_3min));
        mSettingValueHashMap.put("5MIN", mContext.getString(R.string.me_5min));
        mSettingValueHashMap.put("ON", mContext.getString(R.string.string_switch_on));
        mSettingValueHashMap.put("OFF", mContext.getString(R.string.string_switch_off));
        mSettingValueHashMap.put("IMPERIAL", mContext.getString(R.string.string_imperial));
        mSettingValueHashMap.put("METRIC", mContext.getString(R.string.string_metric));
        mSettingValueHashMap.put("COORDINATE", mContext.getString(R.string.me_coordinates));
        mSettingValueHashMap.put("GSENSOR", mContext.getString(R.string.me_gSensor));
        mSettingValueHashMap.put("HIDE", mContext.getString(R.string.string_hide_all));
        mSettingValueHashMap.put("GPS", mContext.getString(R.string.string_gps));
        mSettingValueHashMap.put("GLONASS", mContext.getString(R.string.string_glonass));
        mSettingValueHashMap.put("MANUAL", mContext.getString(R.string.me_manual));
        mSettingValueHashMap.put("USEGPS", mContext.getString(R.string.string_gps));
        mSettingValueHashMap.put("STOR-TYPE0", mContext.getString(R.string.string_type1));
        mSettingValueHashMap.put("STOR-TYPE1", mContext.getString(R.string.string_type2));
        mSettingValueHashMap.put("STOR-TYPE2", mContext.getString(R.string.string_type3));
        mSettingValueHashMap.put("EASY", mContext.getString(R.string.me_easy));
        mSettingValueHashMap.put("DIFFICULT", mContext.getString(R.string.me_difficult));
        mSettingValueHashMap.put("BEEP", mContext.getString(R.string.me_beep));
        mSettingValueHashMap.put("VOICE", mContext.getString(R.string.me_voice));
        mSettingValueHashMap.put("MUTE", mContext.getString(R.string.string_mute));
        mSettingValueHashMap.put("SHORT", mContext.getString(R.string.string_short));
        mSettingValueHashMap.put("LONG", mContext.getString(R.string.string_long));
        mSettingValueHashMap.put("SMART", mContext.getString(R.string.string_smart_alert));
        mSettingValueHashMap.put("STANDARD", mContext.getString(R.string.string_standard_alert));
        mSettingValueHashMap.put("MOTION", mContext.getString(R.string.me_Motion));
        mSettingValueHashMap.put("LONG", mContext.getString(R.string.string_long));
        mSettingValueHashMap.put("P1HR", mContext.getString(R.string.string_daylight_saving_time_p_hour));
        mSettingValueHashMap.put("M1HR", mContext.getString(R.string.string_daylight_saving_time_m_hour));
        mSettingValueHashMap.put("P30MIN", mContext.getString(R.string.string_daylight_saving_time_p_min));
        mSettingValueHashMap.put("M30MIN", mContext.getString(R.string.string_daylight_saving_time_m_min));
        mSettingValueHashMap.put("Z00", mContext.getString(R.string.string_time_zone_p_0));
        mSettingValueHashMap.put("P01", mContext.getString(R.string.string_time_zone_p_1));
        mSettingValueHashMap.put("P02", mContext.getString(R.string.string_time_zone_p_2));
        mSettingValueHashMap.put("P03", mContext.getString(R.string.string_time_zone_p_3));
        mSettingValueHashMap.put("P04", mContext.getString(R.string.string_time_zone_p_4));
        mSettingValueHashMap.put("P05", mContext.getString(R.string.string_time_zone_p_5));
        mSettingValueHashMap.put("P06", mContext.getString(R.string.string_time_zone_p_6));
        mSettingValueHashMap.put("P07", mContext.getString(R.string.string_time_zone_p_7));
        mSettingValueHashMap.put("P08", mContext.getString(R.string.string_time_zone_p_8));
        mSettingValueHashMap.put("P09", mContext.getString(R.string.string_time_zone_p_9));
        mSettingValueHashMap.put("P10", mContext.getString(R.string.string_time_zone_p_10));
        mSettingValueHashMap.put("P11", mContext.getString(R.string.string_time_zone_p_11));
        mSettingValueHashMap.put("P12", mContext.getString(R.string.string_time_zone_p_12));
        mSettingValueHashMap.put("M01", mContext.getString(R.string.string_time_zone_m_1));
        mSettingValueHashMap.put("M02", mContext.getString(R.string.string_time_zone_m_2));
        mSettingValueHashMap.put("M03", mContext.getString(R.string.string_time_zone_m_3));
        mSettingValueHashMap.put("M04", mContext.getString(R.string.string_time_zone_m_4));
        mSettingValueHashMap.put("M05", mContext.getString(R.string.string_time_zone_m_5));
        mSettingValueHashMap.put("M06", mContext.getString(R.string.string_time_zone_m_6));
        mSettingValueHashMap.put("M07", mContext.getString(R.string.string_time_zone_m_7));
        mSettingValueHashMap.put("M08", mContext.getString(R.string.string_time_zone_m_8));
        mSettingValueHashMap.put("M09", mContext.getString(R.string.string_time_zone_m_9));
        mSettingValueHashMap.put("M10", mContext.getString(R.string.string_time_zone_m_10));
        mSettingValueHashMap.put("M11", mContext.getString(R.string.string_time_zone_m_11));
        mSettingValueHashMap.put("M12", mContext.getString(R.string.string_time_zone_m_12));
        mSettingValueHashMap.put("HIGH", mContext.getString(R.string.me_hight));
        mSettingValueHashMap.put("MEDIUM", mContext.getString(R.string.me_mid));
        mSettingValueHashMap.put("LOW", mContext.getString(R.string.me_low));
        // Cut-off voltage codes become readable voltages through literal text instead of
        // resources. For example, "12V0" shows as "12.0V".
        mSettingValueHashMap.put("11V6", "11.6V");
        mSettingValueHashMap.put("11V8", "11.8V");
        mSettingValueHashMap.put("12V0", "12.0V");
        mSettingValueHashMap.put("12V2", "12.2V");
        mSettingValueHashMap.put("12V3", "12.3V");
        mSettingValueHashMap.put("12V4", "12.4V");
        mSettingValueHashMap.put("12V5", "12.5V");
        // Volume and sensitivity levels show as bare digits, so LEVEL2 displays as "2".
        mSettingValueHashMap.put("LEVEL0", "0");
        mSettingValueHashMap.put("LEVEL1", "1");
        mSettingValueHashMap.put("LEVEL2", "2");
        mSettingValueHashMap.put("LEVEL3", "3");
        mSettingValueHashMap.put("LEVEL4", "4");
        mSettingValueHashMap.put("LEVEL5", "5");
        mSettingValueHashMap.put("BOTH", mContext.getString(R.string.string_montion_and_gsensor));
        mSettingValueHashMap.put("GSENSOR", mContext.getString(R.string.me_gSensor));
        mSettingValueHashMap.put("MOTION", mContext.getString(R.string.me_Motion));

    }

    /**
     * Returns the localized label for an item key. When no label exists it returns the key itself,
     * so an unlabeled item still shows its key text and never null.
     */
    public String getSettingItemInStringTable(String key) {
        if (mSettingItemHashMap != null) {
            String stringTable = mSettingItemHashMap.get(key);
            if (stringTable != null) {
                return stringTable;
            }
        }
        return key;
    }

    /**
     * Uses the same fallback for setting values, and a miss is logged. Lookup is case-sensitive,
     * so the keys are the device's upper-case values.
     */
    public String getStringValueInStringTable(String key) {
        if (mSettingValueHashMap != null) {
            String stringTable = mSettingValueHashMap.get(key);
            if (stringTable != null) {
                return stringTable;
            }
            MLog.i("nabi", "setting value have not translate---" + key);
        }
        return key;
    }

    /**
     * Maps each item key to its localized label. Two keys can share one label: EV and REV both use
     * string_videorecord_ev. The KEY_ constants used below are declared further down the class;
     * they are compile-time constants, so their textual order does not matter here.
     */
    private void initialItemKeyMap() {
        if (mSettingItemHashMap == null) {
            mSettingItemHashMap = new HashMap<String, String>();
        } else {
            mSettingItemHashMap.clear();
        }

        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_VIDEO_CLIP_LENGTH, mContext.getString(R.string.me_videoClipLength));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_LOOP, mContext.getString(R.string.string_loop_recording));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_RESOLUTION, mContext.getString(R.string.string_resolution));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_BITRATE, mContext.getString(R.string.string_bitrate));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_FREQUENCY, mContext.getString(R.string.string_videorecord_frequency));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_WDR, mContext.getString(R.string.me_wdr));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_HDR, mContext.getString(R.string.string_HDR));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_EV, mContext.getString(R.string.string_videorecord_ev));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_REV, mContext.getString(R.string.string_videorecord_ev));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_G_SENSOR, mContext.getString(R.string.me_gSensor));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_RECORD_SOUND, mContext.getString(R.string.string_record_sound));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_VIDEO_STAMP, mContext.getString(R.string.string_video_stamp));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_STAMPS, mContext.getString(R.string.me_stamp));
        mSettingItemHashMap.put(KEY_VIDEO_RECORDING_SPEED_STAMP, mContext.getString(R.string.string_speed_stamp));
        mSettingItemHashMap.put(KEY_VIDEO_EMRGSENSOREN, mContext.getString(R.string.string_auto_glock));

        // for Driving Safety
        mSettingItemHashMap.put(KEY_DRIVING_SAFETY_CALIBRATION, mContext.getString(R.string.calibration));
        mSettingItemHashMap.put(KEY_DRIVING_SAFETY_LDWS, mContext.getString(R.string.me_LDWS));
        mSettingItemHashMap.put(KEY_DRIVING_SAFETY_FCWS, mContext.getString(R.string.me_FCW));
        mSettingItemHashMap.put(KEY_DRIVING_SAFETY_HEADLIGHT_REMINDER, mContext.getString(R.string.me_remindHeadLight));
        mSettingItemHashMap.put(KEY_DRIVING_SAFETY_FATIGUE_ALERT, mContext.getString(R.string.string_fatigue_alert));
        mSettingItemHashMap.put(KEY_DRIVING_SAFETY_ECO_DRIVE_INDICATOR, mContext.getString(R.string.string_eco_drive_indicator));
        mSettingItemHashMap.put(KEY_DRIVING_SAFETY_STOP_AND_GO, mContext.getString(R.string.string_stop_and_go));

        // for Parking Mode
        mSettingItemHashMap.put(KEY_PARKING_MODE_DETECTION, mContext.getString(R.string.me_detection));
        mSettingItemHashMap.put(KEY_PARKING_MODE_SECURITY_LED_INDICATOR, mContext.getString(R.string.string_security_led_indicator));
        mSettingItemHashMap.put(KEY_PARKING_MODE_DETECTION_METHOD, mContext.getString(R.string.me_detectionMethod));
        mSettingItemHashMap.put(KEY_PARKING_MODE_G_SENSOR, mContext.getString(R.string.me_gsensorSensitivity));
        mSettingItemHashMap.put(KEY_PARKING_MODE_MOTION_DETECTION, mContext.getString(R.string.me_motionDetection));
        mSettingItemHashMap.put(KEY_PARKING_MODE_CUTOFF_VOLTAGE, mContext.getString(R.string.string_cut_off_voltage));

        // for Safety Cam
        mSettingItemHashMap.put(KEY_SAFETYCAM_ALERT_SOUND, mContext.getString(R.string.string_alert_sound));
        mSettingItemHashMap.put(KEY_SAFETYCAM_ALERT_DISTANCE, mContext.getString(R.string.string_alert_distance));
        mSettingItemHashMap.put(KEY_SAFETYCAM_ALERT_METHOD, mContext.getString(R.string.string_alert_method));
        mSettingItemHashMap.put(KEY_SAFETYCAM_THRESHOLD, mContext.getString(R.string.string_threshold));
        mSettingItemHashMap.put(KEY_SAFETYCAM_CRUISE_SPEED_ALERT, mContext.getString(R.string.string_cruise_speed_alert));

        // for System
        mSettingItemHashMap.put(KEY_SYSTEM_SATELLITES, mContext.getString(R.string.string_satellites));
        mSettingItemHashMap.put(KEY_SYSTEM_DATE_TIME, mContext.getString(R.string.string_date_time));
        mSettingItemHashMap.put(KEY_SYSTEM_WELCOME_SOUND, mContext.getString(R.string.me_welcomeSound));
        mSettingItemHashMap.put(KEY_SYSTEM_SYSTEM_SOUND, mContext.getString(R.string.string_system_sound));
        mSettingItemHashMap.put(KEY_SYSTEM_VOLUME, mContext.getString(R.string.me_volume));
        mSettingItemHashMap.put(KEY_SYSTEM_DISTANCE_UNIT, mContext.getString(R.string.me_distanceUnit));
        mSettingItemHashMap.put(KEY_SYSTEM_STORAGE_ALLOCATION, mContext.getString(R.string.string_storage));
        mSettingItemHashMap.put(KEY_SYSTEM_VIDEO_OUTPUT, mContext.getString(R.string.string_video_output));
        mSettingItemHashMap.put(KEY_SYSTEM_FORMAT_SD_CARD, mContext.getString(R.string.string_format_sd_card));
        mSettingItemHashMap.put(KEY_SYSTEM_RESTORE_TO_DEFAULTS, mContext.getString(R.string.me_RestoreToDefault));

        // for System sub GPS time
        mSettingItemHashMap.put(KEY_SYSTEM_DATE_TIME_GPS_TIMEZONE, mContext.getString(R.string.string_time_zone));
        mSettingItemHashMap.put(KEY_SYSTEM_DATE_TIME_GPS_DAYLIGHT, mContext.getString(R.string.string_daylight_saving_time));
    }

    /**
     * Case-insensitive linear search that returns the first matching index, or -1. The EV lookup
     * uses it on EV_val. A null findStr never matches, because equalsIgnoreCase returns false for
     * null.
     */
    public static int FindItem(String[] items, String findStr) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(findStr))
                return i;
        }
        return -1;
    }

    /**
     * The same search over a comma-separated string. String.split drops trailing empty strings, so
     * the device's trailing comma adds no entry: "ON,OFF," gives two items and "OFF" is found at
     * 1. An empty options string splits into one empty item, which only an empty findStr matches.
     * options must not be null.
     */
    public int FindItemByOptions(String options, String findStr) {
        String[] items = options.split(",");

        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(findStr))
                return i;
        }
        return -1;
    }

    /**
     * Returns the display entry at index, or an empty string when index is -1 after a failed
     * search or past the end of the list, so callers get a blank rather than an exception. Entries
     * are not trimmed, so text after a ", " separator keeps its leading space.
     */
    private String getDisplayStringByIndex(String values, int index) {
        String[] items = values.split(",");
        if (index < 0 || index >= items.length)
            return "";
        else
            return items[index];
    }

    // video recording
    static List<SettingsOptionInfo> mVideoRecording;

    /**
     * Returns the shared list itself, not a copy. Once the list exists, the init methods clear and
     * refill this same object, so a reference kept by a screen sees later refreshes, and changes
     * made through it reach every other caller.
     */
    public List<SettingsOptionInfo> getVideoRecordingSettingItem() {
        return mVideoRecording;
    }

    // driving safety
    static List<SettingsOptionInfo> mDrivingSafety;

    /**
     * Same shared-list contract as getVideoRecordingSettingItem, for the seven driving-safety
     * entries.
     */
    public List<SettingsOptionInfo> getDrivingSafetySettingItem() {
        return mDrivingSafety;
    }


    // parking mode
    static List<SettingsOptionInfo> mParkingMode;

    /**
     * Same shared-list contract, for the parking-mode entries.
     */
    public List<SettingsOptionInfo> getParkingModeSettingItem() {
        return mParkingMode;
    }

    // Safety Cam
    static List<SettingsOptionInfo> mSafetyCam;

    /**
     * Same shared-list contract, for the safety-cam entries.
     */
    public List<SettingsOptionInfo> getSafetyCamSettingItem() {
        return mSafetyCam;
    }

    // System
    static List<SettingsOptionInfo> mSystem;

    /**
     * Same shared-list contract, for the system entries; checkDVRTimeSettings reads Date / Time
     * from this list.
     */
    public List<SettingsOptionInfo> getSystemSettingItem() {
        return mSystem;
    }

    // System - GPS DateTime
    static List<SettingsOptionInfo> mSystemSubGPSDateTime;

    /**
     * Same shared-list contract, for the time-zone and daylight-saving entries.
     */
    public List<SettingsOptionInfo> getSystemGPSDateTimeSettingItem() {
        return mSystemSubGPSDateTime;
    }

    /**
     * Returns the first entry whose key equals key exactly (case-sensitive), or null. When two
     * entries carry the same key, only the first can be reached here. list must not be null, so
     * the constructor must already have built the lists.
     */
    private SettingsOptionInfo getSettingItemInSettingList(List<SettingsOptionInfo> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            SettingsOptionInfo info = list.get(i);
            if (info.settingItem.equals(key)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Turns a raw device value into display text. Only type 1 entries with their own
     * displayOptions are converted: the method finds the value's position (in EV_val for EV,
     * otherwise in settingOptions) and returns the display entry at that position. For example,
     * Storage Allocation with options "STOR-TYPE0,STOR-TYPE1,STOR-TYPE2" and value "STOR-TYPE1"
     * gives index 1 and returns "Type 2". Other entries return the value unchanged, and an unknown
     * key returns an empty string.
     */
    private String getDisplayStringInSettingList(List<SettingsOptionInfo> list, String key, String value) {
        SettingsOptionInfo info;
        int i;
        for (i = 0; i < list.size(); i++) {
            info = list.get(i);
            if (info.settingItem.equals(key)) {
                // displayOptions is compared with equals, so it must not be null for any entry in
                // these lists; every init method sets it on each entry it adds.
                if (info.settingType == 1 && !info.displayOptions.equals("")) {
                    int index;
                    // EV values come as codes, not as entries of the options list
                    if (Objects.equals(info.settingItem, KEY_VIDEO_RECORDING_EV)) {
                        index = FindItem(EV_val, value);
                    } else {
                        // For every entry except EV, the position comes from the list the device
                        // reported, so that list's order must match the order of displayOptions.
                        index = FindItemByOptions(info.settingOptions, value);
                    }

                    MLog.i("nabi", "getDisplayStringInSettingList--" + info.settingOptions + ", " + value + ", " + index);

                    // A value missing from the list gives index -1, which getDisplayStringByIndex
                    // turns into an empty string rather than the raw value.
                    return getDisplayStringByIndex(info.displayOptions, index);
                }
                return value;
            }
        }
        return "";
    }


    /**
     * Finds the live entry for key in the group's list. It returns null when the group code is not
     * one of the six or the key is absent. The returned object is the one stored in the list, so
     * changing its fields changes the shared state.
     */
    public SettingsOptionInfo getSettingInfo(int group, String key) {
        SettingsOptionInfo info = null;
        switch (group) {
            case GROUP_VIDEO_RECORDING:
                info = getSettingItemInSettingList(mVideoRecording, key);
                break;
            case GROUP_DRIVING_SAFETY:
                info = getSettingItemInSettingList(mDrivingSafety, key);
                break;
            case GROUP_PARKING_MODE:
                info = getSettingItemInSettingList(mParkingMode, key);
                break;
            case GROUP_SAFETY_CAM:
                info = getSettingItemInSettingList(mSafetyCam, key);
                break;
            case GROUP_SYSTEM:
                info = getSettingItemInSettingList(mSystem, key);
                break;
            case GROUP_SYSTEM_SUB_GPS_DATETIME:
                info = getSettingItemInSettingList(mSystemSubGPSDateTime, key);
                break;
        }
        return info;
    }

    /**
     * Maps a selection index back to the raw device value. For example, index 2 on the options
     * "1MIN,3MIN,5MIN," returns "5MIN". Returns an empty string when no entry with that key has
     * the index in range.
     */
    private String getSettingValueInSettingList(List<SettingsOptionInfo> list, String key, int index) {
        for (int i = 0; i < list.size(); i++) {
            SettingsOptionInfo info = list.get(i);
            if (info.settingItem.equals(key)) {
                String[] items = info.settingOptions.split(",");
                // out of range: keep looking in later items with the same key
                if (index >= 0 && index < items.length)
                    return items[index];
            }
        }
        return "";
    }

    /**
     * Dispatches on group to the raw-value lookup. An unknown group returns an empty string, the
     * same result as an index or key miss, so callers cannot tell these cases apart.
     */
    public String getSettingValueByIndex(int group, String key, int index) {
        String str = "";
        switch (group) {
            case GROUP_VIDEO_RECORDING:
                str = getSettingValueInSettingList(mVideoRecording, key, index);
                break;
            case GROUP_DRIVING_SAFETY:
                str = getSettingValueInSettingList(mDrivingSafety, key, index);
                break;
            case GROUP_PARKING_MODE:
                str = getSettingValueInSettingList(mParkingMode, key, index);
                break;
            case GROUP_SAFETY_CAM:
                str = getSettingValueInSettingList(mSafetyCam, key, index);
                break;
            case GROUP_SYSTEM:
                str = getSettingValueInSettingList(mSystem, key, index);
                break;
            case GROUP_SYSTEM_SUB_GPS_DATETIME:
                str = getSettingValueInSettingList(mSystemSubGPSDateTime, key, index);
                break;
        }
        return str;
    }

    /**
     * Dispatches on group to the display lookup. An unknown group returns the raw value unchanged,
     * but a known group with an unknown key returns an empty string.
     */
    public String getDisplayValueBySettingValue(int group, String key, String value) {
        String str = value;
        switch (group) {
            case GROUP_VIDEO_RECORDING:
                str = getDisplayStringInSettingList(mVideoRecording, key, value);
                break;
            case GROUP_DRIVING_SAFETY:
                str = getDisplayStringInSettingList(mDrivingSafety, key, value);
                break;
            case GROUP_PARKING_MODE:
                str = getDisplayStringInSettingList(mParkingMode, key, value);
                break;
            case GROUP_SAFETY_CAM:
                str = getDisplayStringInSettingList(mSafetyCam, key, value);
                break;
            case GROUP_SYSTEM:
                str = getDisplayStringInSettingList(mSystem, key, value);
                break;
            case GROUP_SYSTEM_SUB_GPS_DATETIME:
                str = getDisplayStringInSettingList(mSystemSubGPSDateTime, key, value);
                break;
        }
        return str;
    }

    /**
     * The Context from the first constructor call. It serves resource lookups, the database query
     * in initVideoRecordingData, DvrManager, the BLE command and reading the wifi preferences.
     */
    private Context mContext = null;

    /**
     * Creates the instance on the first call and returns it on every call after that. The context
     * argument of later calls is ignored, so the first caller's Context is the one kept.
     */
    public static SettingOptionsUtils getInstance(Context context) {
        if (mSettingOptions == null) {
            mSettingOptions = new SettingOptionsUtils(context);
        }
        return mSettingOptions;
    }

    /**
     * check the DVR Time is correct or not.
     */
    private static boolean checkDVRTimeSettings(boolean isSyncDateTime) {
        // Scans mSystem for the Date / Time entry and reports whether a time sync should be sent.
        // It returns true when the caller asked for one or when the entry's value is Manual in any
        // case, such as MANUAL in the test data. The loop stops at the first Date / Time entry
        // either way. If there is no such entry, isSyncDateTime alone decides.
        MLog.i("nabi", "checkDVRTimeSettings");
        boolean needSync = false;
        for (int i = 0; i < mSystem.size(); i++) {
            SettingsOptionInfo sys = mSystem.get(i);
            if (sys.settingItem.equalsIgnoreCase(KEY_SYSTEM_DATE_TIME)) {
                MLog.i("nabi", "checkDVRTimeSettings---datetime: " + sys.settingValue);
                // Any value other than Manual, such as USEGPS, clears needSync, so no sync is sent
                // unless the caller forces one.
                if (sys.settingValue.equalsIgnoreCase("Manual")) {
                    needSync = true;
                    break;
                } else {
                    needSync = false;
                    break;
                }
            }
        }
        return isSyncDateTime || needSync;
    }

    /**
     * Hands the time-setting command to an AsyncTask and does not wait for or check its result.
     * Nothing is sent when CameraCommand returns no URL.
     */
    public static void updateDVRTimeSettings() {
        MLog.i("nabi", "updateDVRTimeSettings");
        URL url = CameraCommand.commandCameraTimeSettingsUrl();
        if (url != null) {
            new CameraCommand.SendRequestNoShowToast().execute(url);
        }
    }

    /**
     * for testing to record all parameters .
     */
    public HashMap<String, String> getTestData() {
        // Returns a fixed parameter map in the same key/value shape as the output of
        // getAllParamFromDevice, so matchInPropertyTable can run without a device. GpsType and
        // RtcGps have empty values here; matchInPropertyTable stores them as an empty
        // settingValue, because it skips only null values.
        HashMap<String, String> allParam = new HashMap<String, String>();
        allParam.put("Camera.Menu.List.GpsType", "GPS,GLONASS,");
        allParam.put("Camera.Menu.List.RtcGps", "MANUAL,USEGPS,");
        // Twenty-five time-zone codes, running from M12 through Z00 to P12, in the comma-separated
        // form the device uses.
        allParam.put("Camera.Menu.List.RtcTimezone", "M12,M11,M10,M09,M08,M07,M06,M05,M04,M03,M02,M01,Z00,P01,P02,P03,P04,P05,P06,P07,P08,P09,P10,P11,P12,");
        allParam.put("Camera.Menu.List.RtcDaylight", "OFF,P1HR,P30MIN,M30MIN,M1HR,");
        allParam.put("Camera.Menu.List.SndWelcome", "ON,OFF,");
        allParam.put("Camera.Menu.List.SndSystem", "ON,OFF,");
        allParam.put("Camera.Menu.List.SndVolume", "LEVEL0,LEVEL1,LEVEL2,LEVEL3,LEVEL4,LEVEL5,");
        allParam.put("Camera.Menu.List.DistanceUnit", "METRIC,IMPERIAL,");
        // This list has no trailing comma. split treats it the same as the lists that have one.
        allParam.put("Camera.Menu.List.StorageAlloc", "STOR-TYPE0,STOR-TYPE1,STOR-TYPE2");
        allParam.put("Camera.Menu.List.VOutFormat", "NTSC,PAL,");
        allParam.put("Camera.Menu.GpsType", "");
        allParam.put("Camera.Menu.RtcGps", "");
        allParam.put("Camera.Menu.RtcTimezone", "P12");
        allParam.put("Camera.Menu.RtcDaylight", "M30MIN");
        allParam.put("Camera.Menu.SndWelcome", "ON");
        allParam.put("Camera.Menu.SndSystem", "ON");
        allParam.put("Camera.Menu.SndVolume", "LEVEL2");
        allParam.put("Camera.Menu.DistanceUnit", "METRIC");
        allParam.put("Camera.Menu.StorageAlloc", "STOR-TYPE1");
        allParam.put("Camera.Menu.VOutFormat", "NTSC");
        allParam.put("Camera.Menu.SD0", "");
        allParam.put("Camera.Menu.List.SpcamAlert", "BEEP,VOICE,OFF,");
        allParam.put("Camera.Menu.List.SpcamDist", "SHORT,MEDIUM,LONG,");
        allParam.put("Camera.Menu.List.SpcamMethod", "SMART,STANDARD,");
        allParam.put("Camera.Menu.List.SpcamThres", "0KMH,10KMH,20KMH,30KMH,40KMH,50KMH,60KMH,");
        allParam.put("Camera.Menu.List.SpcamCruise", "OFF,70KMH,80KMH,90KMH,100KMH,110KMH,120KMH,130KMH,140KMH,");
        allParam.put("Camera.Menu.SpcamAlert", "BEEP");
        allParam.put("Camera.Menu.SpcamDist", "SHORT");
        allParam.put("Camera.Menu.SpcamMethod", "SMART");
        allParam.put("Camera.Menu.SpcamThres", "20KMH");
        allParam.put("Camera.Menu.SpcamCruise", "80KMH");
        allParam.put("Camera.Menu.List.PkMode", "ON,OFF,");
        allParam.put("Camera.Menu.List.PkModeOnce", "ON,OFF,");
        allParam.put("Camera.Menu.List.ScrtyLED", "ON,OFF,");
        allParam.put("Camera.Menu.List.PkDetection", "BOTH,GSENSOR,MOTION,");
        allParam.put("Camera.Menu.List.PkAutoEntry", "EASY,MEDIUM,DIFFICULT,MANUAL,");
        allParam.put("Camera.Menu.List.PkGSensor", "LOW,MEDIUM,HIGH,");
        allParam.put("Camera.Menu.List.PkMotion", "LOW,MEDIUM,HIGH,");
        allParam.put("Camera.Menu.List.OffVoltage", "11V6,11V8,12V0,12V2,");
        allParam.put("Camera.Menu.PkMode", "OFF,");
        allParam.put("Camera.Menu.PkModeOnce", "OFF,");
        allParam.put("Camera.Menu.ScrtyLED", "ON");
        allParam.put("Camera.Menu.PkDetection", "GSENSOR");
        allParam.put("Camera.Menu.PkAutoEntry", "EASY");
        allParam.put("Camera.Menu.PkGSensor", "HIGH");
        allParam.put("Camera.Menu.PkMotion", "MEDIUM");
        allParam.put("Camera.Menu.OffVoltage", "11V8");
        allParam.put("Camera.Menu.List.AdasCalibr", "HIGH,MEDIUM,LOW");
        allParam.put("Camera.Menu.List.LDWS", "BEEP,VOICE,OFF,");
        allParam.put("Camera.Menu.List.FCWS", "BEEP,VOICE,OFF,");
        allParam.put("Camera.Menu.List.HeadLight", "ON,OFF,");
        allParam.put("Camera.Menu.List.FatigueAlert", "2HR,3HR,4HR,OFF,");
        allParam.put("Camera.Menu.List.EcoDrive", "ON,OFF,");
        allParam.put("Camera.Menu.List.SAG", "ON,OFF,");
        allParam.put("Camera.Menu.LDWS", "VOICE");
        allParam.put("Camera.Menu.FCWS", "BEEP");
        allParam.put("Camera.Menu.HeadLight", "ON");
        allParam.put("Camera.Menu.FatigueAlert", "4HR");
        allParam.put("Camera.Menu.EcoDrive", "OFF");
        allParam.put("Camera.Menu.SAG", "OFF");

        allParam.put("Camera.Menu.List.VideoClipTime", "1MIN,3MIN,5MIN,");
        allParam.put("Camera.Menu.List.LoopRecording", "ON,OFF,");
        allParam.put("Camera.Menu.List.Bitrate", "HIGH,MEDIUM,LOW");
        allParam.put("Camera.Menu.List.WDR", "ON,OFF,");
        allParam.put("Camera.Menu.List.HDR", "ON,OFF,");
        allParam.put("Camera.Menu.List.GSensor", "LEVEL0,LEVEL1,LEVEL2,LEVEL3,LEVEL4,LEVEL5,");
        allParam.put("Camera.Menu.List.SndRecord", "ON,OFF,");
        allParam.put("Camera.Menu.List.VideoStampEn", "ON,OFF,");
        allParam.put("Camera.Menu.List.StampType", "COORDINATE,GSENSOR,HIDE,");
        allParam.put("Camera.Menu.List.StampSpd", "ON,OFF,");
        allParam.put("Camera.Menu.List.EmrGsensorEn", "ON,OFF,");

        allParam.put("Camera.Menu.VideoClipTime", "1MIN");
        allParam.put("Camera.Menu.LoopRecording", "ON");
        allParam.put("Camera.Menu.Bitrate", "HIGH");
        // Flicker and EV take their sample values from the shared arrays, so the sample data
        // follows them; EV is set to EV_val[2].
        allParam.put("Camera.Menu.Flicker", FLICKER_val[0]);
        allParam.put("Camera.Menu.WDR", "OFF");
        allParam.put("Camera.Menu.HDR", "ON");
        allParam.put("Camera.Menu.EV", EV_val[2]);
        allParam.put("Camera.Menu.GSensor", "LEVEL2");
        allParam.put("Camera.Menu.SndRecord", "OFF");
        allParam.put("Camera.Menu.VideoStampEn", "ON");
        allParam.put("Camera.Menu.StampType", "COORDINATE");
        allParam.put("Camera.Menu.StampSpd", "ON");
        allParam.put("Camera.Menu.AdasCalibr", "MEDIUM");

        return allParam;
    }

    /**
     * Copies one parsed device response into a list's entries, matching each entry by its property
     * names rather than by its key. Entries whose properties are absent stay as they were, so
     * older values survive unless an init method cleared the list first. For example, with
     * Camera.Menu.List.GpsType = "GPS,GLONASS," and Camera.Menu.GpsType = "GPS", the list has two
     * items, so Satellites gets the options and the value GPS and is enabled.
     */
    private static void matchInPropertyTable(List<SettingsOptionInfo> list, HashMap<String, String> allParam) {
        for (int i = 0; i < list.size(); i++) {
            SettingsOptionInfo info = list.get(i);
            // An entry without an option list takes the value as it is. Format SD Card is enabled
            // whenever its property appears, but its value is blanked.
            if (info.itemOptionsProperty.equals("------")) {
                String value = allParam.get(info.itemProperty);
                if (value != null) {
                    MLog.i("nabi", "1- " + info.settingItem + ", " + value);
                    info.isEnable = true;
                    info.settingOptions = "";
                    if (info.settingItem.equals(KEY_SYSTEM_FORMAT_SD_CARD)) {
                        info.settingValue = "";
                    } else {
                        info.settingValue = value;
                    }
                }

            } else {
                String options = allParam.get(info.itemOptionsProperty);
                // A missing or empty list leaves the entry untouched, including isEnable.
                if (options != null && !options.equals("")) {
                    info.settingOptions = options;
                    // split drops trailing empty strings, so "ON,OFF," gives two items and
                    // "USEGPS," gives one.
                    String[] items = options.split(",");
                    String value = allParam.get(info.itemProperty);
                    MLog.i("nabi", "2- " + info.settingItem + ", options: " + options + ", value:" + value);
                    // With two or more options and a value present, the entry is enabled. REV is
                    // the exception: it stays disabled even though its value is stored.
                    if (value != null && items.length > 1) {
                        info.settingValue = value;
                        if (info.settingItem.equalsIgnoreCase(KEY_VIDEO_RECORDING_REV)) {
                            info.isEnable = false;
                        } else {
                            info.isEnable = true;
                        }
                    } else if (value != null && items.length == 1) {
                        if (info.settingItem.equalsIgnoreCase(KEY_SYSTEM_DATE_TIME) && value.equals("USEGPS")) {
                            info.settingValue = value;
                            info.isEnable = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the shared list, or creates it on first use, and adds the video-recording entries in
     * order with no values yet; matchInPropertyTable later fills settingOptions, settingValue and
     * isEnable. Entries that get no bleProperty assignment here keep whatever default
     * SettingsOptionInfo gives that field.
     */
    public void initVideoRecordingData() {
        if (mVideoRecording == null) {
            mVideoRecording = new ArrayList<>();
        } else {
            mVideoRecording.clear();
        }
        SettingsOptionInfo info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_VIDEO_CLIP_LENGTH;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_VIDEO_CLIP_LENGTH;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_VIDEO_CLIP_LENGTH_OPTIONS;
        info.displayOptions = "";
        // getDisplayStringInSettingList converts only type 1 entries with non-empty
        // displayOptions; it returns every other entry's value as it is.
        info.settingType = 1;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 176;
        mVideoRecording.add(info);


        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_LOOP;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_LOOP;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_LOOP_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_RESOLUTION;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_RESOLUTION;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_RESOLUTION_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 177;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_BITRATE;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_BITRATE;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_BITRATE_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_FREQUENCY;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_FREQUENCY;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_FREQUENCY_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 42;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_WDR;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_WDR;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_WDR_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 184;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_HDR;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_HDR;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_HDR_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_EV;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_EV;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_EV_OPTIONS;
        // EV has its own display list because its value is an EV_val code, not an entry of a
        // device list. The display list has seven entries to line up with EV_val.
        info.displayOptions = "-1.0, -0.67, -0.33, 0.0, +0.33, +0.67, +1.0";
        info.settingType = 1;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 32;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_REV;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_REV;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_REV_OPTIONS;
        // REV reuses the EV display list, but its position is looked up in its device list. It
        // starts disabled, and matchInPropertyTable keeps it disabled.
        info.displayOptions = "-1.0, -0.67, -0.33, 0.0, +0.33, +0.67, +1.0";
        info.settingType = 1;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 136;
        info.isEnable = false;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_G_SENSOR;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_G_SENSOR;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_G_SENSOR_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 49;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_RECORD_SOUND;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_RECORD_SOUND;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_RECORD_SOUND_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_STAMPS;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_STAMPS;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_STAMPS_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 152;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        // Reads the active device configuration from the database while the list is being built,
        // so this init depends on mContext and the database. A null configuration takes the Speed
        // Stamp key.
        DeviceConfigInfo deviceConfig = SQLManager.getInstance(mContext).deviceInfo.getActiveDeviceConfig();
        if (deviceConfig != null && deviceConfig.isShowWifiConnectNotice == 1) {
            info.settingItem = KEY_VIDEO_RECORDING_STAMPS;
        } else {
            info.settingItem = KEY_VIDEO_RECORDING_SPEED_STAMP;
        }
        // The property names are the StampSpd pair whichever key was chosen above, so
        // matchInPropertyTable fills this entry from the same device properties either way.
        info.itemProperty = PROPERTY_VIDEO_RECORDING_SPEED_STAMP;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_SPEED_STAMP_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        info.bleProperty = 151;
        mVideoRecording.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_RECORDING_VIDEO_STAMP;
        info.itemProperty = PROPERTY_VIDEO_RECORDING_VIDEO_STAMP;
        info.itemOptionsProperty = PROPERTY_VIDEO_RECORDING_VIDEO_STAMP_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        mVideoRecording.add(info);


        info = new SettingsOptionInfo();
        info.settingItem = KEY_VIDEO_EMRGSENSOREN;
        info.itemProperty = PROPERTY_VIDEO_EMRGSENSOREN;
        info.itemOptionsProperty = PROPERTY_VIDEO_EMRGSENSOREN_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_VIDEO_RECORDING;
        mVideoRecording.add(info);

    }

    // for Driving Safety
    public static final String PROPERTY_DRIVING_SAFETY_CALIBRATION = "Camera.Menu.AdasCalibr";
    /**
     * Driving-safety property pairs, following the same value and .List. scheme as the
     * video-recording pairs.
     */
    public static final String PROPERTY_DRIVING_SAFETY_CALIBRATION_OPTIONS = "Camera.Menu.List.AdasCalibr";
    public static final String PROPERTY_DRIVING_SAFETY_LDWS = "Camera.Menu.LDWS";
    public static final String PROPERTY_DRIVING_SAFETY_LDWS_OPTIONS = "Camera.Menu.List.LDWS";
    public static final String PROPERTY_DRIVING_SAFETY_FCWS = "Camera.Menu.FCWS";
    public static final String PROPERTY_DRIVING_SAFETY_FCWS_OPTIONS = "Camera.Menu.List.FCWS";
    public static final String PROPERTY_DRIVING_SAFETY_HEADLIGHT_REMINDER = "Camera.Menu.HeadLight";
    public static final String PROPERTY_DRIVING_SAFETY_HEADLIGHT_REMINDER_OPTIONS = "Camera.Menu.List.HeadLight";
    public static final String PROPERTY_DRIVING_SAFETY_FATIGUE_ALERT = "Camera.Menu.FatigueAlert";
    public static final String PROPERTY_DRIVING_SAFETY_FATIGUE_ALERT_OPTIONS = "Camera.Menu.List.FatigueAlert";
    public static final String PROPERTY_DRIVING_SAFETY_ECO_DRIVE_INDICATOR = "Camera.Menu.EcoDrive";
    public static final String PROPERTY_DRIVING_SAFETY_ECO_DRIVE_INDICATOR_OPTIONS = "Camera.Menu.List.EcoDrive";
    public static final String PROPERTY_DRIVING_SAFETY_STOP_AND_GO = "Camera.Menu.SAG";
    public static final String PROPERTY_DRIVING_SAFETY_STOP_AND_GO_OPTIONS = "Camera.Menu.List.SAG";

    public static final String KEY_DRIVING_SAFETY_CALIBRATION = "Calibration";
    public static final String KEY_DRIVING_SAFETY_LDWS = "LDWS";
    public static final String KEY_DRIVING_SAFETY_FCWS = "FCWS";
    public static final String KEY_DRIVING_SAFETY_HEADLIGHT_REMINDER = "Headlight Reminder";
    public static final String KEY_DRIVING_SAFETY_FATIGUE_ALERT = "Fatigue Alert";
    public static final String KEY_DRIVING_SAFETY_ECO_DRIVE_INDICATOR = "Eco Drive Indicator";
    public static final String KEY_DRIVING_SAFETY_STOP_AND_GO = "Stop and GO";

    /**
     * Same clear-and-refill contract as initVideoRecordingData, for seven entries. Calibration and
     * Fatigue Alert are type 1; the rest are type 3. Eco Drive Indicator gets no bleProperty
     * assignment, and Calibration is given 0 explicitly.
     */
    public void initDrivingSafetyData() {
        if (mDrivingSafety == null) {
            mDrivingSafety = new ArrayList<>();
        } else {
            mDrivingSafety.clear();
        }

        SettingsOptionInfo info = new SettingsOptionInfo();
        info.settingItem = KEY_DRIVING_SAFETY_CALIBRATION;
        info.itemProperty = PROPERTY_DRIVING_SAFETY_CALIBRATION;
        info.itemOptionsProperty = PROPERTY_DRIVING_SAFETY_CALIBRATION_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_DRIVING_SAFETY;
        info.bleProperty = 0;
        mDrivingSafety.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_DRIVING_SAFETY_LDWS;
        info.itemProperty = PROPERTY_DRIVING_SAFETY_LDWS;
        info.itemOptionsProperty = PROPERTY_DRIVING_SAFETY_LDWS_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_DRIVING_SAFETY;
        info.bleProperty = 88;
        mDrivingSafety.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_DRIVING_SAFETY_FCWS;
        info.itemProperty = PROPERTY_DRIVING_SAFETY_FCWS;
        info.itemOptionsProperty = PROPERTY_DRIVING_SAFETY_FCWS_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_DRIVING_SAFETY;
        info.bleProperty = 41;
        mDrivingSafety.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_DRIVING_SAFETY_HEADLIGHT_REMINDER;
        info.itemProperty = PROPERTY_DRIVING_SAFETY_HEADLIGHT_REMINDER;
        info.itemOptionsProperty = PROPERTY_DRIVING_SAFETY_HEADLIGHT_REMINDER_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_DRIVING_SAFETY;
        info.bleProperty = 56;
        mDrivingSafety.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_DRIVING_SAFETY_FATIGUE_ALERT;
        info.itemProperty = PROPERTY_DRIVING_SAFETY_FATIGUE_ALERT;
        info.itemOptionsProperty = PROPERTY_DRIVING_SAFETY_FATIGUE_ALERT_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_DRIVING_SAFETY;
        info.bleProperty = 40;
        mDrivingSafety.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_DRIVING_SAFETY_ECO_DRIVE_INDICATOR;
        info.itemProperty = PROPERTY_DRIVING_SAFETY_ECO_DRIVE_INDICATOR;
        info.itemOptionsProperty = PROPERTY_DRIVING_SAFETY_ECO_DRIVE_INDICATOR_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_DRIVING_SAFETY;
        mDrivingSafety.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_DRIVING_SAFETY_STOP_AND_GO;
        info.itemProperty = PROPERTY_DRIVING_SAFETY_STOP_AND_GO;
        info.itemOptionsProperty = PROPERTY_DRIVING_SAFETY_STOP_AND_GO_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_DRIVING_SAFETY;
        info.bleProperty = 144;
        mDrivingSafety.add(info);
    }

    // for Parking Mode
    public static final String PROPERTY_PARKING_MODE_DETECTION = "Camera.Menu.PkMode";
    public static final String PROPERTY_PARKING_MODE_DETECTION_OPTIONS = "Camera.Menu.List.PkMode";
    /**
     * The once-only detection setting has its own value and list properties and is matched like
     * any other entry.
     */
    public static final String PROPERTY_PARKING_MODE_DETECTION_ONCE = "Camera.Menu.PkModeOnce";
    public static final String PROPERTY_PARKING_MODE_DETECTION_OPTIONS_ONCE = "Camera.Menu.List.PkModeOnce";
    public static final String PROPERTY_PARKING_MODE_SECURITY_LED_INDICATOR = "Camera.Menu.ScrtyLED";
    public static final String PROPERTY_PARKING_MODE_SECURITY_LED_INDICATOR_OPTIONS = "Camera.Menu.List.ScrtyLED";
    public static final String PROPERTY_PARKING_MODE_DETECTION_METHOD = "Camera.Menu.PkDetection";
    public static final String PROPERTY_PARKING_MODE_DETECTION_METHOD_OPTIONS = "Camera.Menu.List.PkDetection";
    public static final String PROPERTY_PARKING_MODE_AUTO_ENTRY = "Camera.Menu.PkAutoEntry";
    public static final String PROPERTY_PARKING_MODE_AUTO_ENTRY_OPTIONS = "Camera.Menu.List.PkAutoEntry";
    public static final String PROPERTY_PARKING_MODE_G_SENSOR = "Camera.Menu.PkGSensor";
    public static final String PROPERTY_PARKING_MODE_G_SENSOR_OPTIONS = "Camera.Menu.List.PkGSensor";
    public static final String PROPERTY_PARKING_MODE_MOTION_DETECTION = "Camera.Menu.PkMotion";
    public static final String PROPERTY_PARKING_MODE_MOTION_DETECTION_OPTIONS = "Camera.Menu.List.PkMotion";
    public static final String PROPERTY_PARKING_MODE_CUTOFF_VOLTAGE = "Camera.Menu.OffVoltage";
    public static final String PROPERTY_PARKING_MODE_CUTOFF_VOLTAGE_OPTIONS = "Camera.Menu.List.OffVoltage";

    public static final String KEY_PARKING_MODE_DETECTION = "Detection";
    public static final String KEY_PARKING_MODE_DETECTION_ONCE = "DetectionOnce";
    public static final String KEY_PARKING_MODE_SECURITY_LED_INDICATOR = "Security LED Indicator";
    public static final String KEY_PARKING_MODE_DETECTION_METHOD = "Detection Method";
    public static final String KEY_PARKING_MODE_AUTO_ENTRY = "Auto Entry";
    public static final String KEY_PARKING_MODE_G_SENSOR = "G-Sensor Sensitivitly";
    public static final String KEY_PARKING_MODE_MOTION_DETECTION = "Motion detection";
    /**
     * This key ends with a space, so callers looking the entry up through getSettingInfo must
     * include it.
     */
    public static final String KEY_PARKING_MODE_CUTOFF_VOLTAGE = "Cut-Off Voltage ";

    /**
     * Rebuilds the eight parking-mode entries. DetectionOnce, Auto Entry and Cut-Off Voltage get
     * no bleProperty assignment here.
     */
    public void initParkingMode() {
        if (mParkingMode == null) {
            mParkingMode = new ArrayList<>();
        } else {
            mParkingMode.clear();
        }

        SettingsOptionInfo info = new SettingsOptionInfo();
        info.settingItem = KEY_PARKING_MODE_DETECTION;
        info.itemProperty = PROPERTY_PARKING_MODE_DETECTION;
        info.itemOptionsProperty = PROPERTY_PARKING_MODE_DETECTION_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_PARKING_MODE;
        info.bleProperty = 122;
        mParkingMode.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_PARKING_MODE_DETECTION_ONCE;
        info.itemProperty = PROPERTY_PARKING_MODE_DETECTION_ONCE;
        info.itemOptionsProperty = PROPERTY_PARKING_MODE_DETECTION_OPTIONS_ONCE;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_PARKING_MODE;
        mParkingMode.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_PARKING_MODE_SECURITY_LED_INDICATOR;
        info.itemProperty = PROPERTY_PARKING_MODE_SECURITY_LED_INDICATOR;
        info.itemOptionsProperty = PROPERTY_PARKING_MODE_SECURITY_LED_INDICATOR_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_PARKING_MODE;
        info.bleProperty = 145;
        mParkingMode.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_PARKING_MODE_DETECTION_METHOD;
        info.itemProperty = PROPERTY_PARKING_MODE_DETECTION_METHOD;
        info.itemOptionsProperty = PROPERTY_PARKING_MODE_DETECTION_METHOD_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_PARKING_MODE;
        info.bleProperty = 120;
        mParkingMode.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_PARKING_MODE_AUTO_ENTRY;
        info.itemProperty = PROPERTY_PARKING_MODE_AUTO_ENTRY;
        info.itemOptionsProperty = PROPERTY_PARKING_MODE_AUTO_ENTRY_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_PARKING_MODE;
        mParkingMode.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_PARKING_MODE_G_SENSOR;
        info.itemProperty = PROPERTY_PARKING_MODE_G_SENSOR;
        info.itemOptionsProperty = PROPERTY_PARKING_MODE_G_SENSOR_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_PARKING_MODE;
        info.bleProperty = 121;
        mParkingMode.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_PARKING_MODE_MOTION_DETECTION;
        info.itemProperty = PROPERTY_PARKING_MODE_MOTION_DETECTION;
        info.itemOptionsProperty = PROPERTY_PARKING_MODE_MOTION_DETECTION_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_PARKING_MODE;
        info.bleProperty = 123;
        mParkingMode.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_PARKING_MODE_CUTOFF_VOLTAGE;
        info.itemProperty = PROPERTY_PARKING_MODE_CUTOFF_VOLTAGE;
        info.itemOptionsProperty = PROPERTY_PARKING_MODE_CUTOFF_VOLTAGE_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_PARKING_MODE;
        mParkingMode.add(info);
    }

    // Safety Cam
    public static final String PROPERTY_SAFETYCAM_ALERT_SOUND = "Camera.Menu.SpcamAlert";
    public static final String PROPERTY_SAFETYCAM_ALERT_SOUND_OPTIONS = "Camera.Menu.List.SpcamAlert";
    public static final String PROPERTY_SAFETYCAM_ALERT_DISTANCE = "Camera.Menu.SpcamDist";
    public static final String PROPERTY_SAFETYCAM_ALERT_DISTANCE_OPTIONS = "Camera.Menu.List.SpcamDist";
    public static final String PROPERTY_SAFETYCAM_ALERT_METHOD = "Camera.Menu.SpcamMethod";
    public static final String PROPERTY_SAFETYCAM_ALERT_METHOD_OPTIONS = "Camera.Menu.List.SpcamMethod";
    public static final String PROPERTY_SAFETYCAM_THRESHOLD = "Camera.Menu.SpcamThres";
    public static final String PROPERTY_SAFETYCAM_THRESHOLD_OPTIONS = "Camera.Menu.List.SpcamThres";
    public static final String PROPERTY_SAFETYCAM_CRUISE_SPEED_ALERT = "Camera.Menu.SpcamCruise";
    public static final String PROPERTY_SAFETYCAM_CRUISE_SPEED_ALERT_OPTIONS = "Camera.Menu.List.SpcamCruise";

    public static final String KEY_SAFETYCAM_ALERT_SOUND = "Alert Sound";
    public static final String KEY_SAFETYCAM_ALERT_DISTANCE = "Alert Distance";
    public static final String KEY_SAFETYCAM_ALERT_METHOD = "Alert Method";
    public static final String KEY_SAFETYCAM_THRESHOLD = "Threshold";
    public static final String KEY_SAFETYCAM_CRUISE_SPEED_ALERT = "Cruise Speed Alert";

    /**
     * Rebuilds the five safety-cam entries. All of them are type 1 with empty displayOptions, so
     * getDisplayValueBySettingValue returns their raw codes, such as "20KMH", unchanged.
     */
    public void initSafetyCam() {
        if (mSafetyCam == null) {
            mSafetyCam = new ArrayList<>();
        } else {
            mSafetyCam.clear();
        }

        SettingsOptionInfo info = new SettingsOptionInfo();
        info.settingItem = KEY_SAFETYCAM_ALERT_SOUND;
        info.itemProperty = PROPERTY_SAFETYCAM_ALERT_SOUND;
        info.itemOptionsProperty = PROPERTY_SAFETYCAM_ALERT_SOUND_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SAFETY_CAM;
        info.bleProperty = 148;
        mSafetyCam.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SAFETYCAM_ALERT_DISTANCE;
        info.itemProperty = PROPERTY_SAFETYCAM_ALERT_DISTANCE;
        info.itemOptionsProperty = PROPERTY_SAFETYCAM_ALERT_DISTANCE_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SAFETY_CAM;
        info.bleProperty = 149;
        mSafetyCam.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SAFETYCAM_ALERT_METHOD;
        info.itemProperty = PROPERTY_SAFETYCAM_ALERT_METHOD;
        info.itemOptionsProperty = PROPERTY_SAFETYCAM_ALERT_METHOD_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SAFETY_CAM;
        info.bleProperty = 150;
        mSafetyCam.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SAFETYCAM_THRESHOLD;
        info.itemProperty = PROPERTY_SAFETYCAM_THRESHOLD;
        info.itemOptionsProperty = PROPERTY_SAFETYCAM_THRESHOLD_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SAFETY_CAM;
        mSafetyCam.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SAFETYCAM_CRUISE_SPEED_ALERT;
        info.itemProperty = PROPERTY_SAFETYCAM_CRUISE_SPEED_ALERT;
        info.itemOptionsProperty = PROPERTY_SAFETYCAM_CRUISE_SPEED_ALERT_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SAFETY_CAM;
        mSafetyCam.add(info);
    }

    // System
    public static final String PROPERTY_SYSTEM_SATELLITES = "Camera.Menu.GpsType";
    public static final String PROPERTY_SYSTEM_SATELLITES_OPTIONS = "Camera.Menu.List.GpsType";
    public static final String PROPERTY_SYSTEM_DATE_TIME = "Camera.Menu.RtcGps";
    public static final String PROPERTY_SYSTEM_DATE_TIME_OPTIONS = "Camera.Menu.List.RtcGps";
    public static final String PROPERTY_SYSTEM_WELCOME_SOUND = "Camera.Menu.SndWelcome";
    public static final String PROPERTY_SYSTEM_WELCOME_SOUND_OPTIONS = "Camera.Menu.List.SndWelcome";
    public static final String PROPERTY_SYSTEM_SYSTEM_SOUND = "Camera.Menu.SndSystem";
    public static final String PROPERTY_SYSTEM_SYSTEM_SOUND_OPTIONS = "Camera.Menu.List.SndSystem";
    public static final String PROPERTY_SYSTEM_VOLUME = "Camera.Menu.SndVolume";
    public static final String PROPERTY_SYSTEM_VOLUME_OPTIONS = "Camera.Menu.List.SndVolume";
    public static final String PROPERTY_SYSTEM_DISTANCE_UNIT = "Camera.Menu.DistanceUnit";
    public static final String PROPERTY_SYSTEM_DISTANCE_UNIT_OPTIONS = "Camera.Menu.List.DistanceUnit";
    public static final String PROPERTY_SYSTEM_STORAGE_ALLOCATION = "Camera.Menu.StorageAlloc";
    public static final String PROPERTY_SYSTEM_STORAGE_ALLOCATION_OPTIONS = "Camera.Menu.List.StorageAlloc";
    public static final String PROPERTY_SYSTEM_VIDEO_OUTPUT = "Camera.Menu.VOutFormat";
    public static final String PROPERTY_SYSTEM_VIDEO_OUTPUT_OPTIONS = "Camera.Menu.List.VOutFormat";
    public static final String PROPERTY_SYSTEM_FORMAT_SD_CARD = "Camera.Menu.SD0";
    public static final String PROPERTY_SYSTEM_FORMAT_SD_CARD_OPTIONS = "------";
    public static final String PROPERTY_SYSTEM_RESTORE_TO_DEFAULTS = "Camera.Menu.FactoryReset";
    public static final String PROPERTY_SYSTEM_RESTORE_TO_DEFAULTS_OPTIONS = "------";

    public static final String KEY_SYSTEM_SATELLITES = "Satellites";
    public static final String KEY_SYSTEM_DATE_TIME = "Date / Time";
    public static final String KEY_SYSTEM_WELCOME_SOUND = "Welcome Sound";
    public static final String KEY_SYSTEM_SYSTEM_SOUND = "System Sound";
    public static final String KEY_SYSTEM_VOLUME = "Volume";
    public static final String KEY_SYSTEM_DISTANCE_UNIT = "Distance Unit";
    public static final String KEY_SYSTEM_STORAGE_ALLOCATION = "Storage Allocation";
    public static final String KEY_SYSTEM_VIDEO_OUTPUT = "Video Output";
    public static final String KEY_SYSTEM_FORMAT_SD_CARD = "Format SD Card";
    public static final String KEY_SYSTEM_RESTORE_TO_DEFAULTS = "Restore to Defaults";

    /**
     * Rebuilds the nine system entries. Date / Time is the entry checkDVRTimeSettings inspects,
     * and Format SD Card starts out enabled because it is set so here.
     */
    public void initSystemData() {
        if (mSystem == null) {
            mSystem = new ArrayList<>();
        } else {
            mSystem.clear();
        }

        SettingsOptionInfo info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_SATELLITES;
        info.itemProperty = PROPERTY_SYSTEM_SATELLITES;
        info.itemOptionsProperty = PROPERTY_SYSTEM_SATELLITES_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM;
        info.bleProperty = 48;
        mSystem.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_DATE_TIME;
        info.itemProperty = PROPERTY_SYSTEM_DATE_TIME;
        info.itemOptionsProperty = PROPERTY_SYSTEM_DATE_TIME_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM;
        info.bleProperty = 138;
        mSystem.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_WELCOME_SOUND;
        info.itemProperty = PROPERTY_SYSTEM_WELCOME_SOUND;
        info.itemOptionsProperty = PROPERTY_SYSTEM_WELCOME_SOUND_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_SYSTEM;
        info.bleProperty = 147;
        mSystem.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_SYSTEM_SOUND;
        info.itemProperty = PROPERTY_SYSTEM_SYSTEM_SOUND;
        info.itemOptionsProperty = PROPERTY_SYSTEM_SYSTEM_SOUND_OPTIONS;
        info.displayOptions = "";
        info.settingType = 3;
        info.settingGroup = GROUP_SYSTEM;
        mSystem.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_VOLUME;
        info.itemProperty = PROPERTY_SYSTEM_VOLUME;
        info.itemOptionsProperty = PROPERTY_SYSTEM_VOLUME_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM;
        info.bleProperty = 146;
        mSystem.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_DISTANCE_UNIT;
        info.itemProperty = PROPERTY_SYSTEM_DISTANCE_UNIT;
        info.itemOptionsProperty = PROPERTY_SYSTEM_DISTANCE_UNIT_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM;
        info.bleProperty = 24;
        mSystem.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_STORAGE_ALLOCATION;
        info.itemProperty = PROPERTY_SYSTEM_STORAGE_ALLOCATION;
        info.itemOptionsProperty = PROPERTY_SYSTEM_STORAGE_ALLOCATION_OPTIONS;
        // The labels are positional: entry i labels the i-th code in the device's StorageAlloc
        // list, so STOR-TYPE0 shows as Type 1.
        info.displayOptions = "Type 1,Type 2,Type 3";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM;
        mSystem.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_VIDEO_OUTPUT;
        info.itemProperty = PROPERTY_SYSTEM_VIDEO_OUTPUT;
        info.itemOptionsProperty = PROPERTY_SYSTEM_VIDEO_OUTPUT_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM;
        mSystem.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_FORMAT_SD_CARD;
        info.itemProperty = PROPERTY_SYSTEM_FORMAT_SD_CARD;
        info.itemOptionsProperty = PROPERTY_SYSTEM_FORMAT_SD_CARD_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM;
        // Enabled before any device response arrives, unlike the other entries here, which wait
        // for matchInPropertyTable.
        info.isEnable = true;
        mSystem.add(info);
    }

    // System - GPS DateTime
    public static final String PROPERTY_SYSTEM_DATE_TIME_GPS_TIMEZONE = "Camera.Menu.RtcTimezone";
    public static final String PROPERTY_SYSTEM_DATE_TIME_GPS_TIMEZONE_OPTIONS = "Camera.Menu.List.RtcTimezone";
    public static final String PROPERTY_SYSTEM_DATE_TIME_GPS_DAYLIGHT = "Camera.Menu.RtcDaylight";
    public static final String PROPERTY_SYSTEM_DATE_TIME_GPS_DAYLIGHT_OPTIONS = "Camera.Menu.List.RtcDaylight";

    public static final String KEY_SYSTEM_DATE_TIME_GPS_TIMEZONE = "Time Zone";
    public static final String KEY_SYSTEM_DATE_TIME_GPS_DAYLIGHT = "Daylight Saving Time";

    /**
     * Rebuilds the two entries of the date/time sub-group. Both are type 1 without display lists,
     * so getDisplayValueBySettingValue returns their codes unchanged, and
     * getStringValueInStringTable maps a code such as P08 to its string_time_zone text.
     */
    public void initSystemSubGPSTime() {
        if (mSystemSubGPSDateTime == null) {
            mSystemSubGPSDateTime = new ArrayList<>();
        } else {
            mSystemSubGPSDateTime.clear();
        }

        SettingsOptionInfo info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_DATE_TIME_GPS_TIMEZONE;
        info.itemProperty = PROPERTY_SYSTEM_DATE_TIME_GPS_TIMEZONE;
        info.itemOptionsProperty = PROPERTY_SYSTEM_DATE_TIME_GPS_TIMEZONE_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM_SUB_GPS_DATETIME;
        info.bleProperty = 139;
        mSystemSubGPSDateTime.add(info);

        info = new SettingsOptionInfo();
        info.settingItem = KEY_SYSTEM_DATE_TIME_GPS_DAYLIGHT;
        info.itemProperty = PROPERTY_SYSTEM_DATE_TIME_GPS_DAYLIGHT;
        info.itemOptionsProperty = PROPERTY_SYSTEM_DATE_TIME_GPS_DAYLIGHT_OPTIONS;
        info.displayOptions = "";
        info.settingType = 1;
        info.settingGroup = GROUP_SYSTEM_SUB_GPS_DATETIME;
        info.bleProperty = 137;
        mSystemSubGPSDateTime.add(info);
    }

    /**
     * Refills both label maps from resources without touching the setting lists, so entry values
     * survive and the labels follow the Context's current resources.
     */
    public void updateSettingHashMap(){
        initialItemKeyMap();
        initSettingValueMap();
    }

    /**
     * Resets all six lists to their defaults at once, then fetches the values asynchronously.
     * Until onPostExecute runs, the lists hold no device values, and after a failure they stay
     * that way. The listener gets true or false from onPostExecute.
     */
    public void updateSettingOptionsValue(boolean isSyncDateTime, CameraRequestResultCallback listener) {
        MLog.i("nabi", "updateSettingOptionsValue");
        initVideoRecordingData();
        initDrivingSafetyData();
        initParkingMode();
        initSafetyCam();
        initSystemData();
        initSystemSubGPSTime();
        // execute is called with no arguments; doInBackground builds its own URL.
        new GetMenuSettingsValues(isSyncDateTime, listener).execute();
    }

    /**
     * Same reset, but the request, the matching and any time sync run on the calling thread
     * through DvrManager's remoteCamera. No result is reported back, so callers learn of success
     * only by reading the lists.
     */
    public void updateSettingOptionsValue(boolean isSyncDateTime) {
        MLog.i("nabi", "updateSettingOptionsValue");
        initVideoRecordingData();
        initDrivingSafetyData();
        initParkingMode();
        initSafetyCam();
        initSystemData();
        initSystemSubGPSTime();
        // Without a URL nothing is sent, and the lists stay at the defaults set just above.
        URL url = CameraCommand.commandGetMenuSettingsValuesUrl();
        if (url != null) {
            LogUtils.i("url = " + url.toString());
            DvrManager dvrManager = DvrManager.getInstance(mContext);
            HashMap<String, Object> resultHashMap = dvrManager.remoteCamera.sendCommand(url.toString());
            dvrManager.logCommandResult("GetMenuSettingsValues", resultHashMap);

            // The response counts as usable when both keys are present; the errorCode value itself
            // is not examined. param carries the raw parameter text.
            if (resultHashMap != null && resultHashMap.containsKey("errorCode") &&
                    resultHashMap.containsKey("param")) {
                String responseString = (String) resultHashMap.get("param");
                MLog.i("nabi", "GetMenuSettingsValues ok param---" + responseString);
                HashMap<String, String> allParam = CameraCommand.getAllParamFromDevice(responseString);

                matchInPropertyTable(mVideoRecording, allParam);
                matchInPropertyTable(mDrivingSafety, allParam);
                matchInPropertyTable(mParkingMode, allParam);
                matchInPropertyTable(mSafetyCam, allParam);
                matchInPropertyTable(mSystem, allParam);
                MLog.i("nabi", "-------matchInPropertyTable mSystemSubGPSDateTime--------");
                matchInPropertyTable(mSystemSubGPSDateTime, allParam);

                // The time sync runs only after mSystem has been matched, because
                // checkDVRTimeSettings reads the Date / Time value just stored.
                if (checkDVRTimeSettings(isSyncDateTime)) {
                    url = CameraCommand.commandCameraTimeSettingsUrl();
                    if (url != null) {
                        LogUtils.i("url = " + url.toString());
                        resultHashMap = dvrManager.remoteCamera.sendCommand(url.toString());
                        dvrManager.logCommandResult("SyncDateTime", resultHashMap);
                    }
                }
            }
        }
    }

    /**
     * Overload without a listener; the outcome is only logged.
     */
    public void updateSettingOptionsValueByBt(final boolean isSyncTimeAtStart) {
        updateSettingOptionsValueByBt(isSyncTimeAtStart, null);
    }

    /**
     * The lists are not rebuilt before matching here. Entries whose properties are missing from
     * this BLE response keep the values from the previous match. The listener, if any, gets true or
     * false when the answer has been matched.
     */
    public void updateSettingOptionsValueByBt(final boolean isSyncTimeAtStart, final CameraRequestResultCallback listener) {
        MLog.i("nabi", "updateSettingOptionsValueByBt() isSyncTimeAtStart : "+isSyncTimeAtStart);
        // The reply arrives in the two-argument onCompleted; the one-argument form does nothing.
        BLECommand.getMenuSettingList(mContext, new BleRequestResultCallback() {
            @Override
            public void onCompleted(Object result) {

            }

            @Override
            public void onCompleted(Object result, String content) {
                // result is cast to boolean, so a call that reports success must pass a Boolean. A
                // success with null content still takes the failure path below and reports false.
                if (result != null && (boolean) result) {
                    LogUtils.e("get Menu Setting List result = SUCCESS");
                    MLog.i("nabi", "updateSettingOptionsValueByBt() get Menu Setting List result = SUCCESS");
                    if (content != null) {
                        LogUtils.e("get Menu Setting List ok, content:\n" + content);
                        // DvrManager is fetched here because the time-sync command goes out
                        // through its remoteCamera from inside this callback.
                        DvrManager dvrManager = DvrManager.getInstance(mContext);

                        HashMap<String, String> allParam = CameraCommand.getAllParamFromDevice(content);

                        matchInPropertyTable(mVideoRecording, allParam);
                        matchInPropertyTable(mDrivingSafety, allParam);
                        matchInPropertyTable(mParkingMode, allParam);
                        matchInPropertyTable(mSafetyCam, allParam);
                        matchInPropertyTable(mSystem, allParam);
                        MLog.i("nabi", "-------matchInPropertyTable mSystemSubGPSDateTime--------");
                        matchInPropertyTable(mSystemSubGPSDateTime, allParam);

                        // The sync decision uses the flag passed to this method, which the
                        // callback captures as a final variable.
                        if (checkDVRTimeSettings(isSyncTimeAtStart)) {
                            URL url = CameraCommand.commandCameraTimeSettingsUrl();
                            if (url != null) {
                                LogUtils.i("url = " + url.toString());
                                HashMap<String, Object> resultHashMap = dvrManager.remoteCamera.sendCommand(url.toString());
                                dvrManager.logCommandResult("SyncDateTime", resultHashMap);
                            }
                        }

                        if (listener != null)
                            listener.onCompleted(true);
                        // Returning here keeps the failure log and the false callback below from
                        // running after a success.
                        return;
                    }
                }
                MLog.e("nabi", "get Menu Setting List fail !!!!" + content);
                if (listener != null)
                    listener.onCompleted(false);
            }
        });
    }

    /**
     * Stores a new raw value in the group's list; an unknown group is ignored.
     */
    public void updateSettingItemValue(int group, String key, String value) {
        switch (group) {
            case GROUP_VIDEO_RECORDING:
                updateSettingItemValueInSettingList(mVideoRecording, key, value);
                break;
            case GROUP_DRIVING_SAFETY:
                updateSettingItemValueInSettingList(mDrivingSafety, key, value);
                break;
            case GROUP_PARKING_MODE:
                updateSettingItemValueInSettingList(mParkingMode, key, value);
                break;
            case GROUP_SAFETY_CAM:
                updateSettingItemValueInSettingList(mSafetyCam, key, value);
                break;
            case GROUP_SYSTEM:
                updateSettingItemValueInSettingList(mSystem, key, value);
                break;
            case GROUP_SYSTEM_SUB_GPS_DATETIME:
                updateSettingItemValueInSettingList(mSystemSubGPSDateTime, key, value);
                break;
        }
    }

    /**
     * Compares keys without regard to case and does not stop at the first hit, so every entry with
     * that key gets the value. Nothing changes when no key matches, and isEnable and
     * settingOptions are left as they are.
     */
    private void updateSettingItemValueInSettingList(List<SettingsOptionInfo> list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            SettingsOptionInfo info = list.get(i);
            if (info.settingItem.equalsIgnoreCase(key)) {
                info.settingValue = value;
            }
        }
    }


    /**
     * AsyncTask that requests the menu values in the background and applies them in onPostExecute
     * on the main thread. It is static and reaches the lists through the static fields, so it
     * holds no reference to the outer instance.
     */
    private static class GetMenuSettingsValues extends AsyncTask<URL, Integer, String> {
        private boolean isSyncDateTime;
        private CameraRequestResultCallback listener;

        public GetMenuSettingsValues(boolean isSyncDateTime, CameraRequestResultCallback listener) {
            this.isSyncDateTime = isSyncDateTime;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            String rt = null;
            URL url = CameraCommand.commandGetMenuSettingsValuesUrl();
            if (url != null) {
                rt = CameraCommand.sendRequest(url);
            }
            return rt;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("nabi", "GetMenuSettingsValues back---" + result);
            // The response counts as successful when it contains the text OK anywhere. A null
            // result, or one without OK, reports false and leaves the lists at their reset
            // defaults.
            if (result != null && result.contains("OK")) {
                Log.i("nabi", "GetMenuSettingsValues ok---" + result);
                HashMap<String, String> allParam = CameraCommand.getAllParamFromDevice(result);
                matchInPropertyTable(mVideoRecording, allParam);
                matchInPropertyTable(mDrivingSafety, allParam);
                matchInPropertyTable(mParkingMode, allParam);
                matchInPropertyTable(mSafetyCam, allParam);
                matchInPropertyTable(mSystem, allParam);
                Log.i("nabi", "-------matchInPropertyTable mSystemSubGPSDateTime--------");
                matchInPropertyTable(mSystemSubGPSDateTime, allParam);
                // The sync goes through updateDVRTimeSettings, which is another AsyncTask, so the
                // listener is told true before the sync finishes.
                if (checkDVRTimeSettings(isSyncDateTime)) {
                    updateDVRTimeSettings();
                }

                if (listener != null)
                    listener.onCompleted(true);
            } else {
                if (listener != null) {
                    listener.onCompleted(false);
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Reads the stored wifi access-point text from the app-private SETTING_OPTIONS preferences,
     * returning an empty string when nothing has been saved.
     */
    public String getDVRWifiInfoData() {
        SharedPreferences allParamSp = mContext.getSharedPreferences("com.quanotra.mitube.sharedpreference.SETTING_OPTIONS", Context.MODE_PRIVATE);
        return allParamSp.getString("com.quanotra.mitube.sharedpreference.wifi.ap.info", "");
    }

    /**
     * Writes through the given context rather than mContext, to the same file and key that
     * getDVRWifiInfoData reads. apply() updates the in-memory preferences at once and writes to
     * disk in the background, so a read right afterwards already sees the new text.
     */
    public void saveDVRWifiInfoData(Context context, String WifiInfoData) {
        SharedPreferences allParamSp = context.getSharedPreferences("com.quanotra.mitube.sharedpreference.SETTING_OPTIONS", Context.MODE_PRIVATE);
        allParamSp.edit().putString("com.quanotra.mitube.sharedpreference.wifi.ap.info", WifiInfoData).apply();
    }
}
