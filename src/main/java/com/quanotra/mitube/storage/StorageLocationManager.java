package com.quanotra.mitube.storage;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * Where downloaded dashcam files are kept on the phone.
 */
public class StorageLocationManager {

    public static boolean checkIfExists(Context context, String absolutePath) {
        return new File(absolutePath).exists();
    }

    /** The folder dirPath (under DCIM), made when missing; null when it can't be made. */
    public static DocumentFile getDirDocFileInDcim(Context context, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return DocumentFile.fromFile(dir);
    }
}
