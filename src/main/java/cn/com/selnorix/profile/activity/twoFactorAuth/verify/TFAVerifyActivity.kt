/*
 * Collects an authenticator code through a PasswordView and, once all digits are filled, submits
 * it to the view model as a password login, withdrawal, Facebook login or Facebook bind, chosen by
 * the "from_type" extra. Three LiveData results drive what happens next. Login results save the
 * account and open the account manager. SMS or WhatsApp send results open the verification screen.
 * tfa results post the entered code on the EventBus and close. A "V10060" code from login or send
 * starts a captcha whose validate token goes back to the view model. The ChangePwdRequest extra
 * loaded in loadIntentData is the user info that is passed on to the reset and verification
 * screens.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.verify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.PasswordView
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.data.account.LoginBean
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import cn.com.selnorix.page.user.login.VerificationActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.config.TFAResetActivity
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import unnamed.ActivityTfaVerifyBinding
import unnamed.AnalyticsTracker2
import unnamed.AppComponent
import unnamed.BackPressedCallback
import unnamed.CaptchaManager
import unnamed.ChangePwdRequest
import unnamed.EventBus
import unnamed.FontUtils
import unnamed.MethodAdapter
import unnamed.MethodItem
import unnamed.PreferenceHelper
import unnamed.PushManager
import unnamed.SessionBean
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.TFAVerifyViewModel
import unnamed.UserSession
import unnamed.UserTelEntity

class TFAVerifyActivity : BaseMvvmActivity<ActivityTfaVerifyBinding, TFAVerifyViewModel>() {

    private var captcha: Captcha? = null
    private val viewModel by viewModels<TFAVerifyViewModel>()
    override fun getLayoutId(): Int = R.layout.activity_tfa_verify

    /**
     * Read lazily from the "from_type" extra. "login" and "fb_login" get the method picker, and
     * any other value, including null, links straight to the reset screen. Only four values submit
     * the code when it is filled; any other does nothing.
     */
    private val fromType by lazy {
        intent.getStringExtra("from_type")
    }

    /**
     * Built on its first show, which happens only in the login flows. It displays the same adapter
     * whose click listener is set in observeViewModel.
     */
    private val selectPopup by lazy {
        BottomSelectPopup.createPopup(
            this,
            getString(R.string.switch_authentication_method),
            methodAdapter
        )
    }

    /**
     * Items are later matched by title string, not by position, so each title here must equal the
     * resource string checked in the click listener for its branch to run.
     */
    private val methodAdapter by lazy {

        val methodList = ArrayList<MethodItem>()
        val sendSms = MethodItem(getString(R.string.send_otp_via_sms), true)
        val tfaTest = MethodItem(getString(R.string.reset_two_factor_authentication), false)
        methodList.add(sendSms)
        methodList.add(tfaTest)
        MethodAdapter(methodList)

    }

    override fun observeViewModel() {
        super.observeViewModel()

        // sendType "1" means SMS and "2" means WhatsApp. telSmsResult reads it back to pick the
        // verification channel. An out-of-range position gives a null item, matches no branch, and
        // still dismisses the popup.
        methodAdapter.setOnItemClickListener { _, _, position ->
            val methodItem = methodAdapter.data.getOrNull(position)
            val title = methodItem?.title

            when (title) {
                getString(R.string.send_otp_via_whatsapp) -> {
                    viewModel.sendType = "2"
                    viewModel.sendCode()
                }
                getString(R.string.send_otp_via_sms) -> {
                    viewModel.sendType = "1"
                    viewModel.sendCode()
                }
                getString(R.string.reset_two_factor_authentication) -> {
                    TFAResetActivity.launch(this, viewModel.userInfo.value)
                }
            }
            selectPopup.dismiss()
        }
        viewModel.loginResult.observe(this) { it ->
            it?.run {
                // Both codes are treated as a successful login. saveLoginInfo stores login type 1
                // for V10017 and 0 for V10016.
                when (resultCode) {
                    "V10016", "V10017" -> {
                        // Falls back to "0" when the response has no regulator value.
                        val supervisOne = data?.obj?.regulator ?: "0"
                        SpUtils.put("supervise_num", supervisOne)
                        saveLoginInfo(it)
                        //Re register push after logging in
                        val tokenFcm = SpUtils.get("token_fcm")
                        PushManager.setFcmToken(tokenFcm)
                        val bundle = Bundle()
                        bundle.putInt("is_from", 1)
                        // finish() drops this screen, so back from the account manager does not
                        // return to code entry.
                        openActivity(AccountManagerActivity::class.java, bundle)
                        finish()
                    }

                    "V10060" -> {
                        // Validation is asynchronous: only a successful captcha reaches
                        // submitCaptcha in the listener built by initCaptcha.
                        startCaptchaValidation()
                    }

                    else -> {
                        msgInfo?.run {
                            ToastUtils.showToast(this)
                        }
                    }
                }

            }
        }
        viewModel.telSmsResult.observe(this) {
            it?.run {
                when (it.resultCode) {
                    //success
                    "V00000" -> {
                        msgInfo?.run { ToastUtils.showToast(this) }
                        // The channel passed on, "1" or "2", mirrors the sendType set when the
                        // user picked a method.
                        if (viewModel.sendType == "1") {
                            VerificationActivity.launch(
                                this@TFAVerifyActivity,
                                "type_login",
                                "1",
                                viewModel.userInfo.value
                            )
                        } else {
                            VerificationActivity.launch(
                                this@TFAVerifyActivity,
                                "type_login",
                                "2",
                                viewModel.userInfo.value
                            )
                        }
                    }
                    "V10060" -> {
                        // Stored before the captcha starts, as an empty string when the response
                        // has none.
                        val smsCodeId = data?.obj?.smsCodeId ?: ""
                        PreferenceHelper.put("smsCodeId", smsCodeId)
                        startCaptchaValidation()
                    }

                    "V50005" -> {

                        // This code's message is shown in a one-button dialog rather than a toast,
                        // so the user must acknowledge it.
                        GenericDialog.Builder()
                            .setDetailString(it.msgInfo)
                            .setOneButton(true)
                            .setOneButtonString(getString(R.string.ok)).show(this@TFAVerifyActivity)
                    }

                    else -> {

                        msgInfo?.run {
                            ToastUtils.showToast(this)
                        }
                    }
                }
            }
        }
        viewModel.tfaResult.observe(this) {
            it?.run {
                if (it.resultCode == "V00000") {
                    // The entered code travels with the event so a listener can complete the
                    // pending operation. The screen then closes.
                    EventBus.getDefault().post(DataEvent("tfa_verify_success", binding.layoutContent.passwordView.password))
                    finish()
                } else {

                    msgInfo?.run {
                        ToastUtils.showToast(this)
                    }
                }
            }
        }


    }

    override fun loadIntentData() {
        super.loadIntentData()
        // The safe cast leaves userInfo null when the extra is missing or of another type. The
        // later launches then pass null on.
        viewModel.userInfo.value = intent.getSerializableExtra("data") as? ChangePwdRequest
    }

    override fun initViews() {
        super.initViews()

        // Routes through onBackPressed, which dispatches to the callback registered below. Both
        // the icon and the system back therefore post "tfa_verify_back" before finishing.
        binding.layoutTitle.ivLeft.setOnClickListener {
            onBackPressed()
        }
        onBackPressedDispatcher.addCallback(this, object : BackPressedCallback(true) {
            override fun handleOnBackPressed() {
                EventBus.getDefault().post(DataEvent("tfa_verify_back"))
                finish()
            }
        })
        binding.layoutTitle.tvTitle.text = getString(R.string.authenticator_verification)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE

        when (fromType) {
            "login", "fb_login" -> {
                binding.layoutContent.tvSwitchMethod.text = getString(R.string.switch_authentication_method)
            }

            else -> {
                binding.layoutContent.tvSwitchMethod.text = getString(R.string.reset_two_factor_authentication)
            }
        }
        binding.layoutTitle.ivRight.setOnClickListener{
            openActivity(CustomServiceActivity::class.java)
        }

        // Must run after the when above, because it reuses the label text chosen there.
        binding.layoutContent.tvSwitchMethod.setLinkText(binding.layoutContent.tvSwitchMethod.text.toString())
        binding.layoutContent.tvSwitchMethod.typeface = FontUtils.loadFont(this, R.font.at_hauss_retina)
        binding.layoutContent.tvSwitchMethod.setOnClickListener {
            when (fromType) {
                "login", "fb_login" -> {
                    selectPopup.show()
                }

                else -> {
                    TFAResetActivity.launch(this, viewModel.userInfo.value)
                }
            }

        }

        binding.layoutContent.passwordView.setPasswordListener(object : PasswordView.PasswordListener {
            override fun onPasswordFilled() {
                // The Facebook calls pass an empty string as their second argument.
                when (fromType) {
                    "login" -> viewModel.loginWithPassword(binding.layoutContent.passwordView.getPassword())
                    "withdrawals" -> viewModel.withdraw(binding.layoutContent.passwordView.getPassword())
                    "fb_login" -> viewModel.fbLogin(binding.layoutContent.passwordView.getPassword(), "")
                    "fb_bind" -> viewModel.fbBind(binding.layoutContent.passwordView.getPassword(), "")
                }
            }

            override fun onCodeSent(s: String) {}

            override fun onAccountStatus(s: String, b: Boolean) {}
        })


    }

    override fun createViewModel() = viewModel

    private fun initCaptcha() {
        // A new Captcha is built on every call, so each validation gets a fresh listener bound to
        // this activity.
        captcha = CaptchaManager.getCaptcha(this, object : CaptchaListener {
            // Only the validate token is forwarded. The result and message are ignored.
            override fun onValidate(result: String, validate: String, message: String) {
                viewModel.submitCaptcha(validate)
            }

            override fun onClose(closeType: Captcha.CloseType) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE)  run {

                    Handler(Looper.getMainLooper()).post {
                    }

                }
            }

            override fun onError(errorCode: Int, message: String) {

            }

            override fun onReady() {

            }

        })
    }

    private fun startCaptchaValidation() {
        // Called for every "V10060" response and replaces any previous captcha reference before
        // validate() starts the challenge.
        initCaptcha()
        captcha?.validate()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    //Login callback save login information
    private fun saveLoginInfo(loginBean: LoginBean) {
        // Copies each field of the login response into the stored account entity and persists it
        // with an update. Missing response fields are written as null.
        val accountInfo = AppComponent.instance().accountSetting()
        accountInfo.setUserTel(loginBean.data?.obj?.userTel)
        accountInfo.setCountryCode(loginBean.data?.obj?.countryCode)
        accountInfo.setCode(loginBean.data?.obj?.code)
        accountInfo.setUserId(loginBean.data?.obj?.userId)
        accountInfo.setLoginType(if (loginBean.resultCode == "V10017") 1 else 0)
        accountInfo.setToken(loginBean.data?.obj?.token)
        accountInfo.setFastCloseState(
            if (TextUtils.isEmpty(loginBean.data?.obj?.fastCloseState)) "2" else loginBean.data?.obj?.fastCloseState
        )
        accountInfo.setEmail(loginBean.data?.obj?.email)
        accountInfo.setUserNick(loginBean.data?.obj?.userNick)
        accountInfo.setPic(loginBean.data?.obj?.pic)
        // The login account comes from the request, not the response.
        accountInfo.setLoginAccount(viewModel.userInfo.value?.account)
        AppComponent.instance().daoSession().userInfoDao().update(accountInfo)
        // The analytics user id is the country number followed by the phone number, both read from
        // UserSession.
        AnalyticsTracker2.instance.firebaseAnalytics.setUserId(
            UserSession.getCountryNum()
                .plus(UserSession.getUserTel())
        )

        //Cache phone number, country code and country number
        if (viewModel.userInfo.value?.accountType == 0) {
            val userTelEntity = UserTelEntity()
            userTelEntity.tel = UserSession.getUserTel()
            AppComponent.instance().insertUserTel(userTelEntity)

            PreferenceHelper.put("user_tel", UserSession.getUserTel())
            PreferenceHelper.put("country_code", UserSession.getCountryCode())
            PreferenceHelper.put("country_num", UserSession.getCountryNum())
        } else {
            val sessionBean = SessionBean()
            sessionBean.phone = UserSession.getPhone()
            AppComponent.instance().insertSession(sessionBean)
        }
        //是否需要刷新个人信息数据
        if (viewModel.userInfo.value?.refreshFlag == 1) {
            // A null or other refreshFlag posts nothing.
            EventBus.getDefault().post("refresh_personal_info_data")
        }
    }


    companion object Launcher {

        /**
         * fromType and userInfo are stored under the "from_type" and "data" keys that fromType and
         * loadIntentData read back. When userInfo is omitted, the activity starts with null user
         * info.
         */
        fun launch(context: Context, fromType: String?, userInfo: ChangePwdRequest? = null) {
            val intent = Intent(context, TFAVerifyActivity::class.java).apply {
                putExtra("from_type", fromType)
                putExtra("data", userInfo)
            }
            context.startActivity(intent)
        }
    }
}
