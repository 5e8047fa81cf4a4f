/*
 * Runs the on-screen part of a face liveness check on top of AliveBaseActivity. It sizes the
 * camera preview, mask and bottom bar, and builds a pager with one leading page plus one page per
 * entry in execLiveList. The base class then calls back into it: onMotionUpdate turns to the step
 * page for the given index, resets the countdown ring and starts the animation for the motion
 * code, and the two countdown-tick callbacks move that same ring. finishCheck puts the outcome
 * into the result intent and closes the activity at most once, guarded by finishFlag.
 */
package com.pridelia.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.cloudwalk.utils.LogUtils;
import cn.cloudwalk.utils.UIUtils;

import com.icbc.bas.face.R;
import com.icbc.bas.face.acitivity.AliveBaseActivity;
import com.icbc.bas.face.defines.LiveCheckError;
import com.icbc.bas.face.utils.ImageViewUtil;
import com.icbc.bas.face.view.CustomViewPager;
import com.icbc.bas.face.view.RoundProgressBar;
import com.icbc.bas.face.view.RoundProgressBarWidthNumber;

import java.util.ArrayList;
import java.util.List;

public class AliveActivity extends AliveBaseActivity {

    private static final String TAG = LogUtils.makeLogTag("AliveActivity");

    /**
     * Bottom bar; in portrait it is placed below the mask and stretched down to the parent's
     * bottom edge.
     */
    protected RelativeLayout mBottomRelativeLayout;

    private RelativeLayout mResultRelativeLayout;
    private RoundProgressBar mCircleRoundProgressBar;
    private ImageView mMaskImageView;
    private ImageView mResultImageView;

    protected boolean mIsTipsEnable;
    protected boolean mIsFaceTipsEnable;
    /**
     * Pager pages. Index 0 is the leading page, and the index passed to onMotionUpdate is used
     * directly as a position in this list.
     */
    private ArrayList<View> liveViewList;
    private ViewPagerAdapter viewPagerAdapter;
    private ImageView mStepImageView;
    private TextView mStepTextView;
    private AnimationDrawable animationDrawable;
    /**
     * Set after the first finishCheck that passes the guard, so later calls neither overwrite the
     * result intent nor call finish again.
     */
    boolean finishFlag = false;

    private CustomViewPager mViewPager;

    private View mCurrentLiveView;

    private RoundProgressBarWidthNumber mStepRoundProgressBarWidthNumber;

    private ImageView mCloseImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloudwalk_live_title);

    }
    private boolean privateInit() {
        LiveCheckError.init(this);
        return true;
    }
    @Override
    protected void setRootLayout() {
        setContentView(R.layout.cloudwalk_activity_facedect);
    }

    @Override
    protected void initParameters() {
        super.initParameters();
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Both switches default to true when the extra is absent, and the catch block
                // restores true if reading the intent throws.
                mIsTipsEnable = intent.getBooleanExtra("tipsEnable", true);
                mIsFaceTipsEnable = intent.getBooleanExtra("faceTipsEnable", true);

                LogUtils.LOGI("[参数] >> 动作的提示图标: %s.", mIsTipsEnable ? "显示" : "隐藏");

                String paramsFromInvoker = intent.getStringExtra("paramsFromInvoker");
                if (paramsFromInvoker != null) {
                    LogUtils.LOGI("[参数] >> 全部配置参数为: %s.", paramsFromInvoker);
                }
            } catch (Exception e) {
                mIsTipsEnable = true;
                mIsFaceTipsEnable = true;
            }
        }
    }
    @Override
    public void finishCheck(boolean success, Bundle resultData) {
        // Result files are deleted on failure before the finishFlag guard, so this runs even on a
        // repeated call.
        if (!success) {
            deleteResultFiles();
        }
        if(!finishFlag){
            if (mResultIntent == null) {
                mResultIntent = new Intent();
            }
            // The launcher reads "bas_result_success"; NativePageActivity checks it in
            // onActivityResult.
            mResultIntent.putExtra("bas_result_success", success);
            if (resultData != null) {
                mResultIntent.putExtra("user_result_data", resultData);
            }
            // RESULT_OK is returned even when success is false, so the caller must tell outcomes
            // apart by the "bas_result_success" extra.
            setResult(RESULT_OK, mResultIntent);
            finish();
            finishFlag = true;
        }
    }
    @Override
    protected void initializeView() {
        super.initializeView();
        mBottomRelativeLayout = findViewById(R.id.bottom_rl);
        mResultRelativeLayout = findViewById(R.id.rl_result);
        mCircleRoundProgressBar = findViewById(R.id.pb_circle);
        mMaskImageView = findViewById(R.id.top_iv);
        mResultImageView = findViewById(R.id.iv_result);

        mViewPager = findViewById(R.id.viewpager);

        mStepRoundProgressBarWidthNumber = findViewById(R.id.cloudwalk_face_step_procress);

        // The ring is shown here only with the align countdown enabled, using mAlignCountDuration
        // as its maximum; onResume hides it otherwise.
        if (mAlignCountDownEnable) {
            mStepRoundProgressBarWidthNumber.setVisibility(View.VISIBLE);
            mStepRoundProgressBarWidthNumber.setMax(mAlignCountDuration);
        }

        initStepViews();


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;

        // 竖屏
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Preview height is width × 640 / 480, a 4:3 portrait frame. For example, a width of
            // 1080 px gives a height of 1440 px.
            RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (1.0 * screenWidth * 640 / 480));
            mCwDetectPreview.setLayoutParams(previewLayoutParams);

            // The mask is a square, one screen width on each side, pinned to the top of the
            // layout.
            RelativeLayout.LayoutParams maskLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            maskLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            //底栏动态显示
            float bottomHeight = UIUtils.getBottomHeight(getWindowManager());
            // The mask is anchored above the bottom bar only when UIUtils reports a bottom height
            // greater than 5.
            if (bottomHeight > 5) {
                maskLayoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_rl);
            }
            mMaskImageView.setLayoutParams(maskLayoutParams);
            mMaskImageView.setImageResource(R.drawable.cloudwalk_face_main_camera_mask);
            ImageViewUtil.matchAll(this, mMaskImageView);
            // A height of 0 combined with BELOW top_iv and ALIGN_PARENT_BOTTOM makes the bar fill
            // the space between the mask and the bottom of the parent.
            RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(screenWidth, 0);
            bottomLayoutParams.addRule(RelativeLayout.BELOW, R.id.top_iv);
            bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mBottomRelativeLayout.setLayoutParams(bottomLayoutParams);
        }

        mLeftBtn = findViewById(R.id.actionbar_left_btn);

        // The action bar's left button does the same as the system back key.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 添加一步动作
     *
     */
    private void addView(View stepView) {
        liveViewList.add(stepView);
        // totalStep is the base-class counter and goes up once per page, including the leading
        // one.
        totalStep += 1;
    }

    /**
     * 初始化动作的View
     */
    private void initStepViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        liveViewList = new ArrayList<>();
        // The leading page is added first, so the page count is execLiveList.size() + 1. For
        // example, 3 actions give 4 pages.
        View leadingLayout = inflater.inflate(R.layout.cloudwalk_layout_facedect_step, null);
        addView(leadingLayout);
        int exeSize = execLiveList.size();
        for (int i = 0; i < exeSize; i++) {
            View layout = inflater.inflate(R.layout.cloudwalk_layout_facedect_step, null);
            addView(layout);
        }

        viewPagerAdapter = new ViewPagerAdapter(liveViewList);
        mViewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * 适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the same list that initStepViews fills. Pages are fixed views that are added and
         * removed, not recycled.
         */
        private List<View> mListViews;

        public ViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;//构造方法，参数是页卡列表
        }

        // 显示数目
        @Override
        public int getCount() {
            return mListViews.size();//返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(mListViews.get(position), 0);//添加页卡
            return mListViews.get(position);
        }
    }

    private void preSet() {
    }

    /**
     * 切换动作帧提示
     *
     * @param motion 动作类型
     */
    private void setMotionView(int motion) {
        // Maps a motion code to its animation drawable and prompt text, then starts the animation.
        // A code with no case leaves the previous image, text and animation untouched. Each
        // drawable is cast to AnimationDrawable, so each resource must be an animation list.
        switch (motion) {
            case 1000: { // 左转头
                mStepImageView.setImageResource(R.drawable.cloudwalk_left_anim);
                mStepTextView.setText(R.string.cloudwalk_live_headleft);
                animationDrawable = (AnimationDrawable) mStepImageView.getDrawable();
                animationDrawable.start();

            }
            break;
            case 1001: { // 右转头
                mStepImageView.setImageResource(R.drawable.cloudwalk_right_anim);
                mStepTextView.setText(R.string.cloudwalk_live_headright);
                animationDrawable = (AnimationDrawable) mStepImageView.getDrawable();
                animationDrawable.start();

            }
            break;
            case 1003: { // 点头
                mStepImageView.setImageResource(R.drawable.cloudwalk_down_anim);
                mStepTextView.setText(R.string.cloudwalk_live_nod_head);
                animationDrawable = (AnimationDrawable) mStepImageView.getDrawable();
                animationDrawable.start();
            }
            break;
            case 6: { // 摇头
                mStepImageView.setImageResource(R.drawable.cloudwalk_shake_anim);
                mStepTextView.setText(R.string.cloudwalk_live_shake_head);
                animationDrawable = (AnimationDrawable) mStepImageView.getDrawable();
                animationDrawable.start();
            }
            break;
            case 1004: { // 眨眼
                mStepImageView.setImageResource(R.drawable.cloudwalk_eye_anim);
                mStepTextView.setText(R.string.cloudwalk_live_eye);
                animationDrawable = (AnimationDrawable) mStepImageView.getDrawable();
                animationDrawable.start();
            }
            break;
            case 1: { // 张嘴
                mStepImageView.setImageResource(R.drawable.cloudwalk_mouth_anim);
                mStepTextView.setText(R.string.cloudwalk_live_mouth);
                animationDrawable = (AnimationDrawable) mStepImageView.getDrawable();
                animationDrawable.start();
            }
            break;
        }
    }
    @Override
    public void onMotionError(int errorCode) {
        super.onMotionError(errorCode);
        LogUtils.LOGI(TAG,"errorCode "+errorCode);
        // Orientation is locked to portrait only when the current rotation is ROTATION_0.
        if (mCurrentRotation == Surface.ROTATION_0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onMotionCountDownTick(float progress) {
        super.onMotionCountDownTick(progress);
        LogUtils.LOGI(TAG," progress111 "+progress);
        // Float progress is truncated for the ring. For example, 4.7 becomes 4.
        mStepRoundProgressBarWidthNumber.setProgress((int) progress);
    }

    @Override
    protected void onAlignCountDownTick(float progress) {
        super.onAlignCountDownTick(progress);
        LogUtils.LOGI(TAG," base onAlignCountDownTick = "+progress);
        // Drives the same ring as the motion countdown, whose maximum initializeView set to
        // mAlignCountDuration.
        mStepRoundProgressBarWidthNumber.setProgress((int) progress);
    }
    @Override
    protected void onResume() {
        // The ring is hidden before super.onResume whenever the align countdown is disabled.
        if (mStepRoundProgressBarWidthNumber != null) {
            if (!mAlignCountDownEnable) {
                mStepRoundProgressBarWidthNumber.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }
    @Override
    protected void onMotionUpdate(int index, int motion) {
        super.onMotionUpdate(index, motion);
        // currentStep must be below liveViewList.size(), or the list lookup throws.
        this.currentStep = index;
        mCurrentLiveView = liveViewList.get(currentStep);
        // Maximum and progress are both set to mMotionTimeOut, so the ring starts full and
        // onMotionCountDownTick lowers it.
        mStepRoundProgressBarWidthNumber.setVisibility(View.VISIBLE);
        mStepRoundProgressBarWidthNumber.setMax(mMotionTimeOut);
        mStepRoundProgressBarWidthNumber.setProgress(mMotionTimeOut);
        // The step image and text are looked up on the new page before setMotionView runs;
        // otherwise it would draw on the previous page's views, which are null on the first step.
        mStepImageView = mCurrentLiveView.findViewById(R.id.cloudwalk_face_step_img);
        mStepTextView = mCurrentLiveView.findViewById(R.id.cloudwalk_face_step_tv);

        LogUtils.LOGI(TAG, " index face = " + index + " motion22 = " + motion);
        setMotionView(motion);
        // The pager scrolls with animation to the page for this step.
        mViewPager.setCurrentItem(currentStep, true);

    }
}
