/*
 * Exposes video capture to Weex script. startCaptureVideo stores the callback, builds an intent
 * for CameraActivity and asks for camera and microphone permission. onRequestPermissionsResult
 * launches the activity only when every permission is granted, and onActivityResult passes the
 * returned path to the callback. The stored intent and callback link these steps, so
 * startCaptureVideo must run first.
 */
package cn.welrelor.uniapp.cameravideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class CameraVideoModule extends WXSDKEngine.DestroyableModule{

    /**
     * Matched in onActivityResult to pick out the CameraActivity result.
     */
    private final int VIDEO_REQUEST_CODE = 89757;
    private final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Only one capture is pending at a time, because a new call overwrites the stored callback and
     * intent.
     */
    private JSCallback mCaptureVideoCallback;
    private Intent mCaptureVideoIntent;
    @JSMethod(uiThread = false)
    public void startCaptureVideo(JSONObject options, JSCallback callback){
        mCaptureVideoCallback = callback;
        // If the UI context is not an Activity, nothing is launched and the callback is never
        // called.
        if(mWXSDKInstance.getUIContext() instanceof Activity){
            Activity activity = ((Activity)mWXSDKInstance.getUIContext());
            Intent intent = new Intent(activity,CameraActivity.class);
            String output = options.getString("output");
            if(output != null){
                intent.putExtra("output",output);
            }
            mCaptureVideoIntent = intent;
            // The activity starts only from the permission result, even when both permissions were
            // already granted.
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},PERMISSION_REQUEST_CODE);
        }
    }

    @JSMethod(uiThread = true)
    public void test(){
        Toast.makeText(mWXSDKInstance.getUIContext(),"测试",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == VIDEO_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                String path = data.getStringExtra("path");
                Log.i("输出地址",path);
                if(mCaptureVideoCallback != null){
                    mCaptureVideoCallback.invoke(path);
                }
            }
            // Cleared after both OK and cancel, so a later result cannot call it again.
            mCaptureVideoCallback = null;
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode ==  PERMISSION_REQUEST_CODE){

            if(mWXSDKInstance.getUIContext() instanceof Activity){
                Activity activity = ((Activity)mWXSDKInstance.getUIContext());
                if(mCaptureVideoIntent == null){
                    Toast.makeText(activity,"无效操作",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any single denial aborts. An empty grantResults means the request was
                // interrupted, and aborts too.
                if(grantResults.length == 0)
                    return;
                for (int i = 0,len = grantResults.length; i < len; i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        Toast.makeText(activity,"用户拒绝授权",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Uses the intent built by the last startCaptureVideo call, including its "output"
                // extra.
                activity.startActivityForResult(mCaptureVideoIntent, VIDEO_REQUEST_CODE);
            }

        }
    }

    @Override
    public void destroy(){

    }
}
