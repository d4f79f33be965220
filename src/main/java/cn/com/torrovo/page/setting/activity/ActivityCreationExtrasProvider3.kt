package cn.com.torrovo.page.setting.activity

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityCreationExtrasProvider3(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val fragment: Fragment
) : Function0<CreationExtras>{
    override fun invoke(): CreationExtras {
       // A non-null producer result wins. Otherwise the activity's default extras are used, which
       // throws if the fragment is detached.
       return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
