package cn.cloudwalk.utils;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/** Stand-in for CloudWalk's screen helper. */
public class UIUtils {

    /** The height, in pixels, of the system bar below the app's window. */
    public static float getBottomHeight(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics window = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(window);
        return real.heightPixels - window.heightPixels;
    }
}
