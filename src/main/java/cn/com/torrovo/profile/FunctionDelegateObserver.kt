/*
 * Wraps a plain function as a LiveData Observer that also exposes that function as its delegate,
 * so it can be matched against other observers.
 */
package cn.com.torrovo.profile

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionDelegateObserver(
    private val function: (Any?) -> Unit
) :
    Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equal to any Observer that is also a FunctionAdapter with an equal delegate, and hashCode
     * below hashes that same delegate so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return (other is Observer<*>) &&
                (other is FunctionAdapter) &&
                (getFunctionDelegate() == (other as FunctionAdapter).functionDelegate)
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
