/*
 * Tests the two JavaScript-facing modules against a plain Robolectric activity that plays the
 * page. CameraVideoModule asks for camera and microphone access first, opens CameraActivity for
 * result only once both are granted, and hands the returned "path" extra to the JavaScript
 * callback. The tests drive each host step by hand: read the last permission request, feed grants
 * to onRequestPermissionsResult, then pass the screen's result to onActivityResult.
 * CameraVideoModule2 opens the screen at once, with no permission step.
 */
package cn.welrelor.uniapp.cameravideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraVideoModuleTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /**
     * Field initializers run for each test instance, so each test gets a new page and an empty
     * received list.
     */
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> received = new ArrayList<>();
    /**
     * Stores every value the module invokes it with, so the number of deliveries can be checked.
     */
    private final JSCallback callback = received::add;

    /**
     * Does what the host does on creating a module: the module reaches the page only through this
     * instance.
     */
    private <T extends WXSDKEngine.DestroyableModule> T attach(T module) {
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    private static Intent path(String path) {
        return new Intent().putExtra("path", path);
    }

    private CameraVideoModule askToCapture() {
        CameraVideoModule module = attach(new CameraVideoModule());
        JSONObject options = new JSONObject();
        options.put("output", "/videos");
        module.startCaptureVideo(options, callback);
        return module;
    }

    /**
     * The shadow also records the permission prompt as a started activity, so it is consumed here
     * to leave the recorder screen next; grants are matched by position to requestedPermissions.
     */
    private static void answer(CameraVideoModule module, Activity page, int... grants) {
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        shadowOf(page).getNextStartedActivityForResult(); // the permission prompt
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    @Test
    public void grantOpensTheScreenAndItsPathReachesTheCallbackOnce() {
        CameraVideoModule module = askToCapture();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);

        answer(module, page, GRANTED, GRANTED);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The module must get this same code back in onActivityResult.
        assertEquals(89757, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/videos", started.intent.getStringExtra("output"));

        module.onActivityResult(started.requestCode, Activity.RESULT_OK, path("/videos/a.mp4"));
        // A repeated result for the same request is dropped: the callback fires once.
        module.onActivityResult(started.requestCode, Activity.RESULT_OK, path("/videos/a.mp4"));
        assertEquals(Arrays.asList("/videos/a.mp4"), received);
    }

    @Test
    public void denialToastsAndOpensNothing() {
        // One denial out of the two permissions is enough to refuse and show the denial toast.
        answer(askToCapture(), page, GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).peekNextStartedActivityForResult());
    }

    @Test
    public void aPermissionResultWithNoCallBeforeItIsRejected() {
        // A permission result with no startCaptureVideo before it only shows a toast.
        attach(new CameraVideoModule()).onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("无效操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).peekNextStartedActivityForResult());
    }

    @Test
    public void aCancelledScreenCallsNothingBack() {
        CameraVideoModule module = askToCapture();
        answer(module, page, GRANTED, GRANTED);
        // A cancelled screen ends the request, so a later OK result for the same code is ignored.
        module.onActivityResult(89757, Activity.RESULT_CANCELED, null);
        module.onActivityResult(89757, Activity.RESULT_OK, path("/videos/late.mp4"));
        assertTrue(received.isEmpty());
    }

    @Test
    public void testToasts() {
        attach(new CameraVideoModule()).test();
        assertEquals("测试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void module2OpensTheScreenAtOnceWithOutputOnlyWhenGiven() throws Exception {
        CameraVideoModule2 module = attach(new CameraVideoModule2());
        module.startCaptureVideo(new org.json.JSONObject().put("output", "/videos"), callback);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(89757, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/videos", started.intent.getStringExtra("output"));
        module.onActivityResult(started.requestCode, Activity.RESULT_OK, path("/videos/b.mp4"));
        assertEquals(Arrays.asList("/videos/b.mp4"), received);

        module.startCaptureVideo(new org.json.JSONObject(), callback);
        // Without an "output" key the intent carries no such extra at all, not a null one.
        assertFalse(shadowOf(page).getNextStartedActivityForResult().intent.hasExtra("output"));
    }

    @Test
    public void module2TestMethodsCallBackAndReturn() {
        CameraVideoModule2 module = attach(new CameraVideoModule2());
        // Each test method invokes the callback with its own name and also returns that name.
        assertEquals("test1", module.test1(callback));
        assertEquals("test2", module.test2(callback));
        assertEquals(Arrays.asList("test1", "test2"), received);
        assertEquals("我是测试", ShadowToast.getTextOfLatestToast());
    }
}
