package com.icbc.bas.face.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.icbc.bas.face.R;
import com.icbc.bas.face.base.Result;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.defines.LiveCheckError;
import com.icbc.bas.face.main.BASFaceConfig;
import com.icbc.bas.face.utils.BASFaceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face SDK's base liveness screen. The SDK's camera and liveness engine are a
 * device and are not rebuilt here: the engine's hooks only log, and whoever plays the engine calls
 * them, names the files it would have saved (setResultFiles) and ends the check (finishCheck).
 */
public class AliveBaseActivity extends Activity {

    private static final String TAG = "AliveBaseActivity";
    /** The motion codes in motionWeight's order: eye, mouth, turn left, turn right. */
    private static final int[] MOTIONS = {1004, 1, 1000, 1001};

    protected Intent mResultIntent;
    protected List<Integer> execLiveList = new ArrayList<>();
    protected int mMotionTimeOut;
    protected boolean mAlignCountDownEnable;
    protected int mAlignCountDuration;
    protected int orientation;
    protected int mCurrentRotation;
    protected int totalStep;
    protected int currentStep;
    protected View mCwDetectPreview;
    protected ImageView mLeftBtn;

    private String imagePath;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParameters();
        setRootLayout();
        initializeView();
    }

    /** Reads the config that BASFaceHelper passed: the motions to run, their timeout and the align countdown. */
    protected void initParameters() {
        JSONObject config = new BASFaceConfig(getIntent().getStringExtra("paramsFromInvoker")).toJson();
        JSONArray weights = config.optJSONArray("motionWeight");
        int motionCount = config.optInt("motionCount");
        for (int i = 0; weights != null && i < MOTIONS.length && execLiveList.size() < motionCount; i++) {
            if (weights.optInt(i) > 0) {
                execLiveList.add(MOTIONS[i]);
            }
        }
        mMotionTimeOut = config.optInt("motionTimeout");
        mAlignCountDownEnable = config.optInt("alignCountDownEnable") == 1;
        mAlignCountDuration = config.optInt("alignCountDownDuration");
        orientation = getResources().getConfiguration().orientation;
        mCurrentRotation = getWindowManager().getDefaultDisplay().getRotation();
    }

    protected void setRootLayout() {
        setContentView(R.layout.cloudwalk_activity_facedect);
    }

    protected void initializeView() {
        mCwDetectPreview = findViewById(R.id.cloudwalk_face_preview);
    }

    protected void onMotionUpdate(int index, int motion) {
        Log.i(TAG, "motion " + index + ": " + motion);
    }

    public void onMotionError(int errorCode) {
        Log.i(TAG, "motion error " + errorCode);
    }

    protected void onMotionCountDownTick(float progress) {
        Log.i(TAG, "motion countdown " + progress);
    }

    protected void onAlignCountDownTick(float progress) {
        Log.i(TAG, "align countdown " + progress);
    }

    /** Where the engine saved the check's image and video. */
    public void setResultFiles(String imagePath, String videoPath) {
        this.imagePath = imagePath;
        this.videoPath = videoPath;
    }

    protected void deleteResultFiles() {
        for (String path : new String[] {imagePath, videoPath}) {
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    /** Ends the check: answers the kept callback, sets the activity result and finishes. */
    public void finishCheck(boolean success, Bundle resultData) {
        int code = success ? LiveCheckError.SUCCESS : LiveCheckError.CHECK_FAILED;
        String message = LiveCheckError.getErrorDesc(code);
        mResultIntent = new Intent().putExtra("bas_result_success", success);
        if (success) {
            mResultIntent.putExtra("result_image_path", imagePath).putExtra("result_video_data", videoPath);
        } else {
            mResultIntent.putExtra("bas_result_error_code", code).putExtra("bas_result_error_message", message);
        }
        setResult(RESULT_OK, mResultIntent);
        ILiveCheckCallback callback = BASFaceHelper.getInstance().getLiveCheckCallback();
        if (callback != null) {
            callback.onCaptureSuccess(this, success ? new Result(code, message, imagePath, videoPath)
                    : new Result(code, message, null, null));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("bas_result_error_code", LiveCheckError.USER_CANCELED));
        finish();
    }
}
