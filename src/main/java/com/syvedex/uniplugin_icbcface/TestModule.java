/*
 * Exposes two uni-app JavaScript methods: one requests storage and camera permissions, the other
 * launches a native face-capture activity. Each stores its JS callback in a field. The matching
 * lifecycle override (permission result or activity result, both keyed on REQUEST_CODE) builds a
 * JSON object and invokes that stored callback. Only the latest callback of each kind is kept, so
 * a second call before the result arrives replaces the first.
 */
package com.syvedex.uniplugin_icbcface;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.syvedex.uniplugin_icbcface.util.NullUtil;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TestModule extends UniModule {

    /**
     * Serves as both the permission request code and the activity request code; the capture
     * activity also passes it to setResult.
     */
    public static int REQUEST_CODE = 1001;
    String TAG = "TestModule";

    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private UniJSCallback permissionsCallback = null;
    private UniJSCallback faceVerifyCallback = null;

    @UniJSMethod(uiThread = true)
    public void requestPermissions(JSONObject options, UniJSCallback callback) {
        this.permissionsCallback = callback;

        // With no context nothing is requested, and the stored callback never fires.
        if (mUniSDKInstance.getContext() != null) {
            PermissionControler.requestPermissions((Activity) (mUniSDKInstance.getContext()), permissions, REQUEST_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Any single denial makes the code "-1", and so does an empty grantResults array (an
            // interrupted request).
            boolean denied = grantResults.length == 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                }
            }

            JSONObject resultObject = new JSONObject();
            if (denied) {
                resultObject.put("code", "-1");
            } else {
                resultObject.put("code", "0");
            }

            if (permissionsCallback != null) {
                permissionsCallback.invoke(resultObject);
            }

        }
        // super runs for every request code, including this module's.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @UniJSMethod(uiThread = true)
    public void startFaceVerify(JSONObject user, UniJSCallback callback) {

        // fastjson returns null for absent keys. A missing language reaches the activity, which
        // reads it with a default of 0.
        String motionEye = user.getString("motionEye");
        String motionMouth = user.getString("motionMouth");
        String motionTurnLeft = user.getString("motionTurnLeft");
        String motionTurnRight = user.getString("motionTurnRight");
        Integer language = user.getInteger("language");
        this.faceVerifyCallback = callback;

        if (mUniSDKInstance != null) {
            // The launch only happens from an Activity context; otherwise the callback is stored
            // but never invoked.
            if (mUniSDKInstance.getContext() instanceof Activity) {
                Intent intent = new Intent(mUniSDKInstance.getContext(), NativePageActivity.class);
                // A flag for which NullUtil.isNullOrEmpty returns false is sent as "1" whatever
                // its value. Otherwise the original value is passed through unchanged.
                intent.putExtra("motionEye", !NullUtil.isNullOrEmpty(motionEye) ? "1" : motionEye);
                intent.putExtra("motionMouth", !NullUtil.isNullOrEmpty(motionMouth) ? "1" : motionMouth);
                intent.putExtra("motionTurnLeft", !NullUtil.isNullOrEmpty(motionTurnLeft) ? "1" : motionTurnLeft);
                intent.putExtra("motionTurnRight", !NullUtil.isNullOrEmpty(motionTurnRight) ? "1" : motionTurnRight);
                intent.putExtra("language", language);

                ((Activity) (mUniSDKInstance.getContext())).startActivityForResult(intent, REQUEST_CODE);
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with a "code" extra are handled, and the capture activity's sendResult
        // always sets one. resultCode is not examined. base64Img may be null when no image came
        // back.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("code")) {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", data.getStringExtra("code"));
            jsonObject.put("message", data.getStringExtra("message"));
            jsonObject.put("imgPath", data.getStringExtra("imgPath"));
            jsonObject.put("videoPath", data.getStringExtra("videoPath"));
            jsonObject.put("base64Img", data.getStringExtra("base64Img"));

            Log.e("IcbcFaceModule", "原生页面返回----" + jsonObject.toString());

            if (faceVerifyCallback != null) {
                faceVerifyCallback.invoke(jsonObject);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

}
