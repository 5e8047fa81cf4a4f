package io.dcloud.common.core.permission;

import android.app.Activity;

/** Stand-in for the uni-app runtime's permission helper: asks the Activity. */
public class PermissionControler {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
