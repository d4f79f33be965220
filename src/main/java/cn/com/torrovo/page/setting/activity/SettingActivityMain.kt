/*
 * Runs the settings screen. initView shows or hides rows by login state and fills in their detail
 * text. onAfterInit wires each row's click, and onInitListener turns view-model results into UI
 * and stored state. Login state splits the behaviour: signed-in users save the screenshot-share
 * choice through the view model, while signed-out users write it straight into SpManager, the
 * store that the switch and the exit flag share. Logout and account deletion both set the exit
 * flag and then post a string event on the default EventBus.
 */
package cn.com.torrovo.page.setting.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.setting.viewmodel.SettingViewModel
import cn.com.torrovo.ui.common.activity.ChooseYourThemeActivity
import cn.com.torrovo.ui.common.activity.LanguageActivity
import cn.com.torrovo.ui.mine.activity.AccountActivityActivity
import cn.com.torrovo.ui.mine.activity.FeedbackFormActivity
import cn.com.torrovo.widget.dialog.BottomContentDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterInputDialog
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivitySettingBinding
import unnamed.CacheSizeTask
import unnamed.DensityUtil
import unnamed.DomainConfig
import org.greenrobot.eventbus.EventBus
import unnamed.SensorsTracker
import unnamed.StringUtils
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UrlConfig
import unnamed.UserSession
import unnamed.onClick

/**
 * Generic over the binding and view-model types, so subclasses can supply subtypes of
 * ActivitySettingBinding and SettingViewModel and still reach them through binding and viewModel.
 */
open class SettingActivityMain<VB : ActivitySettingBinding, VM : SettingViewModel> : BaseMvvmActivity<VB, VM>() {


    override fun onAfterInit() {
        binding.apply {
            languageItem.onClick {
                openActivity(LanguageActivity::class.java)
            }
            themeItem.onClick {
                openActivity(ChooseYourThemeActivity::class.java)
            }
            shareItem.onClick {
                showShareDialog()
            }
            // For signed-in users a tap asks the view model to store the opposite of the saved
            // value. The switch only changes later, when the matching "event_screenshot" DataEvent
            // reaches onInitListener.
            screenshotSwitch.setOnLoadingListener {
                if(!UserSession.isLoggedIn()) return@setOnLoadingListener
                var screenshotShareEnable = SpManager.getScreenshotShareEnable()
                viewModel.userSetItemSet(!screenshotShareEnable)
            }
            // Signed-out users have no server round trip, so the new state is saved locally. The
            // early return stops signed-in users from writing SpManager before the server answers.
            screenshotSwitch.setStateChangeListener {
                if(UserSession.isLoggedIn()) return@setStateChangeListener
                SpManager.setScreenshotShareEnable(it)
            }
            accountItem.onClick {
                openActivity(AccountActivityActivity::class.java)
            }
            feedbackItem.onClick {
                openActivity(FeedbackFormActivity::class.java)
            }
            aboutUsItem.onClick {
                NewHtmlActivity.startPage(
                    this@SettingActivityMain,
                    url = DomainConfig.getCurrentH5Url() + "h5/feature/support/productIntro",
                    params = mutableMapOf<String?, Any?>("type" to SpManager.getCurrentType()),
                )
                // The About Us click is tracked only for signed-out users.
                if(!UserSession.isLoggedIn()){
                    SensorsTracker.track("NLIProfileSettingPage_AboutUs_Click")
                }
            }
            binding.clearCacheItem.setOnClickListener {
                // Glide clears its disk cache off the main thread and its memory cache on it,
                // hence the IO launch followed by the switch back to Main.
                lifecycleScope.launch(Dispatchers.IO) {
                    //清除磁盘缓存
                    Glide.get(VauApplication.context).clearDiskCache()
                    withContext(Dispatchers.Main) {
                        //清除内存缓存
                        Glide.get(VauApplication.context).clearMemory()
                        // Measures Glide's disk cache folder again and writes the size into the
                        // row's detail text, so the row shows the size after the clear.
                        CacheSizeTask(binding.clearCacheItem.getDetailStr()).execute(File(VauApplication.context.cacheDir,"image_manager_disk_cache"))
                        ToastUtils.showToast(getString(R.string.clear_cache))
                    }
                }
            }
            versionItem.onClick {
                // 更新按钮跳转
                // 判断是否需要下载更新
                if (!TextUtils.isEmpty(viewModel.checkVerLiveData.value?.dlPath)) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val content_url: Uri = Uri.parse(UrlConfig.getDownloadUrl())
                    intent.data = content_url
                    startActivity(intent)
                } else if (!TextUtils.isEmpty(viewModel.checkVersionMsgInfo)) {
                    ToastUtils.showToast(StringUtils.ifNull(viewModel.checkVersionMsgInfo))
                }
            }
            termsItem.onClick {
                NewHtmlActivity.startPage(
                    this@SettingActivityMain,
                    UrlConfig.getTermsUrl(),
                    getString(R.string.account_terms_and_conditions),
                )
            }
            logoutButton.onClick {
                showLogoutDialog()
            }
            deleteAccountButton.onClick {
                showDeleteAccountDialog()
            }
            emptyItem.onClick { }
        }

    }

    override fun initView() {
        binding.apply {
            languageItem.setDetailStr(SpManager.getLanguage())
            themeItem.setDetailStr(getString(if (ThemeHelper.isLightTheme()) R.string.light_theme else R.string.dark_theme))
            screenshotSwitch.setChecked(SpManager.getScreenshotShareEnable())
            // Loading mode, which waits for the server, is on only when signed in, matching the
            // two switch listeners above.
            screenshotSwitch.setIsCanLoading(UserSession.isLoggedIn())
            // The account, feedback, cache, logout and delete rows apply only to a signed-in user.
            accountItem.isVisible = UserSession.isLoggedIn()
            feedbackItem.isVisible = UserSession.isLoggedIn()
            clearCacheItem.isVisible = UserSession.isLoggedIn()
            versionItem.setDetailStr("V${ThemeHelper.getVersionName()}")
            CacheSizeTask(binding.clearCacheItem.getDetailStr()).execute(File(VauApplication.context.cacheDir,"image_manager_disk_cache"))
            // Terms need both a signed-in user and a trade source.
            termsItem.isVisible = UserSession.isLoggedIn() && UserSession.isHasTradeSrc()
            logoutButton.isVisible = UserSession.isLoggedIn()
            deleteAccountButton.isVisible = UserSession.isLoggedIn()
            emptyItem.isVisible = false
        }

        if(!UserSession.isLoggedIn()){
            SensorsTracker.track("NLIProfileSettingPage_View")
        }
    }

    override fun onInitListener() {
        // Any emission adds the badge, whatever it holds. The version row's click reads the same
        // value to choose between download and message.
        viewModel.checkVerLiveData.observe(this) {
            showNewBadge()
        }
        // Emits after unbindPhoneApi, which runs from the delete dialog. The exit flag is set
        // before the unbind event is posted.
        viewModel.unbindSrcLiveData.observe(this){
            saveExitStatus()

            EventBus.getDefault().post("unbind_account")
        }
        // flowWithLifecycle pauses collection while the activity is below STARTED, so the switch
        // is not touched in the background.
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect{
                    if(it is DataEvent){
                        if(it.tag == "event_screenshot"){
                            // it.data == true turns null or non-Boolean payloads into false, so
                            // the stored flag and the switch both fall back to off.
                            SpManager.setScreenshotShareEnable(it.data == true)
                            binding.screenshotSwitch.setChecked(it.data == true)
                        }

                    }
                }
        }
    }

    fun showShareDialog() {
        BottomContentDialog.BottomContentDialogBuilder(this@SettingActivityMain)
            .setTitle(getString(R.string.screenshot_share_popup))
            .setContent(getString(R.string.when_enabled_a_offering_sharing_options))
            .build()
            .show()
    }

    fun showNewBadge() {
        val drawable = ContextCompat.getDrawable(VauApplication.context, R.drawable.img_new)
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic size first. A null drawable leaves the left slot empty.
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        binding.versionItem.getDetailStr().compoundDrawablePadding = DensityUtil.dp2px(4)
        binding.versionItem.getDetailStr().setCompoundDrawables(drawable, null, null, null)
    }

    fun showLogoutDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.are_you_sure_log_out))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.ok))
            .setOnEndListener {
                // The exit flag is written before the event is posted, so subscribers reading
                // SpManager on delivery already see it.
                saveExitStatus()
                EventBus.getDefault().post("logout_account")

            }
            .build()
            .show()
    }

    fun saveExitStatus() {
        SpManager.setExitStatus(true)
    }

    fun showDeleteAccountDialog(){
        // Two strings joined with a period between them.
        val content = getString(R.string.account_cancellation_will_not_be_restored) + "." + getString(R.string.if_you_are_you_delete_input_box)
        CenterInputDialog.CenterInputDialogBuilder(this)
            .setContent(content)
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener { dialog, input ->
                    if(input.toString().lowercase() == "delete"){
                        viewModel.unbindPhoneApi()
                        dialog.dismiss()
                    }else{
                        ToastUtils.showToast(getString(R.string.please_enter_the_correct_content))
                    }
            }
            .build()
            .show()
    }
}
