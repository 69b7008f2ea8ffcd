/*
 * Gives Weex JavaScript a call that opens CameraActivity for a result, passes along an optional
 * output folder, and returns the recorded file path to the JS callback. The callback waits in a
 * field from startCaptureVideo until onActivityResult, so only one capture can be pending. test1
 * and test2 return their own names.
 */
package cn.welrelor.uniapp.cameravideo

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import org.json.JSONObject

/**
 * Identifies this module's launch in onActivityResult.
 */
private const val VIDEO_REQUEST_CODE = 89757

class CameraVideoModule2 : WXSDKEngine.DestroyableModule() {
    private var mCaptureVideoCallback: JSCallback? = null


    @JSMethod(uiThread = false)
    fun startCaptureVideo(options: JSONObject, callback: JSCallback) {
        // Replaces any earlier pending callback, which is then never invoked.
        mCaptureVideoCallback = callback
        val activity = mWXSDKInstance.uiContext as Activity
        val intent = Intent(activity, CameraActivity::class.java)
        // A missing key gives null, and then no extra is sent.
        val output = options.optString("output", null)
        if (output != null) {
            intent.putExtra("output", output);
        }
        activity.startActivityForResult(
            intent,
            VIDEO_REQUEST_CODE
        )
    }

    @JSMethod(uiThread = true)
    fun test1(callback: JSCallback):String {
        callback.invoke("test1");
        return "test1"
    }

    @JSMethod(uiThread = true)
    fun test2(callback: JSCallback):String {
        // Shows a long toast before it answers.
        Toast.makeText(mWXSDKInstance.context, "我是测试", Toast.LENGTH_LONG).show()
        callback.invoke("test2");
        return "test2"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            VIDEO_REQUEST_CODE ->{
                if (resultCode == Activity.RESULT_OK) {
                    //data是一个Intent对象，存储了子Activity返回的数据
                    Log.i("输出地址", data?.getStringExtra("path"))
                    mCaptureVideoCallback?.invoke(data?.getStringExtra("path"))
                }
                // Cleared for every result with this code, including a cancel, so a cancelled
                // capture never invokes the callback.
                mCaptureVideoCallback = null
            }
        }
    }

    override fun destroy() {}
}
