/*
 * Account-and-security screen using a presenter/model pair. It shows a security level computed
 * from three checks, rows that open screens for two-factor auth, mobile number, passwords, safety
 * locks and device history, a popup that emails login details, and an advertising-analytics
 * switch. Requests go out through mPresenter: in onResume, on clicks and on the
 * "network_available" event. Results come back through the SecurityView overrides, which read
 * presenter fields such as securityStatusData and firebaseDataBean. The activity registers on
 * AppEventBus in onCreate, unregisters in onDestroy, and sets result code 4 on finish.
 */
package cn.com.selnorix.page.security

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.LoginDetailsBottomPopup
import cn.com.selnorix.data.account.AccountListDataBean
import cn.com.selnorix.page.setting.activity.DeviceHistoryActivity
import cn.com.selnorix.page.setting.activity.SecurityCodeSettingActivity
import cn.com.selnorix.profile.activity.addOrForgotSecurityPWD.AddOrForgotSecurityPWDActivity
import cn.com.selnorix.profile.activity.changeLoginPWD.ChangeLoginPWDActivity
import cn.com.selnorix.profile.activity.changeSecurityPWD.ChangeSecurityPWDActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.bind.TFABindActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.config.TFAUnBindActivity
import cn.com.selnorix.profile.activity.updateMobileNumber.UpdateMobileNumberActivity
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountAdapter
import unnamed.ActivitySecurityBinding
import unnamed.AnalyticsTracker2
import unnamed.AppEventBus
import unnamed.EventSubscribe
import unnamed.PopupBuilder
import unnamed.PreferenceHelper
import unnamed.PushManager
import unnamed.SecurityView
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.clickNoRepeat
import unnamed.isStringUnreal
import unnamed.nullStrSaveInit
import unnamed.toBooleanValue

class SecurityActivity : BaseFrameActivity<SecurityPresenter, SecurityModel>(), SecurityView {

    private val binding by lazy { createBinding() }
    private val accountAdapter by lazy { fetchAdapter() }
    private val agreeIconRes by lazy { createAgreeIconRes() }
    private val infoIconRes by lazy { createInfoIconRes() }
    /**
     * Holds the "is_from" extra; finish posts "sync_security_level" only when it equals "main".
     */
    private var source = ""

    /**
     * Built once, on the first click of the login-details row. The first callback gets the chosen
     * account, and a null item or a title that fails isStringUnreal shows a toast instead of
     * sending. The second callback asks the presenter for the account list again.
     */
    private val loginDetailsPopup by lazy {
        val sendToEmail = getString(R.string.send_email_prompt) + "  "
        val emailStr =  SpannableString(sendToEmail+createEmail())
        emailStr.setSpan(UnderlineSpan(),sendToEmail.length,emailStr.length,0)
        PopupBuilder.Builder(this)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .isDestroyOnDismiss(true)
            .enableDrag(false)
            .asCustom(LoginDetailsBottomPopup(this, emailStr, accountAdapter, {
                if (it==null||it.title.isStringUnreal()){
                    ToastUtils.showToast(getString(R.string.please_select_an_account))
                } else {
                    mPresenter.sendAccountEmailToCrm(it.title)
                    recordLoginDetailsSendNow()
                }
            },{
                mPresenter.queryAccountListOnSendEmail()
            }))
    }

    override fun initParam() {
        super.initParam()
        source = intent.extras?.getString("is_from","").nullStrSaveInit()
    }

    override fun initData() {
        super.initData()
        binding.titleBar.ivBack.setOnClickListener {
            finish()
        }
        binding.titleBar.tvTitle.text = getString(R.string.account_and_security)
        binding.tvSecurityLevelTitle.text = "${getString(R.string.security_level)} : "
        binding.twoFactorItem.run {
            tvTitle.text = getString(R.string.two_factor_authentication)
            ivIcon.setVisibility(View.VISIBLE)
            root.clickNoRepeat {
                // Clicks do nothing until security status has arrived. After that, twoFactorUser
                // exactly true opens unbinding, and false or null opens binding.
                val twoFactorStatusData = mPresenter.securityStatusData
                if (twoFactorStatusData!=null){
                    if (twoFactorStatusData.twoFactorUser == true){
                        TFAUnBindActivity.start(this@SecurityActivity)//un-bind 2FA
                    }else{
                        TFABindActivity.start(this@SecurityActivity,"setting")
                    }
                }
            }
        }
        binding.mobileNumberItem.run {
            tvTitle.text = getString(R.string.update_mobile_number)
            root.clickNoRepeat {
                openActivity(UpdateMobileNumberActivity::class.java)
            }
        }
        binding.loginPasswordItem.run {
            tvTitle.text = getString(R.string.change_log_in_password)
            root.clickNoRepeat {
                openActivity(ChangeLoginPWDActivity::class.java)
            }
        }
        binding.fundsPasswordItem.run {
            tvTitle.text = getString(R.string.change_funds_password)
            root.clickNoRepeat {
                // The branch depends on the title text, which refreshFundsPasswordState sets.
                // Until that callback runs, the title from the line above is in place and the
                // change screen opens.
                if(tvTitle.text==getString(R.string.set_funds_password)){
                    AddOrForgotSecurityPWDActivity.start(this@SecurityActivity,0,"setup")
                }else{
                    openActivity(ChangeSecurityPWDActivity::class.java)
                }
            }
        }
        binding.safetyLocksItem.run {
            tvTitle.text = getString(R.string.safety_locks)
            ivIcon.setVisibility(View.VISIBLE)
            root.clickNoRepeat {
                openActivity(SecurityCodeSettingActivity::class.java)
            }
        }
        binding.loginDetailsItem.run {
            tvTitle.text = getString(R.string.login_details)
            root.clickNoRepeat {
                loginDetailsPopup.show()
                AnalyticsTracker2.getInstance().logEvent("profile_settings_login_details_button_click")
            }
        }
        binding.deviceHistoryItem.run {
            tvTitle.text = getString(R.string.device_history)
            root.clickNoRepeat {
                openActivity(DeviceHistoryActivity::class.java)
            }
        }
        binding.advertisingItem.run {
            tvTitle.text = getString(R.string.advertising_analytic)
            tvTitle.textSize = 16f
            root.clickNoRepeat(1000L) {
                // Reads the state before flipping it, so the switch and PushManager both get the
                // negated value before the presenter is told.
                var currentSwitch = switchButton.isChecked
                switchButton.isChecked = !currentSwitch
                PushManager.setCollectDataEnabled(!currentSwitch)
                mPresenter.userCollectDataSwitch()
            }
        }
        binding.securityLevelInfo.clickNoRepeat {
            val twoFactorStatusData = mPresenter.securityStatusData
            val psdVerified = twoFactorStatusData?.strongPassword == true
            val twoFaVerified = twoFactorStatusData?.twoFactorUser == true
            // Safety-lock state comes from the stored "security_set_state" int: any nonzero value
            // counts as set, and a missing value reads as 0.
            val codeVerified = PreferenceHelper.getInt("security_set_state", 0) != 0
            // The dialog gets the same three flags that refreshSecurityStatus counts, so the
            // dialog and the level label agree.
            SecurityStatusDialog(this, psdVerified, twoFaVerified, codeVerified).let {
                PopupBuilder.Builder(this)
                    .asCustom(it)
                    .show()
            }
        }
    }

    /**
     * A false result leaves the popup open. A true result closes it and shows a success dialog
     * with the email underlined, the same way the popup does.
     */
    override fun showSendEmailResult(isShow: Boolean) {
        if (!isShow){
            return
        }
        loginDetailsPopup.dismiss()
        val sendToEmail = getString(R.string.send_email_success_prompt) + "  "
        val emailStr =  SpannableString(sendToEmail+createEmail())
        emailStr.setSpan(UnderlineSpan(),sendToEmail.length,emailStr.length,0)
        GenericDialog.Builder()
            .setTitle(getString(R.string.successfully_sent))
            .setIconRes(ThemeManager.getInstance().getAttrResId(context, R.attr.icon2FASuccessful))
            .setDetailString(emailStr)
            .setOneButton(true)
            .setOneButtonString(getString(R.string.ok))
            .show(this)
    }

    override fun refreshAccountList(it: AccountListDataBean.AccountObjBean.AccountListBean?) {
        // isShow must be exactly true. A null bean, or isShow false or null, hides the
        // login-details row entirely.
        if(it!=null && it.isShow==true){
            accountAdapter.setList(it.accountList)
            binding.loginDetailsItem.root.setVisibility(View.VISIBLE)
        }else{
            binding.loginDetailsItem.root.setVisibility(View.GONE)
        }
    }

    override fun finish() {
        // Result code 4 is set on every finish, before super.finish.
        setResult(4)
        if (source == "main") {
            AppEventBus.getDefault().post("sync_security_level")
        }
        super.finish()
    }

    override fun refreshCollectData() {
        val userCollectDataBean = mPresenter.firebaseDataBean
        // display must be exactly true; a null bean hides both the row container and the tip.
        binding.advertisingContainer.setVisibility(if (userCollectDataBean?.display==true) View.VISIBLE else View.GONE)
        binding.tvAdvertisingTip.setVisibility(if (userCollectDataBean?.display==true) View.VISIBLE else View.GONE)
        if (userCollectDataBean!=null){
            binding.tvAdvertisingTip.text = getString(R.string.x_app_will_our_marketing_purposes,getString(R.string.app_name))
            // Each refresh takes currentSwitch from the presenter's bean and applies it to both
            // the switch and PushManager. This overrides any earlier local toggle.
            binding.advertisingItem.switchButton.isChecked = userCollectDataBean.currentSwitch.toBooleanValue(true)
            PushManager.setCollectDataEnabled(userCollectDataBean.currentSwitch.toBooleanValue(true))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Checks first, so a second registration attempt for this instance is skipped.
        if (!AppEventBus.getDefault().isRegistered(this)) {
            AppEventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppEventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. Only "network_available" triggers a status re-check, and other
     * strings are ignored.
     */
    @EventSubscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: String) {
        when (event) {
            "network_available" -> mPresenter.checkSecurityStatus()
        }
    }

    /**
     * Each resume re-fetches the account list, security status and analytics display. Changes made
     * in screens opened from here show on return.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.queryAccountListOnSendEmail()
        mPresenter.checkSecurityStatus()
        mPresenter.userCollectDataDisplay()
    }

    override fun refreshSecurityStatus() {
        val result = mPresenter.securityStatusData
        if (result!=null){
            val psdVerified = result.strongPassword == true
            val twoFaVerified = result.twoFactorUser == true
            val codeVerified = PreferenceHelper.getInt("security_set_state",0)!=0
            // Counts true flags. Three gives strong, two gives fair, and zero or one gives weak.
            // For example, a strong password and 2FA without a safety code count 2, which gives
            // fair.
            if (arrayOf(psdVerified,twoFaVerified,codeVerified).count{it} == 2){
                binding.tvSecurityLevel.text = getString(R.string.fair)
                binding.tvSecurityLevel.setTextColor(getColor(R.color.cf4bc24))
            }  else if (arrayOf(psdVerified,twoFaVerified,codeVerified).count{it} == 3) {
                binding.tvSecurityLevel.text = getString(R.string.strong)
                binding.tvSecurityLevel.setTextColor(getColor(R.color.c13b16f))
            }else{
                binding.tvSecurityLevel.text = getString(R.string.weak)
                binding.tvSecurityLevel.setTextColor(getColor(R.color.ce91545))
            }
            binding.securityLevelInfo.setVisibility(View.VISIBLE)
            binding.twoFactorItem.ivIcon.setImageResource(if (twoFaVerified) agreeIconRes else infoIconRes)
            binding.safetyLocksItem.ivIcon.setImageResource(if (codeVerified) agreeIconRes else infoIconRes)
        }else{
            binding.tvSecurityLevel.text = getString(R.string.weak)
            binding.tvSecurityLevel.setTextColor(getColor(R.color.ce91545))
            binding.twoFactorItem.ivIcon.setImageResource(infoIconRes)
            binding.safetyLocksItem.ivIcon.setImageResource(infoIconRes)
        }
    }

    override fun refreshFundsPasswordState(fundsPasswordSuccess: String?) {
        // Only the exact string "YES" keeps the change title. null or any other value sets the
        // "set" title, which makes the row click open the setup screen.
        if ("YES" == fundsPasswordSuccess) {
            binding.fundsPasswordItem.tvTitle.text = getString(R.string.change_funds_password)
        } else {
            binding.fundsPasswordItem.tvTitle.text = getString(R.string.set_funds_password)
        }
    }


    private fun recordLoginDetailsSendNow(){
        AnalyticsTracker2.getInstance().logEvent("profile_settings_login_details_send_now_button_click")
    }

    private fun createBinding() = ActivitySecurityBinding.inflate(layoutInflater)

    private fun fetchAdapter() = AccountAdapter()

    private fun createAgreeIconRes() = R.drawable.right_icon_checkbox_agree_selected

    private fun createInfoIconRes() = R.drawable.draw_bitmap_info_bottom_c3d3d3d_cdeffffff

    /**
     * The signed-in email shown in both the popup and the success dialog.
     */
    private fun createEmail() = UserSession.getEmail()
}
