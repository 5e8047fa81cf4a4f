/*
 * Runs a face liveness capture for a caller and hands back the outcome as result extras. onCreate
 * copies four motion flags and a language code from the launching intent, then asks for storage
 * and camera permissions. Only when those are granted does startLiveness build a capture config
 * and start the capture service. The capture callback, or a permission refusal with code 9999,
 * ends in sendResult. sendResult packs the code, message, paths and a Base64 copy of the image,
 * sets the result and finishes the activity.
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
import android.widget.Toast;

import com.icbc.bas.face.acitivity.BASFaceActivity;
import com.icbc.bas.face.base.Result;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.defines.LiveCheckError;
import com.icbc.bas.face.main.BASFaceConfig;
import com.icbc.bas.face.utils.BASFaceHelper;
import com.syvedex.uniplugin_icbcface.permission.IPermissionsResult;
import com.syvedex.uniplugin_icbcface.permission.PermissionUtils;
import com.syvedex.uniplugin_icbcface.util.Logger;
import com.syvedex.uniplugin_icbcface.util.NullUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

public class NativePageActivityBac extends Activity {

   String TAG = "ICBC_FACE_ACT";

   //初始化传递过来的变量
   private String motionEye;
   private String motionMouth;
   private String motionTurnLeft;
   private String motionTurnRight;

   private int mCallbackStype = 0;
   private int mLanguage = 0;

   final int REQUEST_CODE = 1002;

   private String[] requestPermissions = {
           Manifest.permission.READ_EXTERNAL_STORAGE,
           Manifest.permission.WRITE_EXTERNAL_STORAGE,
           Manifest.permission.CAMERA
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // The four motion flags arrive as strings. An absent extra stays null, and getMotionWeight
      // would then write the word null into the array.
      motionEye = getIntent().getStringExtra("motionEye");
      motionMouth = getIntent().getStringExtra("motionMouth");
      motionTurnLeft = getIntent().getStringExtra("motionTurnLeft");
      motionTurnRight = getIntent().getStringExtra("motionTurnRight");
      // Language falls back to 0 when the extra is absent or null.
      mLanguage = getIntent().getIntExtra("language", 0);

      //请求权限
      requestPermission();

      // The window only gets an empty FrameLayout. The capture itself runs in BASFaceActivity,
      // which startLiveness launches after permissions pass.
      setContentView(new FrameLayout(this));
   }

   /**
    * Both the permission refusal and the capture callback end here. code is stored as a string
    * because TestModule reads it with getStringExtra. imageToBase64 returns null for an empty
    * path, so error results carry an empty imgPath and a null base64Img. The result code given to
    * setResult is TestModule.REQUEST_CODE; TestModule keys on the "code" extra instead.
    */
   private void sendResult(int code, String message, String imgPath, String videoPath) {
      Intent resultIntent = new Intent();
      resultIntent.putExtra("code", String.valueOf(code));
      resultIntent.putExtra("message", message);
      resultIntent.putExtra("imgPath", imgPath);
      resultIntent.putExtra("videoPath", videoPath);
      resultIntent.putExtra("base64Img", imageToBase64(imgPath));
      setResult(TestModule.REQUEST_CODE, resultIntent);
      finish();
   }

   //申请权限
   private void requestPermission() {
      // A grant leads to startLiveness. A refusal returns code 9999 with empty paths and finishes
      // without any capture.
      PermissionUtils.getInstance().requestPermission(this, requestPermissions, new IPermissionsResult() {
         @Override
         public void passPermissions() {
            Log.e(TAG, "权限授权完成");
            //启动活体
            startLiveness();
         }

         @Override
         public void forbidPermissions() {
            Log.e(TAG, "权限授权未完成");
            sendResult(9999,"权限授权未完成", "", "");

         }
      });
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Forwards the grant results to the same PermissionUtils singleton used in
      // requestPermission, so it can settle the IPermissionsResult registered there.
      PermissionUtils.getInstance().onRequestPermissionsResult(requestCode, grantResults);
   }

   /**
    * Builds the weight array text from the raw flags. For example, eye "1", mouth "0", left "1",
    * right "0" gives "[1,0,1,0]". NewICBCBASConfig.reSetConfig pastes this text unquoted into its
    * JSON, so the flags must be numeric strings for the output to stay valid JSON.
    */
   private String getMotionWeight() {
      String motionWeightConfig = "[" + motionEye + "," + motionMouth + "," + motionTurnLeft + "," + motionTurnRight + "]";
      Logger.LOGE("motionWeight = " + motionWeightConfig);
      return motionWeightConfig;
   }

   /**
    * Counts only flags exactly equal to "1", so the example above gives 2. A flag such as "2"
    * still appears in the weight array but is not counted.
    */
   private int getMotionCount() {
      int motionCount = 0;
      if ("1".equals(motionEye)) {
         motionCount++;
      }
      if ("1".equals(motionMouth)) {
         motionCount++;
      }
      if ("1".equals(motionTurnLeft)) {
         motionCount++;
      }
      if ("1".equals(motionTurnRight)) {
         motionCount++;
      }
      Logger.LOGE("motionCount = " + motionCount);
      return motionCount;
   }

   //启动活体采集组件函数
   private void startLiveness() {
      // mLanguage becomes its decimal string, e.g. 1 gives "1", which the config constructor
      // accepts directly. Any value other than 0, 1 or 2, such as 3, fails JSON parsing there and
      // falls back to "0". The default motions are then replaced by the caller's.
      NewICBCBASConfig newICBCBASConfig = new NewICBCBASConfig(this, "" + mLanguage);
      //重置活体动作参数
      newICBCBASConfig.resetMotionWeight(getMotionWeight(), getMotionCount());

      //activity启动模式聚合
      BASFaceHelper.getInstance().startLiveCheckService(this, BASFaceActivity.class, new BASFaceConfig(newICBCBASConfig.reSetConfig()), 1, new ILiveCheckCallback() {
         @Override
         public boolean onCaptureSuccess(Context context, Result result) {
            String ver = BASFaceActivity.getVersion();
            Log.e(TAG, "result.ver=" + ver);
            // Key points are only logged; they are not passed on in the result.
            if (result.getmKeypoints() != null && result.getmKeypoints().size() > 0) {
               Iterator iterator = result.getmKeypoints().iterator();
               while (iterator.hasNext()) {
                  Logger.LOGD("result.mKeypoint= " + iterator.next());
               }
            }
            int errorCode = result.getErrorCode();
            // Error code 0 counts as success and returns both file paths. Any other code returns
            // the library's message with empty paths, so no Base64 image is produced.
            if (errorCode == 0) {
               String imgPath = result.getImagePath();
               String videoPath = result.getVedioPath();
               Log.e(TAG, "startLiveCheckService回调, imgPath= " + imgPath + ", videoPath= " + videoPath);
               sendResult(errorCode,"成功！", imgPath, videoPath);

            } else {
               String errorStr = result.getErrorMessage();
               Log.e(TAG, "startLiveCheckService回调, errorCode= " + result.getErrorCode() + ", errorStr= " + errorStr);
               sendResult(errorCode,errorStr, "", "");

            }

            return false;
         }
      });
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Logger.LOGD("onActivityResult");
      // Request code 1 matches the one passed to startLiveCheckService. This handler only logs and
      // shows toasts; it neither sets a result nor finishes, so the caller hears back only through
      // sendResult.
      if (requestCode == 1) {
         if (resultCode == RESULT_OK) {
            boolean isSuccess = data.getBooleanExtra("bas_result_success", false);
            String imgPath = data.getStringExtra("result_image_path");
            String videoPath = data.getStringExtra("result_video_data");
            // A capture is reported as failed only when the success flag is false and no image
            // path came back. If a path is present, success is reported even when the flag is
            // false.
            if (!isSuccess && NullUtil.isNullOrEmpty(imgPath)) {
               // 1000 is the fallback when no error code extra was set.
               int errorCode = data.getIntExtra("bas_result_error_code", 1000);
               String errorMsg = data.getStringExtra("bas_result_error_message");
               Logger.LOGD("onActivityResult, 采集错误信息, 原因: " + errorCode + ", " + errorMsg);
               Toast.makeText(this, "采集错误信息：" + errorMsg, Toast.LENGTH_SHORT).show();
            } else {
               Logger.LOGD("onActivityResult, imgPath= " + imgPath + " , videoPath= " + videoPath);
               Toast.makeText(this, "采集成功, 图片路径请查看日志", Toast.LENGTH_SHORT).show();
            }
         } else {
            // On a non-OK result the intent may be absent, so it is checked before the error code
            // is read.
            if (data == null) {
               Logger.LOGD("onActivityResult, 采集失败, data==null");
            } else {
               int errorCode = data.getIntExtra("bas_result_error_code", 1000);
               Logger.LOGD("onActivityResult, 采集失败, 原因: " + errorCode + ", " + LiveCheckError.getErrorDesc(errorCode));
            }
         }
      }
   }

   /**
    * Reads the whole file into a buffer sized by available() and encodes it with Base64.DEFAULT,
    * which inserts line breaks. Returns null for a null or empty path and for any exception while
    * opening, reading or encoding. The stream is closed in finally whenever it was opened.
    */
   public static String imageToBase64(String imagePath) {
      String result = null;
      FileInputStream in = null;
      if (imagePath == null || imagePath.equals("")) return result;
      try {
         in = new FileInputStream(imagePath);
         byte[] data = new byte[in.available()];
         in.read(data);
         result = Base64.encodeToString(data, Base64.DEFAULT);
      } catch (Exception e) {
         e.printStackTrace();
         result = null;
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      return result;
   }

}
