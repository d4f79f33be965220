package cn.com.torrovo.page.user.asicOpenAccount.fragment

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import unnamed.CheckState
import unnamed.OpenStep

/**
 * A page of the ASIC form ([step]): it fetches its saved answers when it shows on the step the
 * activity is at, and its Next saves them ([saveStepData]) while every required field has text.
 */
abstract class AsicStepFragment<VB : ViewBinding> : BaseMvvmBindingFragment<VB>() {

    protected val viewModel: OpenAccoAsicViewModel by activityViewModels()

    protected val checkState = CheckState()

    abstract val step: OpenStep

    abstract fun saveStepData()

    override fun showLoadingDialog() {
        super.showLoadingDialog()
        // Only the step shown fetches its saved data.
        if (viewModel.currentStep == step) {
            viewModel.getDataApi()
        }
    }

    override fun getShowDelay(): Long = 0

    /**
     * Next is enabled only while every one of [required] has text.
     */
    protected fun bindNext(next: View, required: List<View>) {
        checkState.initState(false)
            .bindButton(next)
            .onClick { saveStepData() }
            .check(required)
    }
}
