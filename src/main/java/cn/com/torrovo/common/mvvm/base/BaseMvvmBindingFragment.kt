/*
 * Base fragment that inflates its view binding in onCreateView, runs a fixed chain of init hooks
 * in onViewCreated and turns resume and hide/show changes into first-visible, visible and hidden
 * callbacks. firstVisiblePending and canShowLoading are reset for each new view, so a view
 * recreated from the back stack gets a fresh first-visible pass and another chance at the delayed
 * loading hook. The loading dialog belongs to the host activity and is created on first use. A
 * main-thread handler delays the one-shot loading hook, and onDestroy clears it.
 */
package cn.com.torrovo.common.mvvm.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import cn.com.torrovo.util.opt.OptHelper
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.BindingInflater
import unnamed.LoadingDialog
import unnamed.LoadingView
import unnamed.ViewClickUtils

abstract class BaseMvvmBindingFragment<VB : ViewBinding> : Fragment(), LoadingView {
    lateinit var binding: VB
    private val handler = Handler(Looper.getMainLooper())
    private val loadingDialogLazy = lazy { createLoadingDialog(this) }
    /**
     * Cleared once the delayed loading hook has run, so tryShowLoading stays inactive until the
     * next view is created.
     */
    private var canShowLoading = true
    /**
     * Reset to true for each new view, and set to false once onFirstVisible has run for it.
     */
    private var firstVisiblePending = true

    private val loadingDialog get() = loadingDialogLazy.value

    // 宿主 Activity 尚未关联时不创建加载框
    private fun createLoadingDialog(fragment: BaseMvvmBindingFragment<*>): LoadingDialog? {
        // The lazy result is kept, so if the first access happens while detached the dialog stays
        // null for this fragment and every dialog call becomes a no-op.
        return if (fragment.activity != null) LoadingDialog(fragment.requireActivity()) else null
    }

    fun observeLoading(vararg vModels: BaseViewModel) {
        // Observers use viewLifecycleOwner, so this must be called between onCreateView and
        // onDestroyView; they are dropped with the view and must be added again for each new one.
        vModels.forEach { viewModel ->
            viewModel.loadingChange.showDialog
                .observe(viewLifecycleOwner) { show ->
                    toggleLoading(this, show as Boolean)
                }
        }
    }

    private fun toggleLoading(fragment: BaseMvvmBindingFragment<*>, show: Boolean) {
        if (show) {
            fragment.showLoading()
        } else {
            fragment.hideLoading()
        }
    }


    override fun showLoading() {
        if (activity?.isFinishing != true && activity?.isDestroyed != true && loadingDialog?.isShowing != true) {
            if (loadingDialog?.isShowing != true) {
                loadingDialog?.show()
            }
        }
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        canShowLoading = true
        firstVisiblePending = true

        onPreInit()           // 自定义前置初始化
        onRestoreData(savedInstanceState) // 恢复状态
        initView()            // 初始化 UI
        initData()            // 加载数据
        initListener()        // 绑定事件
        onAfterInit()         // 后置逻辑
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    open fun onPreInit() {}
    open fun onAfterInit() {}
    abstract fun initView()
    open fun initData() {}
    open fun initListener() {}

    /**
     * Runs once per view, the first time the fragment is resumed while not hidden (or is shown
     * after being added hidden), after initView and initData.
     */
    open fun onFirstVisible() {}

    /**
     * Runs each time the fragment is hidden through the fragment manager.
     */
    open fun onFragmentHidden() {}

    /**
     * Runs each time the fragment becomes visible: on resume while not hidden, and when shown
     * while resumed, after onFirstVisible.
     */
    open fun onFragmentVisible() {}

    /**
     * Refreshes what the page shows (e.g. prices) without reloading it; runs together with
     * onFragmentVisible.
     */
    open fun onLazyRefresh() {}

    /**
     * True before onCreateView and after onDestroyView, when the fragment has no view.
     */
    fun isViewDestroyed(): Boolean = view == null

    private fun dispatchFirstVisible() {
        // Example: a fragment added hidden and then resumed does nothing here; when it is later
        // shown while resumed, onHiddenChanged calls back in, onFirstVisible runs once, then
        // onFragmentVisible and onLazyRefresh, which repeat on every later resume or show.
        if (firstVisiblePending && !isHidden && !isViewDestroyed()) {
            firstVisiblePending = false
            onFirstVisible()
        }
        if (!isHidden && !isViewDestroyed()) {
            onFragmentVisible()
            onLazyRefresh()
        }
    }

    /**
     * 宿主已销毁/结束，或 Fragment 未添加、正在移除、已分离、无 Context 时返回 true
     */
    fun isInvalidState(): Boolean {
        return activity?.isDestroyed == true || activity?.isFinishing == true ||
                !isAdded || isRemoving || isDetached || context == null
    }

    open fun showDialog() {
        val activity = activity ?: return
        val dialog = loadingDialog ?: return
        if (!activity.isFinishing && !activity.isDestroyed && !dialog.isShowing) {
            // FLAG_NOT_TOUCHABLE makes the dialog window ignore touches, which then reach the page
            // behind it, so this variant does not block the screen; hideLoading clears both flags
            // because showLoading reuses the same dialog instance.
            dialog.window?.apply {
                setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
            dialog.show()
        }
    }

    open fun showLoadingDialog() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BindingInflater.inflate(
            this, 0,
            inflater, container, false
        )
        return binding.root
    }

    open fun onRestoreData(savedInstanceState: Bundle?) {
    }


    /**
     * 延迟显示加载框的时间，子类可覆写
     */
    open fun getShowDelay(): Long = 300

    /**
     * canShowLoading 标志控制，保证显示一次后不再触发。
     */
    fun tryShowLoading() {
        // The fragment lifecycle moves to RESUMED only after onResume returns, so the call from
        // onResume sees STARTED and passes; with the default delay, a fragment resumed at time t
        // reaches showLoadingDialog at t + 300 ms unless onDestroy removed the callback first.
        if (lifecycle.currentState == Lifecycle.State.STARTED && canShowLoading) {
            handler.postDelayed({
                showLoadingDialogDelayed()
            }, getShowDelay())
        }
    }

    private fun showLoadingDialogDelayed() {
        if (activity == null || activity?.isDestroyed == true || activity?.isFinishing == true) return
        // showLoadingDialog does nothing by default; subclasses override it to choose what to
        // show.
        showLoadingDialog()
        canShowLoading = false // 只显示一次
    }

    fun openActivity(clazz: Class<*>, bundle: Bundle? = null, isAnim: Boolean = false) {
        // Resolved before the delay, so it throws at once if the fragment is not attached, and the
        // later start uses this context even if the fragment detaches meanwhile.
        val context = requireContext()
        ViewClickUtils.runDelayed {
            val intent = Intent(context, clazz)
            bundle?.let { intent.putExtras(it) }
            OptHelper.starter.attachTarget(intent, clazz)
            context.startActivity(intent)
            // The transition is applied right after startActivity, where Android expects a
            // pending-animation override.
            if (isAnim && activity != null)
                activity?.overridePendingTransition(
                    R.anim.activity_in_right,
                    R.anim.activity_out_left
                )
        }
    }

    override fun hideLoading() {
        try {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
            // Cleared on every hide, whether or not the dialog was showing, so a later showLoading
            // gets a dialog that blocks touches as usual.
            loadingDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            loadingDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        // Runs before dispatchFirstVisible, so the delayed loading hook is queued before the
        // first-visible callbacks run.
        tryShowLoading()
        dispatchFirstVisible()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed loading callback so it cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing while not resumed does nothing here; onResume dispatches the visibility
        // callbacks later.
        if (hidden) onFragmentHidden() else if (isResumed) dispatchFirstVisible()
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only reports the hint to tracking; no visibility callbacks are driven by it.
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
