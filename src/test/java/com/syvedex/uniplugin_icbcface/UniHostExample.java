/*
 * Runs TestModule the way the uni-app runtime would, on a host Activity. Each page and SDK screen
 * is launched by hand from the record of started activities, since Robolectric only records them.
 * host and startNext also serve the other tests. run walks one session through a granted
 * permission request and a face check that the user leaves with the back key, printing each
 * answer.
 */
package com.syvedex.uniplugin_icbcface;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.icbc.bas.face.acitivity.BASFaceActivity;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: plays the uni-app runtime that loads the plug-in (served by no registry). It gives
 * TestModule an instance on a host Activity, calls it as a page's script would, hands the
 * Activity's results on to it and prints each JSON a callback gets. Run it with
 * {@code mvn -q test -Dtest=UniHostExample}; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    /** The host Activity: hands its permission and activity results on to the module. */
    public static class HostActivity extends Activity {
        /**
         * One module per host Activity; host() gives it its mUniSDKInstance after the Activity is
         * set up.
         */
        public TestModule module = new TestModule();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Without this forwarding the module's callbacks would never be answered, because
            // these results arrive at the Activity, not the module.
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Builds the host Activity with the module on it, as the runtime does. */
    public static HostActivity host() {
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        // Set after setupActivity, so the module has no instance during the Activity's own
        // creation.
        host.module.mUniSDKInstance = new UniSDKInstance(host);
        return host;
    }

    /** Starts the Activity that a started one asked for, with its intent. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNext removes the entry, so each start can be launched only once and a second call
        // gets the one after it; with nothing pending it gives null and the next line throws.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    @Test
    public void run() {
        HostActivity host = host();

        host.module.requestPermissions(new JSONObject(), data -> System.out.println("requestPermissions -> " + data));
        // The user allows them all.
        String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow application makes later permission checks pass; calling
        // onRequestPermissionsResult only delivers the answer and changes no permission state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        host.onRequestPermissionsResult(TestModule.REQUEST_CODE, asked, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        host.module.startFaceVerify(JSONObject.parseObject("{\"motionEye\":\"1\",\"motionMouth\":\"1\","
                + "\"motionTurnLeft\":\"\",\"motionTurnRight\":\"\",\"language\":1}"),
                data -> System.out.println("startFaceVerify -> " + data));
        // Peeked before startNext takes it, so the intent is kept for relaying the page's result
        // to the host later.
        Intent pageIntent = shadowOf(host).peekNextStartedActivityForResult().intent;
        NativePageActivity page = startNext(host, NativePageActivity.class);
        Intent screenIntent = shadowOf(page).peekNextStartedActivityForResult().intent;
        BASFaceActivity screen = startNext(page, BASFaceActivity.class);
        System.out.println("SDK screen started with " + screenIntent.getStringExtra("paramsFromInvoker"));

        // The user leaves the SDK's screen with the back key.
        screen.onBackPressed();
        // Results are relayed from the inside out: the page handles the screen's cancel first and
        // sets its own result, and only then can that result go to the host and the module's
        // callback.
        shadowOf(page).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(host).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }
}
