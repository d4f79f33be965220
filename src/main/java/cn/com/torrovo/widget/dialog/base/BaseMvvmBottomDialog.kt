package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionManager
import unnamed.DensityUtil
import com.lxj.xpopup.enums.PopupStatus
import org.greenrobot.eventbus.EventBus
import unnamed.EventBusSubscriber
import unnamed.LoadingDialog
import unnamed.LoadingHandler
import unnamed.LogUtil
import unnamed.ViewModelStoreHolder

@SuppressLint("ViewConstructor")
abstract class BaseMvvmBottomDialog<VB : ViewBinding, VM : BaseViewModel>(
    @get:JvmName("activity") val activity: FragmentActivity,
    title: CharSequence?,
    viewBinding: (LayoutInflater, ViewGroup?, Boolean) -> VB,
) : BottomDialog<VB>(
        context = activity,
        viewBinding = viewBinding,
        title = title,
    ),
    EventBusSubscriber,
    LoadingHandler {
    /**
     * 获取当前绑定的 viewModel
     */
    val mViewModel: VM by lazy { createViewModel() }

    abstract fun createViewModel(): VM

    /**
     * A store owned by this dialog. Its viewModelStore is cleared in onDismiss().
     */
    private val mViewModelStoreOwner: ViewModelStoreHolder by lazy { ViewModelStoreHolder() }

    val myViewModelStoreOwner: ViewModelStoreOwner get() = mViewModelStoreOwner

    private val mLoadingDialog: LoadingDialog by lazy { LoadingDialog(activity) }

    override fun refreshData() = Unit

    /**
     * Subscriptions and the loading observer are set up before super.onCreate(), so they are in place
     * while content is created. The isRegistered check stops a second register call.
     */
    override fun onCreate() {
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (isLiveEventEnabled()) {
            AccountSessionManager.getInstance().register(this)
        }

        observeLoading()

        super.onCreate()
    }

    open fun isEventBusEnabled(): Boolean = false

    open fun isLiveEventEnabled(): Boolean = false

    /**
     * Unregisters only the sources that onCreate() enabled. Any loading overlay is hidden so it does not
     * outlive the dialog.
     */
    override fun onDismiss() {
        super.onDismiss()
        mViewModelStoreOwner.viewModelStore.clear()
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this)
        }
        if (isLiveEventEnabled()) {
            AccountSessionManager.getInstance().unregister(this)
        }
        hideLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMsgEvent(eventTag: String) = Unit

    private fun observeLoading() {
        mViewModel.loadingChange.showDialog.observe(
            this,
            { isShow ->
                if (isShow) {
                    showLoading()
                } else {
                    hideLoading()
                }
            },
        )
    }

    /**
     * Skipped when isDismiss() is true or the loading dialog is already showing, so repeated "show" events
     * produce one overlay on rootBinding.root.
     */
    override fun showLoading() {
        if (isDismiss()) return

        // 如果已经显示了，则不再显示
        if (mLoadingDialog.isShowing || mLoadingDialog.isShowing) return

        mLoadingDialog
            .attach(rootBinding.root)
            .show()
    }

    override fun hideLoading() {
        // Errors from dismissing are printed and swallowed, so they never reach callers such as
        // onDismiss().
        try {
            if (mLoadingDialog.isShowing) {
                mLoadingDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateContent() {
        super.onCreateContent()
        // Acts only in the Show or Showing state. When the content height changes, for example
        // from 300 to 420 px, v.open() is called again.
        rootBinding.contentContainer.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (popupStatus != PopupStatus.Show && popupStatus != PopupStatus.Showing) return@addOnLayoutChangeListener
            if (bottom - top != oldBottom - oldTop) {
                LogUtil.log("zl_log", "BaseMvvmBottomDialog: addOnLayoutChangeListener: open")
                bottomPopupContainer.open()
            }
        }
    }

    override fun getActivity(): FragmentActivity = activity

    /**
     * Ignores the constructor maxHeight. It is the screen height minus the status bar, for example
     * 2400 - 80 = 2320 px.
     */
    override fun getMaxHeight(): Int = DensityUtil.getScreenHeight() - DensityUtil.getStatusBarHeight(context)
}
