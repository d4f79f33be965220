/*
 * Lets a fragment share its host activity's ViewModel store, which is resolved on each invocation.
 */
package cn.com.torrovo

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
