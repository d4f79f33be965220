// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by any registry here): the reply to a call between the page and native code.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
