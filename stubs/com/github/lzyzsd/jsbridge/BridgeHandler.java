// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by any registry here): a native handler that the page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
