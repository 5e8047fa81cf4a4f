/*
 * Checks each permission against the Activity, asks only for the missing ones and keeps the
 * caller's callback in the shared singleton until the forwarded result arrives. When nothing is
 * missing, the callback is answered at once and nothing is kept. The forwarded result is read as
 * all-or-nothing, and the kept callback is answered once and then cleared.
 */
package com.syvedex.uniplugin_icbcface.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks an Activity for permissions. The Activity hands its permission result on to
 * onRequestPermissionsResult, which answers the pending IPermissionsResult.
 */
public class PermissionUtils {

    /**
     * A forwarded result under any other request code is ignored, so the Activity's own requests
     * with other codes never answer the pending callback.
     */
    private static final int REQUEST_CODE = 100;
    private static PermissionUtils instance;

    /**
     * Only one request is outstanding at a time: a second requestPermission before the answer
     * replaces the earlier callback, which is then never answered.
     */
    private IPermissionsResult pendingResult;

    public static synchronized PermissionUtils getInstance() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    /** Passes at once when all are granted; else asks the Activity for the missing ones. */
    public void requestPermission(Activity activity, String[] permissions, IPermissionsResult result) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissions();
            return;
        }
        // Only the missing permissions are asked for: with CAMERA granted and
        // WRITE_EXTERNAL_STORAGE not, the system is asked for the latter alone.
        pendingResult = result;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingResult == null) {
            return;
        }
        IPermissionsResult result = pendingResult;
        // Cleared before answering, so a repeated or late result for the same code finds null and
        // is dropped, and the callback may start a new request from inside its answer.
        pendingResult = null;
        // An interrupted request comes back empty and counts as refused.
        boolean granted = grantResults.length > 0;
        // One denial makes the whole request fail: {GRANTED, DENIED, GRANTED} ends false and calls
        // forbidPermissions.
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            result.passPermissions();
        } else {
            result.forbidPermissions();
        }
    }
}
