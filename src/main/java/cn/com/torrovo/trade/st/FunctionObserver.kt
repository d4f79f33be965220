/*
 * A LiveData observer that passes each change to a wrapped function.
 */
package cn.com.torrovo.trade.st

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer backed by a function; equality follows the wrapped function.
class FunctionObserver(
    private val function: Function1<Any?, Unit>,
) : Observer<Any>, FunctionAdapter {

    override fun onChanged(t: Any) {
        function.invoke(t)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality needs the other object to be both an Observer and a FunctionAdapter, and anything
     * else is unequal, so separate wrappers of one function match when an observer is looked up
     * for removal.
     */
    override fun equals(other: Any?): Boolean {
        return if (
            other is androidx.lifecycle.Observer<*>
            && other is FunctionAdapter
        ) {
            functionDelegate == other.functionDelegate
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
