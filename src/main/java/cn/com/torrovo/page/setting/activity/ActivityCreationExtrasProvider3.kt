package cn.com.torrovo.page.setting.activity

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import unnamed.Me0

internal class ActivityCreationExtrasProvider3(
    private val extrasProducer: (() -> Me0?)?,
    private val fragment: Fragment
) : Function0<Me0>{
    override fun invoke(): Me0 {
       // A non-null producer result wins. Otherwise the activity's default extras are used, which
       // throws if the fragment is detached.
       return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
