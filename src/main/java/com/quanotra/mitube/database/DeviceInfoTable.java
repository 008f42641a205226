/*
 * Maps DeviceInfo objects to and from rows of the device_info table, matching devices by Wi-Fi or
 * BT MAC without regard to letter case. Saves are upserts that write only the DeviceInfo fields;
 * the config column, stored as Gson JSON, and the new_* OTA columns are written only by their own
 * update methods, which touch an existing row and never insert one. Marking a device active clears
 * is_active on every row in the same transaction before this row is written, and each single-row
 * read returns the first match or null.
 */
package com.quanotra.mitube.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quanotra.mitube.objects.DashcamType;
import com.quanotra.mitube.objects.DeviceConfigInfo;
import com.quanotra.mitube.objects.DeviceInfo;
import com.quanotra.mitube.retrofit.ota.AudioInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashcams the app knows (SQLManager.deviceInfo). At most one of them is the active device.
 * A device's config and the newest versions the OTA server offers for it are kept in its row.
 */
public class DeviceInfoTable {

    static final String TABLE = "device_info";
    /**
     * Flags are stored as INTEGER 0 or 1, device_type as the DashcamType constant name, and config
     * and new_audio_info as Gson JSON.
     */
    static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " wifi_mac TEXT, bt_mac TEXT, model_name TEXT, device_type TEXT, firmware_version TEXT,"
            + " speedcam_version TEXT, support_ota INTEGER, fb_live_type INTEGER, wifi_ssid TEXT,"
            + " wifi_pwd TEXT, is_active INTEGER, wifi_connected INTEGER, bt_connected INTEGER,"
            + " config TEXT, new_fw_version TEXT, new_fw_size TEXT, new_fw_release_note TEXT,"
            + " new_speedcam_version TEXT, new_speedcam_release_note TEXT, new_audio_info TEXT,"
            + " support_audio INTEGER, audio_version TEXT)";
    /**
     * COLLATE NOCASE makes the match ignore letter case, so a MAC given as aa:bb matches one
     * stored as AA:BB.
     */
    private static final String BY_WIFI_MAC = "wifi_mac = ? COLLATE NOCASE";
    private static final String ACTIVE = "is_active = 1";

    private final SQLiteOpenHelper mHelper;
    private final Gson mGson = new Gson();

    DeviceInfoTable(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    public DeviceInfo getActiveDeviceInfo() {
        List<DeviceInfo> list = query(ACTIVE);
        // query orders by _id, so with more than one active row the oldest is returned; with none,
        // null.
        return list.isEmpty() ? null : list.get(0);
    }

    public DeviceInfo getDeviceInfoByWifiMac(String wifiMac) {
        List<DeviceInfo> list = query(BY_WIFI_MAC, wifiMac);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DeviceInfo> getAllDeviceInfo() {
        // A null selection matches every row, returned in _id order.
        return query(null);
    }

    /** Stores the device under its Wi-Fi MAC. */
    public void saveDeviceInfoFromWifi(DeviceInfo info) {
        save(info, BY_WIFI_MAC, info.deviceWifiMacAddr);
    }

    /** Stores the device under its BT MAC, or under its Wi-Fi MAC when it is known from Wi-Fi. */
    public void saveDeviceInfoFromBT(DeviceInfo info) {
        if (TextUtils.isEmpty(info.deviceWifiMacAddr)) {
            // Without a Wi-Fi MAC only the BT MAC can match an existing row.
            save(info, "bt_mac = ? COLLATE NOCASE", info.deviceBTMacAddr);
        } else {
            // Either MAC matching is enough, so a row first saved from Wi-Fi is updated rather
            // than duplicated; every row that matches is overwritten with the same values.
            save(info, "bt_mac = ? COLLATE NOCASE OR " + BY_WIFI_MAC, info.deviceBTMacAddr, info.deviceWifiMacAddr);
        }
    }

    public DeviceConfigInfo getActiveDeviceConfig() {
        Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"config"}, ACTIVE, null, null, null, null);
        try {
            // null when no row is active or the active row has no config stored yet.
            return c.moveToFirst() && !c.isNull(0) ? mGson.fromJson(c.getString(0), DeviceConfigInfo.class) : null;
        } finally {
            c.close();
        }
    }

    public void updateActiveDeviceConfigInfo(DeviceConfigInfo config) {
        ContentValues values = new ContentValues();
        values.put("config", mGson.toJson(config));
        // With no active row this updates nothing and the config is not stored.
        mHelper.getWritableDatabase().update(TABLE, values, ACTIVE, null);
    }

    public boolean getDeviceIsSupportAudioByWifiMac(String wifiMac) {
        // support_audio is an INTEGER, which getString reads as "1" or "0"; a missing row or NULL
        // gives false.
        return "1".equals(getByWifiMac("support_audio", wifiMac));
    }

    public String getDeviceCurrentAudioVersionByWifiMac(String wifiMac) {
        return getByWifiMac("audio_version", wifiMac);
    }

    public AudioInfoResponse getDeviceNewAudioVersionByWifiMac(String wifiMac) {
        String json = getByWifiMac("new_audio_info", wifiMac);
        // null when the device has no row or no offer was saved; otherwise the stored JSON is
        // parsed back into AudioInfoResponse.
        return json == null ? null : mGson.fromJson(json, AudioInfoResponse.class);
    }

    public String getDeviceNewSpeedcamVersionByWifiMac(String wifiMac) {
        return getByWifiMac("new_speedcam_version", wifiMac);
    }

    public String getDeviceNewSpeedcamReleaseNoteByWifiMac(String wifiMac) {
        return getByWifiMac("new_speedcam_release_note", wifiMac);
    }

    public String getDeviceNewFirmwareVersionByWifiMac(String wifiMac) {
        return getByWifiMac("new_fw_version", wifiMac);
    }

    public String getDeviceNewReleaseNoteByWifiMac(String wifiMac) {
        return getByWifiMac("new_fw_release_note", wifiMac);
    }

    public String getDeviceNewFirmwareSizeByWifiMac(String wifiMac) {
        return getByWifiMac("new_fw_size", wifiMac);
    }

    /** Keeps the newest firmware the OTA server offers for the device. */
    public void saveDeviceNewFirmwareByWifiMac(String wifiMac, String version, String size, String releaseNote) {
        ContentValues values = new ContentValues();
        values.put("new_fw_version", version);
        values.put("new_fw_size", size);
        values.put("new_fw_release_note", releaseNote);
        // Only an existing row is updated; for an unknown Wi-Fi MAC the offer is dropped.
        updateByWifiMac(values, wifiMac);
    }

    /** Keeps the newest speed-cam data the OTA server offers for the device. */
    public void saveDeviceNewSpeedcamByWifiMac(String wifiMac, String version, String releaseNote) {
        ContentValues values = new ContentValues();
        values.put("new_speedcam_version", version);
        values.put("new_speedcam_release_note", releaseNote);
        updateByWifiMac(values, wifiMac);
    }

    /** Keeps the newest voice file the OTA server offers for the device. */
    public void saveDeviceNewAudioByWifiMac(String wifiMac, AudioInfoResponse audioInfo) {
        ContentValues values = new ContentValues();
        values.put("new_audio_info", mGson.toJson(audioInfo));
        updateByWifiMac(values, wifiMac);
    }

    private void updateByWifiMac(ContentValues values, String wifiMac) {
        // Updates every row whose Wi-Fi MAC matches, ignoring case.
        mHelper.getWritableDatabase().update(TABLE, values, BY_WIFI_MAC, new String[]{wifiMac});
    }

    private String getByWifiMac(String column, String wifiMac) {
        Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{column}, BY_WIFI_MAC,
                new String[]{wifiMac}, null, null, null);
        try {
            // Takes the first matching row's value; this query has no ordering.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private void save(DeviceInfo info, String where, String... whereArgs) {
        ContentValues values = new ContentValues();
        values.put("wifi_mac", info.deviceWifiMacAddr);
        values.put("bt_mac", info.deviceBTMacAddr);
        values.put("model_name", info.modelName);
        // The enum is stored by name() and read back with valueOf in query, so renaming a
        // DashcamType constant makes valueOf throw for rows saved under the old name.
        values.put("device_type", info.deviceType == null ? null : info.deviceType.name());
        values.put("firmware_version", info.firmwareVersion);
        values.put("speedcam_version", info.speedCamVersion);
        values.put("support_ota", info.isSupportOTA ? 1 : 0);
        values.put("fb_live_type", info.fbLiveType);
        values.put("wifi_ssid", info.mWifiSSID);
        values.put("wifi_pwd", info.mWifiPwd);
        values.put("is_active", info.isActive ? 1 : 0);
        values.put("wifi_connected", info.isWifiConnected ? 1 : 0);
        values.put("bt_connected", info.isBTConnected ? 1 : 0);
        values.put("support_audio", info.isSupportAudio ? 1 : 0);
        // config and the new_* columns are left out, so an update keeps them and an insert leaves
        // them NULL.
        values.put("audio_version", info.audioVersion);

        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The transaction makes clearing the active flags and writing this row happen together or
        // not at all.
        db.beginTransaction();
        try {
            // Only one device is active at a time.
            if (info.isActive) {
                ContentValues inactive = new ContentValues();
                inactive.put("is_active", 0);
                // All rows, this device's included, are cleared; the write below sets it back to
                // 1.
                db.update(TABLE, inactive, null, null);
            }
            // Update first, and only when no row matched is a new row inserted. Example: a Wi-Fi
            // MAC not yet in the table updates 0 rows, so insert adds it.
            if (db.update(TABLE, values, where, whereArgs) == 0) {
                db.insert(TABLE, null, values);
            }
            // Without setTransactionSuccessful, endTransaction rolls every step back, so an
            // exception before it leaves the table unchanged.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<DeviceInfo> query(String selection, String... selectionArgs) {
        List<DeviceInfo> list = new ArrayList<>();
        // AUTOINCREMENT ids only grow, so ordering by _id keeps rows in insertion order, and the
        // single-row getters take element 0 of it.
        Cursor c = mHelper.getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, "_id");
        try {
            while (c.moveToNext()) {
                DeviceInfo info = new DeviceInfo();
                info.deviceWifiMacAddr = c.getString(c.getColumnIndexOrThrow("wifi_mac"));
                info.deviceBTMacAddr = c.getString(c.getColumnIndexOrThrow("bt_mac"));
                info.modelName = c.getString(c.getColumnIndexOrThrow("model_name"));
                String type = c.getString(c.getColumnIndexOrThrow("device_type"));
                // valueOf throws IllegalArgumentException for a name no DashcamType constant has.
                info.deviceType = type == null ? null : DashcamType.valueOf(type);
                info.firmwareVersion = c.getString(c.getColumnIndexOrThrow("firmware_version"));
                info.speedCamVersion = c.getString(c.getColumnIndexOrThrow("speedcam_version"));
                // Only a stored 1 maps to true.
                info.isSupportOTA = c.getInt(c.getColumnIndexOrThrow("support_ota")) == 1;
                info.fbLiveType = c.getInt(c.getColumnIndexOrThrow("fb_live_type"));
                info.mWifiSSID = c.getString(c.getColumnIndexOrThrow("wifi_ssid"));
                info.mWifiPwd = c.getString(c.getColumnIndexOrThrow("wifi_pwd"));
                info.isActive = c.getInt(c.getColumnIndexOrThrow("is_active")) == 1;
                info.isWifiConnected = c.getInt(c.getColumnIndexOrThrow("wifi_connected")) == 1;
                info.isBTConnected = c.getInt(c.getColumnIndexOrThrow("bt_connected")) == 1;
                info.isSupportAudio = c.getInt(c.getColumnIndexOrThrow("support_audio")) == 1;
                info.audioVersion = c.getString(c.getColumnIndexOrThrow("audio_version"));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
