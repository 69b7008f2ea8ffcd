/*
 * Records a video with the device camera into an MP4 file and hands the file path back to the
 * calling activity as its result. onCreate picks the output folder, sizes the preview and wires
 * the buttons. surfaceCreated opens the camera and starts the preview, and surfaceDestroyed
 * releases the camera and the recorder. The record button toggles between start and stop through
 * isStarting: start unlocks the camera and gives it to MediaRecorder, and stop or onError lock it
 * again. Three helpers switch the UI between the idle, recording and result states.
 */
package cn.welrelor.uniapp.cameravideo

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import kotlinx.android.synthetic.main.act_camera.*
import java.io.File
import java.util.UUID

class CameraActivity1 : Activity(),
    SurfaceHolder.Callback,
    MediaRecorder.OnInfoListener,
    MediaRecorder.OnErrorListener {


    private var isStarting: Boolean = false
    private var mCamera: Camera? = null
    private lateinit var mHolder: SurfaceHolder
    private var mOutputDir: String? = null
    private var mFilePath: String? = null
    private var mMediaRecorder: MediaRecorder? = null
    private var mMaxDuration: Int = 60000//录制时间


    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dir = externalCacheDir
        val cameraCacheDir = File("${dir?.path}/__camera_video")
        if (!cameraCacheDir.exists()) {
            cameraCacheDir.mkdirs()
        }
        // A caller's "output" extra replaces the cache folder; that folder is not created here.
        mOutputDir = intent.getStringExtra("output") ?: cameraCacheDir.path


        setContentView(R.layout.act_camera)


        mHolder = surfaceView.holder
        mHolder.addCallback(this)

        // Created here for the first surface; surfaceCreated makes a new one only after
        // surfaceDestroyed has nulled this one.
        mMediaRecorder = MediaRecorder()
        mMediaRecorder?.setOnInfoListener(this)
        mMediaRecorder?.setOnErrorListener(this)

        val screenWidth = resources.displayMetrics.widthPixels.toDouble()
        // Height is 1.5 times the width, the portrait shape of a 640x480 frame turned 90 degrees.
        // For example, a 1080 px screen gives a 1620 px preview.
        val surfaceViewHeight = screenWidth * 1.5

        val surfaceViewLayoutParams = surfaceView.layoutParams
        surfaceViewLayoutParams.height = surfaceViewHeight.toInt()
        surfaceView.layoutParams = surfaceViewLayoutParams


        btn_do.setOnClickListener {
            if (isStarting) {
                stop();
            } else {
                start();
            }
        }

        reset.setOnClickListener {
            // Discards the take: deletes its file, clears the path and shows the capture bar
            // again.
            mFilePath?.let { File(it).delete() }
            mFilePath = null
            mMediaRecorder?.reset()
            onPreCaptureVideo()
        }

        submit.setOnClickListener {
            val resultIntent = Intent()
            // Holds null if the last start or stop failed, since both clear mFilePath.
            resultIntent.putExtra("path", mFilePath)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }


        close.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        onPreCaptureVideo()

    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // A returning surface gets a new recorder in place of the one released with the last one.
        if (mMediaRecorder == null) {
            mMediaRecorder = MediaRecorder()
            mMediaRecorder?.setOnInfoListener(this)
            mMediaRecorder?.setOnErrorListener(this)
        }
        try {
            val camera = getCamera()
            val parameters = camera?.getParameters()
            parameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            // Matches the 640x480 recording size set in start.
            parameters?.setPreviewSize(640, 480)
            camera?.parameters = parameters
            camera?.setPreviewDisplay(holder)
            // Turns the preview upright in portrait, the same 90 degrees that start gives the
            // recorder as its orientation hint.
            camera?.setDisplayOrientation(90)
            camera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A running take is stopped and kept. The camera and the recorder are both released when the
     * surface goes, and opened again when it returns.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        if (isStarting) {
            stop()
        }
        val camera = getCamera()
        camera?.release()
        mCamera = null
        mMediaRecorder?.release()
        mMediaRecorder = null
    }


    override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // Fired after the duration set in start. The take is then stopped and kept, just as a
            // button stop would keep it.
            stop()
        }
    }

    override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
        // stop() throws in the error state, so the failed recorder is reset instead.
        isStarting = false
        mMediaRecorder?.reset()
        // Takes the camera back from the recorder, which start unlocked it for.
        mCamera?.lock()
        onPreCaptureVideo()
    }


    private fun onPreCaptureVideo() {
        capture_bar.setVisibility(View.VISIBLE)
        result_bar.setVisibility(View.INVISIBLE)
        time.setVisibility(View.INVISIBLE)
        time.stop()
    }

    private fun onStartCaptureVideo() {
        time.setVisibility(View.VISIBLE)
        btn_do.isActivated = true
        // Sets the base to now, so the timer counts from zero.
        time.base = SystemClock.elapsedRealtime()
        time.start()
    }

    private fun onStopCaptureVideo() {
        btn_do.isActivated = false
        capture_bar.setVisibility(View.INVISIBLE)
        result_bar.setVisibility(View.VISIBLE)
        time.stop()
    }

    private fun start() {
        try {
            // Stays false until the recorder has started, so a failure leaves the button in the
            // idle state.
            isStarting = false
            mFilePath = null
            // Returns the recorder to its initial state. The calls that follow keep
            // MediaRecorder's required order: camera and sources first, then output format, then
            // encoders, size and file, then prepare before start.
            mMediaRecorder?.reset()
            // Lets the recorder use the camera. stop and onError lock it again.
            mCamera?.unlock()
            mMediaRecorder?.setCamera(mCamera)
            mMediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            mMediaRecorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            mMediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mMediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mMediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP)
            mMediaRecorder?.setOrientationHint(90)
            mMediaRecorder?.setVideoSize(640, 480)
            // 5 * 1024 * 1024 = 5,242,880 bits per second.
            mMediaRecorder?.setVideoEncodingBitRate(5 * 1024 * 1024)
            // A random UUID name gives each take its own file in the output folder.
            mFilePath = mOutputDir + "/" + UUID.randomUUID().toString() + ".mp4"
            mMediaRecorder?.setOutputFile(mFilePath)
            // 60000 ms = 60 s; reaching it fires onInfo with MAX_DURATION_REACHED.
            mMediaRecorder?.setMaxDuration(mMaxDuration)
            mMediaRecorder?.setPreviewDisplay(mHolder.surface);
            mMediaRecorder?.prepare()
            mMediaRecorder?.start()
            isStarting = true
            onStartCaptureVideo()
        } catch (e: Exception) {
            e.printStackTrace()
            onPreCaptureVideo()
            mFilePath = null
        }
    }

    private fun stop() {
        try {
            isStarting = false
            // Ends the file. If it fails, the catch drops the path and returns to the idle UI.
            mMediaRecorder?.stop()
            mCamera?.lock()
            onStopCaptureVideo()
        } catch (e: Exception) {
            e.printStackTrace()
            mFilePath = null
            onPreCaptureVideo()
        }
    }

    /**
     * Opens camera 0 once per surface; stays null if opening fails, and every caller then skips its
     * camera work.
     */
    private fun getCamera(): Camera? {
        if (mCamera == null) {
            try {
                mCamera = Camera.open(0)
            } catch (e: Exception) {
                Log.e("CameraCompat1", "getCamera error", e)
            }
        }
        return mCamera
    }
}
