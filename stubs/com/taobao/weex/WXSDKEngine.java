// Stand-in for the uni-app (Weex) host SDK, which no registry serves: only what this plug-in's
// modules use. The host sets mWXSDKInstance on each module it creates and forwards its page's
// activity and permission results to it.
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {

    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public abstract void destroy();
    }
}
