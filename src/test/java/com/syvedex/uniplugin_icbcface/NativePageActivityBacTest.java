/*
 * Robolectric tests of NativePageActivityBac, a page started with TestModule's extras that runs
 * the SDK screen itself; they reuse TestModuleTest's helpers. They show where it differs from
 * NativePageActivity. Its SDK screen uses request code 1 rather than 1002, and a refused
 * permission answers "9999". Its base64Img is the file's unscaled bytes, and its onActivityResult
 * only shows a toast, so its answer has to come through the live-check callback that the screen's
 * finishCheck calls.
 */
package com.syvedex.uniplugin_icbcface;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.icbc.bas.face.acitivity.BASFaceActivity;
import com.icbc.bas.face.defines.LiveCheckError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NativePageActivityBacTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Started with the extras that TestModule gives NativePageActivity. */
    private static NativePageActivityBac open() {
        Intent intent = new Intent().putExtra("motionEye", "1").putExtra("motionMouth", "1")
                .putExtra("motionTurnLeft", "").putExtra("motionTurnRight", "").putExtra("language", 1);
        // setup runs the page through creation and resume, so its permission request is already
        // pending when open returns.
        return Robolectric.buildActivity(NativePageActivityBac.class, intent).setup().get();
    }

    @Test
    public void itRunsTheSdkScreenAndReturnsTheCapture() throws Exception {
        NativePageActivityBac page = open();
        // No activity result is relayed from the screen to the page, yet the page has finished, so
        // its answer comes from the callback that finishCheck calls.
        File image = TestModuleTest.captureOnSdkScreen(page, 1, folder);
        Intent data = TestModuleTest.result(page, "0", "成功！");
        assertEquals(image.getPath(), data.getStringExtra("imgPath"));
        assertEquals("/video.mp4", data.getStringExtra("videoPath"));
        // base64Img equals imageToBase64 of the saved file, where NativePageActivity's answer
        // carries a resized picture instead.
        assertEquals(NativePageActivityBac.imageToBase64(image.getPath()), data.getStringExtra("base64Img"));
    }

    @Test
    public void anSdkErrorOrARefusedPermissionReturnsItsCode() {
        NativePageActivityBac page = open();
        TestModuleTest.allow(page);
        // Allowing the permissions starts the SDK screen; a failed check there ends the page with
        // CHECK_FAILED's code and description and no base64Img.
        UniHostExample.startNext(page, BASFaceActivity.class).finishCheck(false, null);
        Intent data = TestModuleTest.result(page, String.valueOf(LiveCheckError.CHECK_FAILED),
                LiveCheckError.getErrorDesc(LiveCheckError.CHECK_FAILED));
        assertNull(data.getStringExtra("base64Img"));

        page = open();
        int requestCode = shadowOf(page).getLastRequestedPermission().requestCode;
        // Refusing all three permissions ends a fresh page with "9999"; NativePageActivity answers
        // "-1" in the same case.
        page.onRequestPermissionsResult(requestCode, TestModuleTest.PERMISSIONS, new int[] {PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});
        TestModuleTest.result(page, "9999", "权限授权未完成");
    }

    @Test
    public void itsActivityResultOnlyShowsAToast() {
        NativePageActivityBac page = open();
        // Both a success and an error message only change the toast; the page sets no result.
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("bas_result_success", true));
        assertEquals("采集成功, 图片路径请查看日志", ShadowToast.getTextOfLatestToast());
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("bas_result_error_message", "no face"));
        assertEquals("采集错误信息：no face", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getResultIntent());
    }
}
