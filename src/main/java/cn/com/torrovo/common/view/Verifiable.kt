package cn.com.torrovo.common.view

import unnamed.InputCallback

/**
 * An input view that says whether it holds a valid value, and reports changes through [callback].
 */
interface Verifiable {
    val verify: Boolean
    var callback: InputCallback?

    fun setCallbacks(callback: InputCallback?) {
        this.callback = callback
    }
}
