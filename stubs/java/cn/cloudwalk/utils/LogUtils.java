package cn.cloudwalk.utils;

import android.util.Log;

/** Stand-in for CloudWalk's log helper. */
public class LogUtils {

    public static String makeLogTag(String name) {
        return "CW_" + name;
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }
}
