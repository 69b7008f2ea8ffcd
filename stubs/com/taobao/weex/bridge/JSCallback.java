// Stand-in for the uni-app (Weex) host SDK: the host hands one in for each JavaScript callback.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
