/*
 * Runs the first registration step: it collects a phone number, an optional referral code and the
 * agreement checkbox, then asks the presenter for a verification code by SMS or WhatsApp. The
 * presenter's register request bean holds the request: handleType at creation, country data from
 * the area picker, and mobile, invite code and agreement before each send. The send type lives in
 * the activity-scoped view model. A send first calls getCode with an empty validate string, and a
 * successful captcha repeats that call with its token. scheduleNavigation then hands the bean to
 * the second step.
 */
package cn.com.selnorix.page.user.register

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import cn.com.selnorix.R
import cn.com.selnorix.common.view.system.LinkSpanTextView
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import cn.com.selnorix.page.common.selectArea.SelectAreaCodeActivity
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.loginPwd.LoginPwdActivity
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONObject
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.BaseMvpFragment
import unnamed.CaptchaManager
import unnamed.CountryInfo
import unnamed.FragmentRegisterFirstBinding
import unnamed.PreferenceHelper
import unnamed.RegisterViewModel
import unnamed.SpUtils
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.runDelayed

/**
 * 注册页第一步，绘制基本的内容
 */
@SuppressLint("SetTextI18n")
internal class RegisterFirstFragment : BaseMvpFragment<RegisterPresenter, RegisterModel>(), RegisterView {
    /**
     * Inflated once on first access and reused, so onCreateView always returns the same root and
     * every view access below goes through this instance.
     */
    private val binding by lazy {
        FragmentRegisterFirstBinding.inflate(layoutInflater)
    }

    /**
     * Resolved from the current theme on first use; it needs an attached context, which is why it
     * is first read in initView.
     */
    private val defaultColor by lazy {
        ThemeManager.getInstance().getAttrColor(requireContext(), R.attr.color_c1d1d1d_cccffffff)
    }

    // 易盾验证码
    private var captcha: Captcha? = null
    /**
     * Scoped to the host activity, so this is the instance the activity created and seeded with
     * the account type.
     */
    private val viewModel: RegisterViewModel by activityViewModels()

    /**
     * These two flags mirror the agreement checkbox and a non-empty phone field. Both must be true
     * for sendCode to act and for refreshButtonStyles to apply the active style; agreement starts
     * true to match the box checked in initView.
     */
    private var agreementChecked = true
    private var hasPhoneInput = false

    /**
     * Closes any open LoginPwdActivity, opens a new one carrying handle_type 99 and the error
     * text, then finishes the host activity.
     */
    override fun onRegisterError(code: Int, msg: String) {
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("handle_type", 99)
        bundle.putString("data_msg", msg)
        launchActivityWithExtras(LoginPwdActivity::class.java, bundle)
        activity?.finish()
    }


    @SuppressLint("SetTextI18n")
    override fun showAreaCode() {
        // Keeps the trailing space used by every area-code label in this class, e.g. countryNum 81
        // renders as "+81 ".
        binding.tvAreaCode.text = "+${presenter.getRegisterRequestBean().countryNum} "
    }

    override fun initListener() {
        super.initListener()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.tvLinkTip.setOnClickListener(this)
        binding.tvAgreementTip.setOnClickListener(this)
        binding.tvLinkTittle.setOnClickListener(this)
        binding.tvSendEms.setOnClickListener(this)
        binding.llWhatsApp.setOnClickListener(this)
        binding.tvAreaCode.setOnClickListener(this)
        // The phone and agreement listeners update their flag and restyle the buttons; the
        // referral box only toggles its input's visibility.
        binding.etMobile.afterTextChanged(::onPhoneTextChanged)
        binding.cbAgreement.setOnCheckedChangeListener(this::onAgreementChanged)
        binding.cbReferral.setOnCheckedChangeListener(this::onReferralToggled)
    }

    private fun onPhoneTextChanged(s: Editable?) {
        // Compares the raw length, so whitespace counts as input; a null Editable is treated as
        // length 0.
        hasPhoneInput = s?.toString()?.length ?: 0 > 0
        refreshButtonStyles()
    }

    private fun onAgreementChanged(view: CompoundButton, checked: Boolean) {
        agreementChecked = checked
        refreshButtonStyles()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onReferralToggled(view: CompoundButton, b: Boolean) {
        binding.etReferralCode.visibility = if (b) View.VISIBLE else View.GONE
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun initView() {
        super.initView()
        // 邀请码自动填充
        val inviteCode = PreferenceHelper.getString("invite_code_register", "")
        if (!inviteCode.isBlank()) {
            binding.etReferralCode.setText(inviteCode)
            binding.cbReferral.isChecked = true
            binding.etReferralCode.visibility = View.VISIBLE
        } else {
            binding.cbReferral.isChecked = false
            binding.etReferralCode.visibility = View.GONE
        }
        // 存在 cid / cxd / raf / agentAccountNum 时隐藏推荐码输入
        val cid = SpUtils.getData("cid", "") as String
        val cxd = SpUtils.getData("cxd", "") as String
        val raf = SpUtils.getData("raf", "") as String
        val agentAccountNum = SpUtils.getData("agentAccountNum", "") as String
        if (cid.length > 0 || cxd.length > 0 || raf.length > 0 || agentAccountNum.length > 0) {
            binding.tvReferralTitle.visibility = View.GONE
            binding.cbReferral.visibility = View.GONE
            binding.etReferralCode.visibility = View.GONE
        }
        // Shows the stored country number first; showAreaCode, when called, rewrites this label
        // from the request bean.
        binding.tvAreaCode.text = "+${CountryInfo.getCountryNum()} "
        // Keeps the checkbox consistent with agreementChecked starting as true.
        binding.cbAgreement.isChecked = true
        presenter.initAreaCode(viewModel.getAreaCodeInfo())
        binding.etReferralCode.hint = getString(R.string.referral_code_email_account_no)
        binding.layoutTitle.tvTitle.text = getString(R.string.sign_up)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        // Turns the privacy-policy phrase into a tappable span that opens HtmlActivity with
        // tradeType 9 and the phrase as its title.
        LinkSpanTextView.setLinkSpan(binding.tvAgreementTip, getString(R.string.link_by_click_send_you_privacy_policy_privacy_policy), defaultColor, onClick = {
            val bundle = Bundle()
            bundle.putInt("tradeType", 9)
            bundle.putString("title", getString(R.string.link_by_click_send_you_privacy_policy_privacy_policy))
            launchActivityWithExtras(HtmlActivity::class.java, bundle)
        })
        presenter.initFacebookInfo()
        // The row starts hidden, so the WhatsApp branch in onClick is only reachable once the row
        // becomes visible.
        binding.llWhatsApp.visibility = View.GONE
        // 注册页埋点数据
        AnalyticsTracker.track("RegisterPage_View", JSONObject().apply {
            put("account_type", "")
        })
    }

    override fun showCaptcha() {
        // Each call destroys the previous captcha and builds a new one, so only one listener is
        // live; validate then starts validation on the new instance.
        captcha?.destroy()
        initCaptcha()
        captcha?.run {
            validate()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only when resultCode is 10000 and the extras hold a SelectCountryNumberObjDetail
        // under select_area_code; any other result leaves the bean and the label unchanged.
        if (resultCode == 10000) {
            val obj =
                if (data != null && data.extras != null) data.extras?.get(
                    "select_area_code"
                ) else null
            val areaCodeInfo: SelectCountryNumberObjDetail? =
                if (obj is SelectCountryNumberObjDetail) obj else null
            if (areaCodeInfo is SelectCountryNumberObjDetail) {
                // The picked country goes both into the request bean used for the code request and
                // into SpUtils under country_num, country_name and country_code.
                presenter.getRegisterRequestBean().countryCode = areaCodeInfo.countryCode
                presenter.getRegisterRequestBean().countryNum = areaCodeInfo.countryNum
                presenter.getRegisterRequestBean().countryName = areaCodeInfo.countryName
                SpUtils.putData("country_num", areaCodeInfo.countryNum)
                SpUtils.putData("country_name", areaCodeInfo.countryName)
                SpUtils.putData("country_code", areaCodeInfo.countryCode)
                binding.tvAreaCode.text = "+${areaCodeInfo?.countryNum ?: "81"} "
            }
        }
    }

    /**
     * 视图事件交互
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> {
                activity?.finish()
            }

            R.id.ivRight -> {
                launchActivity(CustomServiceActivity::class.java)
            }

            R.id.tvAreaCode -> {
                val bundle = Bundle()
                // Passes the current country number as selectAreaCode, with 81 when it is null,
                // and launches the picker with request code 10000 to match the check in
                // onActivityResult.
                bundle.putString("selectAreaCode", "${presenter.getRegisterRequestBean().countryNum ?: "81"}")
                launchActivityForResult(SelectAreaCodeActivity::class.java, bundle, 10000)
            }

            R.id.tvAgreementTip -> {
                // Tapping the tip text flips the box, and onAgreementChanged then updates the flag
                // and the button styles.
                if (binding.cbAgreement.isChecked) {
                    binding.cbAgreement.isChecked = false
                } else {
                    binding.cbAgreement.isChecked = true
                }
            }

            R.id.tvSendEms -> {
                // The send type is stored before sendCode because both getCode calls read it back
                // from the view model: "1" here and "2" for the WhatsApp row.
                viewModel.setSendType("1")
                sendCode()
                AnalyticsTracker.track("RegisterPage_Click", JSONObject().apply {
                    put("account_type", "")
                    put("button_name", "Send OTP via SMS")
                })
            }

            R.id.llWhatsApp -> {
                viewModel.setSendType("2")
                sendCode()
                AnalyticsTracker.track("RegisterPage_Click", JSONObject().apply {
                    put("account_type", "")
                    put("button_name", "Send OTP via WhatsApp")
                })
            }

            R.id.tvLinkTittle, R.id.tvLinkTip -> {
                //登录和注册切换事件
                goLoginPwd()
            }
        }
        // Runs for every click, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun sendCode() {
        // Silently does nothing unless a phone number is entered and the agreement is checked;
        // only the referral check below shows a toast.
        if (hasPhoneInput && agreementChecked) {
            // When the referral box is checked, a blank or whitespace-only code blocks sending;
            // when it is unchecked, any earlier inviteCode in the bean stays as it was.
            if (binding.cbReferral.isChecked && TextUtils.isEmpty(binding.etReferralCode.text.trim().toString())) {
                ToastUtils.showToast(getString(R.string.please_enter_who_referred_you))
                return
            }
            if (binding.cbReferral.isChecked) {
                presenter.getRegisterRequestBean().inviteCode = binding.etReferralCode.text.trim().toString()
            }
            presenter.getRegisterRequestBean().mobile = binding.etMobile.text.trim().toString()
            presenter.getRegisterRequestBean().agreementAccepted = binding.cbAgreement.isChecked
            // The empty validate string marks the first attempt; the captcha's onValidate calls
            // getCode again with its token.
            presenter.getCode("", viewModel.getSendType())
        }
    }

    /**
     * Uses the same replace-and-finish pattern as onRegisterError, but forwards the bean's
     * handleType so the login page opens in the same mode as this page.
     */
    fun goLoginPwd() {
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("handle_type", presenter.getRegisterRequestBean().handleType)
        launchActivityWithExtras(LoginPwdActivity::class.java, bundle)
        activity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the host activity's handle_type extra, or 0 when it is missing, into the bean;
        // updateLinkText and goLoginPwd read it from there.
        presenter.getRegisterRequestBean().handleType = activity().intent.getIntExtra("handle_type", 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The captcha is released with the fragment rather than with its view.
        captcha?.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        presenter.stopSendCodeUtil()
    }

    /**
     * UI的转换
     */
    override fun updateLinkText() {
        // A handleType of 1 switches both link texts to the link-your-account wording, and any
        // other value uses the log-in wording; in both cases the span calls goLoginPwd.
        if (presenter.getRegisterRequestBean().handleType == 1) {
            binding.tvLinkTittle.text = getString(R.string.link_your_account)
            binding.tvLinkTip.text = getString(R.string.already_have_an_account_link_your_account)
            LinkSpanTextView.setLinkSpan(
                binding.tvLinkTip,
                getString(R.string.link_your_account),
                ThemeManager.getInstance().getAttrColor(requireContext(), R.attr.color_c1d1d1d_cd2fc61),
                false,
                onClick = { goLoginPwd() }
            )
        } else {
            binding.tvLinkTittle.text = getString(R.string.log_in)
            binding.tvLinkTip.text = getString(R.string.already_have_an_account_login)
            LinkSpanTextView.setLinkSpan(
                binding.tvLinkTip,
                getString(R.string.log_in),
                ThemeManager.getInstance().getAttrColor(requireContext(), R.attr.color_c1d1d1d_cd2fc61),
                false,
                onClick = { goLoginPwd() }
            )
        }
    }

    private fun initCaptcha() {
        // Only a non-empty validate token triggers the second getCode; errors are shown as a toast
        // made of a fixed prefix, the error code and the message.
        val listener = object : CaptchaListener {
            override fun onReady() {
            }

            override fun onValidate(result: String?, validate: String?, message: String?) {
                if (!TextUtils.isEmpty(validate)) {
                    presenter.getCode(validate, viewModel.getSendType())
                }
            }

            override fun onError(code: Int, msg: String?) {
                var errMsg = "验证出错，错误码:"
                errMsg += "$code"
                errMsg += " 错误信息:$msg"
                ToastUtils.showToast(errMsg)
            }

            override fun onClose(closeType: Captcha.CloseType?) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post(Runnable {

                    })
                }
            }
        }

        captcha = CaptchaManager.create(requireContext(), listener)
    }

    private fun refreshButtonStyles() {
        // The active style needs both flags; e.g. typing a number while the agreement is unchecked
        // keeps the dimmed backgrounds and the white SMS text.
        if (agreementChecked && hasPhoneInput) {
            binding.llWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r10)
            binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvSendEms.setTextColor(ContextCompat.getColor(requireContext(), R.color.c1d1d1d))
        } else {
            binding.llWhatsApp.setBackgroundResource(R.drawable.shape_c4d25d366_r10)
            binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.tvSendEms.setTextColor(ContextCompat.getColor(requireContext(), R.color.cffffff))
        }
    }

    override fun scheduleNavigation() {
        // Navigation is deferred through runDelayed and passes the request bean as a serializable
        // argument, so the second step receives the country, mobile, invite code and handleType
        // filled in here.
        runDelayed {
            NavHostFragment.findNavController(this).navigate(R.id.action_register_first_to_first_second, Bundle().apply {
                putSerializable("registerRequestBean", presenter.getRegisterRequestBean())
            })
        }
    }

    companion object
}
