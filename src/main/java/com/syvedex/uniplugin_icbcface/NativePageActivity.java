/*
 * Headless activity that runs the face SDK's liveness check and returns a flat result to its
 * launcher. onCreate reads four motion switches and a language code from the intent, shows an
 * empty placeholder, and asks for storage and camera permissions. Once they are granted,
 * startLiveness builds a config string from the switches and starts the SDK with REQUEST_CODE. The
 * outcome arrives either through the ILiveCheckCallback or through onActivityResult. Denied
 * permissions, the callback and a matching activity result all end in sendResult, which packs
 * code, message, paths and an encoded image into the result intent and finishes.
 */
package com.syvedex.uniplugin_icbcface;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.FrameLayout;

import com.icbc.bas.face.acitivity.BASFaceActivity;
import com.icbc.bas.face.base.Result;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.defines.LiveCheckError;
import com.icbc.bas.face.main.BASFaceConfig;
import com.icbc.bas.face.utils.BASFaceHelper;
import com.syvedex.uniplugin_icbcface.permission.IPermissionsResult;
import com.syvedex.uniplugin_icbcface.permission.PermissionUtils;
import com.syvedex.uniplugin_icbcface.util.ImgUtil;
import com.syvedex.uniplugin_icbcface.util.Logger;
import com.syvedex.uniplugin_icbcface.util.NullUtil;

import java.io.FileInputStream;
import java.io.IOException;

public class NativePageActivity extends Activity {
    String TAG = "ICBC_FACE_ACT";
    //动作开关
    private String motionEye;
    /**
     * These and motionEye hold the raw motion switch strings. getMotionCount counts only exact "1"
     * values, while getMotionWeight concatenates them as-is, so a missing extra appears as "null".
     */
    private String motionMouth;
    private String motionTurnLeft;
    private String motionTurnRight;

    /**
     * Passed to startLiveCheckService and matched again in onActivityResult.
     */
    final int REQUEST_CODE = 1002; //人脸识别的requestCode

    private int mCallbackStype = 0;
    private int mLanguage = 0;


    //需要显式获取的权限
    private String[] requestPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        motionEye = getIntent().getStringExtra("motionEye");
        motionMouth = getIntent().getStringExtra("motionMouth");
        motionTurnLeft = getIntent().getStringExtra("motionTurnLeft");
        motionTurnRight = getIntent().getStringExtra("motionTurnRight");
        mLanguage = getIntent().getIntExtra("language", 0);
        // An empty FrameLayout gives the activity content while the permission prompt and the SDK
        // screen run.
        setContentView(new FrameLayout(this)); //占位view

        //权限申请
        requestPermission();
    }

    /**
     * 回传结果并关闭页面
     *
     * @param errCode
     * @param errMsg
     * @param imgPath
     * @param videoPath
     */
    private void sendResult(int errCode, String errMsg, String imgPath, String videoPath) {
        Intent intent = new Intent();
        // The code is sent as a string. The result code set below is TestModule.REQUEST_CODE
        // rather than RESULT_OK, so the receiver must compare against that constant.
        intent.putExtra("code", String.valueOf(errCode));
        intent.putExtra("message", errMsg);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("videoPath", videoPath);
        // The base64 image is added only for a non-empty path, produced by ImgUtil.getImage with
        // 358 and 441.
        if (imgPath != null && !imgPath.equals("")) {
            intent.putExtra("base64Img", ImgUtil.getImage(imgPath, 358, 441));
        }

        setResult(TestModule.REQUEST_CODE, intent);
        finish();
    }

    private void requestPermission() {
        // Grant leads to startLiveness; refusal ends the activity with code -1 and empty paths.
        PermissionUtils.getInstance().requestPermission(this, requestPermissions, new IPermissionsResult() {
            @Override
            public void passPermissions() {
                Log.e(TAG, "权限授权完成");
                startLiveness();
            }

            @Override
            public void forbidPermissions() {
                Log.e(TAG, "权限授权未完成");
                sendResult(-1, "权限授权未完成", "", "");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards grant results so PermissionUtils can fire the passPermissions or
        // forbidPermissions callback above.
        PermissionUtils.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    private String getMotionWeight() {
        String retStr;
        // Example: switches "1", "0", "1", "1" give "[1,0,1,1]".
        retStr = "[" + motionEye + "," + motionMouth + "," + motionTurnLeft + "," + motionTurnRight + "]";
        Logger.LOGE("motionWeight = " + retStr);
        return retStr;
    }

    private int getMotionCount() {
        int motionCount = 0;
        // With the same switches, the count is 3.
        if ("1".equals(motionEye)) motionCount++;
        if ("1".equals(motionMouth)) motionCount++;
        if ("1".equals(motionTurnLeft)) motionCount++;
        if ("1".equals(motionTurnRight)) motionCount++;
        Logger.LOGE("motionCount = " + motionCount);
        return motionCount;
    }

    /**
     * 调用sdk
     */
    private void startLiveness() {
        // The language is passed as text. For example, 0 becomes "0".
        NewICBCBASConfig newICBCBASConfig = new NewICBCBASConfig(this, "" + mLanguage);
        // Weights and count must be set before reSetConfig serializes the configuration into
        // configStr.
        newICBCBASConfig.resetMotionWeight(getMotionWeight(), getMotionCount());
        String configStr = newICBCBASConfig.reSetConfig();
        BASFaceHelper.getInstance().startLiveCheckService(this, BASFaceActivity.class, new BASFaceConfig(configStr), REQUEST_CODE, new ILiveCheckCallback() {
            @Override
            public boolean onCaptureSuccess(Context context, Result result) {

                String versionname = BASFaceActivity.getVersion();
                Log.e(TAG, "result.ver=" + versionname);
                int errorCode = result.getErrorCode();
                // Error code 0 means success. Any other code returns the SDK's message with empty
                // paths.
                if (errorCode == 0) {
                    String imgPath = result.getImagePath();
                    String videoStr = result.getVedioPath();

                    Log.e(TAG, "startLiveCheckService回调, imgPath= " + imgPath + ", videoPath= " + videoStr);
                    sendResult(errorCode, "成功！", imgPath, videoStr);
                } else {
                    String errorStr = result.getErrorMessage();
                    Log.e(TAG, "startLiveCheckService回调, errorCode= " + result.getErrorCode()
                            + ", errorStr= " + errorStr);
                    sendResult(errorCode, errorStr, "", "");
                }

                //由此处返回的boolean值决定是否拉起结果展示界面
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult");
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A non-empty image path counts as success even when "bas_result_success" is
                // false.
                boolean result = data.getBooleanExtra("bas_result_success", false);
                String imgPath = data.getStringExtra("result_image_path");
                String videoStr = data.getStringExtra("result_video_data");


                if (result || !NullUtil.isNullOrEmpty(imgPath)) {
                    //获得动作截图存储路径
                    Log.e(TAG, "onActivityResult,  imgPath= " + imgPath + " , videoPath= " + videoStr);
                    sendResult(0, "成功！", imgPath, videoStr);
                } else {
                    // The default of 1000 is used when the SDK put no error code in the intent.
                    int errorCode = data.getIntExtra("bas_result_error_code", 1000);
                    String errMsg = data.getStringExtra("bas_result_error_message");
                    Log.e(TAG, "onActivityResult, 采集错误信息, 原因: " + errorCode + ", " + errMsg);

                    sendResult(errorCode, errMsg, "", "");
                }
            } else {
                // A non-OK result without data is reported as -1.
                if (data == null) {
                    Log.e(TAG, "onActivityResult, 采集失败, data==null");
                    sendResult(-1, "data==null", "", "");
                } else {
                    //错误码
                    int errorCode = data.getIntExtra("bas_result_error_code", 1000);
                    // The message comes from LiveCheckError's table for the code, not from the
                    // intent.
                    String errMsg = LiveCheckError.getErrorDesc(errorCode);
                    Log.e(TAG, "onActivityResult, 采集失败, 原因: " + errorCode + ", " + errMsg);
                    sendResult(errorCode, errMsg, "", "");
                }
            }
        }
    }

    /**
     * Reads the file into a buffer sized by available() and encodes it with Base64.DEFAULT. It
     * returns null for a null or empty path, or when any exception is caught.
     */
    public static String imageToBase64(String imgPath) {
        String retStr = null;
        if (imgPath == null || imgPath.equals("")) return null;
        FileInputStream is = null;
        byte[] data = null;
        try {
            is = new FileInputStream(imgPath);
            data = new byte[is.available()];
            is.read(data);
            retStr = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retStr;
    }
}
