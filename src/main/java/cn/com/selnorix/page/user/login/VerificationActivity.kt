/*
 * Runs a code entry screen that confirms a login, a password change, a phone number change or a
 * security-password setup, picked by the "type" extra. start packs the type, a ChangePwdRequest
 * and a send channel into the intent, and lazily read fields hold them for the life of the screen.
 * Code requests go through requestSmsCode to the presenter, and a complete six-character entry
 * goes through onPasswordFilled. Presenter callbacks such as onCaptchaRequired,
 * onSecurityPwdResult and showWithdrawSuccess then decide the next step. A countdown owned by the
 * presenter turns the send buttons off and on while a code cannot be resent.
 */
package cn.com.selnorix.page.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.event.TokenErrorData
import cn.com.selnorix.common.view.PasswordView
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.ChangeUserInfoData
import cn.com.selnorix.page.WithdrawalBundleBean
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.login.model.VerificationModel
import cn.com.selnorix.page.user.login.presenter.VerificationPresenter
import cn.com.selnorix.profile.activity.addOrForgotSecurityPWD.AddOrForgotSecurityPWDActivity
import cn.com.selnorix.profile.activity.inputPWD.InputPWDActivity
import com.lxj.xpopup.core.BasePopupView
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityStack
import unnamed.ActivityVerificationBinding
import unnamed.CaptchaManager
import unnamed.ChangePwdRequest
import unnamed.EventBus
import unnamed.SendCodeTimer
import unnamed.SpUtils
import unnamed.StringUtils
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.VerificationView

/**
 * Implements VerificationView so the presenter can call back into the screen, and PasswordListener
 * so the entry view reports when it is full.
 */
class VerificationActivity : BaseFrameActivity<VerificationPresenter, VerificationModel>(),
    VerificationView, PasswordView.PasswordListener {
    /**
     * Inflated on first access, which happens in onCreate through setContentView, so every later
     * use shares that same view tree.
     */
    private val binding by lazy { binding() }
    private var captcha: Captcha? = null
    /**
     * Null when the "data" extra is missing or is not a ChangePwdRequest, because of the safe
     * cast; every use below reads it with ?. and falls back to defaults.
     */
    private val userData by lazy { getData() }
    /**
     * Compared against exact strings in onPasswordFilled and requestSmsCode, so callers must pass
     * the same spelling, for example "sceurity_pwd".
     */
    private val requestType by lazy { getTypeData() }
    /**
     * Starts empty, is replaced in readSmsSendType by the intent value or "1", and becomes "1" or
     * "2" when the user picks a send button; every code request sends its current value.
     */
    private var smsSendType = ""

    companion object {

        private fun VerificationActivity.binding() =
            ActivityVerificationBinding.inflate(
                layoutInflater
            )

        private fun VerificationActivity.getTypeData() =
            intent.getStringExtra("type")

        private fun VerificationActivity.getData() =
            intent.getSerializableExtra("data") as? ChangePwdRequest

        /**
         * The extra keys written here must match the ones read by getTypeData, getData and
         * readSmsSendType.
         */
        fun start(context: Context, type: String?, smsSendType: String?, data: ChangePwdRequest?) {
            val intent = Intent(context, VerificationActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("data", data)
            intent.putExtra("smsSendType", smsSendType)
            context.startActivity(intent)
        }
    }

    override fun onCodeSent(payload: String) {
    }

    override fun onPageReset() {
    }

    /**
     * Sends the entered code to the presenter call that fits requestType, with an empty captcha
     * token; if the presenter later asks for a captcha, CaptchaVerifyListener repeats the login
     * with a real token.
     */
    override fun onPasswordFilled() {
        val pwd = binding.passwordView.password
        // Entries of any other length are ignored, so nothing is sent and the keyboard stays open
        // until six characters are in.
        if (pwd.length == 6) {
            if (requestType != null) {
                when (requestType) {
                    "type_login" -> {
                        // A third-party account logs in by provider type and id; otherwise
                        // accountType 0 sends the mobile number as the account and any other value
                        // sends the email.
                        if (StringUtils.boolOrDefault(userData?.isThirdParty)) {
                            (mPresenter as VerificationPresenter).thirdpartyLogin(
                                StringUtils.strOrEmpty(userData?.thirdPartyType),
                                StringUtils.strOrEmpty(userData?.thirdPartyId),
                                pwd,
                                ""
                            )
                        } else {
                            (mPresenter as VerificationPresenter).pwdLogin(
                                StringUtils.intOrDefault(userData?.loginType, 0),
                                StringUtils.intOrDefault(userData?.accountType, 0),
                                pwd,
                                userData?.countryCode,
                                userData?.countryNum,
                                if (StringUtils.intOrDefault(userData?.accountType, 0) == 0) userData?.mobile else userData?.email,
                                userData?.password,
                                ""
                            )
                        }
                    }

                    "change_pwd" -> {
                        (mPresenter as VerificationPresenter).checkVerificationCode(
                            userData?.password,
                            userData?.password,
                            pwd,
                            userData?.mobile,
                            userData?.countryNum
                        )
                    }

                    "change_mobile_number" -> {
                        (mPresenter as VerificationPresenter).updateTel(
                            UserSession.getLoginToken(),
                            userData?.mobile,
                            userData?.password,
                            pwd,
                            userData?.countryNum,
                            userData?.countryCode
                        )
                    }

                    "sceurity_pwd" -> {
                        // A fundPwdState of 0 creates a new security password, and any other
                        // value, null included, takes the forgot-password path; both pass
                        // userData.password twice as the new password.
                        if (userData?.fundPwdState == 0) {
                            mPresenter?.insertFundPWD(
                                UserSession.getLoginToken(),
                                "0",
                                UserSession.getUserTel(),
                                pwd,
                                userData?.password,
                                userData?.password,
                                UserSession.getCountryNum()
                            )
                        } else {
                            mPresenter?.forgotFundPWD(
                                UserSession.getLoginToken(),
                                UserSession.getUserTel(),
                                pwd,
                                userData?.password,
                                userData?.password,
                                UserSession.getCountryNum()
                            )
                        }
                    }
                }
            }
            // Runs whenever six characters are entered, even when requestType is null or matches
            // no branch and nothing was sent.
            binding.passwordView.hideKeyboard()
        }
    }

    /**
     * Code 0 is success and is routed by sourceType; a success with a sourceType not listed here
     * does nothing and leaves the page open.
     */
    override fun onSecurityPwdResult(code: Int) {
        when (code) {
            0 -> {
                // "withdrawal" submits the withdrawal and waits for showWithdrawSuccess, while
                // "setup" and "transfer" close the security-password pages at once.
                when (userData?.sourceType) {
                    "withdrawal" -> {
                        withdraw()
                    }

                    "setup" -> {
                        ActivityStack.getInstance().finishActivity(AddOrForgotSecurityPWDActivity::class.java)
                        finish()
                    }

                    "transfer" -> {
                        ActivityStack.getInstance().finishActivity(InputPWDActivity::class.java)
                        ActivityStack.getInstance().finishActivity(AddOrForgotSecurityPWDActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("payPwd", userData?.password)
                        // The caller gets result code 255 with the new password under "payPwd",
                        // and the event carries the same value to listeners that did not start
                        // this screen.
                        setResult(255, intent.putExtras(bundle))
                        EventBus.getDefault().post(
                            DataEvent(
                                "security_pwd_add_success",
                                userData?.password
                            )
                        )
                        finish()
                    }
                }
            }

            else -> {
                // On any non-zero code the security-password page and this one are closed, and no
                // message is shown here.
                ActivityStack.getInstance().finishActivity(AddOrForgotSecurityPWDActivity::class.java)
                finish()
            }
        }
    }

    /**
     * Does nothing if the request has no withdrawalBundle; a missing withdrawalType is sent as 0,
     * and the password just set is used as the pay password.
     */
    private fun withdraw() {
        val payPwd = userData?.password
        val bundleBean: WithdrawalBundleBean? = userData?.withdrawalBundle
        if (bundleBean != null) {
            mPresenter?.withdrawal(
                UserSession.getLoginToken(),
                UserSession.getAccountId(),
                UserSession.getCurrency(),
                bundleBean,
                payPwd,
                userData?.withdrawalType ?: 0
            )
        }
    }

    /**
     * token is the captcha token: clicks and the start-up send pass "", and the captcha listener
     * passes its validate string. "change_pwd" uses its own presenter call; the other cases use
     * getBindingTelSMS with a numeric type string, and a null or unlisted requestType,
     * "type_login" included, sends "10".
     */
    private fun requestSmsCode(token: String?) {
        if (requestType != null) {
            when (requestType) {
                "change_pwd" -> {
                    (mPresenter as VerificationPresenter).getVerificationCode(
                        StringUtils.strOrEmpty(userData?.mobile),
                        StringUtils.strOrEmpty(userData?.password), token, 0, smsSendType
                    )
                }

                "change_mobile_number" -> {
                    (mPresenter as VerificationPresenter).getBindingTelSMS(
                        StringUtils.strOrEmpty(userData?.mobile),
                        StringUtils.strOrEmpty(userData?.password),
                        StringUtils.strOrEmpty(userData?.countryCode),
                        StringUtils.strOrEmpty(userData?.countryNum),
                        "4",
                        token,
                        smsSendType
                    )
                }

                "sceurity_pwd" -> {
                    (mPresenter as VerificationPresenter).getBindingTelSMS(
                        StringUtils.strOrEmpty(userData?.mobile),
                        StringUtils.strOrEmpty(userData?.password),
                        StringUtils.strOrEmpty(userData?.countryCode),
                        StringUtils.strOrEmpty(userData?.countryNum),
                        if (userData?.fundPwdState == 0) "5" else "6",
                        token,
                        smsSendType
                    )
                }

                else -> {
                    (mPresenter as VerificationPresenter).getBindingTelSMS(
                        StringUtils.strOrEmpty(userData?.mobile),
                        StringUtils.strOrEmpty(userData?.password),
                        StringUtils.strOrEmpty(userData?.countryCode),
                        StringUtils.strOrEmpty(userData?.countryNum),
                        "10",
                        token,
                        smsSendType
                    )
                }
            }
        } else {
            (mPresenter as VerificationPresenter).getBindingTelSMS(
                StringUtils.strOrEmpty(userData?.mobile),
                StringUtils.strOrEmpty(userData?.password),
                StringUtils.strOrEmpty(userData?.countryCode),
                StringUtils.strOrEmpty(userData?.countryNum),
                "10",
                token,
                smsSendType
            )
        }
    }


    /**
     * verifyType is the value the presenter passed to onCaptchaRequired: 0 resumes the code
     * request and 1 resumes the login, and any other value is ignored.
     */
    private inner class CaptchaVerifyListener(private val verifyType: Int) : CaptchaListener {
        override fun onReady() {
        }

        override fun onValidate(result: String?, validate: String?, message: String?) {
            // A null or empty validate string means the check did not pass, so nothing is sent.
            if (!TextUtils.isEmpty(validate)) {
                when (verifyType) {
                    0 -> {
                        requestSmsCode(validate)
                    }

                    1 -> {
                        // Rebuilds the same login call as onPasswordFilled, using the code still
                        // in the entry view plus the captcha token instead of "".
                        if (StringUtils.boolOrDefault(userData?.isThirdParty)) {
                            (mPresenter as VerificationPresenter).thirdpartyLogin(
                                StringUtils.strOrEmpty(userData?.thirdPartyType),
                                StringUtils.strOrEmpty(userData?.thirdPartyId),
                                binding.passwordView.password,
                                validate
                            )
                        } else {
                            (mPresenter as VerificationPresenter).pwdLogin(
                                StringUtils.intOrDefault(userData?.loginType, 0),
                                StringUtils.intOrDefault(userData?.accountType, 0),
                                binding.passwordView.password,
                                userData?.countryCode,
                                userData?.countryNum,
                                if (StringUtils.intOrDefault(userData?.accountType, 0) == 0) userData?.mobile else userData?.email,
                                userData?.password,
                                validate
                            )
                        }
                    }
                }
            }
        }

        override fun onClose(closeType: Captcha.CloseType?) {
            // Only a close after a successful check is handled, and the work is posted to the main
            // looper so it runs on the UI thread whichever thread calls this.
            if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post { onVerifySuccess() }
            }
        }

        override fun onError(errorCode: Int, message: String?) {
            // Shows the library's error code and message in a toast so the user sees why the check
            // failed.
            val msg = ("验证出错，错误码:" + errorCode).toString() + " 错误信息:" + message
            ToastUtils.showToast(msg)
        }

        private fun onVerifySuccess() {
        }
    }

    override fun onAccountStatus(msg: String?, enabled: Boolean) {

    }


    /**
     * Builds a new captcha for this verifyType, replacing the stored reference, and validate()
     * then starts the check; results come back through CaptchaVerifyListener.
     */
    override fun onCaptchaRequired(verifyType: Int) {
        showCaptcha(verifyType)
        captcha?.validate()
    }

    /**
     * The listener keeps verifyType, which sets what happens after a successful check.
     */
    private fun showCaptcha(verifyType: Int) {
        val captchaVerifyListener = CaptchaVerifyListener(verifyType)
        captcha =
            CaptchaManager.createCaptcha(this, captchaVerifyListener)
    }

    /**
     * Shows a success dialog with the request number and no buttons, and it closes itself, so the
     * user cannot act on it.
     */
    override fun showWithdrawSuccess(number: String) {
        GenericDialog.Builder().setIconRes(
            ThemeManager.getInstance()
                .getAttrResId(mContext, R.attr.icon2FASuccessful)
        )
            .setTitle("No. $number")
            .setDetailString(getString(R.string.congratulations_your_withdrawal_request_days))
            .setOnShowListener { dialog: BasePopupView? ->
                // Close the dialog and this page 2 seconds after it is shown
                lifecycleScope.launch {
                    // The coroutine is tied to lifecycleScope, so if the activity is destroyed
                    // within these 2000 ms the closing steps never run.
                    delay(2000)
                    dialog?.n()
                    ActivityStack.getInstance().finishActivity(
                        AddOrForgotSecurityPWDActivity::class.java
                    )
                    finish()
                }
            }
            .setHideButton(true)
            .show(this)
    }

    @SensorsDataInstrumented
    override fun onClick(view: View) {
        // The base handler runs first, and the tracking call at the end runs for every clicked
        // view, including ones no branch matches.
        super.onClick(view)
        when (view.id) {
            R.id.ivLeft -> {
                finish()
            }

            R.id.ivRight -> {
                openActivity(CustomServiceActivity::class.java)
            }

            R.id.tvSendEms -> {
                // The channel must be set before requestSmsCode, which reads smsSendType; clearing
                // the entry drops any code typed for an earlier send.
                smsSendType = "1"
                binding.passwordView.clearPassword()
                requestSmsCode("")
            }

            // Resending keeps the last chosen channel and does not clear the entry.
            R.id.tvReSendEms -> {
                requestSmsCode("")
            }

            R.id.llWhatsApp -> {
                smsSendType = "2"
                binding.passwordView.clearPassword()
                requestSmsCode("")
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading binding here makes the lazy delegate inflate the layout.
        setContentView(binding.getRoot())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last captcha made in showCaptcha, if there is one.
        captcha?.destroy()
    }

    override fun onResumeData() {
        super.onResumeData()
        // Sends a code with no captcha token when the request asks for one on start; when userData
        // is null, nothing is sent.
        if (userData?.isSendCodeOnStart == true) {
            requestSmsCode("")
        }
    }

    override fun onTokenError(authBean: ChangeUserInfoData?) {
        // Saves the current phone and country details so the login flow that handles the event can
        // refill them.
        SpUtils.put("user_tel", UserSession.getUserTel())
        SpUtils.put("country_code", UserSession.getCountryCode())
        SpUtils.put("country_num", UserSession.getCountryNum())
        SpUtils.put("country_name", userData?.countryName)
        // The event type defaults to "4" and the message to empty when authBean or its fields are
        // null.
        EventBus.getDefault().post(
            DataEvent(
                "login_error_of_token",
                TokenErrorData(
                    StringUtils.strOrDefault(authBean?.type, "4"),
                    StringUtils.strOrEmpty(authBean?.msg)
                )
            )
        )
    }

    override fun initListeners() {
        super.initListeners()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.tvReSendEms.setOnClickListener(this)
        binding.tvSendEms.setOnClickListener(this)
        binding.llWhatsApp.setOnClickListener(this)
        (mPresenter as VerificationPresenter).initSendCodeUtil(object :
            SendCodeTimer.SendCodeTimerHelper {
            // Turns every send button back on and shows the resend text; llWhatsApp only gets its
            // active background if some other code has made it visible.
            override fun onFinished() {
                binding.tvReSendEms.setTextColor(
                    ThemeManager.getInstance()
                        .getAttrColor(mContext, R.attr.color_c1d1d1d_cd2fc61)
                )
                binding.tvReSendEms.text = getPageContext().getString(R.string.resend)
                binding.tvReSendEms.isEnabled = true
                binding.tvSendEms.isEnabled = true
                binding.llWhatsApp.isEnabled = true
                if (binding.tvSendEms.visibility == View.VISIBLE) {
                    binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
                }
                if (binding.llWhatsApp.visibility == View.VISIBLE) {
                    binding.llWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r10)
                }
            }

            // Runs on each countdown step: it shows the seconds left, turns off all three send
            // buttons so no second request starts, and hides the WhatsApp option.
            override fun onTick(sec: Int) {
                binding.tvReSendEms.setTextColor(
                    ThemeManager.getInstance()
                        .getAttrColor(this@VerificationActivity, R.attr.color_c661d1d1d_cccffffff)
                )
                binding.tvReSendEms.text = getString(
                    R.string.resend_code_in_x_seconds,
                    sec.toString()
                )
                binding.tvReSendEms.isEnabled = false
                binding.tvSendEms.isEnabled = false
                binding.llWhatsApp.isEnabled = false
                hideResendViews()
                if (binding.tvSendEms.visibility == View.VISIBLE) {
                    binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
                }
                if (binding.llWhatsApp.visibility == View.VISIBLE) {
                    binding.llWhatsApp.setBackgroundResource(R.drawable.shape_c4d25d366_r10)
                }
            }
        })
        // The countdown starts here only on the first count and only when userData exists and will
        // not send a code on start; setFristCount(false) stops it from starting again.
        if ((mPresenter as VerificationPresenter).isFristCount()) {
            if (userData != null && !userData!!.isSendCodeOnStart) {
                (mPresenter as VerificationPresenter).startSendCodeUtil()
                (mPresenter as VerificationPresenter).setFristCount(false)
            }
        }
        // The 500 ms wait is meant to let the entry view finish laying out before the keyboard is
        // shown; the coroutine is dropped if the activity is destroyed first.
        lifecycleScope.launch {
            delay(500)
            binding.passwordView.showKeyboard()
        }
    }

    override fun readSmsSendType() {
        super.readSmsSendType()
        // A missing "smsSendType" extra makes "1" the default channel.
        smsSendType = intent.getStringExtra("smsSendType") ?: "1"
    }

    override fun setupViews() {
        super.setupViews()
        binding.layoutTitle.tvTitle.text = getString(R.string.verification)
        binding.tvCodeSentTip.text =
            getString(R.string.the_verification_code_has_been_sent_to) + ":"
        // Shows the number the code went to as "+" followed by the country number, a space and the
        // mobile.
        binding.tvPhone.text =
            "+" + userData?.countryNum + " " + userData?.mobile
        hideResendViews()
        binding.passwordView.setMode(PasswordView.Mode.UNDERLINE)
        binding.passwordView.setPasswordListener(this)
    }

    /**
     * Uses GONE, not INVISIBLE, so the WhatsApp row and its tip take up no space in the layout.
     */
    private fun hideResendViews() {
        binding.llWhatsApp.setVisibility(View.GONE)
        binding.tvWhatsAppTip.setVisibility(View.GONE)
    }
}
