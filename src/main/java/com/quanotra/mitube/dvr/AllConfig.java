package com.quanotra.mitube.dvr;

/**
 * The dashcam's folders, as the device names them in its paths (e.g. /SD/Event/F/FILE0001.MP4).
 */
public class AllConfig {

    public enum DeviceFolderType {
        EVENT, NORMAL, PARKING, PHOTO
    }

    public static String getDeviceFolderPath(DeviceFolderType type) {
        switch (type) {
            case EVENT:
                return "/Event";
            case PARKING:
                return "/Parking";
            case PHOTO:
                return "/Photo";
            default:
                return "/Normal";
        }
    }
}
