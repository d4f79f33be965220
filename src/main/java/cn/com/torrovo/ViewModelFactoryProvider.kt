/*
 * Lets a fragment use its host activity's default ViewModel factory, which is read each time it is
 * invoked.
 */
package cn.com.torrovo

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class ViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
