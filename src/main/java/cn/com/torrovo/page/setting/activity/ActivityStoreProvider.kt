/*
 * Returns the host activity's ViewModelStore, so ViewModels kept there are shared with the
 * activity and outlive this fragment.
 */
package cn.com.torrovo.page.setting.activity

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import androidx.lifecycle.ViewModelStore

internal class ActivityStoreProvider(
    private val fragment : Fragment
) : Function0<ViewModelStore>{
    override fun invoke(): ViewModelStore {
         return fragment.requireActivity().viewModelStore
    }
}
