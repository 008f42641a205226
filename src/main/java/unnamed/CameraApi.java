/*
 * Builds query URLs for a camera's CGI endpoint, sends them one at a time through HttpHelper, and
 * turns the camera's key=value text replies into maps. Requests wait in a shared UrlQueue. A
 * caller proceeds only when its URL is at the head and it wins the busy flag, so two GETs from
 * these methods never overlap. A caller gives up after timeout/100 polls of 100 ms. stop() makes
 * waiting calls return null, and start() clears the queue and enables requests again.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraApi {
    private static CameraApi instance = null;
    private UrlQueue urlQueue;
    /**
     * Volatile so that polling loops on other threads see stop() and return null.
     */
    private volatile boolean stopped = false;
    /**
     * True while one GET is in flight; compareAndSet lets only one head-of-queue caller start a
     * request.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);

    private CameraApi(Context context) {
        this.urlQueue = new UrlQueue();
    }

    /**
     * Only the first call constructs the instance, and any context passed later is ignored; the
     * constructor does not keep it either.
     */
    public static CameraApi getInstance(Context context) {
        if(CameraApi.instance == null) {
            CameraApi.instance = new CameraApi(context);
        }
        return CameraApi.instance;
    }

    private String buildPropertyKey(String key) {
        return "property=" + key;
    }

    /**
     * Maps a three-part menu key to the key that holds its choices, e.g. "Camera.Menu.EV" gives
     * "Camera.Menu.List.EV". Any other part count gives "", so four-part list keys are not treated
     * as menu items.
     */
    private String getMenuListKey(String menuKey) {
        String[] parts = menuKey.split("\\.");
        if (parts.length != 3) {
            return "";
        }
        return "Camera.Menu.List." + parts[2];
    }

    /**
     * Clears URLs left by earlier waits before enabling requests again.
     */
    public void start() {
        if (this.urlQueue != null) {
            this.urlQueue.clear();
        }
        this.stopped = false;
    }

    /**
     * Waiting callers return null on their next check; a GET already running finishes, but its
     * response is dropped.
     */
    public void stop() {
        if (this.urlQueue != null) {
            this.urlQueue.clear();
        }
        this.stopped = true;
    }

    /**
     * A line needs a key and a non-empty value, since "a=" splits into one part and is skipped.
     * Only the text between the first and second "=" is kept, so "a=b=c" stores "b".
     * "Vendor.DeviceInfo." is removed from keys, so "Vendor.DeviceInfo.Model=X" stores Model→X. A
     * later duplicate key overwrites an earlier one.
     */
    public HashMap<String, Object> parseProperties(String propertiesStr) {
        if (propertiesStr == null) {
            return null;
        }
        HashMap<String, Object> propertyMap = new HashMap<String, Object>();
        String[] lines = propertiesStr.split("\n");
        int i = 0;
        while (i < lines.length) {
            String[] itemStr = lines[i].split("=");

            if (itemStr.length > 1) {
                if (itemStr[0].contains("Vendor.DeviceInfo.")) {
                    propertyMap.put(itemStr[0].replace("Vendor.DeviceInfo.", ""), itemStr[1]);
                } else {
                    propertyMap.put(itemStr[0], itemStr[1]);
                }
            }
            i++;
        }
        return propertyMap;
    }

    public URL getDeviceInfoUrl(String ip) {
        String queryString = "";
        queryString += buildPropertyKey(CameraConfig.DEVICE_INFO_KEY);
        return buildUrl(ip, CameraConfig.CGI_PATH, CameraConfig.GET_ACTION, joinParams(queryString));
    }

    public URL getRecordToggleUrl(String ip) {
        String queryString = "";
        queryString += buildPropertyValue(CameraConfig.VIDEO_VALUE, CameraConfig.RECORD_VALUE);
        return buildUrl(ip, CameraConfig.CGI_PATH, CameraConfig.SET_ACTION, joinParams(queryString));
    }

    /**
     * Only the value is URI-encoded; the key goes into the query as given.
     */
    public URL getSetPropertyUrl(String ip, String key, String value) {
        String queryString = "";
        queryString += buildPropertyValue(key, value);
        return buildUrl(ip, CameraConfig.CGI_PATH, CameraConfig.SET_ACTION, joinParams(queryString));
    }

    public URL getRecordStatusUrl(String ip) {
        String queryString = "";
        queryString += buildPropertyKey(CameraConfig.RECORD_STATUS_KEY);
        return buildUrl(ip, CameraConfig.CGI_PATH, CameraConfig.GET_ACTION, joinParams(queryString));
    }

    public URL getMenuListUrl(String ip) {
        String queryString = "";
        queryString += buildPropertyKey(CameraConfig.MENU_LIST_KEY);
        return buildUrl(ip, CameraConfig.CGI_PATH, CameraConfig.GET_ACTION, joinParams(queryString));
    }

    public URL getSettingsUrl(String ip) {
        String queryString = "";
        queryString += buildPropertyKey(CameraConfig.MENU_KEY);
        return buildUrl(ip, CameraConfig.CGI_PATH, CameraConfig.GET_ACTION, joinParams(queryString));
    }

    public URL getWifiUrl(String ip) {
        String ssidParam = buildPropertyKey(CameraConfig.WIFI_SSID_KEY);
        String cryptoParam = buildPropertyKey(CameraConfig.WIFI_CRYPTO_KEY);
        return buildUrl(ip, CameraConfig.CGI_PATH, CameraConfig.GET_ACTION, joinParams(ssidParam, cryptoParam));
    }

    private String buildPropertyValue(String key, String value) {
        return "property=" + key + "&value=" + Uri.encode(value);
    }

    /**
     * Each non-null parameter gets a leading "&", so the result follows "?action=<action>"
     * directly; with no non-null parameter it is "".
     */
    private String joinParams(String... params) {
        String queryString = "";
        for (String param : params) {
            if (param != null) {
                queryString += "&" + param;
            }
        }
        return queryString;
    }

    /**
     * Returns null for a null ip or a malformed URL, and waitForResponse treats a null URL as no
     * request.
     */
    private URL buildUrl(String ip, String path, String action, String queryString) {
        if (ip != null) {
            try {
                return new URL("http://" + ip + path + "?action=" + action + queryString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * retry = timeout / 100, so a 3000 ms timeout allows 30 sleeps of 100 ms before giving up. A
     * timeout under 100 gives up at the first failed check.
     */
    public String fetchResponse(String source, int timeout) {
        if (source == null || this.stopped) {
            return null;
        }
        try {
            URL url = new URL(source);
            int retry = timeout / 100;
            this.urlQueue.enqueue(url);
            int i = 0;
            while (!this.stopped) {
                // The head check keeps arrival order, and the compareAndSet stops a second caller
                // with an equal URL from starting a GET at the same time.
                if (this.urlQueue.isHeadOf(url) && this.busy.compareAndSet(false, true)) {
                    this.urlQueue.dequeue();
                    String response = HttpHelper.get(url);
                    // Cleared before the stop check, so the next caller in line can proceed either
                    // way.
                    this.busy.set(false);
                    if (this.stopped) {
                        return null;
                    }
                    return response;
                } else if (i < retry) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                } else {
                    // Takes this caller's entry out so that it no longer blocks the callers behind
                    // it.
                    this.urlQueue.remove(url);
                    return null;
                }
            }
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when ip is null or the request fails, times out or is stopped. A reply line
     * containing a key keeps the text after the key plus one character, so "<ssid key>=cam" gives
     * "cam". A missing value stays empty, giving "|" when both are absent.
     */
    public HashMap<String, String> getWifiSettings(String ip, int timeout) {
        final URL url = getWifiUrl(ip);
        final HashMap<String, String> wifiSettings = new HashMap<String, String>();

        String response = waitForResponse(url, timeout);

        if(response == null){
            return null;
        }

        String[] lines = response.split( "\n" );

        wifiSettings.put("options", "ssid|password");
        wifiSettings.put("type", "wifi");
        String ssid = "", password = "";
        for ( int i = 0; i < lines.length ; i++ ) {
            String property = lines[i];
            if (property.contains( CameraConfig.WIFI_SSID_KEY)) {
                ssid = property.substring(CameraConfig.WIFI_SSID_KEY.length() + 1);
            } else if (property.contains(CameraConfig.WIFI_CRYPTO_KEY)) {
                password = property.substring(CameraConfig.WIFI_CRYPTO_KEY.length() + 1);
            }
        }
        wifiSettings.put("param", ssid + "|" + password);

        return wifiSettings;
    }

    /**
     * Uses the same queue steps as fetchResponse, but with a built URL; the GET uses the dequeued
     * head, which equals url at that point.
     */
    public String waitForResponse(URL url, int timeout) {
        if (url == null || this.stopped) {
            return null;
        }
        int retry = timeout / 100;
        this.urlQueue.enqueue(url);
        int i = 0;
        while (!this.stopped) {
            if (this.urlQueue.isHeadOf(url) && this.busy.compareAndSet(false, true)) {
                String response = HttpHelper.get(this.urlQueue.dequeue());
                this.busy.set(false);
                if (this.stopped) {
                    return null;
                }
                return response;
            } else if (i < retry) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
            } else {
                this.urlQueue.remove(url);
                return null;
            }
        }
        return null;
    }

    /**
     * fetchedProperties must be non-null, because parseProperties returns null for it and the loop
     * reads its key set. Each three-part key becomes type=key and param=value. Its options are the
     * value under its list key, or "". The order follows HashMap iteration. The Wi-Fi entry comes
     * last and needs its own queued request.
     */
    public ArrayList<HashMap<String, String>> getOptionList(String ip, String fetchedProperties, int timeout) {
        HashMap<String, Object> fethedPropertyMap = parseProperties(fetchedProperties);
        ArrayList<HashMap<String, String>> settingsArray = new ArrayList<HashMap<String, String>>();

        for (String key : fethedPropertyMap.keySet()) {
            String value = (String) fethedPropertyMap.get(key);

            String optionKey = getMenuListKey(key);
            if (optionKey.length() > 0) {
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("type", key);
                hash.put("param", value);
                String optionsValue = (String) fethedPropertyMap.get(optionKey);
                if (optionsValue == null) {
                    optionsValue = "";
                }
                hash.put("options", optionsValue);
                settingsArray.add(hash);
            }
        }
        HashMap<String, String> wifiSettings = getWifiSettings(ip, timeout);
        if (wifiSettings != null) {
            settingsArray.add(wifiSettings);
        }
        return settingsArray;
    }
}
