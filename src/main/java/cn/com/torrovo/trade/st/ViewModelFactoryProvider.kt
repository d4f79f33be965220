/*
 * Supplies the host activity's default view model factory, and requireActivity throws if the
 * fragment is detached.
 */
package cn.com.torrovo.trade.st

import androidx.fragment.app.Fragment

class ViewModelFactoryProvider(
    private val fragment: Fragment,
) : Function0<androidx.lifecycle.ViewModelProvider.Factory> {

    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
