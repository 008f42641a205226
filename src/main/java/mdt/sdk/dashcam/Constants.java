package mdt.sdk.dashcam;

/**
 * Every field here is a compile-time constant, so javac copies its value into each class that uses
 * it. After changing a value, rebuild those classes as well, or they keep the old one. Some
 * constants share a string or number with another, so a value alone cannot tell them apart. Two
 * such constants also cannot both be case labels in one switch.
 */
public class Constants {

    public static final String KEY_ACTION_MAIN_CAM = "dir"; //main cam folder ex) mi_dashcam:dir//
    public static final String KEY_ACTION_REAR_CAM = "reardir"; //rear cam folder ex) mi_dashcam:reardir//
    public static final String KEY_COUNT = "count"; //file count
    public static final String KEY_OPTIONS = "options"; //available options
    public static final String KEY_PARAMETER = "param"; //current parameter
    public static final String KEY_PERMISSION = "permission"; //permission to modify the settings
    public static final String KEY_LIMIT_CHARACTER = "limit_character"; //available charactrers
    public static final String KEY_LIMIT_LENGTH = "limit_length";       //available character length
    public static final String KEY_TYPE = "type"; //type of latest card. ex) BOSS: 'boss', SP: 'boss_sp', UHS-I: 'boss_uhs_i'
    public static final String KEY_SIZE = "size"; //size of latest card.
    public static final String KEY_PATH = "path"; //path of thumbnail
    public static final String KEY_DESCRIPTION = "description"; //description of thumbnail
    public static final String KEY_SETTINGINFOS = "settinginfos";
    public static final String KEY_HAS_MORE = "has_more";
    /**
     * "errorCode" is camel case while the other keys use underscores, so a map lookup with
     * "error_code" would miss this entry.
     */
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_RESOLUTION = "resolution"; //resolution of video in the file
    public static final String KEY_FPS = "fps"; //fps of video in the file
    public static final String KEY_DURATION = "duration"; //duration of video in the file
    public static final String KEY_DATETIME = "datetime"; //date of file
    /**
     * Same string as TYPE_RTSP_TRANSPORT, so a lookup by either constant reaches the same map
     * entry.
     */
    public static final String KEY_RTSP_TRANSPORT = "rtsp_transport"; //Rtsp transport type(tcp/udp)

    public static final String PARAM_COMPLETE = "complete"; //parameter value of the complete key
    public static final String PARAM_RESET_AFTER_CAMERA_RESTART = "reset_after_camera_restart";
    public static final String PARAM_RESET_AFTER_CAMERA_WIFI_RESTART = "reset_after_camera_wifi_restart";
    public static final String PARAM_RESET_AFTER_DISCONNECT = "reset_after_disconnect";
    public static final String PARAM_RESET_IMMEDIATE = "reset_immediate";

    /**
     * SUCCESS is the only non-negative result code. Failures run from -1 down to -30 with no gaps
     * and each value used once, so the next free code is -31; reusing an existing number would
     * give it two meanings.
     */
    public static final int SUCCESS = 0;         //success
    public static final int ERROR_UNDEFINED = -1;  //error type undefined. It should not happed actually.
    public static final int ERROR_NOT_SUPPORT = -2;        //not support
    public static final int ERROR_INVALID_TOKEN = -3;      //invalid token
    public static final int ERROR_COMMAND_TIMEOUT = -4;    //command timeout
    public static final int ERROR_SEND_COMMAND_ERROR = -5; //sending command error.
    public static final int ERROR_RECEIVED_COMMAND_ERROR = -6; //received command error.
    public static final int ERROR_SESSION_START_FAIL = -7;  //failed to create session.
    public static final int ERROR_REACH_MAX_CLIENT = -8;   //too many clients
    public static final int ERROR_NO_MORE_SPACE = -9;      //no free space available.
    public static final int ERROR_FILE_READ_ONLY = -10;    //failed because file read-only.
    public static final int ERROR_FILE_ERROR = -11;        //file error
    public static final int ERROR_INVALID_PATH = -12;      //invalid file path
    public static final int ERROR_SYSTEM_BUSY = -13;       //system is busy
    public static final int ERROR_CARD_ERROR = -14;        //SD card error.
    public static final int ERROR_CARD_REMOVED = -15;      //SD card is removed.
    public static final int ERROR_FW_ERROR = -16;          //firmware update error.
    public static final int ERROR_HDMI_INSERTED = -17;     //failed because HDMI insterted.
    public static final int ERROR_CONFIG_FILE_NOT_EXIST = -18; //Config file not exist.
    public static final int ERROR_DIR_EXIST = -19;             //Dir already exist(move failed)
    public static final int ERROR_FOLDER_FULL = -20;           //Cant add dir.
    public static final int ERROR_PERMISSION_DENIED = -21;     //Permission denied.
    public static final int ERROR_AUTHENTICATION_FAILED = -22; //Authentication failed.
    public static final int ERROR_DELETE_FAILED = -23;         //Delete failed. [DELETE_FILE NOTIFICATION]
    public static final int ERROR_BATTERY_LOW = -24;           //Battery low. Recording not available.
    public static final int ERROR_PIV_NOT_ALLOWED = -25;       //Playback controlling not allowed while recording.
    public static final int ERROR_FORCE_STOP = -26;            //Playback controlling aborted by 'STOP_STREAM'.
    public static final int ERROR_READY_FOR_REBOOT = -27;      //Reboot. Reboot is in progress
    public static final int ERROR_FILE_DOWNLOADING = -28;      //File download does not complete. It can not be reproduced
    public static final int ERROR_MODE_ERROR = -29;            //The current mode does not support reproduction. (Live mode does not support the reproduction function).
    public static final int ERROR_RECORDING_OPERATION = -30;   //Recording in progress Manipulating files during recording is not possible.

    public static final String TYPE_POWER_VOICE = "power_voice"; //Power Alert sound type, "on"/"off"
    public static final String TYPE_LIGHT_FREQUENCY = "light_frequency"; //Light frequency type.(SJ3000: "50Hz"/"60Hz", A12/A12s: "LightMode_50HZ"/"LightMode_60HZ", Center: "50Hz"/"60Hz")
    public static final String TYPE_VOLUME = "volume";
    public static final String TYPE_AUTO_POWEROFF = "auto_poweroff";
    public static final String TYPE_AUTO_RECORD = "auto_record";
    public static final String TYPE_BATTERY_LEVEL = "battery_level";
    public static final String TYPE_CHECK_AUTO_RECORD = "check_auto_record";
    public static final String TYPE_LANGUAGE = "language";
    public static final String TYPE_FORMAT = "format";
    public static final String TYPE_TV_MODE = "tv_mode";
    public static final String TYPE_CAMERA_RESET = "camera_reset";
    public static final String TYPE_CAMERA_DATE = "camera_date"; //set only (ex: xxxx-mm-dd)
    public static final String TYPE_CAMERA_TIME = "camera_time"; //set only (ex: hh:mm:ss)
    public static final String TYPE_VIDEO_EV = "video_ev";
    public static final String TYPE_MODE = "mode";
    public static final String TYPE_BACK_EV = "back_ev";
    public static final String TYPE_BACK_SENSOR_ROTATE = "back_sensor_rotate";
    public static final String TYPE_STATUS = "status";
    public static final String TYPE_AUTO_SCREEN_POWEROFF = "auto_screen_poweroff";
    public static final String TYPE_BUTTON_SOUND = "button_sound";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_ISO = "iso";
    public static final String TYPE_SHARPNESS = "sharpness";
    public static final String TYPE_STAMP = "stamp";
    public static final String TYPE_STAMP_GPS = "stamp_gps";
    public static final String TYPE_STAMP_ISO = "stamp_iso";
    public static final String TYPE_VIDEO_FREE = "video_free";
    public static final String TYPE_PHOTO_FREE = "photo_free";
    public static final String TYPE_CAMERA_FREE = "camera_free";
    public static final String TYPE_CARD_STATUS = "card_status";
    public static final String TYPE_CAMERA_TOTAL = "camera_total";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_WIFI_SSID = "wifi_ssid";
    public static final String TYPE_WIFI_PASSWORD = "wifi_password"; //set only
    public static final String TYPE_DUAL_STREAMS = "dual_streams";
    public static final String TYPE_RTSP_TRANSPORT = "rtsp_transport";//mi_dashcam:rtsp_transport,192.168.1.115,udp#
    /**
     * Distinct from TYPE_STREAM_TYPE ("stream_type"); the two differ only by the video_ prefix, so
     * check which string a setting actually uses.
     */
    public static final String TYPE_VIDEO_STREAM_TYPE = "video_stream_type";
    public static final String TYPE_WIFI_RECONNECT = "wifi_reconnect"; //set only, ex)xxxx-mm-dd hh:mm:ss
    public static final String TYPE_RECORDING_SETTING = "recording_setting";
    public static final String TYPE_FILE_PROTECT = "file_protect"; //set only
    public static final String TYPE_VIDEO_DELAY_POWER_OFF = "video_delay_power_off";
    public static final String TYPE_P2P = "p2p";                // parameter: {"otus"/"off"}
    public static final String TYPE_P2P_STATUS = "p2p_status";  // parameter: {"connected"/"connecting"/"disconnect"/"reconnecting"/"connect_fail"}
    public static final String TYPE_P2P_UID = "p2p_uid"; //Get only for P2P UID
    public static final String TYPE_WIFI_STATION = "wifi_station"; //values {on/off}
    public static final String TYPE_WIFI_STATION_SSID = "wifi_station_ssid";//get/set
    public static final String TYPE_WIFI_STATION_PASSWORD = "wifi_station_password";
    public static final String TYPE_WIFI_STATION_TIMEOUT = "wifi_station_timeout"; //set only, ex)xxxx-mm-dd hh:mm:ss
    public static final String TYPE_WIFI_MODE = "wifi_mode"; // p2p
    public static final String TYPE_PIP_ENABLE = "pip_enable";
    public static final String TYPE_PIP_STYLE = "pip_style"; // ps / pip

    //record setting
    public static final String TYPE_CAPTURE_MODE = "capture_mode";
    public static final String TYPE_CONTINUE_SHOT = "continue_shot";
    public static final String TYPE_VIDEO_STAMP = "video_stamp";
    public static final String TYPE_VIDEO_STAMP_TIME = "video_stamp_time";
    public static final String TYPE_VIDEO_STAMP_DATE = "video_stamp_date";
    public static final String TYPE_VIDEO_STAMP_DRIVERID = "video_stamp_driverid";
    public static final String TYPE_VIDEO_HDR = "video_hdr";
    public static final String TYPE_VIDEO_MOTION_DET = "video_motion_det";
    public static final String TYPE_VIDEO_WDR = "video_wdr";
    public static final String TYPE_VIDEO_TIMELAPSE = "video_timelapse";
    public static final String TYPE_VIDEO_RESOLUTION = "video_resolution";
    public static final String TYPE_VIDEO_SLOWMOTION = "video_slowmotion";
    public static final String TYPE_VIDEO_CYCLIC = "video_cyclic";
    public static final String TYPE_VIDEO_BITRATE = "video_bitrate";
    public static final String TYPE_VIDEO_QUALITY = "video_quality";
    public static final String TYPE_VIDEO_AUDIO = "video_audio";
    public static final String TYPE_VIDEO_FISHEYE_MODE = "video_fisheye_mode";

    public static final String TYPE_PHOTO_STAMP = "photo_stamp";
    public static final String TYPE_PHOTO_STAMP_TIME = "photo_stamp_time";
    public static final String TYPE_PHOTO_STAMP_DATE = "photo_stamp_date";
    public static final String TYPE_PHOTO_STAMP_DRIVERID = "photo_stamp_driverid";
    public static final String TYPE_PHOTO_EV = "photo_ev";
    public static final String TYPE_PHOTO_BURST = "photo_burst";
    public static final String TYPE_PHOTO_WDR = "photo_wdr";
    public static final String TYPE_PHOTO_SELFTIMER = "photo_selftimer";
    public static final String TYPE_PHOTO_TIMELAPSE = "photo_timelapse";
    public static final String TYPE_PHOTO_RESOLUTION = "photo_resolution";
    public static final String TYPE_PHOTO_QUALITY = "photo_quality";
    public static final String TYPE_PHOTO_FISHEYE_MODE = "photo_fisheye_mode";

    public static final String TYPE_DRIVERID = "driverid"; //Driver ID.(format in usage: 00000)
    public static final String TYPE_EV = "ev";
    /**
     * The value is "stitching_mode", which the constant name does not spell out; any lookup goes
     * by the string, not the name.
     */
    public static final String TYPE_STITCHIMG_MODE = "stitching_mode";

    public static final String VALUE_PERMISSION_SETTABLE = "settable";
    /**
     * The value is "setonly", not "writeonly"; code comparing a permission string must use this
     * constant or that exact spelling.
     */
    public static final String VALUE_PERMISSION_WRITEONLY = "setonly";
    public static final String VALUE_PERMISSION_READONLY = "readonly";
    public static final String VALUE_PERMISSION_MULTIPLE_SETTABLE = "multiple_settable";

    /**
     * These reuse the strings of KEY_PATH, KEY_SIZE, KEY_FPS, KEY_RESOLUTION, KEY_PERMISSION and
     * KEY_DURATION, so in one HashMap each pair addresses the same entry. Changing one without its
     * partner splits them. VALUE_FILE_DATE is "date" while KEY_DATETIME is "datetime", so those
     * two do not coincide.
     */
    public static final String VALUE_FILE_PATH = "path";
    public static final String VALUE_FILE_SIZE = "size";
    public static final String VALUE_FILE_FPS = "fps";
    public static final String VALUE_FILE_NAME = "name";
    public static final String VALUE_FILE_DATE = "date";
    public static final String VALUE_FILE_RESOLUTION = "resolution";
    public static final String VALUE_FILE_PERMISSION = "permission";
    public static final String VALUE_FILE_DURATION = "duration";

    public static final String TYPE_UPDATE_FIRMWARE = "update_firmware";

    /**
     * VALUE_RTMP_TYPE_OFF and VALUE_P2P_TYPE_OFF are both "off". The RTMP and P2P status sets also
     * share "connecting", "connected", "disconnect" and "reconnecting", so only the setting being
     * read shows which family a value belongs to. Only RTMP has "streaming_fail" and only P2P has
     * "connect_fail".
     */
    public static final String VALUE_RTMP_TYPE_OFF = "off";
    public static final String VALUE_RTMP_TYPE_FACEBOOK = "facebook";
    public static final String VALUE_RTMP_TYPE_YOUTUBE = "youtube";
    public static final String VALUE_RTMP_TYPE_EASYLIVE = "easylive";

    public static final String VALUE_RTMP_STATUS_CONNECTING = "connecting";
    public static final String VALUE_RTMP_STATUS_CONNECTED = "connected";
    public static final String VALUE_RTMP_STATUS_DISCONNECT = "disconnect";
    public static final String VALUE_RTMP_STATUS_STREAMING_FAIL = "streaming_fail";
    public static final String VALUE_RTMP_STATUS_RECONNECTING = "reconnecting";

    public static final String VALUE_P2P_TYPE_OFF = "off";
    public static final String VALUE_P2P_TYPE_OTUS = "otus";

    public static final String VALUE_P2P_STATUS_CONNECTING = "connecting";
    public static final String VALUE_P2P_STATUS_CONNECTED = "connected";
    public static final String VALUE_P2P_STATUS_DISCONNECT = "disconnect";
    public static final String VALUE_P2P_STATUS_RECONNECTING = "reconnecting";
    public static final String VALUE_P2P_STATUS_CONNECT_FAIL = "connect_fail";

    public static final String TYPE_STREAM_CHANNEL = "stream_channel"; //Stream channel, may be "dev" if not use dual stream.
    public static final String TYPE_STREAM_TYPE = "stream_type"; //Stream type: "live" if video(photo only available in live mode), "preview" playback

    public static final String TYPE_LIVE_RESOLUTION = "live_resolution";
    public static final String TYPE_LIVE_BITRATE = "live_bitrate";
    public static final String TYPE_BONJOUR_DISCOVERY_NAME = "bonjour_discovery_name";

    public static final String TYPE_HTTP_PLAYBACK_PORT = "http_playback_port";
    public static final String TYPE_HTTP_DOWNLOAD_PORT = "http_download_port";
    /**
     * Record status values start with a capital letter, unlike the other values here, so
     * String.equals against "standby" or "recording" does not match them.
     */
    public static final String VALUE_RECORD_STATUS_STANDBY = "Standby";
    public static final String VALUE_RECORD_STATUS_RECORDING = "Recording";
    public static final String VALUE_RECORD_STATUS_EMERGENCY = "Emergency";


    public static final String TYPE_RTMP_ENABLE = "rtmp_enable";//values {off,facebook,youtube,easylive}
    public static final String TYPE_RTMP_STREAM_ID = "rtmp_stream_id";
    public static final String TYPE_RTMP_STREAM_ID_FACEBOOK = "rtmp_stream_id_facebook";
    public static final String TYPE_RTMP_STREAM_ID_YOUTUBE = "rtmp_stream_id_youtube";
    public static final String TYPE_RTMP_STREAM_ID_EASYLIVE = "rtmp_stream_id_easylive";
    public static final String TYPE_RTMP_STATUS = "rtmp_status"; // status {connected,disconnect,connecting,reconnecting}
    public static final String TYPE_SENSOR_ROTATE = "sensor_rotate";
    public static final String TYPE_GPS = "gps";
    public static final String TYPE_GPS_VOICE = "gps_voice";
    public static final String TYPE_GPS_TIMEZONE = "gps_timezone";
    public static final String TYPE_FISHEYE_MODE = "fisheye_mode";
    public static final String TYPE_LDWS = "ldws";
    public static final String TYPE_FCWS = "fcws";
    public static final String TYPE_WB = "wb";
    public static final String TYPE_VIDEO_TIMELAPSE_DURATION = "video_timelapse_duration";
    public static final String TYPE_SOS = "sos";
    public static final String TYPE_SENSOR_SENSITIVITY = "sensor_sensitivity";
    public static final String TYPE_SPEED_WARNING = "speed_warning";
    public static final String TYPE_PARKING_MONITOR = "parking_monitor";
    public static final String TYPE_ZOOM_CURRENT = "zoom_current";
    public static final String TYPE_ZOOM_MAX = "zoom_max";


    public static final String TYPE_CAMERA_CLOCK = "camera_clock";


    /**
     * Notification types are ints from 1 to 61, each used exactly once; 0 is kept for an undefined
     * notification.
     */
    public static final int NOTIFICATION_UNDEFINED = 0;            //Undefined notification, should not happend

    public static final int NOTIFICATION_NEW_MW_STATE_PREVIEW = 1;
    public static final int NOTIFICATION_SESSION_DISCON_MANUAL_OP = 2; //session disconnected because of manual operation
    public static final int NOTIFICATION_RES_HDMI_INSERT = 3;
    public static final int NOTIFICATION_STORAGE_RUNOUT = 4;
    public static final int NOTIFICATION_STORAGE_IO_ERROR = 5;
    public static final int NOTIFICATION_MEMORY_RUNOUT = 6;
    public static final int NOTIFICATION_REACH_INDEX_LIMIT = 7;
    public static final int NOTIFICATION_REACH_FILE_LIMIT = 8;
    public static final int NOTIFICATION_CARD_REMOVED = 9;        //Micro SD card removed.
    public static final int NOTIFICATION_CANNOT_ISSUE_PIV = 10; //PIV_QUERY fails because no available free space to capture thumbnail on storage.
    public static final int NOTIFICATION_BOSS_BOOT_READY = 11;
    public static final int NOTIFICATION_BOSS_NET_RECONNECTED = 12;
    public static final int NOTIFICATION_FW_UPGRADE_COMPLETE = 13;
    public static final int NOTIFICATION_GET_FILE_COMPLETE = 14;
    public static final int NOTIFICATION_PUT_FILE_COMPLETE = 15;
    public static final int NOTIFICATION_PUT_FILE_FAIL = 16;
    public static final int NOTIFICATION_DISCONNECT_HDMI = 17;
    public static final int NOTIFICATION_DISCONNECT_SHUTDOWN = 18;
    //dashcam
    public static final int NOTIFICATION_STARTING_VIDEO_RECORD = 19;
    public static final int NOTIFICATION_VIDEO_RECORD_COMPLETE = 20;  //video recording complete. all recorded file count
    public static final int NOTIFICATION_PHOTO_TAKEN = 21;
    public static final int NOTIFICATION_CONTINUE_CAPTURE_START = 22; //continue capture start.
    public static final int NOTIFICATION_CONTINUE_CAPTURE_STOP = 23;  //continue capture stop.
    public static final int NOTIFICATION_CONTINUE_BURST_START = 24;   //start continue burst shutting.
    public static final int NOTIFICATION_CONTINUE_BURST_COMPLETE = 25; //capture complete. all captured url
    public static final int NOTIFICATION_LOW_BATTERY_WARNING = 26;
    public static final int NOTIFICATION_LOW_STORAGE_WARNING = 27;
    public static final int NOTIFICATION_TIMELAPSE_VIDEO_STATUS = 28;
    public static final int NOTIFICATION_TIMELAPSE_PHOTO_STATUS = 29;
    public static final int NOTIFICATION_CAMERA_CONNECT_TO_PC = 30;
    public static final int NOTIFICATION_LOG_UPDATED = 31;
    public static final int NOTIFICATION_POWER_MODE_CHANGE = 32; //Power source mode change

    public static final int NOTIFICATION_VF_START = 33;
    public static final int NOTIFICATION_VF_STOP = 34;
    public static final int NOTIFICATION_AUTO_FILE_DELETE = 35;
    /**
     * Value 36 is skipped here; NOTIFICATION_LOW_SPEED_CARD takes it at the end of the class.
     */
    public static final int NOTIFICATION_QUERY_SESSION_HOLDER = 37;
    public static final int NOTIFICATION_MIC_ON = 38;
    public static final int NOTIFICATION_MIC_OFF = 39;
    public static final int NOTIFICATION_POWER_OFF = 40;
    public static final int NOTIFICATION_REMOVE_BY_USER = 41; //File was removed by user manually
    public static final int NOTIFICATION_FILE_PROTECT_OFF = 42;
    public static final int NOTIFICATION_FILE_PROTECT_ON = 43;

    public static final int NOTIFICATION_AUTO_FILE_CYCLIC = 44;
    public static final int NOTIFICATION_CHANGE_PHOTO_MODE = 45; //camera mode change to photo
    public static final int NOTIFICATION_CHANGE_VIDEO_MODE = 46; //camera mode change to video
    public static final int NOTIFICATION_CHANGE_PLAYBACK_MODE = 47; //camera mode change to Playback

    public static final int NOTIFICATION_CHANGE_PARKING_MONITOR_ON = 48;
    public static final int NOTIFICATION_CHANGE_PARKING_MONITOR_OFF = 49;

    public static final int NOTIFICATION_HEARTBEAT = 50;

    public static final int NOTIFICATION_DISCONNECT = 51; //Camera disconnect client, like change mode.

    public static final int NOTIFICATION_LIVEVIEW_RESET = 52; //Camera start liveview, client need to switch liveview after "start liveview" Command success.
    public static final int NOTIFICATION_CARD_INSERTED = 53;
    public static final int NOTIFICATION_CARD_ERROR = 54;
    public static final int NOTIFICATION_BATTERY_LEVEL_CHANGED = 55;
    public static final int NOTIFICATION_PHOTO_SELFTIMER_COUNT = 56;
    public static final int NOTIFICATION_CAR_GO_FORWARD = 57; //Moving forward notification
    public static final int NOTIFICATION_CAR_GO_BACKWARD = 58; //Backing backward notification

    public static final int NOTIFICATION_VF_STOP_WITH_ACTION_COMPLETE = 59; //Pause parking monitor action complete notification

    public static final int NOTIFICATION_RECORD_FAIL = 60;
    public static final int NOTIFICATION_CHECK_AUTO_RECORD = 61;
    /**
     * Declared out of order, this fills the gap between NOTIFICATION_AUTO_FILE_DELETE (35) and
     * NOTIFICATION_QUERY_SESSION_HOLDER (37). Check the whole list, not just the last line, before
     * choosing a number; the next free one is 62.
     */
    public static final int NOTIFICATION_LOW_SPEED_CARD = 36; //Notify by insert low speed card
}
