/*
 * Adds a ViewModel to the binding fragment, its class read by reflection from the subclass's
 * second type argument and fetched lazily from a ViewModelProvider scoped to this fragment, so one
 * instance outlives recreated views. Each new view subscribes to its loadingChange.showDialog to
 * drive the loading dialog.
 */
package cn.com.torrovo.common.mvvm.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseMvvmFragment<VB : ViewBinding, VM : BaseViewModel> : BaseMvvmBindingFragment<VB>() {

    private val viewModelLazy = lazy { createViewModel(this) }

    // 取子类声明的第二个泛型参数作为 ViewModel 类型
    private fun getViewModelClass(obj: Any): Class<*> {
        val superType = obj.javaClass.genericSuperclass as ParameterizedType
        // The subclass must extend this class directly with a concrete class, as in Foo :
        // BaseMvvmFragment<FooBinding, FooViewModel>, where index 1 is FooViewModel.
        return superType.actualTypeArguments[1] as Class<*>
    }

    private fun observeLoading() {
        getViewModel().loadingChange.showDialog.observe(
            viewLifecycleOwner
        ) { toggleLoading(this, it as Boolean) }
    }

    private fun toggleLoading(fragment: BaseMvvmFragment<*, *>, show: Boolean) {
        if (show) {
            fragment.showLoading()
        } else {
            fragment.hideLoading()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createViewModel(fragment: BaseMvvmFragment<*, *>): BaseViewModel {
        return ViewModelProvider(fragment).get(fragment.getViewModelClass(fragment) as Class<BaseViewModel>)
    }

    @Suppress("UNCHECKED_CAST")
    val viewModel: VM
        @JvmName("viewModel") get() = viewModelLazy.value as VM

    fun getViewModel(): VM {
        return viewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super has run the init hooks; LiveData still hands the latest value to this
        // observer once the view lifecycle starts.
        observeLoading()
    }
}
