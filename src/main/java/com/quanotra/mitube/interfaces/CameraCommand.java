package com.quanotra.mitube.interfaces;

import android.os.AsyncTask;

import com.apkfuns.logutils.LogUtils;
import com.quanotra.mitube.interfaces.network.WifiUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import unnamed.HttpHelper;

/**
 * The dashcam's CGI commands (http://<dashcam>/cgi-bin/Config.cgi), addressed to the Wi-Fi gateway,
 * which is the dashcam while the phone is on its Wi-Fi.
 */
public class CameraCommand {
    private static final String CGI_PATH = "/cgi-bin/Config.cgi";

    private static URL buildRequestUrl(String query) {
        String ip = WifiUtils.getGatewayIP();
        if (ip == null || ip.isEmpty()) {
            return null;
        }
        try {
            return new URL("http://" + ip + CGI_PATH + "?" + query);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL commandGetMenuSettingsValuesUrl() {
        return buildRequestUrl("action=get&property=Camera.Menu.*");
    }

    /** Sets the dashcam's clock to the phone's time. */
    public static URL commandCameraTimeSettingsUrl() {
        String time = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date());
        return buildRequestUrl("action=set&property=TimeSettings&value=" + time);
    }

    /** A page of count files from index from of folder ("<folder>/F" or "<folder>/R"). */
    public static URL commandICatchGetFileListUrl(String folder, int count, int from) {
        return buildRequestUrl("action=dir&property=" + folder + "&format=all&count=" + count + "&from=" + from);
    }

    public static URL commandICatchDeleteFileUrl(String folder, String fileName) {
        return buildRequestUrl("action=del&property=" + folder + "/" + fileName);
    }

    /** The reply's body, or null when there is none. */
    public static String sendRequest(URL url) {
        return HttpHelper.get(url);
    }

    /** The reply's "key=value" lines as a map, keys whole. */
    public static HashMap<String, String> getAllParamFromDevice(String reply) {
        HashMap<String, String> params = new HashMap<>();
        if (reply == null) {
            return params;
        }
        for (String line : reply.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                params.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return params;
    }

    /** Sends the command in the background; its reply is only logged. */
    public static class SendRequestNoShowToast extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... params) {
            String reply = sendRequest(params[0]);
            LogUtils.i("SendRequestNoShowToast " + params[0] + ": " + reply);
            return reply;
        }
    }
}
