package cn.com.torrovo.trade.st

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

// Uses the given extras if any, otherwise the activity's defaults.
class ViewModelExtrasProvider(
    private val function: Function0<CreationExtras?>?,
    private val fragment: Fragment,
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // The activity is used only when function is null or returns null. In that case
        // requireActivity() throws if the fragment is detached.
        return (function?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras)
    }
}
