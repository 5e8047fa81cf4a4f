package com.icbc.bas.face.utils;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the face SDK's image helper. */
public class ImageViewUtil {

    /** Makes the image fill the whole view. */
    public static void matchAll(Context context, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
