/*
 * Drives the recording screens CameraActivity and CameraActivity1 under Robolectric through
 * record, stop, reset, submit, close, surface loss, recorder info and error paths. Each test first
 * registers one back camera with a 480p profile. It then opens a screen with an "output" extra and
 * fires surfaceCreated by hand, so the screen can open its camera and preview before any button is
 * clicked. State is read through views and the shadows of the screen's private mCamera and
 * mMediaRecorder fields.
 */
package cn.welrelor.uniapp.cameravideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * A fresh directory for each test, removed afterwards, so one test's takes never show up in
     * another's folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before every test; aStartThatFailsStaysInCaptureMode clears the profile again to make
     * starting fail.
     */
    @Before
    public void registerBackCamera() {
        HostExample.registerBackCamera();
    }

    /**
     * setup() takes the screen through create, start and resume; output may be null, which still
     * puts the key in the intent with a null value.
     */
    private <T extends Activity> T open(Class<T> screen, String output) {
        Intent intent = new Intent().putExtra("output", output);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        createSurface(activity);
        return activity;
    }

    /**
     * Calls surfaceCreated on every callback the screen registered on the fake holder; calling it
     * again later acts as the surface coming back.
     */
    private static void createSurface(Activity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reads the field on each call, so after a release and reopen it returns the shadow of
     * whichever recorder the field holds now.
     */
    private static ShadowMediaRecorder recorder(Activity activity) {
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mMediaRecorder"));
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The full path shared by both screens: first click records, shows the timer and activates the
     * button; second click stops and swaps the capture bar for the result bar; submit returns the
     * recorder's own output file.
     */
    private String takeAndSubmit(Class<? extends Activity> screen) {
        Activity activity = open(screen, folder.getRoot().getPath());
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        click(activity, R.id.btn_do);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
        assertTrue(shown(activity, R.id.time));
        assertTrue(activity.findViewById(R.id.btn_do).isActivated());

        click(activity, R.id.btn_do);
        assertTrue(shown(activity, R.id.result_bar));
        assertFalse(shown(activity, R.id.capture_bar));
        assertFalse(activity.findViewById(R.id.btn_do).isActivated());

        click(activity, R.id.submit);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        assertEquals(recorder(activity).getOutputPath(), path);
        assertEquals(folder.getRoot(), new File(path).getParentFile());
        assertTrue(path.endsWith(".mp4"));
        return path;
    }

    @Test
    public void takeReturnsItsPathInTheOutputFolder() {
        takeAndSubmit(CameraActivity.class);
    }

    @Test
    public void kotlinScreenTakeReturnsItsPath() {
        takeAndSubmit(CameraActivity1.class);
    }

    @Test
    public void withoutOutputTakesGoToTheCacheFolder() {
        Activity activity = open(CameraActivity.class, null);
        click(activity, R.id.btn_do);
        // With a null output the screen falls back to a "__camera_video" folder in the external
        // cache directory.
        File expected = new File(activity.getExternalCacheDir(), "__camera_video");
        assertEquals(expected.getPath(), new File(recorder(activity).getOutputPath()).getParent());
    }

    @Test
    public void resetDeletesTheTakeAndReturnsToCapture() throws Exception {
        Activity activity = open(CameraActivity.class, folder.getRoot().getPath());
        click(activity, R.id.btn_do);
        click(activity, R.id.btn_do);
        // The shadow recorder writes no file, so the test creates it to see whether reset deletes
        // it.
        File take = new File(recorder(activity).getOutputPath());
        assertTrue(take.createNewFile());

        click(activity, R.id.reset);
        assertFalse(take.exists());
        assertTrue(shown(activity, R.id.capture_bar));
        assertFalse(shown(activity, R.id.result_bar));
        assertFalse(activity.findViewById(R.id.btn_do).isActivated());
    }

    @Test
    public void aLostSurfaceKeepsTheTakeAndReleasesCameraAndRecorderUntilItReturnsAndCloseCancels() {
        for (Class<? extends Activity> screen : Arrays.asList(CameraActivity.class, CameraActivity1.class)) {
            Activity activity = open(screen, folder.getRoot().getPath());
            Camera camera = ReflectionHelpers.getField(activity, "mCamera");
            // Taken before the surface is lost, so the released recorder can still be checked
            // after the field is replaced.
            ShadowMediaRecorder recorder = recorder(activity);
            click(activity, R.id.btn_do);
            ((SurfaceHolder.Callback) activity).surfaceDestroyed(null);
            assertTrue(shadowOf(camera).isReleased());
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
            assertTrue(shown(activity, R.id.result_bar));

            // The surface returning must open a new camera that previews and a new recorder in its
            // initial state, while the result bar stays up.
            createSurface(activity);
            Camera reopened = ReflectionHelpers.getField(activity, "mCamera");
            assertFalse(shadowOf(reopened).isReleased());
            assertTrue(shadowOf(reopened).isPreviewing());
            assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder(activity).getState());

            click(activity, R.id.close);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void maxDurationEndsTheTakeAndARecorderErrorReturnsToCaptureReadyToRecord() {
        for (Class<? extends Activity> screen : Arrays.asList(CameraActivity.class, CameraActivity1.class)) {
            Activity activity = open(screen, folder.getRoot().getPath());
            click(activity, R.id.btn_do);
            ((MediaRecorder.OnInfoListener) activity).onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
            assertTrue(shown(activity, R.id.result_bar));
            assertFalse(shown(activity, R.id.capture_bar));

            click(activity, R.id.reset);
            click(activity, R.id.btn_do);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
            ((MediaRecorder.OnErrorListener) activity).onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
            assertTrue(shown(activity, R.id.capture_bar));
            assertFalse(shown(activity, R.id.time));

            click(activity, R.id.btn_do);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
        }
    }

    @Test
    public void aStartThatFailsStaysInCaptureMode() {
        // With no camcorder profile the start fails; the screen must stay in capture mode, and a
        // submit then yields a result intent with no path.
        ShadowCamcorderProfile.reset();
        Activity activity = open(CameraActivity.class, folder.getRoot().getPath());
        click(activity, R.id.btn_do);
        assertTrue(shown(activity, R.id.capture_bar));
        assertFalse(shown(activity, R.id.time));
        click(activity, R.id.submit);
        assertNull(shadowOf(activity).getResultIntent().getStringExtra("path"));
    }
}
