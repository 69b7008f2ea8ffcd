package cn.welrelor.uniapp.cameravideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the uni-app host and the person at the phone under Robolectric: a page's JavaScript calls
 * startCaptureVideo({output}), the person grants the permissions and takes one video, and the
 * callback's data is printed. Run: mvn test -Dtest=HostExample [-Doutput=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The stand-in device: a back camera with a 480p profile. */
    static void registerBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                60, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 1, 44100));
    }

    @Test
    public void run() {
        registerBackCamera();

        // The host: a page, its instance, and the module it creates for the page's JavaScript.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        CameraVideoModule module = new CameraVideoModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        JSONObject options = new JSONObject();
        options.put("output", System.getProperty("output"));
        module.startCaptureVideo(options, data -> System.out.println("JavaScript callback received: " + data));

        // The person grants both permissions; the host hands the answer to the module.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        shadowOf(page).getNextStartedActivityForResult();
        int[] grants = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);

        // The recorder screen that the module started: record, stop, submit.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        screen.findViewById(R.id.btn_do).performClick();
        screen.findViewById(R.id.btn_do).performClick();
        screen.findViewById(R.id.submit).performClick();

        // The host hands the screen's result back to the module.
        module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
