/*
 * Turns an image file into Base64 JPEG text at an exact pixel size, logging and giving null when
 * the file won't decode.
 */
package com.syvedex.uniplugin_icbcface.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImgUtil {

    /**
     * Base64 text of the image at path, scaled to width x height and compressed as JPEG; null
     * when the file can't be read as an image.
     */
    public static String getImage(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Logger.LOGE("getImage: can't decode " + path);
            return null;
        }
        // Scaled to exactly width x height with filtering and no regard for aspect ratio, so a 40
        // x 30 image asked for as 80 x 80 comes out stretched.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Base64.DEFAULT breaks its output into lines, so the text holds newlines.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
