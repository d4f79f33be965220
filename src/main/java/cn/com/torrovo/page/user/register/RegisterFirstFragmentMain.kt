/*
 * First registration step. It collects a phone number, an optional referral code and consent to
 * the agreement, writes them into the presenter's registerRequestBean, and requests a verification
 * code by SMS ("1") or email ("2"). The chosen channel is kept in the activity-scoped
 * RegisterViewModel. onCreate must store handle_type before onAfterInit builds the login link from
 * it. Overridden RegisterFirstSecondView callbacks cover what follows a request: area-code text,
 * captcha, moving to the second step and error handling. Phone and referral input is saved when
 * the fragment is hidden and restored when it becomes visible again.
 */
package cn.com.torrovo.page.user.register

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.common.selectArea.NewSelectAreaCodeActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import com.netease.nis.captcha.Captcha
import unnamed.ActivityNavigator
import unnamed.ActivityStack
import unnamed.CaptchaManager
import unnamed.RegisterFirstBinding
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.getThemeColor
import unnamed.postDelayed
import unnamed.clickNoRepeat

@SuppressLint("SetTextI18n")
open class RegisterFirstFragmentMain<P : RegisterPresenter, M : RegisterModel> :
    BaseFrameFragment<P, M>(),
    RegisterFirstSecondView {

    /**
     * Default link color from a fixed resource; subclasses override getLinkColor to replace it.
     */
    private val mainLinkColor by lazy {
            ContextCompat.getColor(requireContext(), R.color.ce35728)
    }

    /**
     * Kept so onDestroy can release it; showCaptcha assigns a new instance on each call.
     */
    private var captcha: Captcha? = null

    /**
     * Inflated once per fragment instance; onCreateView returns its root, so the view code works
     * on this single binding.
     */
    private val binding by lazy {
        RegisterFirstBinding.inflate(layoutInflater)
    }

    /**
     * The same instance RegisterFirstActivity creates, so accountType set there is visible here
     * and smsSendType survives across the step.
     */
    private val viewModel: RegisterViewModel by activityViewModels()

    open fun getLinkColor(): Int {
        return mainLinkColor
    }

    /**
     * Both buttons are enabled only when the phone text is non-blank and the box is checked, e.g.
     * "   " with the box checked leaves both disabled. The email button also switches between two
     * background drawables.
     */
    private fun updateSubmitState() {
        val phone = binding.phoneInput.getInputText()
        val hasPhone = phone.isNotBlank()
        val checked = binding.agreeCheckBox.isChecked

        val enabled = hasPhone && checked
        binding.sendSmsButton.isEnabled = enabled

        if (enabled) {
            binding.emailButton.setBackgroundResource(R.drawable.shape_cbf25d366_r100)
            binding.emailButton.isEnabled = true
        } else {
            binding.emailButton.setBackgroundResource(R.drawable.shape_c3325d366_r100)
            binding.emailButton.isEnabled = false
        }
    }

    /**
     * Keyed "userTel" and "referral"; empty until the fragment is first hidden.
     */
    private val savedInputs = HashMap<String, String?>()

    private fun setupLoginLink() {
        // A handleType of 1 shows the "link your account" wording; any other value shows the
        // log-in wording. Both links lead to navigateToLogin.
        if (presenter.registerRequestBean.handleType == 1) {
            binding.loginLinkText.text = getString(R.string.already_have_an_account_link_your_account)
            binding.loginLinkText.addLink(
                getString(R.string.link_your_account),
                getLinkColor(), false
            ) {
                navigateToLogin()
            }
        } else {
            binding.loginLinkText.text = getString(R.string.already_have_an_account_login)
            binding.loginLinkText.addLink(
                getString(R.string.log_in),
                getLinkColor(), false
            ) {
                navigateToLogin()
            }
        }
    }

    override fun onVisibleChanged(isVisibleToUser: Boolean, fromOnResumeOrPause: Boolean) {
        super.onVisibleChanged(isVisibleToUser, fromOnResumeOrPause)
        binding.apply {
            if (isVisibleToUser) {
                // Visible again，restore the saved input
                phoneInput.setInputText(savedInputs["userTel"])
                referralInput.setInputText(savedInputs["referral"])
            } else {
                // Hidden，save the current input
                savedInputs["userTel"] = phoneInput.getInputText()
                savedInputs["referral"] = referralInput.getInputText()
            }
        }
    }

    override fun onAfterInit() {
        // Runs after onCreate, so registerRequestBean.handleType is already set when
        // setupLoginLink reads it.
        presenter.setDefaultAreaCode()
        presenter.registerRequestBean.accountType = viewModel.accountType
        // Math.random() is in [0, 1), so this gives 1, 2 or 3; e.g. 0.7 * 3 + 1 = 3.1 becomes 3.
        presenter.registerRequestBean.styleType = (Math.random() * 3 + 1).toInt()

        setupLoginLink()
    }

    override fun initView() {
        binding.helpCenterView.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        binding.phoneInput.setAreaCodeClickCallback {
            val bundle = Bundle()
            // Falls back to "44" / "GB" when the bean has no selection yet. onActivityResult
            // accepts the reply when the result code is 10000.
            bundle.putString("selectAreaCode", presenter.registerRequestBean.countryNum ?: "44")
            bundle.putString("selectCountryCode", StringUtils.ifNull(presenter.registerRequestBean.countryCode, "GB"))
            openActivityForResult(NewSelectAreaCodeActivity::class.java, bundle, 10000)

        }

        binding.phoneInput.setTextChangeCallback {
            updateSubmitState()
        }

        // Only toggles visibility; the typed referral is sent only while the switch is checked.
        binding.referralSwitch.setOnCheckedChangeListener { _, isOpen ->
            if (isOpen) {
                binding.referralInput.visibility = View.VISIBLE
            } else {
                binding.referralInput.visibility = View.GONE
            }
        }

        binding.agreeCheckBox.setOnCheckedChangeListener { _, _ ->
            updateSubmitState()
        }

        binding.privacyView.setOnClickListener {
            // Flipping the box fires its change listener, which reruns updateSubmitState.
            binding.agreeCheckBox.isChecked = !binding.agreeCheckBox.isChecked
        }

        binding.sendSmsButton.clickNoRepeat {
            // The channel must be set before submitting, because submitRegistration and a later
            // captcha retry both read it from the view model.
            viewModel.smsSendType = "1"
            submitRegistration()
        }

        binding.emailButton.clickNoRepeat {
            viewModel.smsSendType = "2"
            submitRegistration()
        }
    }

    override fun initData() {
        // A cached invite code pre-fills the field and turns the switch on.
        val cachedReferral = SpManager.getInviteCodeRegister("")
        if (cachedReferral.isNotBlank()) {
            binding.referralSwitch.isChecked = true
            binding.referralInput.setInputText(cachedReferral)
            binding.referralInput.visibility = View.VISIBLE
        } else {
            binding.referralSwitch.isChecked = false
            binding.referralInput.visibility = View.GONE
        }

        // Hide the whole referral section when any of these values is stored
        val cid = SpManager.getCid("")
        val cxd = SpManager.getCxd("")
        val raf = SpManager.getRaf("")
        val agentAccountNum = SpManager.getAgentAccountNum("")
        // Any one non-empty value hides the section, but the switch keeps the checked state set
        // above, so a cached code is still submitted.
        if (cid.isNotEmpty() || cxd.isNotEmpty() || raf.isNotEmpty() || agentAccountNum.isNotEmpty()) {
            binding.referralTitle.visibility = View.GONE
            binding.referralSwitch.visibility = View.GONE
            binding.referralInput.visibility = View.GONE
        }

        binding.privacyView.addLink(
            getString(R.string.privacy_policy),
            getThemeColor(requireContext(), R.attr.color_c1e1e1e_cebffffff)
        ) {
            val bundle = Bundle().apply {
                putInt("tradeType", 9)
                putString("title", getString(R.string.privacy_policy))
            }
            openActivity(HtmlActivity::class.java, bundle)
        }


        // Both buttons start disabled until input or the checkbox triggers updateSubmitState.
        binding.sendSmsButton.isEnabled = false
        binding.emailButton.isEnabled = false
    }

    override fun setAreaCodeText() {
        binding.phoneInput.setAreaCodeText(presenter.registerRequestBean.countryNum)
    }

    override fun navigateToLogin() {
        // Closes any open LoginPwdActivity first so only the new one remains. It then passes
        // handleType on and finishes the host activity.
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        val bundle = Bundle().apply {
            putInt("handle_type", presenter.registerRequestBean.handleType)
        }
        openActivity(LoginPwdActivity::class.java, bundle)
        getHostActivity().finish()
    }

    override fun hideSoftKeyboard() {
        ActivityNavigator.hideSoftKeyboard(activity)
    }

    override fun onHandleError(handleType: Int, errMsg: String) {
        // Ignores both parameters: opens login with handle_type 99, then finishes this activity
        // and SignUpActivity.
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        val bundle = Bundle().apply {
            putInt("handle_type", 99)
        }
        openActivity(LoginPwdActivity::class.java, bundle)
        activity?.finish()
        ActivityStack.getInstance().finishActivity(SignUpActivity::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 10000) {
            // Only a SelectCountryNumberObjDetail extra reaches the presenter; missing data or any
            // other type is dropped without feedback.
            data?.getExtras()?.get("select_area_code")
                ?.also { selectAreaCode -> (selectAreaCode as? SelectCountryNumberObjDetail)?.also {presenter.setAreaCodeData(it)} }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get the handle_type value from the Intent
        val handleType = getHostActivity().intent.getIntExtra("handle_type", 0)

        // Save it in the register request bean
        presenter.registerRequestBean.handleType = handleType
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    private fun submitRegistration() {
        // A switched-on referral with empty text stops here with a toast, and nothing is sent.
        if (binding.referralSwitch.isChecked && TextUtils.isEmpty(binding.referralInput.getInputText())) {
            ToastUtils.showToast(getString(R.string.please_enter_who_referred_you))
            return
        }
        if (binding.referralSwitch.isChecked) {
            presenter.registerRequestBean.referral = binding.referralInput.getInputText()
        }
        presenter.registerRequestBean.mobile = binding.phoneInput.getInputText()
        presenter.registerRequestBean.readingProtocol = binding.agreeCheckBox.isChecked
        // The first attempt passes an empty token; showCaptcha later repeats the call with the
        // captcha token.
        presenter.getCodeApi("", viewModel.smsSendType)
    }

    override fun navigateToSecondStep() {
        // Hands the bean to the second step as a Serializable under "registerRequestBean".
        postDelayed {
            val navController = NavHostFragment.findNavController(this)
            val bundle = Bundle().apply {
                putSerializable("registerRequestBean", presenter.registerRequestBean)
            }
            navController.navigate(R.id.action_register_first_to_first_second, bundle)
        }
    }

    override fun hideCaptchaDialog() {
        super<RegisterFirstSecondView>.hideCaptchaDialog()
    }

    override fun showCaptcha() {
        // On success the token goes straight back into getCodeApi with the channel picked earlier.
        captcha = CaptchaManager.createCaptcha(requireContext()) { token ->
            presenter.getCodeApi(token, viewModel.smsSendType)
        }
        captcha?.validate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases only the most recently created captcha.
        captcha?.destroy()
    }

    override fun onTokenReceived(token: String?) {
        super<RegisterFirstSecondView>.onTokenReceived(token)
    }

}
