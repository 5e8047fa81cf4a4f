package com.icbc.bas.face.defines;

import android.content.Context;

/** Stand-in for the face SDK's error codes and their texts; the codes are the stand-in's own. */
public class LiveCheckError {

    public static final int SUCCESS = 0;
    public static final int CHECK_FAILED = 2001;
    public static final int USER_CANCELED = 2002;

    /** The stand-in's texts are built in, so there is nothing to load. */
    public static void init(Context context) {
    }

    public static String getErrorDesc(int code) {
        switch (code) {
            case SUCCESS:
                return "成功";
            case CHECK_FAILED:
                return "活体检测未通过";
            case USER_CANCELED:
                return "用户取消了检测";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
