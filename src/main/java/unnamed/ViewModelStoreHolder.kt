package unnamed

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * 给没有自己 ViewModelStore 的组件（如弹窗）持有 ViewModel；组件销毁时清空 viewModelStore
 */
class ViewModelStoreHolder : ViewModelStoreOwner {

    override val viewModelStore: ViewModelStore = ViewModelStore()
}
