/*
 * Adds a view model to the data-binding activity. The view model is created before super.onCreate,
 * so the base hooks can use it, and its showLoadingData LiveData shows or hides the loading dialog
 * only while the activity is at least started.
 */
package cn.com.torrovo.common.base.mvvm

import android.os.Bundle
import androidx.databinding.ViewDataBinding

abstract class BaseMvvmActivity<VB : ViewDataBinding, VM : BaseViewModel> :
    BaseDataBindingActivity<VB>() {

    lateinit var viewModel: BaseViewModel

    abstract fun createViewModel(): BaseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        viewModel.setLoadingHandler(this)
        
        viewModel.showLoadingData.observe(this, { isShow ->
            if (isShow) {
                showLoading()
            } else {
                hideLoading()
            }
        })
    }
}
