/*
 * A BridgeWebView that can be built from code or from XML layouts, with or without a default style
 * attribute, and that calls BridgeInitializer.initialize on the constructing context whenever it
 * is created.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet

import com.github.lzyzsd.jsbridge.BridgeWebView

import unnamed.BridgeInitializer

class VauBridgeWebView : BridgeWebView {

    constructor(context: Context) : super(context) {
        BridgeInitializer.initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        BridgeInitializer.initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // Every constructor runs BridgeInitializer after calling super.
        BridgeInitializer.initialize(context)
    }
}
