/*
 * Records a portrait video clip from the back camera into an mp4 file and hands its path back to
 * whoever started the activity. onCreate picks the output folder, wires the views and builds the
 * recorder. The surface callbacks open the camera and start the preview, and they release the
 * camera and the recorder when the surface goes away. The record button toggles between start()
 * and stop() through isStarting, and stop() also runs when the recorder reports its time limit.
 * Submit returns the file under "path" with RESULT_OK, and close returns RESULT_CANCELED.
 */
package cn.welrelor.uniapp.cameravideo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.util.UUID;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    /**
     * Its surface is passed to the recorder as the preview display in start().
     */
    private SurfaceHolder mHolder;
    private SurfaceView surfaceView;
    /**
     * Null from surfaceDestroyed until the next surfaceCreated builds a new one.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Set only by getCamera, and null while the camera is closed or failed to open.
     */
    private Camera mCamera;
    /**
     * Becomes true only after the recorder has really started, so the button toggles to stop()
     * only for a live take.
     */
    private Boolean isStarting = false;
    private String mOutputDir;
    /**
     * Path of the current take, or null when there is none, a start or stop failed, or the take
     * was reset.
     */
    private String mFilePath;
    /**
     * Milliseconds: 60 * 1000 = 60000, one minute, passed to setMaxDuration in start().
     */
    private Integer mMaxDuration = 60 * 1000;

    private ImageView reset;
    private ImageView submit;
    private ImageView close;
    private View capture_bar;
    private View result_bar;
    private Chronometer time;
    private ImageButton btn_do;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File dir = getExternalCacheDir();
        // Default folder, created if absent, and used only when the caller passes no "output"
        // extra.
        File outputDir = new File(dir.getPath() + "/__camera_video");
        if (!outputDir.exists())
            outputDir.mkdirs();

        Intent intent = getIntent();
        // The "output" extra comes from CameraVideoModule when the script gave that option.
        mOutputDir = intent.getStringExtra("output");
        if (mOutputDir == null) {
            mOutputDir = outputDir.getPath();
        }

        setContentView(R.layout.act_camera);
        surfaceView = findViewById(R.id.surfaceView);

        btn_do = findViewById(R.id.btn_do);
        reset = findViewById(R.id.reset);
        submit = findViewById(R.id.submit);
        close = findViewById(R.id.close);

        capture_bar = findViewById(R.id.capture_bar);
        result_bar = findViewById(R.id.result_bar);

        time = findViewById(R.id.time);

        mHolder = surfaceView.getHolder();
        // The camera is not opened here, only in surfaceCreated once the surface exists.
        mHolder.addCallback(this);

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOnErrorListener(this);

        //设置宽高比
        // The preview is 1.5 times the screen width, truncated to int. For example, 1080 px wide
        // gives 1620 px high.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.height = (int) (getResources().getDisplayMetrics().widthPixels * 1.5);
        surfaceView.setLayoutParams(params);


        btn_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isStarting){
                    stop();
                }else{
                    start();
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The discarded clip is deleted from disk before the state is cleared.
                if(mFilePath != null){
                    File file = new File(mFilePath);
                    file.delete();
                    mFilePath = null;
                }
                // Returns the recorder to its idle state so the next start() can configure it
                // again.
                if (mMediaRecorder != null)
                    mMediaRecorder.reset();
                onPreCaptureVideo();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // The result bar holding this button is shown only after a stop that succeeded,
                // which leaves mFilePath set.
                resultIntent.putExtra("path",mFilePath);
                CameraActivity.this.setResult(RESULT_OK,resultIntent);
                CameraActivity.this.finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CameraActivity.this.setResult(RESULT_CANCELED);
                CameraActivity.this.finish();
            }
        });
        onPreCaptureVideo();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // The failed recorder is reset, as stop() throws in the error state. The camera is locked
        // again so the app owns it, then the capture controls are shown.
        isStarting = false;
        if (mMediaRecorder != null)
            mMediaRecorder.reset();
        if (mCamera != null)
            mCamera.lock();
        onPreCaptureVideo();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the max-duration event ends a take here, as a manual stop does.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            stop();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A returning surface gets a new recorder in place of the one released with the last one.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.setOnErrorListener(this);
        }
        try {
            // The camera opens lazily on each new surface. The preview is fixed at 640x480 and
            // turned 90 degrees for portrait. Failures are only logged.
            Camera camera = getCamera();
            if(camera != null){
                // Parameters are applied before the preview display is attached and the preview is
                // started.
                Camera.Parameters param = camera.getParameters();
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                param.setPreviewSize(640, 480);
                camera.setParameters(param);
                camera.setPreviewDisplay(holder);
                camera.setDisplayOrientation(90);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // A running take is stopped and kept. Camera and recorder are both released when the
        // surface goes away, and opened again when it returns.
        if(isStarting)
            stop();
        // The camera is released and the field cleared, so the next surfaceCreated opens it again.
        Camera camera = getCamera();
        if(camera != null){
            camera.release();
            mCamera = null;
        }
        if(mMediaRecorder != null){
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Idle state: capture bar shown, result bar and chronometer hidden, chronometer halted.
     */
    private void onPreCaptureVideo() {
        capture_bar.setVisibility(View.VISIBLE);
        result_bar.setVisibility(View.INVISIBLE);
        time.setVisibility(View.INVISIBLE);
        time.stop();
    }
    /**
     * Recording state: setting the base to now makes the chronometer count up from zero, and the
     * activated button changes its drawable state.
     */
    private void onStartCaptureVideo() {
        time.setVisibility(View.VISIBLE);
        btn_do.setActivated(true);
        time.setBase(SystemClock.elapsedRealtime());
        time.start();
    }
    /**
     * Finished state: the capture bar gives way to the reset and submit bar.
     */
    private void onStopCaptureVideo() {
        btn_do.setActivated(false);
        capture_bar.setVisibility(View.INVISIBLE);
        result_bar.setVisibility(View.VISIBLE);
        time.stop();
    }

    private void start(){
        try {
            // Both are cleared first, so a failure part way through leaves no stale take behind.
            isStarting = false;
            mFilePath = null;
            if(mMediaRecorder != null){
                mMediaRecorder.reset();
                // The camera is unlocked before the recorder takes it. stop() and onError() lock
                // it again.
                if(mCamera != null)
                    mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);

                // MediaRecorder needs its sources set before setProfile, and setProfile before the
                // output file, then prepare before start.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                // The 480p camcorder profile supplies the output format, codecs, frame size and
                // bit rates in a single call.
                mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));

                // Matches the 90 degree preview rotation, so players show the clip in portrait.
                mMediaRecorder.setOrientationHint(90);

                // Each take gets a random name, for example "<mOutputDir>/<uuid>.mp4", so takes
                // never overwrite each other.
                mFilePath = new File(mOutputDir,UUID.randomUUID().toString()+".mp4").getPath();
                mMediaRecorder.setOutputFile(mFilePath);
                // When 60000 ms is reached, onInfo calls stop() just as a manual stop would.
                mMediaRecorder.setMaxDuration(mMaxDuration);

                mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                // Set only after start() returns. Any exception above falls to the catch, which
                // restores the idle state and clears the path.
                isStarting = true;
                onStartCaptureVideo();
            }
        }catch (Exception e){
            e.printStackTrace();
            onPreCaptureVideo();
            mFilePath = null;
        }
    }

    private void stop(){
        try{
            // Cleared first, so later calls from onInfo or surfaceDestroyed do not stop the
            // recorder a second time.
            isStarting = false;
            if(mMediaRecorder != null)
                mMediaRecorder.stop();
            if(mCamera != null)
                mCamera.lock();
            onStopCaptureVideo();
        }catch (Exception e){
            e.printStackTrace();
            mFilePath = null;
            onPreCaptureVideo();
        }
    }

    /**
     * Opens the back camera and keeps it until the surface goes. Returns null if opening fails.
     */
    private Camera getCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Exception e) {
                Log.e("CameraCompat1","getCamera error",e);
            }
        }
        return mCamera;
    }
}
