package cn.com.torrovo.page.setting.activity

import kotlin.jvm.functions.Function1
import unnamed.VY0
import unnamed.cZ0
import unnamed.pi2

class FunctionObserver(private val function: Function1<Any?, Unit>) : pi2<Any?>,
    cZ0 {
    override val functionDelegate: VY0 get() = function

    override fun onChanged(value: Any?) {
        function(value)
    }


    /**
     * Two wrappers around the same function are equal and have matching hash codes.
     */
    override fun equals(other: Any?) =
        other is pi2<*> && other is cZ0 && functionDelegate == other.functionDelegate

    override fun hashCode() = functionDelegate.hashCode()
}
