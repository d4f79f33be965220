package cn.com.selnorix.common.view

import android.content.Context
import android.util.AttributeSet
import com.github.lzyzsd.jsbridge.BridgeWebView
import unnamed.WebViewHelper

class VauBridgeWebView : BridgeWebView {

    /**
     * Only this constructor runs WebViewHelper.setup. The others call super directly and skip it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        WebViewHelper.setup(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    constructor(context: Context) : super(context, null)
}
