package com.icbc.bas.face.utils;

import android.app.Activity;
import android.content.Intent;

import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.main.BASFaceConfig;

/**
 * Stand-in for the face SDK's entry point: keeps the caller's callback and starts the given
 * liveness screen for result with the config; the screen (AliveBaseActivity) answers the callback.
 */
public class BASFaceHelper {

    private static final BASFaceHelper INSTANCE = new BASFaceHelper();

    private ILiveCheckCallback callback;

    public static BASFaceHelper getInstance() {
        return INSTANCE;
    }

    public void startLiveCheckService(Activity activity, Class<?> screen, BASFaceConfig config, int requestCode,
                                      ILiveCheckCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(activity, screen);
        intent.putExtra("paramsFromInvoker", config.getText());
        intent.putExtra("tipsEnable", config.toJson().optInt("tipsEnable", 1) == 1);
        activity.startActivityForResult(intent, requestCode);
    }

    public ILiveCheckCallback getLiveCheckCallback() {
        return callback;
    }
}
