/*
 * Base activity that inflates its view binding, applies the light or dark theme and status-bar
 * icons, registers itself with ActivityStack and ActivityHelper, and then runs a fixed chain of
 * init hooks from onPostCreate. The loading dialog is created lazily and is shown or hidden from
 * any BaseViewModel's loadingChange.showDialog LiveData. EventBus registration is opt-in through
 * isEventBusEnabled and lasts from onStart until onDestroy. Navigation helpers either start a
 * screen directly or defer it through ViewClickUtils.runDelayed after OptHelper attaches the
 * target.
 */
package cn.com.torrovo.common.mvvm.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.util.opt.OptHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityHelper
import unnamed.ActivityStack
import unnamed.BindingInflater
import unnamed.AppConfig
import org.greenrobot.eventbus.EventBus
import unnamed.LoadingDialog
import unnamed.LoadingView
import unnamed.LocaleHelper
import androidx.activity.OnBackPressedCallback
import org.greenrobot.eventbus.Subscribe
import unnamed.ThemeHelper
import unnamed.ViewClickUtils

abstract class BaseMvvmBindingActivity<VB : ViewBinding> : AppCompatActivity(), LoadingView,
    View.OnClickListener {

    /**
     * Inflated on the first getBinding() call, which onCreate makes at setContentView, after
     * applyTheme.
     */
    private val bindingLazy = lazy { createBinding(this) }
    private val loadingDialogLazy = lazy { createLoadingDialog(this) }

    private fun createBinding(activity: BaseMvvmBindingActivity<*>): VB {
        return BindingInflater.inflate(activity, 0, activity.layoutInflater)
    }

    val binding: VB
        @JvmName("binding") get() = bindingLazy.value

    fun getBinding(): VB {
        return bindingLazy.value
    }

    private fun createLoadingDialog(activity: BaseMvvmBindingActivity<*>): LoadingDialog {
        return LoadingDialog(activity)
    }

    override fun showLoading() {
        // A finishing or destroyed activity has no usable window for the dialog, so those cases
        // return early.
        if (isFinishing || isDestroyed || getLoadingDialog2().isShowing || getLoadingDialog2().isShowing) return
        getLoadingDialog2().show()
    }

    override fun hideLoading() {
        try {
            if (getLoadingDialog2().isShowing) {
                getLoadingDialog2().dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun onInitListener() {}
    open fun onBackPressedHandled() {}

    abstract fun initView()


    /**
     * Null entries are skipped; each observer is bound to this activity's lifecycle and removed
     * when the activity is destroyed.
     */
    fun observeLoading(vararg vModels: BaseViewModel?) {
        vModels.forEach {
            if (it != null) {
                it.loadingChange.showDialog.observe(this) { loading ->
                    toggleLoading(this@BaseMvvmBindingActivity, loading as Boolean)
                }
            }
        }
    }

    private fun toggleLoading(activity: BaseMvvmBindingActivity<*>, show: Boolean) {
        if (show) {
            activity.showLoading()
        } else {
            activity.hideLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView: the theme chosen here applies only to views inflated
        // afterwards, and getBinding() inflates the layout for the first time on the next line.
        applyTheme()
        setContentView(getBinding().root)
        if (shouldFitSystemWindows()) {
            getBinding().root.fitsSystemWindows = true
        }
        // Removed again in onDestroy.
        ActivityStack.getInstance().addActivity(this)
        ActivityHelper.initialize(this)
        ActivityHelper.setup(this)
        // When enabled, the callback is active from the start and consumes every back press by
        // calling onBackPressedHandled, whose default does nothing, so the screen stays open
        // unless a subclass finishes it.
        if (enableBackHandler()) {
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        onBackPressedHandled()
                    }
                })
        }
    }

    open fun applyTheme() {
        val isDarkMode = ThemeHelper.isDarkTheme()
        setTheme(if (isDarkMode) R.style.AppTheme else R.style.TintAppTheme)
        setStatusBarDarkMode(isDarkMode)
    }

    private fun setStatusBarDarkMode(isDarkMode: Boolean) {
        val decor = window.decorView
        var flag = decor.systemUiVisibility
        // The light status bar flag makes the icons dark; in light mode the bit is OR-ed in, in
        // dark mode it is cleared with and(inv()), leaving the other visibility bits unchanged.
        if (!isDarkMode) {
            flag = flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flag = flag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decor.systemUiVisibility = flag
    }

    open fun onPreInit() {}
    open fun onRestoreData(savedInstanceState: Bundle?) {}
    open fun onAfterInit() {}
    open fun enableBackHandler(): Boolean = false
    open fun isEventBusEnabled() = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMsgEvent(eventTag: String) {}

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this)
        }
        ActivityStack.getInstance().removeActivity(this)
        // Dismisses a still-showing dialog so it does not outlive its window.
        hideLoading()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, onStart and any onRestoreInstanceState, so views exist and restored
        // state is in place; the hooks run in this order each time the activity is created.
        onPreInit()
        onRestoreData(savedInstanceState)
        initView()
        initData2()
        onInitListener()
        onAfterInit()
    }

    override fun onResume() {
        super.onResume()
        if (AppConfig.DEBUG) {
            localClassName
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the LocaleHelper locale after a configuration change, alongside the context
        // wrapped in attachBaseContext.
        LocaleHelper.applyLocale(this)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }


    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, and EventBus throws when an
        // already-registered subscriber registers again, hence the isRegistered check;
        // unregistering happens only in onDestroy, so events still arrive while stopped.
        if (isEventBusEnabled()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    fun startActivityWithRequest(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent()
        intent.setClass(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }


    open fun shouldFitSystemWindows(): Boolean = true


    fun openActivity(toActivity: Class<*>) {
        // Takes the delayed path with no extras.
        startActivityDelayed(toActivity, null)
    }

    private fun startTargetActivity(
        activity: BaseMvvmBindingActivity<*>,
        toActivity: Class<*>,
        parameter: Bundle?
    ) {
        val intent = Intent(activity, toActivity)
        if (parameter != null) {
            intent.putExtras(parameter)
        }
        // Only the startActivityDelayed path calls attachTarget; startActivityWithRequest and
        // openActivityForResult start their intent without it.
        OptHelper.starter.attachTarget(intent, toActivity)
        activity.startActivity(intent)
    }

    fun getLoadingDialog2(): LoadingDialog {
        return loadingDialogLazy.value
    }

    fun startActivityDelayed(toActivity: Class<*>, parameter: Bundle?) {
        ViewClickUtils.runDelayed {
            startTargetActivity(this@BaseMvvmBindingActivity, toActivity, parameter)
        }
    }

    fun openActivityForResult(toActivity: Class<*>, parameter: Bundle?, requestCode: Int) {
        val intent = Intent(this, toActivity)
        if (parameter != null) {
            intent.putExtras(parameter)
        }
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    open fun initData2() {}

    fun navigateToMain() {
        val intent = Intent(this@BaseMvvmBindingActivity, MainActivity::class.java)
        // With CLEAR_TOP, if MainActivity is already in the task, every activity above it is
        // finished before it is brought forward.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

}
