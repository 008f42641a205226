package com.quanotra.mitube.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideUtil {

    /** Shows the image file centre-cropped, with the placeholder while loading or when it fails. */
    public static void showCenterCrop(Context context, String filePath, ImageView imageView, int placeholder) {
        Glide.with(context).load(new File(filePath)).centerCrop()
                .placeholder(placeholder).error(placeholder).into(imageView);
    }
}
