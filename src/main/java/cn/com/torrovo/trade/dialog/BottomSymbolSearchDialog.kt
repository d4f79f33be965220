/*
 * Shows a bottom-sheet symbol search dialog whose behaviour is driven by four view-model flows:
 * dismiss, hide keyboard, product selected and product followed. Those flows are collected only
 * while the dialog is resumed. A selection closes the dialog and passes the product to the caller,
 * and a follow toggle is forwarded as a flag plus symbol. On dismissal it removes two tagged
 * search fragments from the host activity and hides the keyboard. The nested Builder gathers the
 * mode and callbacks, then constructs the dialog.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.databinding.DialogBottomSymbolSearchBinding
import cn.com.torrovo.trade.viewmodel.SymbolSearchDialogViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.BaseMvvmBottomDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.DispatcherPerformance
import unnamed.WatchlistAdapter

/**
 * The value of from decides whether a selected product is acted on. Either callback may be null,
 * in which case its events are dropped silently.
 */
@SuppressLint("ViewConstructor")
class BottomSymbolSearchDialog(
    context: FragmentActivity,
    val from: Int,
    private val onSelectItem: ((ShareProductData) -> Unit)?,
    private val onFollowClick: ((Boolean, String) -> Unit)?
) : BaseMvvmBottomDialog<DialogBottomSymbolSearchBinding, SymbolSearchDialogViewModel>(
    context,
    null,
    DialogBottomSymbolSearchBinding::inflate
) {
    /**
     * Built lazily with this dialog as its argument, so it is created only on first use in
     * refreshPerformance.
     */
    private val performManager : WatchlistAdapter by lazy {
        WatchlistAdapter(this)
    }
    private val dispatcherPerformance : DispatcherPerformance by lazy {
        // Reads mContentBinding and mViewModel, so it must not be touched until both exist; its
        // first use is in onCreate.
        DispatcherPerformance(context, this, mContentBinding, mViewModel)
    }
    /**
     * The first call forces both lazy properties, constructing dispatcherPerformance before it is
     * registered with performManager.
     */
    private fun refreshPerformance(){
        performManager.register(dispatcherPerformance)
    }

    //===================================================================================================================
    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate so the binding and view model are ready.
        refreshPerformance()
    }
    //===================================================================================================================
    override fun onDismiss() {
        // The parent dismissal runs first, then the tagged fragments are removed and the keyboard
        // is hidden on the host window.
        super.onDismiss()
        dismissSearchFragments()
        KeyboardUtil.hideSoftInput(hostWindow)
    }
    //===================================================================================================================
    fun setupViews() {
    }
    //===================================================================================================================
    //===================================================================================================================
    override fun onCreateContent() {
        // Collectors start here, after the content is created, so mViewModel is available to
        // observeViewModel.
        super.onCreateContent()
        setupViews()
        observeViewModel()
    }
    //===================================================================================================================
    override fun getPopupHeight(): Int {
        // 计算可用屏幕高度（屏幕高度 - 状态栏高度）
        val statusBarHeight = DensityUtil.getStatusBarHeight(context) // 状态栏高度
        // Example: a 2400px screen with an 80px status bar at density 3 gives 2400 - 80 - 132 =
        // 2188px, since 44dp is 132px.
        val screenHeight = DensityUtil.getScreenHeight()
        // 设置为可用高度 - 44dp
        return screenHeight - statusBarHeight - DensityUtil.dp2px(44).toInt()
    }
    //===================================================================================================================
    //===================================================================================================================
    private fun observeViewModel() {
        // dismissDialog
        lifecycleScope.launch {
            // flowWithLifecycle pauses collection below RESUMED and restarts it on resume.
            // collectLatest cancels any handler still running when a newer value arrives.
            viewModelDismissFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { clear ->
                    if (clear) {
                        dismiss()
                    }
                }
        }

        // hideSoftInput
        lifecycleScope.launch {
            mViewModel.hideSoftInput
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { hide ->
                    if (hide) {
                        KeyboardUtil.hideSoftInput(hostWindow)
                    }
                }
        }

        // selectProduct
        lifecycleScope.launch {
            mViewModel.selectProduct
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { shareProductData ->
                    when (from) {
                        // For any other from value the selection is ignored: the dialog stays open
                        // and onSelectItem is not called.
                        0,1,2 -> {
                            // The dialog is dismissed before the caller receives the product.
                            dismiss()
                            onSelectItem?.invoke(shareProductData)
                        }
                    }
                }
        }

        // followProduct
        lifecycleScope.launch {
            mViewModel.followProduct
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { followProductData ->
                    onFollowClick?.invoke(followProductData.isSelected, followProductData.symbol)
                }
        }
    }

    /**
     * Returns the view model's dismissDialog flow unchanged.
     */
    private fun viewModelDismissFlow() = mViewModel.dismissDialog
    //===================================================================================================================
    override fun createViewModel(): SymbolSearchDialogViewModel {
        // Instances are cached per owner, so repeated calls with the same myViewModelStoreOwner
        // return the same view model.
        return ViewModelProvider(myViewModelStoreOwner)[SymbolSearchDialogViewModel:: class.java]
    }
    //===================================================================================================================
    private fun dismissSearchFragments() {
        // Any exception raised while removing the fragments is caught and only printed, so
        // dismissal continues.
        try {
            val fragmentManager = activity.supportFragmentManager
            // Nothing is changed while the activity is finishing or destroyed.
            if (activity.isFinishing || activity.isDestroyed) return
            // Both removals share one transaction. commit() schedules it to run later rather than
            // executing it immediately.
            val transaction = fragmentManager.beginTransaction()
            // Stays false when neither fragment qualifies, so an empty transaction is never
            // committed.
            var hasTransaction = false
            // 查找并移除 SS_CATEGORY_FRAGMENT
            val categoryFragment = fragmentManager.findFragmentByTag("TAG_SS_CATEGORY_FRAGMENT")
            // Fragments that are already being removed or are not added are skipped, which avoids
            // a second removal of the same fragment.
            if (categoryFragment != null && !categoryFragment.isRemoving && categoryFragment.isAdded) {
                transaction.remove(categoryFragment)
                hasTransaction = true
            }

            // 查找并移除 SS_SEARCH_FRAGMENT
            val searchFragment = fragmentManager.findFragmentByTag("TAG_SS_SEARCH_FRAGMENT")
            if (searchFragment != null && !searchFragment.isRemoving && searchFragment.isAdded) {
                transaction.remove(searchFragment)
                hasTransaction = true
            }

            // 提交事务
            if (hasTransaction) transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //===================================================================================================================
    class Builder(context: android.app.Activity) : BaseDialogBuilder<Builder>(context) {
        /**
         * Defaults to 0, which is one of the modes that act on a selection.
         */
        private var from: Int = 0
        private var onSelectItem: ((ShareProductData) -> Unit)? = null
        private var onFollowClick: ((Boolean, String) -> Unit)? = null

        fun setFrom(from: Int) = apply { this.from = from }
        fun setOnSelectItem(onSelectItem: (ShareProductData) -> Unit) = apply { this.onSelectItem = onSelectItem }
        fun setOnFollowClick(onFollowClick: (Boolean, String) -> Unit) = apply { this.onFollowClick = onFollowClick }

        /**
         * The activity passed to the Builder must be a FragmentActivity, otherwise this cast
         * throws.
         */
        override fun createDialog(context: Context): BaseDialog {
            return BottomSymbolSearchDialog(
                context as FragmentActivity,
                from,
                onSelectItem,
                onFollowClick
            )
        }

        /**
         * Narrows the base create() result to this dialog type.
         */
        override fun build(): BottomSymbolSearchDialog = create() as BottomSymbolSearchDialog
    }
    //===================================================================================================================
}
