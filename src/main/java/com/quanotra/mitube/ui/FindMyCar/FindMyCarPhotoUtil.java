package com.quanotra.mitube.ui.FindMyCar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.util.DisplayMetrics;

import com.apkfuns.logutils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Singleton that holds one shared photo path, FindMyCar/FindMyCar.jpg, under the app's external
 * files directory. Every caller gets the same file.
 */
public class FindMyCarPhotoUtil {
    private final String DEF_FINDMYCAR_PHOTO_OUTPUT_FOLDER_NAME = "FindMyCar";
    private final String DEF_FINDMYCAR_PHOTO_OUTPUT_FILENAME = "FindMyCar.jpg";

    private Context mContext;
    private static FindMyCarPhotoUtil instance;

    private File photoFile;

    /**
     * The path is built once here. If the folder cannot be created, photoFile stays null until
     * createPhotoFile() succeeds later.
     */
    private FindMyCarPhotoUtil(Context ctx) {
        mContext = ctx;
        createPhotoFile();
    }

    /**
     * Only the Context passed on the first call is kept. Later calls ignore their argument and
     * return the existing instance.
     */
    public static FindMyCarPhotoUtil getInstance(Context ctx) {
        if (instance == null) {
            synchronized (FindMyCarPhotoUtil.class) {
                instance = new FindMyCarPhotoUtil(ctx);
            }
        }
        return instance;
    }

    public File getPhotoFile(){
        return photoFile;
    }

    /**
     * Returns false both when no path could be built and when no photo has been written yet.
     */
    public boolean isPhotoFileExisted() {
        if (getPhotoFile() == null)
            return false;

        return photoFile.exists();
    }

    /**
     * mkdir() creates only the last level, so the external files directory must already exist. On
     * failure this returns null and leaves any earlier photoFile unchanged.
     */
    public File createPhotoFile() {
        File dirOutputFolder = new File(mContext.getExternalFilesDir(null), DEF_FINDMYCAR_PHOTO_OUTPUT_FOLDER_NAME);

        /* create output folder if not existing*/
        if (!dirOutputFolder.exists()) {
            if (!dirOutputFolder.mkdir()) {
                LogUtils.e("createPhotoFile(): mkdir fail !");
                return null;
            }
        }

        /* photo file inside the output folder */
        photoFile = new File(dirOutputFolder.getPath(), DEF_FINDMYCAR_PHOTO_OUTPUT_FILENAME);


        return photoFile;
    }

    /**
     * get photo orientation
     * @param strPhotoPath : file name of photo
     * @return the photo orientation
     */
    public int getPhotoOrientation(final String strPhotoPath) {
        final int ANGLE_0 = 0;
        final int ANGLE_90 = 90;
        final int ANGLE_180 = 180;
        final int ANGLE_270 = 270;

        // This stays 0 when the tag is missing, when it holds any value other than the three
        // rotations (e.g. mirrored orientations), or when the file cannot be read.
        int nPhotoOrientationDegree = ANGLE_0;
        try {
            File photoFile = new File(strPhotoPath);
            ExifInterface exif = new ExifInterface(photoFile.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                nPhotoOrientationDegree = ANGLE_90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                nPhotoOrientationDegree = ANGLE_180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                nPhotoOrientationDegree = ANGLE_270;
            }
            LogUtils.e("getPhotoOrientation(): get photo angle = " + nPhotoOrientationDegree);
        } catch (IOException e) {
            LogUtils.e("Error in getPhotoOrientation(): " + e.getMessage());
        }

        return nPhotoOrientationDegree;
    }

    /**
     * auto scale bitmap by screen size
     * @param activity : activity used to get the screen size
     * @param strPhotoPath : file name of photo
     * @return auto scaled bitmap, or null when the file is missing or can't be decoded
     */
    public Bitmap createAutoScaleBitmap(Activity activity, String strPhotoPath) {
        // scale image
        final double DEF_DOUBLE_PHOTO_SCALE = 2.0;
        // Get the dimensions of the screen
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // screen size
        int nTargetW = metrics.widthPixels;
        int nTargetH = metrics.heightPixels;

        // auto scaled size
        int nAutoScaledW = (int)(nTargetW / DEF_DOUBLE_PHOTO_SCALE);
        int nAutoScaledH = (int)(nTargetH / DEF_DOUBLE_PHOTO_SCALE);

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the header sizes into outWidth and outHeight and allocates no
        // pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPhotoPath, bmOptions);
        int nPhotoW = bmOptions.outWidth;
        int nPhotoH = bmOptions.outHeight;

        // compute scale factor and set bmOptions
        int scaleFactor = Math.min(nPhotoW/nAutoScaledW, nPhotoH/nAutoScaledH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        LogUtils.i("createAutoScaleBitmap(): from "+ String.valueOf(nPhotoW) +"x"+ String.valueOf(nPhotoH) +
                " to " + String.valueOf(nAutoScaledW) +"x"+  String.valueOf(nAutoScaledH));
        LogUtils.i("createAutoScaleBitmap(): scaleFactor = "+String.valueOf(scaleFactor));

        // output bitmap
        Bitmap output_bmp = BitmapFactory.decodeFile(strPhotoPath, bmOptions);
        if (output_bmp == null) {
            return null;
        }
        LogUtils.i("createAutoScaleBitmap(): output bmp: w = "+String.valueOf(output_bmp.getWidth())+", h = "+ output_bmp.getHeight());

        // size of output bitmap
        int nSizeOfOutputBMP = 0;
        // getByteCount() exists only from API 12. Older releases multiply row bytes by height
        // instead, and the result is only logged.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            nSizeOfOutputBMP = output_bmp.getRowBytes() * output_bmp.getHeight();
        } else {
            nSizeOfOutputBMP = output_bmp.getByteCount();
        }
        LogUtils.i("createAutoScaleBitmap(): size of bmp = "+String.valueOf(nSizeOfOutputBMP));


        return output_bmp;
    }

    /**
     * auto orientation bitmap by input degrees
     * @param bitmap : bitmap of photo
     * @param orientation : orientation degrees of photo
     * @return auto oriented bitmap, or null for no bitmap
     */
    public Bitmap createAutoOrientationBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // A 90 or 270 degree rotation swaps the width and height of the result. filter=true
        // smooths the resampled pixels.
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * return size of bitmap
     * @param bitmap : bitmap of photo
     * @return size of bitmap
     */
    public int sizeof(Bitmap bitmap) {
        int nSizeOfOutputBMP = 0;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            nSizeOfOutputBMP = bitmap.getRowBytes() * bitmap.getHeight();
        } else {
            nSizeOfOutputBMP = bitmap.getByteCount();
        }

        return nSizeOfOutputBMP;
    }
}
