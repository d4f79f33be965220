package cn.com.torrovo.page.setting.activity

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import unnamed.lj4

internal class ActivityStoreProvider(
    private val fragment : Fragment
) : Function0<lj4>{
    override fun invoke(): lj4 {
         // This uses the host activity's store and throws if the fragment has no activity.
         return fragment.requireActivity().viewModelStore
    }
}
