/*
 * Runs the settings screen. initView fills each setting row's title, detail and click handler.
 * initListener wires the back, logout and delete-account buttons, then asks the presenter to sync
 * the language and check the version. The presenter answers through showNewVersionTip and
 * unbindPhoneSuccess. Logout clears the cached product lists and preference keys, then deletes the
 * user and account info. A logged-in user gets a relaunch of the app, while a guest only closes
 * this screen.
 */
package cn.com.selnorix.page.setting

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.DeleteAccountPpw
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.ui.common.activity.ChooseYourThemeActivity
import cn.com.selnorix.ui.common.activity.LanguageActivity
import cn.com.selnorix.ui.mine.activity.DealLogActivity
import cn.com.selnorix.ui.mine.activity.FeedbackFormActivity
import com.bumptech.glide.Glide
import unnamed.ActivitySettingBinding
import unnamed.AppComponent
import unnamed.AppStatusUtils
import unnamed.AppUtils
import unnamed.EventBus2
import unnamed.FeatureFlags
import unnamed.GlideCacheUtil
import unnamed.ItemIbBinding
import unnamed.Language
import unnamed.PopupBuilder
import unnamed.PreferenceHelper
import unnamed.ProductDataManager
import unnamed.PushManager
import unnamed.ResponseCallback
import unnamed.SettingView
import unnamed.SpUtils
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.UserDataManager
import unnamed.UserSession
import unnamed.c76
import unnamed.co
import unnamed.dp
import unnamed.dz7
import unnamed.f76
import unnamed.lt2
import unnamed.onClick2
import unnamed.te2
import java.io.File

class SettingActivity : BaseFrameActivity<SettingPresenter, SettingModel>(), SettingView {

    /**
     * Lazy, so the layout is inflated on first access. onCreate reaches it through setContentView,
     * and the binding is reused after that.
     */
    private val bindingLazy = lazy { ActivitySettingBinding.inflate(layoutInflater) }
    private val binding get() = bindingLazy.value

    override fun showNewVersionTip() {
        val drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_new)
        // setCompoundDrawables draws with the drawable's own bounds. Without setBounds the icon
        // would have no size and would not show.
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        binding.itemVersion.tvDetail.compoundDrawablePadding = 4.dp
        binding.itemVersion.tvDetail.setCompoundDrawables(drawable, null, null, null)
    }

    private fun showLogoutDialog() {
        // Only the right button is wired to logout. The left one sets nothing here.
        GenericDialog.Builder()
            .setDetailString(getString(R.string.are_you_sure_log_out))
            .setDetailTextSize(18)
            .setLeftButtonString(getString(R.string.cancel))
            .setRightButtonString(getString(R.string.ok))
            .setRightClick { logout() }
            .show(this)
    }

    private fun logout() {
        // Shared state is cleared first, in this order, before the branch below picks a restart or
        // a plain finish.
        PushManager.onLogout()
        ProductDataManager.getInstance().getProductList().clear()
        lt2.c().l("subscribe_topic")
        SpUtils.putValue("red_point_state", false)
        lt2.c().l("point_remind_msg_hide")
        SpUtils.remove(
            "search_history_key",
        )
        SpUtils.putValue("exit_status", true)
        // Logged in: also clears user data, orders and positions, then relaunches the app. Not
        // logged in: clears AppStatusUtils status and closes only this activity.
        if (UserSession.isLogin()) {
            UserDataManager.getInstance().clearData()
            AppComponent.getInstance().deleteUserInfo()
            AppComponent.getInstance().deleteAccountInfo()
            ProductDataManager.getInstance().getOrderList().clear()
            ProductDataManager.getInstance().getPositionList().clear()
            lt2.c().l("logout_account")
            restartApp()
        } else {
            AppComponent.getInstance().deleteUserInfo()
            AppComponent.getInstance().deleteAccountInfo()
            AppStatusUtils.clearStatus()
            lt2.c().l("logout_account")
            finish()
        }
    }

    private fun showDeleteAccountDialog() {
        (PopupBuilder.Builder(this)
            .setViewMode(true).setDismissOnTouchOutside(true).setEnableDrag(true)
            .setNavigationBarColor(ThemeManager.getInstance().getAttrColor(mContext, R.attr.color_cffffff_c272727))
            .asCustom(DeleteAccountPpw(this)) as DeleteAccountPpw).also {
                // Confirming in the popup calls mPresenter.unbindPhone. A successful unbind comes
                // back through unbindPhoneSuccess.
                it.setOnDeleteListener { mPresenter.unbindPhone() }
            }
            .G()
    }

    override fun unbindPhoneSuccess() {
        // Deleting the account ends with the same logout sequence as the logout button.
        logout()
        lt2.c().l("unbind_account")
    }

    override fun onClick(view: View) {
        // super.onClick runs first, and then only the three IDs below get handling here.
        super.onClick(view)
        when (view.id) {
            R.id.ivLeft -> finish()
            R.id.tvLogout -> showLogoutDialog()
            R.id.tvDeleteAccount -> showDeleteAccountDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    private fun restartApp() {
        // The event bus is released before the launch intent starts. CLEAR_TOP plus the
        // isSwitchAccount=true extra let the relaunched entry screen tell this start from a normal
        // one.
        EventBus2.getInstance().release()
        val intent = packageManager.getLaunchIntentForPackage(
            application.packageName
        )
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val bundle = Bundle()
        bundle.putBoolean("isSwitchAccount", true)
        intent?.putExtras(bundle)
        startActivity(intent)
    }

    override fun initListener() {
        super.initListener()
        binding.titleBar.ivLeft.setOnClickListener(this)
        binding.tvLogout.setOnClickListener(this)
        binding.tvDeleteAccount.setOnClickListener(this)
        // Requests are started here, so every time initListener runs the screen syncs the language
        // and checks the version.
        mPresenter.synLanguage()
        mPresenter.checkVersion()
    }

    override fun initView() {
        super.initView()
        binding.titleBar.tvTitle.text = getString(R.string.settings)
        binding.hiddenView.visibility = View.GONE
        // The switch-line row is hidden, yet it is still set up below, and its click does nothing.
        binding.itemSwitchLine.root.visibility = View.GONE
        binding.itemLanguage.run {
            tvTitle.text = getString(R.string.language)
            tvDetail.text = Language.getCurrentLanguageName()
            root.setOnClickListener { onLanguageClick() }
        }
        binding.itemTheme.run {
            tvTitle.text = getString(R.string.theme)
            // Preference style_state: 0 or missing (default 0) shows the light theme label, and
            // any other value shows dark.
            val state = PreferenceHelper.getInt("style_state", 0)
            tvDetail.text = getString(if (state == 0) R.string.light_theme else R.string.dark_theme)
            root.setOnClickListener { onThemeClick() }
        }
        binding.itemAccountActivity.run {
            tvTitle.text = getString(R.string.account_activity)
            root.setOnClickListener { onAccountActivityClick() }
        }
        binding.itemFeedback.run {
            tvTitle.text = getString(R.string.feedback)
            root.setOnClickListener { onFeedbackClick() }
        }
        binding.itemAbout.run {
            tvTitle.text = getString(R.string.about_us)
            root.setOnClickListener { onAboutClick() }
        }
        binding.itemClearCache.run {
            tvTitle.text = getString(R.string.Clear_Cache)
            ivArrow.visibility = View.GONE
            // Runs with the row's detail view and the image_manager_disk_cache folder under
            // cacheDir. onClearCacheClick runs the same call again after clearing so the row
            // updates.
            GlideCacheUtil(tvDetail).execute(File(mContext.cacheDir, "image_manager_disk_cache"))
            root.setOnClickListener { onClearCacheClick(this) }
        }
        binding.itemVersion.run {
            tvTitle.text = getString(R.string.version)
            // For example, a version name of 2.3.1 shows as "V2.3.1".
            tvDetail.text = "V" + AppUtils.getVersionName(mContext)
            ivArrow.visibility = View.GONE
            root.setOnClickListener { onVersionClick() }
        }
        // 切换线路
        binding.itemSwitchLine.run {
            tvTitle.text = "切换线路"
            root.onClick2 { onSwitchLineClick() }
        }

        binding.tvDeleteAccount.run {
            // OR adds the underline and keeps the flags already set on the text.
            paintFlags = Paint.UNDERLINE_TEXT_FLAG or binding.tvDeleteAccount.paintFlags
        }
    }

    private fun onLanguageClick() {
        openActivity(LanguageActivity::class.java)
    }

    private fun onThemeClick() {
        // type_from = 1 goes to the theme chooser.
        openActivityWithBundle(ChooseYourThemeActivity::class.java, Bundle().apply { putInt("type_from", 1) })
    }

    private fun onAccountActivityClick() {
        openActivity(DealLogActivity::class.java)
    }

    private fun onFeedbackClick() {
        openActivity(FeedbackFormActivity::class.java)
    }

    private fun onSwitchLineClick() {
        // no action
    }

    private fun onAboutClick() {
        val bundle = Bundle()
        bundle.putInt("tradeType", 12)
        // superviseNum is read from the presenter at click time, so it can be null if the
        // presenter has not set it.
        bundle.putString("supervise_num", mPresenter.superviseNum)
        openActivityWithBundle(HtmlActivity::class.java, bundle)
    }

    private fun onClearCacheClick(item: ItemIbBinding) {
        // The first block calls Glide.d(mContext).b() and then passes an empty string to f.b. That
        // value is what onSuccess receives, and the x and p calls get dz7.c() and co.a().
        c76.c { f: f76 ->
            Glide.d(mContext).b()
            f.b("")
        }.x(
            dz7.c()
        ).p(co.a())
            .a(object : ResponseCallback<String?>() {
                override fun onSuccess(o: String?) {
                    // Runs after the first block has finished. It calls Glide.d(mContext).c(),
                    // recounts the cache row and shows a toast.
                    Glide.d(mContext).c()
                    GlideCacheUtil(item.tvDetail).execute(File(mContext.cacheDir, "image_manager_disk_cache"))
                    ToastUtils.showToast(getString(R.string.Clear_Cache))
                }

                override fun onAddDisposable(d: te2?) {
                    // This screen registers through getRxManager().addSubscription, not
                    // mRxManager.add as the presenter does.
                    getRxManager().addSubscription(d)
                }
            })
    }

    private fun onVersionClick() {
        // A non-empty updateUrl only enables this branch. The page that opens comes from
        // FeatureFlags.getDownloadUrl(). With no updateUrl, msgInfo is shown instead, and if both
        // are empty the click does nothing.
        if (!TextUtils.isEmpty(mPresenter.updateUrl)) {
            val downloadAppUtils = Intent()
            downloadAppUtils.action = Intent.ACTION_VIEW
            downloadAppUtils.data = Uri.parse(FeatureFlags.getDownloadUrl())
            startActivity(downloadAppUtils)
        } else if (!TextUtils.isEmpty(mPresenter.msgInfo)) {
            ToastUtils.showToast(mPresenter.msgInfo ?: "")
        }
    }
}
