/*
 * Adapts a one-argument function to an androidx Observer, forwarding each changed value to that
 * function.
 */
package cn.com.torrovo.ui.card.main

import kotlin.jvm.internal.FunctionAdapter
import androidx.lifecycle.Observer

/**
 * 将 Function1 适配为 Observer，按所包装的函数判等
 */
class FunctionObserverWrapper(@JvmField val function: Function1<Any?, Any?>) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Two wrappers are equal when they wrap equal functions, so a new wrapper around the same
     * function matches one already registered.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    /**
     * Hashes by the function so that equal wrappers share a hash code.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
