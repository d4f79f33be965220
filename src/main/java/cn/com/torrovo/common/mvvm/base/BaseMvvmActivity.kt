/*
 * Gives a screen a ViewModel whose class is read by reflection from the subclass's second type
 * argument. The ViewModel comes from a ViewModelProvider scoped to this activity, so it survives
 * configuration changes. It is built lazily on first access, and onCreate forces that by
 * subscribing to its loadingChange.showDialog, whose true and false values show or hide the
 * inherited loading dialog.
 */
package cn.com.torrovo.common.mvvm.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType
import java.lang.reflect.TypeVariable

abstract class BaseMvvmActivity<VB : ViewBinding, VM : BaseViewModel> : BaseMvvmBindingActivity<VB>() {

    /**
     * Cached after the first read, so getViewModelClass and the provider lookup run once per
     * activity instance.
     */
    private val viewModelLazy = lazy { createViewModel(this) }

    @Suppress("UNCHECKED_CAST")
    val viewModel: VM
        @JvmName("viewModel") get() = viewModelLazy.value as VM

    // 取子类声明的第二个泛型参数作为 ViewModel 类型
    fun getViewModelClass(obj: Any): Class<*> {
        // Works only when the runtime class directly extends this class; a type variable (a generic
        // screen opened as itself) gives its bound. For Foo :
        // BaseMvvmActivity<FooBinding, FooViewModel>, index 1 is FooViewModel.
        val superType = obj.javaClass.genericSuperclass as ParameterizedType
        return superType.actualTypeArguments[1].let { (it as? TypeVariable<*>)?.bounds?.get(0) ?: it } as Class<*>
    }

    fun observeLoading() {
        getViewModel().loadingChange.showDialog.observe(this) {
            toggleLoading(
                this@BaseMvvmActivity, it as Boolean,
            )
        }
    }

    private fun toggleLoading(activity: BaseMvvmActivity<*, *>, show: Boolean) {
        if (show) {
            activity.showLoading()
        } else {
            activity.hideLoading()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createViewModel(activity: BaseMvvmActivity<*, *>): BaseViewModel {
        return ViewModelProvider(activity).get(activity.getViewModelClass(activity) as Class<BaseViewModel>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate, so the theme and content view are already set when the
        // ViewModel is first created here.
        observeLoading()
    }

    fun getViewModel(): VM {
        return viewModel
    }

}
