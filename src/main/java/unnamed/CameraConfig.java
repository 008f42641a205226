/*
 * Shared string constants for camera config requests: the CGI path, the set and get action names,
 * setting keys, and values to compare replies against. The fields are public and not final, so any
 * code can change them.
 */
package unnamed;

public class CameraConfig {
    public static String CGI_PATH = "/cgi-bin/Config.cgi";

    public static String SET_ACTION = "set";
    public static String GET_ACTION = "get";

    public static String WIFI_SSID_KEY = "Net.WIFI_AP.SSID";
    public static String WIFI_CRYPTO_KEY = "Net.WIFI_AP.CryptoKey";
    public static String RECORD_STATUS_KEY = "Camera.Preview.MJPEG.status.record";
    public static String DEVICE_INFO_KEY = "Vendor.DeviceInfo.*";

    public static String RECORD_VALUE = "record";
    public static String VIDEO_VALUE = "Video";
    public static String OK_VALUE = "OK";
    public static String MENU_KEY = "Camera.Menu.*";
    public static String MENU_LIST_KEY = "Camera.Menu.List.*";
}
