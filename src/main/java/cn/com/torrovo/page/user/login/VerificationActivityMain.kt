/*
 * Runs a screen where the user types a six-digit verification code sent by SMS or WhatsApp, then
 * submits it to a login call. The page data, login type and delivery channel come from intent
 * extras written by Launcher.start, and every send or login request goes to the presenter. The
 * presenter's countdown callbacks turn the resend, SMS and WhatsApp controls on or off and restyle
 * them, and updateSendOptionViews decides which of the two channel buttons is shown. When the
 * presenter asks for a captcha, a CaptchaCallback repeats either the code send or the login, this
 * time with the returned validate token.
 */
package cn.com.torrovo.page.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.login.model.VerificationModel
import cn.com.torrovo.page.user.login.presenter.VerificationPresenter
import cn.com.torrovo.widget.dialog.BottomInfoWithIconListDialog

import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener

import kotlinx.coroutines.delay

import unnamed.ActivityVerificationBinding
import unnamed.AppConfig
import unnamed.CaptchaManager
import unnamed.CountdownFormatter
import unnamed.SendCodeUtil
import unnamed.StatusBarHelper
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.VerificationPageData
import unnamed.VerificationView

/**
 * Generic over the presenter and model types, so subclasses can supply their own. It is also the
 * PasswordView listener, and initView registers it as such.
 */
open class VerificationActivityMain<P : VerificationPresenter, M : VerificationModel> : BaseFrameActivity<P, M>(), VerificationView, PasswordView.PasswordListener {
    /**
     * Inflated on first access; onCreate installs binding.root as the content view, so every later
     * view reference goes through this same instance.
     */
    val binding by lazy { ActivityVerificationBinding.inflate(layoutInflater) }

    /**
     * Null when the extra is missing or is not a VerificationPageData. Reads go through ?. so a
     * null here turns into null arguments or StringUtils.ifNull fallbacks rather than a crash.
     */
    val pageData by lazy { intent.getSerializableExtra("data") as? VerificationPageData }
    val loginType by lazy { intent.getStringExtra("type") }

    /**
     * Delivery channel sent along with each code request. The tvSendEms and llWhatsApp clicks set
     * "1" and "2", showNotReceiveCodeDialog shows the email hints only for "3", and
     * updateSendOptionViews treats anything other than "1" as the SMS-button case.
     */
    private var sendType: String = ""

    /**
     * Open so a subclass can change the colour used when resending becomes available and for the
     * countdown formatter.
     */
    open val activeTextColor by lazy { ContextCompat.getColor(this, R.color.ce35728) }

    open val countdownTextColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff) }

    /**
     * Built from activeTextColor on first use, so a subclass override of that colour must already
     * hold by the first countdown tick.
     */
    val countdownFormatter by lazy { CountdownFormatter(activeTextColor) }

    /**
     * Replaced on each startCaptcha call; onDestroy releases only the instance held at that time.
     */
    var captcha: Captcha? = null

    companion object Launcher {
        fun start(
            context: Context,
            type: String?,
            smsSendType: String,
            data: VerificationPageData?
        ) {
            // The intent targets VerificationActivity, not this class. The three extra keys must
            // match the reads in loginType, pageData and initParam.
            val intent = Intent(context, VerificationActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("data", data)
            intent.putExtra("smsSendType", smsSendType)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initStatusBar() {
        StatusBarHelper.setStatusBarTransparent(window)
    }

    override fun initData() {
        super.initData()
        // When the page data asks for it, a code is requested as soon as data is initialised, with
        // an empty captcha token.
        if (pageData?.needSendCode() == true) {
            requestSmsCode("")
        }
    }

    override fun initListener() {
        super.initListener()
        binding.titleBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
        binding.tvReSendEms.setOnClickListener(this)
        binding.tvNotReceiveCode.setOnClickListener {
            showNotReceiveCodeDialog()
        }
        binding.tvSendEms.setOnClickListener(this)
        binding.llWhatsApp.setOnClickListener(this)
        // Registered before startSendCodeUtil below, so the first tick already reaches these
        // views.
        presenter.initSendCodeUtil(object : SendCodeUtil.SendCodeListener {
            override fun onFinish() {
                // On finish, all three send controls are enabled again; only the visible channel
                // buttons get their active styling back.
                binding.tvReSendEms.setTextColor(activeTextColor)
                binding.tvReSendEms.text = activityContext.getString(R.string.resend)
                binding.tvReSendEms.isEnabled = true
                binding.tvSendEms.isEnabled = true
                binding.llWhatsApp.isEnabled = true
                if (binding.tvSendEms.visibility == View.VISIBLE) {
                    binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
                    binding.tvSendEms.setTextColor(ThemeUtils.getAttrColor(this@VerificationActivityMain, R.attr.color_cebffffff_c1e1e1e))
                }
                if (binding.llWhatsApp.visibility == View.VISIBLE) {
                    binding.llWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r100)
                }
            }

            override fun onCountdownTick(seconds: Int) {
                // For seconds = 42, "42" is put into the resend string, and the formatter receives
                // both the full text and "42".
                val countString = seconds.toString()
                val string = getString(R.string.resend_code_in_x_seconds, countString)
                binding.tvReSendEms.setTextColor(countdownTextColor)
                binding.tvReSendEms.text = countdownFormatter.format(string, countString)
                binding.tvReSendEms.isEnabled = false
                binding.tvSendEms.isEnabled = false
                binding.llWhatsApp.isEnabled = false

                // Re-run on every tick, so the visibility checks that follow see the current
                // sendType after a channel switch.
                updateSendOptionViews()
                if (binding.tvSendEms.visibility == View.VISIBLE) {
                    binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
                    binding.tvSendEms.setTextColor(ThemeUtils.getAttrColor(this@VerificationActivityMain, R.attr.color_c731e1e1e_c61ffffff))
                }
                if (binding.llWhatsApp.visibility == View.VISIBLE) {
                    binding.llWhatsApp.setBackgroundResource(R.drawable.shape_c3325d366_r100)
                }
            }
        })
        // isFristCount = false keeps the countdown from starting again without a send on a later
        // initListener call.
        if (presenter.isFristCount && pageData?.needSendCode() == false) {
            presenter.startSendCodeUtil()
            presenter.isFristCount = false
        }
        // Bring up the keyboard shortly after the page opens
        lifecycleScope.launchWhenResumed {
            // Waits 500 ms after the page reaches resumed, giving the layout time to settle before
            // the keyboard opens.
            delay(500)
            binding.passwordView.showKeyboard()
        }
    }

    fun showNotReceiveCodeDialog() {
        // The keyboard is closed first so it does not cover the bottom sheet. With sendType "3"
        // the hints are about email; any other value gets the phone hints, including trying
        // another method. Both variants link to the help center.
        binding.passwordView.hideKeyboard()
        val dialog = if (sendType=="3"){
            BottomInfoWithIconListDialog.BottomInfoWithIconListDialogBuilder(this@VerificationActivityMain)
                .setTitle(getString(R.string.did_not_receive_verification_code))
                .setDataList(
                    arrayListOf(
                        HintLocalData(
                            getString(R.string.double_check_your_email_address),
                            getString(R.string.ensure_you_have_it_correctly),
                            ThemeUtils.resolveDrawable(this@VerificationActivityMain, R.attr.imgNotReceiveCodeTips3)
                        ),
                        HintLocalData(
                            getString(R.string.check_your_spam_junk_folder),
                            getString(R.string.sometimes_the_email_by_mistake),
                            ThemeUtils.resolveDrawable(this@VerificationActivityMain, R.attr.imgNotReceiveCodeTips4)
                        ),
                        HintLocalData(
                            getString(R.string.wait_a_few_minutes),
                            getString(R.string.delays_can_happen_occasionally),
                            ThemeUtils.resolveDrawable(this@VerificationActivityMain, R.attr.imgNotReceiveCodeTips2)
                        )
                    )
                )
                .setLinkText(getString(R.string.contact_support_for_help))
                .setOnLinkListener {
                    openActivity(HelpCenterActivity::class.java)
                }
                .build()
        }else {
            BottomInfoWithIconListDialog.BottomInfoWithIconListDialogBuilder(this@VerificationActivityMain)
                .setTitle(getString(R.string.did_not_receive_verification_code))
                .setDataList(
                    arrayListOf(
                        HintLocalData(
                            getString(R.string.double_check_your_phone_number),
                            getString(R.string.ensure_you_have_it_correctly),
                            ThemeUtils.resolveDrawable(this@VerificationActivityMain, R.attr.imgNotReceiveCodeTips1)
                        ),
                        HintLocalData(
                            getString(R.string.wait_a_few_minutes),
                            getString(R.string.delays_can_happen_occasionally),
                            ThemeUtils.resolveDrawable(this@VerificationActivityMain, R.attr.imgNotReceiveCodeTips2)
                        ),
                        HintLocalData(
                            getString(R.string.try_another_verification_method),
                            getString(R.string.switch_verification_methods_your_otp),
                            ThemeUtils.resolveDrawable(this@VerificationActivityMain, R.attr.imgNotReceiveCodeTips3)
                        )
                    )
                )
                .setLinkText(getString(R.string.contact_support_for_help))
                .setOnLinkListener {
                    openActivity(HelpCenterActivity::class.java)
                }
                .build()
        }

        dialog.showDialog()
    }

    fun startCaptcha(type: Int) {
        // The callback carries the type, so the captcha result knows whether to resend a code (0)
        // or retry the login (1).
        captcha = CaptchaManager.createCaptcha(this, CaptchaCallback(type, this))
    }

    /**
     * A nested class rather than an inner one, so it reaches the activity only through main. An
     * empty validate token, or a type other than 0 or 1, does nothing.
     */
    class CaptchaCallback(private val type: Int,private val main: VerificationActivityMain<*,*>) : CaptchaListener {

        override fun onReady() {
        }

        override fun onValidate(result: String?, validate: String?, msg: String?) {
            if (!TextUtils.isEmpty(validate)) {
                when (type) {
                    0 -> {
                        main.requestSmsCode(validate!!)
                    }
                    1 -> {
                        // Mode 1 sends the entered code and the captcha token to the third-party
                        // login. Every other mode builds the same account login as
                        // onPasswordComplete, but with the token added.
                        if (main.pageData?.loginMode() == 1) {
                            main.presenter.thirdpartyLoginApi(
                                main.binding.passwordView.password,
                                validate ?: "",
                            )
                        } else {
                            main.presenter.pwdLoginApi(
                                StringUtils.ifNull(main.pageData?.loginMode(), 0),
                                StringUtils.ifNull(main.pageData?.accountType(), 0),
                                main.binding.passwordView.password,
                                main.pageData?.countryCode(),
                                main.pageData?.areaCode(),
                                if (StringUtils.ifNull(main.pageData?.accountType(), 0) == 0) {
                                    main.pageData?.mobile()
                                } else {
                                    main.pageData?.email()
                                },
                                main.pageData?.accountPassword(),
                                validate
                            )
                        }
                    }
                }
            }
        }

        override fun onError(code: Int, msg: String?) {

        }

        override fun onClose(closeType: Captcha.CloseType?) {
            if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                Handler(Looper.getMainLooper()).post(Runnable {
                })
            }
        }
    }

    private fun requestSmsCode(validate: String) {
        // The when has only an else branch, so every loginType takes the same request. The current
        // sendType is passed along, which means a resend uses whichever channel was chosen last.
        when (loginType) {
            else -> {
                presenter.getBindingTelSMSApi(
                    StringUtils.ifNull(pageData?.mobile()),
                    StringUtils.ifNull(pageData?.accountPassword()),
                    StringUtils.ifNull(pageData?.countryCode()),
                    StringUtils.ifNull(pageData?.areaCode()),
                    "10",
                    validate,
                    smsSendType = sendType
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy to release the captcha held in the field, if one was
        // created.
        captcha?.destroy()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Resending keeps the current channel, whereas the two buttons below switch the
            // channel first.
            R.id.tvReSendEms -> {
                // 重新发送验证码
                requestSmsCode("")
            }

            R.id.tvSendEms -> {
                // 重新发送验证码
                sendType = "1"
                // The old digits are cleared so a code for the previous channel is not submitted
                // against the new send.
                binding.passwordView.clearInput()
                requestSmsCode("")
            }

            R.id.llWhatsApp -> {
                // 重新发送验证码
                sendType = "2"
                binding.passwordView.clearInput()
                requestSmsCode("")
            }
        }

    }


    override fun showCaptcha(type: Int) {
        // A fresh captcha is created on every request before validate is called, and the type
        // chooses how CaptchaCallback uses the result.
        startCaptcha(type)
        captcha?.validate()
    }

    override fun showVerifyFailed() {
        // Only the input's error state is shown here; the entered digits are not cleared.
        binding.passwordView.setErrorState(true)
    }

    override fun onPasswordInput(password: String?, isInputComplete: Boolean) {

    }

    override fun onPasswordComplete() {
        val pwd = binding.passwordView.password
        // Acts only once six digits are present. The keyboard is hidden for any loginType, but
        // only "type_login" submits anything. The first attempt always goes out with an empty
        // captcha token; CaptchaCallback type 1 repeats the same call with a token.
        if (pwd.length == 6) {
            when (loginType) {
                "type_login" -> {
                    if (pageData?.loginMode() == 1) {
                        presenter.thirdpartyLoginApi(
                            pwd,
                            "",
                        )
                    } else {
                        /*这里是普通验证码的处理*/
                        presenter.pwdLoginApi(
                            StringUtils.ifNull(pageData?.loginMode(), 0),
                            StringUtils.ifNull(pageData?.accountType(), 0),
                            pwd,
                            pageData?.countryCode(),
                            pageData?.areaCode(),
                            if (StringUtils.ifNull(pageData?.accountType(), 0) == 0) {
                                pageData?.mobile()
                            } else {
                                pageData?.email()
                            },
                            pageData?.accountPassword(),
                            ""
                        )
                    }
                }
            }
            binding.passwordView.hideKeyboard()
        }
    }

    // Offers the other delivery channel (WhatsApp or SMS) when it is supported
    fun updateSendOptionViews() {
        // When WhatsApp is off, both the WhatsApp button and the other-method layout are hidden,
        // and tvSendEms visibility is left unchanged. When it is on, sendType "1" shows only
        // WhatsApp, while "2" or "3" show only the SMS button, so the user is always offered the
        // channel not in use.
        if (!AppConfig.isWhatsAppEnabled()) {
            binding.llWhatsApp.visibility = View.GONE
            binding.layoutOtherMethod.visibility = View.GONE
        } else {
            binding.layoutOtherMethod.visibility = View.VISIBLE
            when (sendType) {
                "1" -> {
                    binding.llWhatsApp.visibility = View.VISIBLE
                    binding.tvSendEms.visibility = View.GONE
                }

                else -> {
                    binding.llWhatsApp.visibility = View.GONE
                    binding.tvSendEms.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initParam() {
        super.initParam()
        // Defaults to "1" when the extra is absent, so the first view update offers WhatsApp if it
        // is enabled.
        sendType = intent.getStringExtra("smsSendType")?:"1"
    }

    override fun initView() {
        super.initView()
        binding.tvCodeSentTip.text = getString(R.string.the_verification_code_has_been_sent_to) + ":"
        // Shows the area code and mobile number as "+<area> <mobile>" even when the account is an
        // email, because only the mobile number is read here.
        binding.tvAccount.text = "+${pageData?.areaCode()} ${pageData?.mobile()}"
        updateSendOptionViews()

        // From here on, PasswordView calls onPasswordComplete on this activity, which triggers the
        // login.
        binding.passwordView.setPasswordListener(this)
    }

    override fun onPasswordChanged(changeText: String?) {
    }

}
