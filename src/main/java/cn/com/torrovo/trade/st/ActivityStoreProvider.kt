/*
 * Supplies the host activity's ViewModelStore, which scopes view models to the activity rather
 * than the fragment.
 */
package cn.com.torrovo.trade.st

import androidx.fragment.app.Fragment

class ActivityStoreProvider(
    private val fragment: Fragment,
) : Function0<androidx.lifecycle.ViewModelStore> {

    override fun invoke(): androidx.lifecycle.ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
