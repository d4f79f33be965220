/*
 * Switches the symbol search dialog's container between a category page and a search page,
 * following the view model's dialogUiState. onAttach starts a collector tied to the host's
 * lifecycle. Each state either turns Idle into ShowCategory or calls showFragment, which hides
 * both pages and then shows or adds the page for that state. The context must be a
 * FragmentActivity.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.databinding.DialogBottomSymbolSearchBinding
import cn.com.torrovo.trade.fragment.search.SSCategoryFragment
import cn.com.torrovo.trade.fragment.search.SSSearchFragment
import cn.com.torrovo.trade.viewmodel.SymbolSearchDialogViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 品种搜索弹窗的分发：按 view model 的界面状态在弹窗的容器里切换分类页与搜索页；一开始显示分类页。
 */
class DispatcherPerformance(
    private val context: Context,
    private val host: LifecycleOwner,
    private val binding: DialogBottomSymbolSearchBinding,
    private val viewModel: SymbolSearchDialogViewModel,
) : Performance() {

    /**
     * Casts on every access, so a context that is not a FragmentActivity throws ClassCastException
     * here.
     */
    private val activity: FragmentActivity get() = context as FragmentActivity

    override fun onAttach() {
        // flowWithLifecycle collects only while the host is at least STARTED and restarts
        // collection when it returns there.
        host.lifecycleScope.launch {
            viewModel.dialogUiState
                .flowWithLifecycle(host.lifecycle, Lifecycle.State.STARTED)
                .collectLatest { state ->
                    when (state) {
                        // Idle is never shown itself: it becomes ShowCategory, and the next
                        // emission shows the category page, so the dialog opens on categories.
                        DialogUiState.Idle -> viewModel.setDialogUiState(DialogUiState.ShowCategory)
                        DialogUiState.ShowCategory -> showCategoryFragment()
                        DialogUiState.ShowSearch -> showSearchFragment()
                    }
                }
        }
    }

    private fun showCategoryFragment() {
        val fragment = SSCategoryFragment.createInstance()
        fragment.setDialogViewModel(viewModel)
        showFragment(fragment, TAG_CATEGORY)
    }

    private fun showSearchFragment() {
        val fragment = SSSearchFragment.createInstance()
        fragment.setSymbolSearchDialogViewModel(viewModel)
        showFragment(fragment, TAG_SEARCH)
    }

    /** 隐藏另一页，显示已有的目标页，没有时加进容器；新建的 [fragment] 只在没有同 tag 的页时用到 */
    private fun showFragment(fragment: Fragment, tag: String) {
        val fragmentManager = activity.supportFragmentManager
        // Committing a transaction after the state is saved would throw, so the switch is skipped
        // in that case and on a finishing activity.
        if (activity.isFinishing || activity.isDestroyed || fragmentManager.isStateSaved) return
        val transaction = fragmentManager.beginTransaction()
        fragmentManager.fragments.forEach {
            if (it is SSCategoryFragment || it is SSSearchFragment) transaction.hide(it)
        }
        // When a page with this tag was added earlier it is reused, and the freshly created
        // fragment and its view model setup are dropped.
        val existing = fragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.show(existing)
        } else {
            transaction.add(binding.llContainer.id, fragment, tag)
        }
        transaction.commit()
    }

    companion object {
        private const val TAG_CATEGORY = "TAG_SS_CATEGORY_FRAGMENT"
        private const val TAG_SEARCH = "TAG_SS_SEARCH_FRAGMENT"
    }
}
