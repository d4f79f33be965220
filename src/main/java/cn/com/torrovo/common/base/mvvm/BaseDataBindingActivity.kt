/*
 * Base activity that wires theme, locale, data binding, a loading dialog and EventBus around the
 * Android lifecycle. onCreate applies the theme and sets the content view before running
 * initListener and initArgs. onPostCreate then runs initViewModel, initData, initRequest,
 * initObserver and initFinish in that order, so those hooks see a view that is already attached.
 * EventBus is registered in onStart and unregistered in onDestroy, but only when isEventBusEnabled
 * returns true. The loading dialog is created on first use and hidden on stop and on destroy.
 */
package cn.com.torrovo.common.base.mvvm

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import cn.com.torrovo.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityConfigurator
import unnamed.ActivityStack
import unnamed.AppConfig
import unnamed.LoadingDialog
import unnamed.LoadingHandler
import unnamed.LocaleHelper
import unnamed.ThemeHelper
import unnamed.ifNull

abstract class BaseDataBindingActivity<VB : ViewDataBinding> : AppCompatActivity(), LoadingHandler,
    View.OnClickListener {

    abstract val layoutId: Int
    
    private val bindingLazy = lazy {
        DataBindingUtil.inflate<VB>(layoutInflater, layoutId, null, false)
    }

    private val loadingDialogLazy = lazy {
        LoadingDialog(this)
    }

    val binding: VB
        get() = bindingLazy.value

    private val loadingDialog: LoadingDialog
        get() = loadingDialogLazy.value

    /**
     * When bDark is true the light-status-bar flag is set, which gives dark icons; when false only
     * that bit is cleared and the other UI flags are kept.
     */
    open fun setStatusBarDark(bDark: Boolean) {
        @Suppress("DEPRECATION")
        val decorView = window.decorView
        var systemUiVisibility = decorView.systemUiVisibility
        systemUiVisibility = if (bDark) {
            systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = systemUiVisibility
    }

    open fun initTheme() {
        val isDarkMode = ThemeHelper.isDarkTheme()
        // This runs from onCreate before setContentView, because a theme set after inflation does
        // not restyle views that already exist.
        setTheme(if (isDarkMode) R.style.AppTheme else R.style.TintAppTheme)
        // A light theme (isDarkMode false) passes true here, so the status bar icons are dark.
        setStatusBarDark(!isDarkMode)
        // The activity is added here and removed in onDestroy, so an override that skips super
        // also skips this registration.
        ActivityStack.getInstance().addActivity(this)
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped so that resources resolve with the locale from LocaleHelper,
        // and onConfigurationChanged applies it again.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    open fun isEventBusEnabled(): Boolean {
        return false
    }

    open fun initArgs(savedInstanceState: Bundle?) {
    }

    open fun initListener() {
    }

    open fun createView(rootView: ViewGroup? = null): View {
        // The default ignores rootView and returns the binding root, and this first access is what
        // inflates the layout.
        return binding.root
    }

    open fun initData() {
    }

    open fun initViewModel() {
    }

    open fun initRequest() {
    }

    open fun initObserver() {
    }

    open fun initFinish() {
    }

    override fun showLoading() {
        // The checks avoid showing a dialog on a finishing or destroyed window and avoid a second
        // show while one is already visible.
        if (!isFinishing && !isDestroyed && !isLoadingShowing() && !loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    override fun hideLoading() {
        // Dismiss runs from onStop and onDestroy, when the window may already be going away, so
        // any failure is only printed.
        try {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isLoadingShowing(): Boolean {
        return loadingDialog.isShowing.ifNull(false)
    }

    override fun onClick(view: View) {
        // 空实现
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleHelper.applyLocale(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTheme()
        
        val rootView = createView()
        setContentView(rootView)
        // This flag is set on binding.root even when createView returns a different view.
        binding.root.fitsSystemWindows = true

        initListener()
        initArgs(savedInstanceState)
        
        ActivityConfigurator.setup(this)
        ActivityConfigurator.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this)
        }
        ActivityStack.getInstance().removeActivity(this)
        hideLoading()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initViewModel()
        initData()
        initRequest()
        initObserver()
        initFinish()
    }

    override fun onResume() {
        super.onResume()
        // 仅在调试开关打开时读取当前页面类名
        if (AppConfig.DEBUG) {
            localClassName
        }
    }

    public override fun onStart() {
        super.onStart()
        // The isRegistered check stops a second registration on every onStart, and the
        // registration lasts through onStop until onDestroy.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    public override fun onStop() {
        super.onStop()
        hideLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMsgEvent(eventTag: String) {
    }
}
