/*
 * Robolectric tests of TestModule and NativePageActivity, the plug-in's route from a uni-app call
 * to the face SDK and back. A HostActivity from UniHostExample carries the module, and each module
 * call's JSON answers are gathered in answers. The started pages and SDK screens are launched by
 * hand from Robolectric's record of started activities, and results are relayed by hand too. Each
 * test therefore follows the order the real app would: request, permission grant, screen start,
 * capture and result.
 */
package com.syvedex.uniplugin_icbcface;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.icbc.bas.face.acitivity.BASFaceActivity;
import com.icbc.bas.face.defines.LiveCheckError;
import com.syvedex.uniplugin_icbcface.UniHostExample.HostActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {

    /**
     * The permissions the module is expected to ask for, in this order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * A startFaceVerify argument with eye and mouth on, both turns off and language 1; the page is
     * expected to get each field as an intent extra.
     */
    static final String VERIFY = "{\"motionEye\":\"1\",\"motionMouth\":\"1\",\"motionTurnLeft\":\"\","
            + "\"motionTurnRight\":\"\",\"language\":1}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every callback answer in order, so one callback called twice adds two entries.
     */
    private final List<Object> answers = new ArrayList<>();
    private HostActivity host;

    @Before
    public void setUp() {
        host = UniHostExample.host();
    }

    /** A real image file of 40 x 30 pixels. */
    static File image(TemporaryFolder folder) throws Exception {
        File file = folder.newFile("face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as a real PNG so that decoding it and Base64 of its bytes can be checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user allows the page's permission request. */
    static void allow(Activity page) {
        // Only delivers a result with every permission granted, under the code of the page's
        // latest request; no permission state changes.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
    }

    /**
     * On first launch the SDK screen waits for the user to allow the permissions; then this checks the screen
     * and ends its check with a capture of a real image.
     */
    static File captureOnSdkScreen(Activity page, int requestCode, TemporaryFolder folder) throws Exception {
        // Until the permissions are allowed, the page's next pending start must not carry the SDK
        // screen's request code.
        assertNotEquals(requestCode, shadowOf(page).peekNextStartedActivityForResult().requestCode);
        allow(page);
        IntentForResult screenStart = shadowOf(page).peekNextStartedActivityForResult();
        assertEquals(requestCode, screenStart.requestCode);
        // The screen gets its config as JSON text in paramsFromInvoker; the extras' two motions
        // and language 1 must reach it.
        org.json.JSONObject config = new org.json.JSONObject(screenStart.intent.getStringExtra("paramsFromInvoker"));
        assertEquals(2, config.getInt("motionCount"));
        assertEquals(1, config.getInt("language"));
        // startNext takes the screen's start off the page's record, so it launches only once.
        BASFaceActivity screen = UniHostExample.startNext(page, BASFaceActivity.class);
        File image = image(folder);
        screen.setResultFiles(image.getPath(), "/video.mp4");
        // Ends the check through the SDK helper's callback; no activity result is relayed, so the
        // caller checks the page's own result next.
        screen.finishCheck(true, null);
        return image;
    }

    /** The page has finished with its answer: that code and message. */
    static Intent result(Activity page, String code, String message) {
        assertTrue(page.isFinishing());
        // The page's result code is expected to equal TestModule.REQUEST_CODE, not RESULT_OK.
        assertEquals(TestModule.REQUEST_CODE, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals(code, data.getStringExtra("code"));
        assertEquals(message, data.getStringExtra("message"));
        return data;
    }

    @Test
    public void requestPermissionsAnswersZeroWhenAllAreGrantedAndMinusOneOnAnyDenial() {
        host.module.requestPermissions(new JSONObject(), answers::add);
        assertEquals(TestModule.REQUEST_CODE, shadowOf(host).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(host).getLastRequestedPermission().requestedPermissions);

        // Both results use code 1001: all granted answers {"code":"0"} and one denial answers
        // "-1". Both reach the same callback, which stays in place after its first answer.
        host.onRequestPermissionsResult(1001, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        host.onRequestPermissionsResult(1001, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals("[{\"code\":\"0\"}, {\"code\":\"-1\"}]", answers.toString());
    }

    @Test
    public void startFaceVerifyRunsTheSdkScreenAndAnswersWithTheCapture() throws Exception {
        host.module.startFaceVerify(JSONObject.parseObject(VERIFY), answers::add);
        // startFaceVerify must start NativePageActivity for a result under
        // TestModule.REQUEST_CODE, copying the JSON fields into extras with language as an int.
        IntentForResult pageStart = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(TestModule.REQUEST_CODE, pageStart.requestCode);
        assertEquals("1", pageStart.intent.getStringExtra("motionMouth"));
        assertEquals("", pageStart.intent.getStringExtra("motionTurnLeft"));
        assertEquals(1, pageStart.intent.getIntExtra("language", 0));

        NativePageActivity page = UniHostExample.startNext(host, NativePageActivity.class);
        // The page starts the SDK screen under request code 1002.
        File image = captureOnSdkScreen(page, 1002, folder);
        // Hands the page's result to the host, which forwards it to the module; that call is what
        // answers the callback.
        shadowOf(host).receiveResult(pageStart.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals("0", answer.getString("code"));
        assertEquals("成功！", answer.getString("message"));
        assertEquals(image.getPath(), answer.getString("imgPath"));
        assertEquals("/video.mp4", answer.getString("videoPath"));
        // The Base64 answer decodes to a 358 x 441 image although the file is 40 x 30, so the
        // answer carries a resized picture, not the file's bytes.
        byte[] jpeg = Base64.decode(answer.getString("base64Img"), Base64.DEFAULT);
        Bitmap scaled = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(358, scaled.getWidth());
        assertEquals(441, scaled.getHeight());
    }

    @Test
    public void anSdkErrorOrARefusedPermissionEndsThePageWithItsCode() {
        NativePageActivity page = Robolectric.setupActivity(NativePageActivity.class);
        allow(page);
        BASFaceActivity screen = UniHostExample.startNext(page, BASFaceActivity.class);
        screen.finishCheck(false, null);
        Intent data = result(page, String.valueOf(LiveCheckError.CHECK_FAILED),
                LiveCheckError.getErrorDesc(LiveCheckError.CHECK_FAILED));
        // A failed check still gives imgPath as an empty string but leaves base64Img out.
        assertEquals("", data.getStringExtra("imgPath"));
        assertFalse(data.hasExtra("base64Img"));

        page = Robolectric.setupActivity(NativePageActivity.class);
        int requestCode = shadowOf(page).getLastRequestedPermission().requestCode;
        // A single denial among three is enough to end the page with "-1".
        page.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        result(page, "-1", "权限授权未完成");
    }

    @Test
    public void theScreensActivityResultGivesSuccessTheErrorOrTheCancel() throws Exception {
        NativePageActivity page = Robolectric.setupActivity(NativePageActivity.class);
        // The page is reused: each onActivityResult sets a new result, and result reads the latest
        // one.
        page.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("bas_result_success", true));
        result(page, "0", "成功！");

        String image = image(folder).getPath();
        // An image path without bas_result_success also counts as success, and base64Img is added
        // for it.
        page.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("result_image_path", image));
        Intent data = result(page, "0", "成功！");
        assertEquals(image, data.getStringExtra("imgPath"));
        assertTrue(data.hasExtra("base64Img"));

        // An error message without a code is expected to give code "1000" with that message.
        page.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("bas_result_error_message", "no face"));
        result(page, "1000", "no face");

        // On cancel, the SDK's error code and its description are passed on.
        page.onActivityResult(1002, Activity.RESULT_CANCELED, new Intent().putExtra("bas_result_error_code", 7));
        result(page, "7", LiveCheckError.getErrorDesc(7));

        // A null intent gives code "-1" with the text "data==null".
        page.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        result(page, "-1", "data==null");
    }

    @Test
    public void imageToBase64GivesTheFilesBase64OrNull() throws Exception {
        File image = image(folder);
        String expected = Base64.encodeToString(Files.readAllBytes(image.toPath()), Base64.DEFAULT);
        // Both pages encode the whole file with Base64.DEFAULT, and null, an empty path and a
        // missing file all give null.
        assertEquals(expected, NativePageActivity.imageToBase64(image.getPath()));
        assertEquals(expected, NativePageActivityBac.imageToBase64(image.getPath()));
        for (String path : new String[] {null, "", new File(folder.getRoot(), "missing.jpg").getPath()}) {
            assertNull(NativePageActivity.imageToBase64(path));
            assertNull(NativePageActivityBac.imageToBase64(path));
        }
    }
}
