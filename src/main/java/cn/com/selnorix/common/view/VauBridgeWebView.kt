/*
 * A BridgeWebView that is configured through WebViewHelper when it is created.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.util.AttributeSet
import com.github.lzyzsd.jsbridge.BridgeWebView
import unnamed.WebViewHelper

class VauBridgeWebView : BridgeWebView {

    /**
     * Every constructor runs WebViewHelper.setup after calling super.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        WebViewHelper.setup(context)
    }

    /**
     * Calls the three-argument super constructor directly with defStyleAttr 0, not through this
     * class's own constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        WebViewHelper.setup(context)
    }

    /**
     * Passes null attributes to the two-argument super constructor.
     */
    constructor(context: Context) : super(context, null) {
        WebViewHelper.setup(context)
    }
}
