/*
 * Lets the user pick light, dark or follow-system appearance and repaints this screen to match.
 * The choice is stored through SpManager as a follow-system flag plus a style state, where 0 is
 * light and 1 is dark. onRestoreData reads both to place the tick marks and set the colours. Each
 * option click writes them, repaints through applyTheme and updateThemeViews, and asks the Flutter
 * theme channel to resync. The themeChanged flag records any click. Leaving then posts an event
 * and reopens MainActivity; without a click the screen just closes.
 */
package cn.com.torrovo.ui.common.activity

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.storage.SpManager
import unnamed.ActivityChooseYourThemeBinding
import unnamed.FlutterChannelRegistry
import unnamed.FlutterEngineManager
import unnamed.LogUtil
import unnamed.SensorsTracker
import unnamed.ThemeHelper
import unnamed.ThemeChannel
import unnamed.UserSession
import androidx.activity.OnBackPressedCallback
import unnamed.setOnSingleClickListener
import org.greenrobot.eventbus.EventBus

class ChooseYourThemeActivity: BaseMvvmBindingActivity<ActivityChooseYourThemeBinding>() {

    /**
     * Set by each of the three option clicks, even when the current option is picked again.
     * exitThemeSettings reads it to decide whether to restart MainActivity.
     */
    var themeChanged = false

    // 延迟初始化，仅需创建一次
    private val tickDrawable by lazy {
        val tick = ContextCompat.getDrawable(
            VauApplication.context,
            R.drawable.bitmap_img_source_tick11x8_c00c79c
        )
        // Bounds are set here because setCompoundDrawablesRelative draws with the drawable's
        // existing bounds. If the resource cannot be loaded, the null tick leaves the rows without
        // a mark.
        tick?.setBounds(0, 0, tick.intrinsicWidth, tick.intrinsicHeight)
        tick
    }

    // 应用 跟随系统 主题状态
    private fun applySystemTheme() {
        // The flag is saved first. applyTheme(-1) only moves the tick and colours the navigation
        // bar, so the resolved mode is stored and painted here. For example, a dark system stores
        // 1 and paints the dark colours.
        SpManager.setStyleFollowSystem(true)
        applyTheme(-1)
        val finalTheme = if (ThemeHelper.isSystemDarkMode()) 1 else 0
        SpManager.setStyleState(finalTheme)
        updateThemeViews(finalTheme)
    }

    // 更新所有主题相关View（日间/夜间 主题）
    private fun updateThemeViews(styleState: Int) {
        // For styleState 0 this passes true, which sets the light-status-bar flag and gives dark
        // status icons on the white background.
        setStatusBarDarkMode(styleState == 0)

        if (styleState == 0) {
            // 日间主题
            setStatusBarColor(this, R.color.cffffff)
            binding.root.setBackgroundColor(ContextCompat.getColor(VauApplication.context, R.color.cffffff))
            binding.headerBar.apply {
                setStartIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.c1e1e1e)))
                setTitleColor(ContextCompat.getColor(context, R.color.c1e1e1e))
            }
            binding.apply {
                tvFollowSystem.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.c1e1e1e))
                tvFollowSystemDesc.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.ca61e1e1e))
                tvLight.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.c1e1e1e))
                tvDark.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.c1e1e1e))
                viewDivider.setBackgroundResource(R.color.c1f1e1e1e)
            }
        } else {
            // 夜间主题
            setStatusBarColor(this, R.color.c1a1d20)
            binding.root.setBackgroundColor(ContextCompat.getColor(VauApplication.context, R.color.c1a1d20))
            binding.headerBar.apply {
                setStartIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cebffffff)))
                setTitleColor(ContextCompat.getColor(context, R.color.cebffffff))
            }
            binding.apply {
                tvFollowSystem.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.cebffffff))
                tvFollowSystemDesc.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.c99ffffff))
                tvLight.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.cebffffff))
                tvDark.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.cebffffff))
                viewDivider.setBackgroundResource(R.color.c1fffffff)
            }
        }
    }

    // 通知 Flutter 主题变化
    private fun notifyThemeChanged() {
        // Without an initialized engine there is no channel to notify, so the sync is skipped
        // after logging.
        if (!FlutterEngineManager.isInitialized()) {
            LogUtil.log("zt flutter \u5f15\u64ce\u662fnull \u901a\u9053\u8fd4\u56denull")
            return
        }
        // The channel is looked up by name and cast. A missing entry, or an entry that is not a
        // ThemeChannel, skips the sync without error.
        FlutterChannelRegistry.getChannels().get("app_get_theme_method")?.let { method ->
            (method as? ThemeChannel)?.syncTheme()
        }
    }

    // 退出逻辑
    private fun exitThemeSettings() {
        // The event post and the MainActivity restart happen only after a choice was clicked. The
        // tracking event is sent only when no user is logged in.
        if (themeChanged) {
            EventBus.getDefault().post("change_of_language")
            openActivity(MainActivity::class.java)
            if (!UserSession.isLoggedIn()){
                SensorsTracker.track("NLIProfileSettingPage_Theme_Switch")
            }
        }
        finish()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {

        // Back is routed through exitThemeSettings, so the same restart logic runs as for the
        // header back arrow.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                // 调用退出方法
                exitThemeSettings()
            }
        })
        // Defaults are style 0 and follow-system true when nothing is stored. In follow-system
        // mode the stored styleState is ignored and the current system mode picks the colours.
        val styleState = SpManager.getStyleState(0)
        // 初始化主题状态：跟随系统时按系统状态，否则按用户设置
        if (SpManager.getStyleFollowSystem(true)){
            binding.ivFollowSystemSelected.visibility = View.VISIBLE
            binding.tvLight.setCompoundDrawablesRelative(null, null, null, null)
            binding.tvDark.setCompoundDrawablesRelative(null, null, null, null)
            updateThemeViews(if (ThemeHelper.isSystemDarkMode()) 1 else 0)
        }else{
            binding.ivFollowSystemSelected.visibility =  View.INVISIBLE
            if (styleState == 0) {
                binding.tvLight.setCompoundDrawablesRelative(null, null, tickDrawable, null)
                binding.tvDark.setCompoundDrawablesRelative(null, null, null, null)
            }else{
                binding.tvLight.setCompoundDrawablesRelative(null, null, null, null)
                binding.tvDark.setCompoundDrawablesRelative(null, null, tickDrawable, null)
            }
            updateThemeViews(styleState)
        }

    }

    override fun initView() {
        // The follow-system row is shown only on API 29 and above. On older versions only the
        // light and dark rows can be picked.
        binding.groupFollowSystem.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) View.VISIBLE else View.GONE
    }
    
    private fun setStatusBarDarkMode(bDark: Boolean) {
        val decorView = window.decorView
        // Only the light-status-bar bit changes. OR sets it, AND with its inverse clears it, and
        // every other visibility flag is kept.
        var vis = decorView.systemUiVisibility
        vis = if (bDark) {
            vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = vis
    }

    override fun onAfterInit() {
        super.onAfterInit()

        binding.headerBar.setBackClickListener { exitThemeSettings() }

        // 跟随系统
        binding.layoutFollowSystem.setOnSingleClickListener {
            themeChanged = true
            applySystemTheme()
            notifyThemeChanged()
        }

        // 浅色模式
        binding.tvLight.setOnSingleClickListener {
            themeChanged = true
            applyTheme(0)
            SpManager.setStyleFollowSystem(false)
            notifyThemeChanged()
        }

        // 深色模式
        binding.tvDark.setOnSingleClickListener {
            themeChanged = true
            applyTheme(1)
            SpManager.setStyleFollowSystem(false)
            notifyThemeChanged()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            // The back key-down is marked for tracking and reported as consumed. The back action
            // itself runs through the dispatcher callback registered in onRestoreData.
            KeyEvent.KEYCODE_BACK-> { event?.startTracking(); return true }
            else-> return super.onKeyDown(keyCode, event)
        }
    }

    private fun applyTheme(themeTypeInt:Int) {
        // -1 only moves the tick to the follow-system row and colours the navigation bar from the
        // system mode. Storing and repainting are left to applySystemTheme.
        if(themeTypeInt == -1){
            // 跟随系统
            binding.ivFollowSystemSelected.visibility =  View.VISIBLE
            binding.tvLight.setCompoundDrawablesRelative(null, null, null, null)
            binding.tvDark.setCompoundDrawablesRelative(null, null, null, null)
            window.navigationBarColor = ContextCompat.getColor(this, if (ThemeHelper.isSystemDarkMode()) R.color.c1a1d20 else R.color.cffffff)
        }else{
            // Every value other than -1 is stored, painted and ticked, and any value other than 0
            // gets the dark treatment. For example, 2 would be saved, paint dark colours and tick
            // the dark row.
            SpManager.setStyleState(themeTypeInt)
            updateThemeViews(themeTypeInt)
            binding.ivFollowSystemSelected.visibility = View.INVISIBLE
            if(themeTypeInt == 0){
                binding.tvLight.setCompoundDrawablesRelative(null, null, tickDrawable, null)
                binding.tvDark.setCompoundDrawablesRelative(null, null, null, null)
            } else{
                binding.tvLight.setCompoundDrawablesRelative(null, null, null, null)
                binding.tvDark.setCompoundDrawablesRelative(null, null, tickDrawable, null)
            }
            window.navigationBarColor = ContextCompat.getColor(this, if (themeTypeInt == 0) R.color.cffffff else R.color.c1a1d20)
        }
    }

    /**
     * Adds the flag that lets the window paint the status bar background, then sets the colour.
     * Any exception from these calls is printed and swallowed.
     */
    fun setStatusBarColor(activity: Activity, @ColorRes colorResId: Int) {
        try {
            val window: Window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = activity.resources.getColor(colorResId)

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}
