package com.quanotra.mitube.dvr;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.quanotra.mitube.interfaces.AppPrefs;
import com.quanotra.mitube.interfaces.FileListParser;
import com.quanotra.mitube.interfaces.RuntimePermissionUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers for dashcam files: their kinds, where they go on the phone (under DCIM/PHONE_FOLDER), names,
 * dates and durations.
 */
public class DvrUtils {

    /** The phone folder FileListBaseFragment.isPhonePath recognises. */
    private static final String PHONE_FOLDER = "MiVue";
    private static final String THUMBNAIL_FOLDER = ".thumb";

    public static boolean checkStorageRuntimePermission(Context context) {
        return RuntimePermissionUtils.checkStorage(context);
    }

    public static boolean isComboBTDevice(Context context) {
        return AppPrefs.getComboBTDevice(context);
    }

    public static boolean isVideo(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        return p.endsWith(".mp4") || p.endsWith(".mov") || p.endsWith(".avi") || p.endsWith(".ts");
    }

    public static boolean isPhoto(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png");
    }

    /** The FileType of a device path, from its folder; photos by their name. */
    public static int getFileType(String path) {
        if (path == null) {
            return FileType.NONE;
        } else if (isPhoto(path) || path.contains(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.PHOTO))) {
            return FileType.PHOTO;
        } else if (path.contains(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.EVENT))) {
            return FileType.EVENT;
        } else if (path.contains(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.PARKING))) {
            return FileType.PARKING;
        }
        return FileType.NORMAL;
    }

    /** The device path of a video's log file: the video's path with the extension ".LOG". */
    public static String getLogPath(String devicePath) {
        int dot = devicePath.lastIndexOf('.');
        return (dot > 0 ? devicePath.substring(0, dot) : devicePath) + ".LOG";
    }

    public static String getICatchLogPath(String devicePath) {
        return getLogPath(devicePath);
    }

    public static boolean deleteLocalFile(Context context, String phonePath) {
        return phonePath != null && new File(phonePath).delete();
    }

    /** The device paths in a notification's "key=value" lines (values holding a '\' or '/'). */
    public static ArrayList<String> getFilePaths(String notification) {
        ArrayList<String> paths = new ArrayList<>();
        for (String line : notification.split("\n")) {
            int eq = line.indexOf('=');
            String value = eq < 0 ? "" : line.substring(eq + 1).trim();
            if (value.contains("\\") || value.contains("/")) {
                paths.add(value);
            }
        }
        return paths;
    }

    /** Whether the phone's DCIM storage has more than bytesNeeded free. */
    public static boolean checkAvailableSpace(Context context, long bytesNeeded) {
        return new StatFs(getPhoneFolder().getParent()).getAvailableBytes() > bytesNeeded;
    }

    public static String getMediaType(String remotePath) {
        return isVideo(remotePath) ? "video" : isPhoto(remotePath) ? "photo" : "other";
    }

    /** The video's duration in seconds, or -1 when it can't be read. */
    public static long getDurationOfVideo(Context context, DocumentFile file) {
        return file == null ? -1 : getDuration(context, file.getUri());
    }

    public static long getDurationOfVideo(Context context, String path) {
        return path == null ? -1 : getDuration(context, Uri.fromFile(new File(path)));
    }

    private static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? -1 : Long.parseLong(ms) / 1000;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The device path rebuilt from its parts (split on '\'), e.g. "/SD/Event/F/FILE.MP4". */
    public static String setFormatByPath(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.trim().isEmpty()) {
                sb.append('/').append(part.trim());
            }
        }
        return sb.toString();
    }

    /**
     * The recording time in a file name (its first 14 digits as yyyyMMddHHmmss, or 12 as
     * yyMMddHHmmss), in milliseconds; 0 when the name holds none.
     */
    public static long convertDateFromName(String fileName) {
        String digits = fileName.replaceAll("[^0-9]", "");
        String pattern = digits.length() >= 14 ? "yyyyMMddHHmmss" : digits.length() >= 12 ? "yyMMddHHmmss" : null;
        if (pattern == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(digits.substring(0, pattern.length())).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Where a device file is kept on the phone: DCIM/PHONE_FOLDER and its device path without "/SD". */
    public static String getFilePhonePath(String deviceSubPath) {
        if (TextUtils.isEmpty(deviceSubPath)) {
            return null;
        }
        String path = deviceSubPath.replace('\\', '/');
        if (path.startsWith("/SD/")) {
            path = path.substring(3);
        }
        return new File(getPhoneFolder(), path).getAbsolutePath();
    }

    public static ArrayList<HashMap<String, String>> parseXML(String xml) {
        return FileListParser.parseXML(xml);
    }

    /** The thumbnail cached for a file name; its name holds the file's name. */
    public static String getThumbnailPhonePath(String name) {
        return new File(new File(getPhoneFolder(), THUMBNAIL_FOLDER), name + ".jpg").getAbsolutePath();
    }

    private static File getPhoneFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PHONE_FOLDER);
    }
}
