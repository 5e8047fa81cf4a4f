/*
 * Robolectric tests of AliveActivity driven the way the face SDK would drive it: each test starts
 * the screen through BASFaceHelper from a plain Activity, calls the motion and countdown hooks by
 * hand and reads back the pager, the progress ring and the activity result. Two tests then hand
 * that result to a fresh NativePageActivity under request code 1002 to check the code it answers
 * with. In this way the screen's result extras and the page's reading of them are tested as a
 * pair.
 */
package com.pridelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.icbc.bas.face.R;
import com.icbc.bas.face.main.BASFaceConfig;
import com.icbc.bas.face.utils.BASFaceHelper;
import com.syvedex.uniplugin_icbcface.NativePageActivity;
import com.syvedex.uniplugin_icbcface.NewICBCBASConfig;
import com.syvedex.uniplugin_icbcface.UniHostExample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AliveActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the screen as the SDK starts one it is given, with eye and mouth as the motions. */
    private static AliveActivity open(boolean alignCountDown) {
        // The ring values asserted below (maximum 10, and 10 when a motion starts) match the
        // motionTimeout and alignCountDownDuration of 10 that NewICBCBASConfigTest expects in
        // reSetConfig's output.
        String config = new NewICBCBASConfig(null, "0").reSetConfig();
        if (!alignCountDown) {
            // Edits the JSON text, which only works while reSetConfig writes exactly
            // "alignCountDownEnable":1 with no spaces; otherwise replace changes nothing and the
            // ring test fails.
            config = config.replace("\"alignCountDownEnable\":1", "\"alignCountDownEnable\":0");
        }
        Activity starter = Robolectric.setupActivity(Activity.class);
        // The helper records the screen start with request code 1002 on starter; the callback's
        // return value plays no part in these tests' assertions, which read the activity result
        // instead.
        BASFaceHelper.getInstance().startLiveCheckService(starter, AliveActivity.class, new BASFaceConfig(config), 1002,
                (context, result) -> false);
        // Launches AliveActivity with the intent the helper started, so its onCreate reads the
        // config as the SDK would pass it.
        return UniHostExample.startNext(starter, AliveActivity.class);
    }

    private static ProgressBar ring(Activity screen) {
        return screen.findViewById(R.id.cloudwalk_face_step_procress);
    }

    /** The one pager page that a motion update has filled. */
    private static View updatedStep(Activity screen) {
        ViewGroup pager = screen.findViewById(R.id.viewpager);
        View found = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.cloudwalk_face_step_tv);
            if (text.length() > 0) {
                // Fails if two pages have step text, so a motion update must fill exactly one
                // page; null comes back when none is filled.
                assertNull(found);
                found = pager.getChildAt(i);
            }
        }
        return found;
    }

    @Test
    public void theScreenRunsItsMotionsAndReturnsItsResultToThePage() {
        AliveActivity screen = open(true);
        // Index 1 with motion 1004 moves the pager to page 1 and fills the ring to 10; a motion
        // countdown tick of 2.9 then shows 2, so ticks are cut down to whole seconds, not rounded.
        screen.onMotionUpdate(1, 1004);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(10, ring(screen).getProgress());
        screen.onMotionCountDownTick(2.9f);
        assertEquals(2, ring(screen).getProgress());

        Bundle data = new Bundle();
        data.putString("user", "u1");
        // A successful check with a user Bundle must finish with RESULT_OK and carry the Bundle
        // under user_result_data in the result intent.
        screen.finishCheck(true, data);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("u1", result.getBundleExtra("user_result_data").getString("user"));

        NativePageActivity page = Robolectric.setupActivity(NativePageActivity.class);
        // The same intent handed to NativePageActivity as the result for request code 1002 is
        // expected to give code "0".
        page.onActivityResult(1002, Activity.RESULT_OK, result);
        assertEquals("0", shadowOf(page).getResultIntent().getStringExtra("code"));
        assertEquals("成功！", shadowOf(page).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void itOpensWithItsLayoutSizedToTheScreenAndAPagePerMotion() {
        AliveActivity screen = open(true);
        assertEquals(screen.getString(R.string.cloudwalk_live_title), screen.getTitle().toString());
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams preview = screen.findViewById(R.id.cloudwalk_face_preview).getLayoutParams();
        assertEquals(width, preview.width);
        // The preview takes the full screen width and a height of width * 640 / 480, so a
        // 480-pixel-wide screen gives 640; integer division rounds other widths down.
        assertEquals(width * 640 / 480, preview.height);
        ImageView mask = screen.findViewById(R.id.top_iv);
        assertEquals(width, mask.getLayoutParams().width);
        // The camera mask is a square as wide as the screen.
        assertEquals(width, mask.getLayoutParams().height);
        assertEquals(R.drawable.cloudwalk_face_main_camera_mask, shadowOf(mask.getDrawable()).getCreatedFromResId());
        // Three pages for the two configured motions, so the pager holds one page more than there
        // are motions.
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, ring(screen).getVisibility());
        // With the align countdown on, the ring shows at once with a maximum of 10.
        assertEquals(10, ring(screen).getMax());
    }

    @Test
    public void withoutTheAlignCountdownTheRingHidesAndAlignTicksShowWholeSeconds() {
        // Switching the align countdown off hides the ring from the start; with it on, an align
        // tick of 7.5 shows 7.
        assertEquals(View.GONE, ring(open(false)).getVisibility());
        AliveActivity screen = open(true);
        screen.onAlignCountDownTick(7.5f);
        assertEquals(7, ring(screen).getProgress());
    }

    @Test
    public void eachMotionShowsItsAnimationAndTextAndAnUnknownOneChangesNothing() {
        AliveActivity screen = open(false);
        int[][] motions = {{1004, R.drawable.cloudwalk_eye_anim, R.string.cloudwalk_live_eye},
                {1, R.drawable.cloudwalk_mouth_anim, R.string.cloudwalk_live_mouth},
                {1000, R.drawable.cloudwalk_left_anim, R.string.cloudwalk_live_headleft},
                {1001, R.drawable.cloudwalk_right_anim, R.string.cloudwalk_live_headright},
                {1003, R.drawable.cloudwalk_down_anim, R.string.cloudwalk_live_nod_head},
                {6, R.drawable.cloudwalk_shake_anim, R.string.cloudwalk_live_shake_head}};
        for (int[] motion : motions) {
            // Each code in the table must load its own animation, start it and set its text, with
            // 1004, 1, 1000, 1001, 1003 and 6 going to the eye, mouth, left, right, nod and shake
            // resources. A motion update also shows the ring, even though open(false) started it
            // hidden.
            screen.onMotionUpdate(2, motion[0]);
            assertEquals(View.VISIBLE, ring(screen).getVisibility());
            View step = updatedStep(screen);
            ImageView image = step.findViewById(R.id.cloudwalk_face_step_img);
            assertEquals(motion[1], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
            assertEquals(screen.getString(motion[2]), ((TextView) step.findViewById(R.id.cloudwalk_face_step_tv)).getText().toString());
        }
        ImageView image = updatedStep(screen).findViewById(R.id.cloudwalk_face_step_img);
        Object shake = image.getDrawable();
        // Code 5 is not in the table: the screen must keep the shake drawable that the last known
        // code left, neither clearing nor replacing it.
        screen.onMotionUpdate(2, 5);
        assertSame(shake, image.getDrawable());
    }

    @Test
    public void aMotionErrorAsksForPortraitAndTheBackButtonGoesBack() {
        AliveActivity screen = open(true);
        // A motion error must ask for portrait orientation; the action bar's left button then
        // finishes the screen with RESULT_CANCELED.
        screen.onMotionError(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        screen.findViewById(R.id.actionbar_left_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void onlyTheFirstFinishCheckCountsAndAFailureDeletesTheResultFiles() throws Exception {
        AliveActivity screen = open(true);
        File image = folder.newFile("face.jpg");
        File video = folder.newFile("face.mp4");
        screen.setResultFiles(image.getPath(), video.getPath());
        // A failed check must delete both files named by setResultFiles before finishing.
        screen.finishCheck(false, null);
        assertFalse(image.exists());
        assertFalse(video.exists());
        Intent failed = shadowOf(screen).getResultIntent();
        // A second finishCheck, here a success, must leave the failed result intent in place, not
        // replace it.
        screen.finishCheck(true, new Bundle());
        assertSame(failed, shadowOf(screen).getResultIntent());
        // The failure intent carries bas_result_success false and no user data.
        assertFalse(failed.getBooleanExtra("bas_result_success", true));
        assertFalse(failed.hasExtra("user_result_data"));

        NativePageActivity page = Robolectric.setupActivity(NativePageActivity.class);
        page.onActivityResult(1002, Activity.RESULT_OK, failed);
        // NativePageActivity is expected to read that failure as code "1000".
        assertEquals("1000", shadowOf(page).getResultIntent().getStringExtra("code"));
    }
}
