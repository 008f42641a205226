/*
 * Holds one setting's catalogue entry together with its current state; bleProperty starts
 * undefined, and settingOptions and settingValue start as empty strings rather than null, so
 * callers can call isEmpty or split on them without a null check.
 */
package com.quanotra.mitube.objects;

import com.quanotra.mitube.ui.DashcamSettings.BLESetting.BLESettingPropertyDefine;

/**
 * One entry of the dashcam settings catalogue (SettingOptionsUtils).
 */
public class SettingsOptionInfo {
    public String settingItem;
    public String itemProperty;
    public String itemOptionsProperty;
    public String displayOptions;
    public int settingType;
    public int settingGroup;
    public int bleProperty = BLESettingPropertyDefine.BLE_SETTING_PROPERTY_UNDEFINE;
    public boolean isEnable;
    public String settingOptions = "";
    public String settingValue = "";
}
