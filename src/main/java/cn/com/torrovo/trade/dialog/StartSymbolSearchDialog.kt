/*
 * Shows a side drawer for symbol search that hosts a category fragment and a search fragment
 * inside the host activity's fragment manager and switches between them. A view model, kept in a
 * store owned by this dialog, sends the UI state that picks the visible fragment. It also sends
 * dismiss, keyboard, selection and follow events, which the dialog turns into UI actions and
 * caller callbacks. Observers start in onContentCreated. onDismiss removes both fragments and
 * hides the keyboard, and onDestroy clears the store. The nested Builder picks the drawer side
 * from the locale and supplies the two callbacks.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.databinding.DialogStartSymbolSearchBinding
import cn.com.torrovo.trade.fragment.search.SSCategoryFragment
import cn.com.torrovo.trade.fragment.search.SSSearchFragment
import unnamed.DialogUiState
import cn.com.torrovo.trade.viewmodel.SymbolSearchDialogViewModel
import unnamed.DensityUtil
import cn.com.torrovo.util.KeyboardUtil
import unnamed.LocaleManager
import unnamed.BaseDialogBuilder
import cn.com.torrovo.widget.dialog.base.DrawerDialog
import com.lxj.xpopup.enums.PopupPosition
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class StartSymbolSearchDialog private constructor(
    private val activity: FragmentActivity,
    private val onSelectItem: ((ShareProductData) -> Unit)?,
    private val onFollowClick: ((Boolean, String) -> Unit)?
) : DrawerDialog<DialogStartSymbolSearchBinding>(
    activity,
    DialogStartSymbolSearchBinding::inflate
) {
    /**
     * The view model comes from the dialog's own store, not the activity's, so each dialog gets
     * its own instance. The same instance is passed to both fragments so they share state and
     * events with the dialog.
     */
    private val mViewModel: SymbolSearchDialogViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(
            SymbolSearchDialogViewModel::class.java
        )
    }
    /**
     * Created on first access, which is normally through mViewModel.
     */
    private val viewModelStoreOwner by lazy { StoreOwner() }

    private fun dismissFragments() {
        try {
            val fragmentManager = activity.supportFragmentManager
            // The check runs before a transaction is started, so nothing is queued on a finishing
            // or destroyed activity.
            if (activity.isFinishing || activity.isDestroyed) return
            val transaction = fragmentManager.beginTransaction()
            val categoryFragment = fragmentManager.findFragmentByTag("TAG_SS_CATEGORY_FRAGMENT")
            val searchFragment = fragmentManager.findFragmentByTag("TAG_SS_SEARCH_FRAGMENT")

            // Tracks whether any removal was queued, so an empty transaction is never committed.
            var fragmentRemoved = false

            categoryFragment?.let {
                // A fragment that is already being removed, or is not attached, is skipped so it
                // is not removed twice.
                if (!it.isRemoving && it.isAdded) {
                    transaction.remove(it)
                    fragmentRemoved = true
                }
            }

            searchFragment?.let {
                if (!it.isRemoving && it.isAdded) {
                    transaction.remove(it)
                    fragmentRemoved = true
                }
            }

            if (fragmentRemoved) {
                // This commit goes through even after the activity has saved its state.
                // showFragment instead returns early in that case.
                transaction.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            // Failures are only printed, so onDismiss still goes on to hide the keyboard.
            e.printStackTrace()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // 关闭时，移除所有 fragments
        dismissFragments()
        KeyboardUtil.hideSoftInput(getHostWindow())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the store ends the view model. The lazy property still holds that instance, so
        // it must not be used after this point.
        viewModelStoreOwner.viewModelStore.clear()
    }

    override fun onContentCreated() {
        super.onContentCreated()
        // Padding goes on the side the drawer opens from. For example, a Right drawer gets right
        // padding equal to the right inset.
        if (popupInfo.gravity == PopupPosition.Left) {
            // 左侧弹出，适配左侧刘海
            val pad = DensityUtil.getLeftInset(activity)
            mContentBinding.root.setPadding(pad, 0, 0, 0)
        } else {
            // 右侧弹出，适配右侧刘海
            val pad = DensityUtil.getRightInset(activity)
            mContentBinding.root.setPadding(0, 0, pad, 0)
        }
        observeUiState()
        observeEvents()
    }

    private fun observeUiState() {
        // Collection stops below STARTED. collectLatest cancels work on an older state when a
        // newer one arrives, and states other than the two handled are ignored.
        lifecycleScope.launch {
            mViewModel.dialogUiState.flowWithLifecycle(
                lifecycle, Lifecycle.State.STARTED
            ).collectLatest { uiState ->
                when (uiState) {
                    is DialogUiState.ShowCategory -> {
                        showCategoryFragment()
                    }

                    is DialogUiState.ShowSearch -> {
                        showSearchFragment()
                    }

                    else -> Unit
                }
            }
        }
    }

    private fun observeEvents() {
        lifecycleScope.launch {
            // The event collectors run only while RESUMED, which is stricter than the STARTED
            // state collector.
            mViewModel.dismissDialog
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { isDismiss ->
                    if (isDismiss) { // 关闭弹窗
                        dismiss()
                    }
                }
        }

        lifecycleScope.launch {
            mViewModel.hideSoftInput
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { hide ->
                    if (hide) { // 隐藏键盘
                        KeyboardUtil.hideSoftInput(getHostWindow())
                    }
                }
        }

        lifecycleScope.launch {
            mViewModel.selectProduct
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { select ->
                    dismiss() //关闭弹窗
                    onSelectItem?.invoke(select)
                }
        }

        lifecycleScope.launch {
            mViewModel.followProduct
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { data ->
                    onFollowClick?.invoke(data.isSelected, data.symbol)
                }
        }
    }

    fun showFragment(fragment: Fragment, tag: String) {
        val fragmentManager = activity.supportFragmentManager
        // 1. 检查 Activity 和 FragmentManager 状态
        if (activity.isFinishing || activity.isDestroyed || fragmentManager.isStateSaved) {
            return
        }
        val transaction = fragmentManager.beginTransaction()
        // 2. 使用正确的 Tag 查找已存在的 Fragment
        val existingFragment = fragmentManager.findFragmentByTag(tag)
        // 3. 隐藏所有 SSCategoryFragment 和 SSSearchFragment
        fragmentManager.fragments.forEach { frag ->
            if (frag is SSCategoryFragment || frag is SSSearchFragment) {
                transaction.hide(frag)
            }
        }
        // 4. 显示或添加目标 Fragment
        if (existingFragment != null) {
            // Fragment 已存在，显示它
            transaction.show(existingFragment)
        } else {
            // Fragment 不存在，添加到 R.id.ll_container
            transaction.add(R.id.ll_container, fragment, tag)
        }
        // 5. 提交事务
        transaction.commit()
    }

    // 针对 SSCategoryFragment
    fun showCategoryFragment() {
        // A new instance is built on each call. showFragment adds it only the first time for this
        // tag, so a fragment that already exists keeps the view model it was given then.
        val fragment = SSCategoryFragment.createInstance()
        fragment.setDialogViewModel(mViewModel)
        showFragment(fragment, tag = "TAG_SS_CATEGORY_FRAGMENT")
    }

    // 针对 SSSearchFragment
    fun showSearchFragment() {
        val fragment = SSSearchFragment.createInstance()
        fragment.setSymbolSearchDialogViewModel(mViewModel)
        showFragment(fragment, tag = "TAG_SS_SEARCH_FRAGMENT")
    }

    /**
     * These give the dialog a ViewModelStore separate from the activity's.
     */
    class Store : ViewModelStore()
    class StoreOwner : ViewModelStoreOwner {
        override val viewModelStore: ViewModelStore = Store()
    }

    class Builder(activity: FragmentActivity) :
        BaseDialogBuilder<Builder>(activity) {
        private var onSelectItem: ((ShareProductData) -> Unit)? = null
        private var onFollowClick: ((Boolean, String) -> Unit)? = null

        override fun getGravity(): PopupPosition {
            // In an Arabic locale the drawer opens from the right, and otherwise from the left.
            return if (LocaleManager.isArabic()) PopupPosition.Right else PopupPosition.Left
        }

        override fun createDialog(context: Context): StartSymbolSearchDialog {
            // The context must be a FragmentActivity, or this cast throws ClassCastException.
            return StartSymbolSearchDialog(
                context as FragmentActivity, onSelectItem, onFollowClick
            )
        }

        fun setOnSelectItem(followClick: ((ShareProductData) -> Unit)?): Builder {
            // Stores the selection callback for createDialog to pass into the dialog, and returns
            // the builder for chaining.
            this.onSelectItem = followClick
            return this
        }

        fun setOnFollowClick(followClick: ((Boolean, String) -> Unit)?): Builder {
            this.onFollowClick = followClick
            return this
        }

        override fun build(): StartSymbolSearchDialog {
            // The cast holds when the base build returns the dialog created by createDialog.
            return super.build() as StartSymbolSearchDialog
        }
    }
}
