/*
 * Holds the settings for a liveness capture and renders them as the JSON string the capture config
 * takes. The constructor settles a language code, builds a fixed default config around it and
 * copies each value into fields. resetMotionWeight can then replace the motions, and reSetConfig
 * writes the fields back out as JSON. So callers construct, optionally reset, and only then call
 * reSetConfig.
 */
package com.syvedex.uniplugin_icbcface;

import android.content.Context;

import com.syvedex.uniplugin_icbcface.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NewICBCBASConfig {

    protected int mCameraFacing;// 是否为后置摄像头
    protected int mMotionAlignTimeOut;// 预留参数，单位为s
    protected int mMotionCount; //总共执行几个动作
    protected int mSaveBestImgEnable;// 是否保存质量最好的图片
    protected int mTipsEnable;// 是否有文字提示
    protected String mMotionWeight;
    protected int mIsSoundEnable;
    protected JSONObject mConfigObject;
    protected int mMotionRange;
    protected int mMotionTimeOut;
    protected int mReadyFaceTime;
    protected int mAlignCountDownEnable;
    protected int mLanguage;
    protected int mSingleActionRetryCount;

    public NewICBCBASConfig(Context context, String language) {
        this(context, "0", language, "");
    }

    /**
     * lan may be a bare code "0", "1" or "2", or a JSON object whose "language" field is read; a
     * parse failure empties it. An empty result falls back to defaultConfig when that is 0–2, else
     * to "0", and so does a non-empty code outside 0–2. Last, any defaultConfig outside 0–2 forces
     * "0". For example, lan {"language":"2"} with defaultConfig "0" gives "2", while lan "3" fails
     * parsing and gives "0".
     */
    public NewICBCBASConfig(Context context, String defaultConfig, String lan, String motionWeight){

        if ("0".equals(lan) || "1".equals(lan) || "2".equals(lan)) {

        } else {
            try {
                JSONObject object = new JSONObject(lan);
                lan = object.optString("language");
            } catch (JSONException e) {
                lan = "";
                e.printStackTrace();
            }
        }

        if (lan == null || "".equals(lan)) {
            lan = ("0".equals(defaultConfig) ||"1".equals(defaultConfig) || "2".equals(defaultConfig))?defaultConfig:"0";
        } else {
            lan = ("0".equals(lan) ||"1".equals(lan) || "2".equals(lan))?lan:(("0".equals(defaultConfig) ||"1".equals(defaultConfig) || "2".equals(defaultConfig))?defaultConfig:"0");
        }
        lan =("0".equals(defaultConfig) ||"1".equals(defaultConfig) || "2".equals(defaultConfig))?lan:"0";

        Logger.LOGD("language = " + lan);
        // lan is pasted in unquoted. After the steps above it is 0, 1 or 2, so it becomes a JSON
        // number that optInt reads back below.
        String config = "{\"motionCount\":2, \"motionWeight\": [1,1,0,0] ,\"motionTimeout\":10,\"isRecording\":0,\"tipsEnable\":1,\"alignCountDownEnable\": 1, \"alignCountDownDuration\":10,\"soundEnable\": 1, \"useBackCamera\":1, \"saveBestImgEnable\":1, \"rangeOfMotion\": 2, \"singleActionRetryCount\": 0, \"language\":"+lan+"}";

        try {
            mConfigObject = new JSONObject(config);
            mMotionCount = mConfigObject.optInt("motionCount",0);

            // An empty, null or "null" weight keeps the default, which optString returns as the
            // array text "[1,1,0,0]", matching the default motionCount of 2.
            if ("".equals(motionWeight)||motionWeight==null || "null".equals(motionWeight)){
                mMotionWeight = mConfigObject.optString("motionWeight","[0, 0, 0, 0]");
            } else {
                mMotionWeight = motionWeight;
            }

            mMotionTimeOut = mConfigObject.optInt("motionTimeout",0);
            // mMotionAlignTimeOut copies the motion timeout but is not written out by reSetConfig.
            mMotionAlignTimeOut = mMotionTimeOut;
            mTipsEnable = mConfigObject.optInt("tipsEnable",1);
            mReadyFaceTime = mConfigObject.optInt("alignCountDownDuration",0);
            mAlignCountDownEnable = mConfigObject.optInt("alignCountDownEnable",1);
            mIsSoundEnable = mConfigObject.optInt("soundEnable",1);
            mCameraFacing = mConfigObject.optInt("useBackCamera",1);
            mSaveBestImgEnable = mConfigObject.optInt("saveBestImgEnable",1);
            mLanguage = mConfigObject.optInt("language",0);
            mMotionRange = mConfigObject.optInt("rangeOfMotion",0);
            mSingleActionRetryCount =  mConfigObject.optInt("singleActionRetryCount",0);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces only the weight and count. The weight text is used verbatim by reSetConfig, so it
     * must be a JSON array literal such as "[1,0,1,0]". The count is not checked against the
     * array.
     */
    public void resetMotionWeight(String motionWeight, int motionCount){
        //新的功能，免去在json解析
        mMotionWeight = motionWeight;
        mMotionCount = motionCount;
    }

    /**
     * Sets the language directly, skipping the 0–2 resolution the constructor applies.
     */
    public void resetMotionWeight(int language, String motionWeight, int motionCount){
        //新的功能，免去在json解析
        mLanguage = language;
        mMotionWeight = motionWeight;
        mMotionCount = motionCount;
    }

    public String reSetConfig(){

        // Builds the JSON by concatenation, so mMotionWeight goes in unescaped and unquoted.
        // isRecording from the default config is not carried over. With the defaults this yields
        // motionCount 2, weight [1,1,0,0], timeout 10, countdown 10 and the resolved language.
        String config =
                "{\"motionCount\":"+mMotionCount+","
                        +"\"motionWeight\":"+mMotionWeight+","
                        +"\"motionTimeout\":"+mMotionTimeOut
                        +",\"alignCountDownDuration\":"+mReadyFaceTime
                        +",\"tipsEnable\":"+mTipsEnable
                        +",\"alignCountDownEnable\":"+mAlignCountDownEnable
                        +",\"soundEnable\":"+mIsSoundEnable
                        +",\"useBackCamera\":"+mCameraFacing
                        +",\"saveBestImgEnable\":"+mSaveBestImgEnable
                        + ",\"rangeOfMotion\": "+mMotionRange
                        + ",\"singleActionRetryCount\": "+mSingleActionRetryCount
                        + ",\"language\":"+mLanguage
                        +"}";
        return config;
    }

}
