package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet

import com.github.lzyzsd.jsbridge.BridgeWebView

import unnamed.BridgeInitializer

class VauBridgeWebView : BridgeWebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // Only this constructor runs BridgeInitializer. The one- and two-argument constructors go
        // straight to the superclass.
        BridgeInitializer.initialize(context)
    }
}
