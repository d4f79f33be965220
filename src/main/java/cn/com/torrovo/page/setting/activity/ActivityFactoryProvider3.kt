package cn.com.torrovo.page.setting.activity

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

internal class ActivityFactoryProvider3(
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory>{
    override fun invoke(): ViewModelProvider.Factory {
        // This is always the host activity's default factory, and it throws if the fragment has no
        // activity.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
