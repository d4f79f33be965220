/*
 * Hosts phone and email login tabs in a view pager and sends the credentials from either tab's
 * login callback to the presenter for password login. In initArguments the presenter's handleType
 * is read from the host intent, and setupViews uses it to pick titles and tip texts. The
 * presenter's nextType follows the selected tab and decides, through buildArgs, whether the
 * forget-password and register screens open on email. Each captcha round builds a new Captcha in
 * showCaptcha, whose validate token goes back to the presenter for either login or phone binding.
 * Area codes chosen in the picker return through onActivityResult and are stored in the presenter,
 * the shared view model and SpUtils.
 */
package cn.com.selnorix.page.user.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import cn.com.selnorix.R
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import cn.com.selnorix.page.common.selectArea.SelectAreaCodeActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.loginPwd.LoginPwdModel
import cn.com.selnorix.page.user.loginPwd.LoginPwdPresenter
import cn.com.selnorix.page.user.register.RegisterFirstActivity
import com.google.android.material.tabs.TabLayout
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import org.json.JSONObject
import unnamed.ActivityHelper
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.BaseMvpFragment
import unnamed.CaptchaManager
import unnamed.CountryInfo
import unnamed.LoginBinding
import unnamed.LoginPwdView
import unnamed.LoginViewModel
import unnamed.SpUtils
import unnamed.TabSelectedListener
import unnamed.bindFragments
import unnamed.bindTabs
import unnamed.ifNull
import unnamed.showToast

@SuppressLint("SetTextI18n")
class LoginPwdFragment : BaseMvpFragment<LoginPwdPresenter, LoginPwdModel>(), LoginPwdView {

    /**
     * Inflated once per fragment instance and returned by onCreateView, so the same binding
     * outlives a destroyed view, which is why onDestroyView clears the pager adapter.
     */
    private val binding: LoginBinding by lazy {
        LoginBinding.inflate(layoutInflater)
    }

    /**
     * Scoped to the host activity; setupViews writes button and tip texts into it and
     * onActivityResult writes the area code.
     */
    private val viewModel by activityViewModels<LoginViewModel>()

    /**
     * Null until the first showCaptcha call and replaced on every later call, so validate is only
     * ever called on the newest instance.
     */
    private var captcha: Captcha? = null

    private val phoneFragment: PhoneLoginFragment by lazy {
        PhoneLoginFragment.newInstance()
    }

    private val emailFragment: EmailLoginFragment by lazy {
        EmailLoginFragment.newInstance()
    }

    /**
     * Hold the last credentials submitted from either tab; the captcha callback and buildArgs read
     * them later.
     */
    private var username = ""
    private var password = ""


    override fun initData() {
        presenter.getLocalTel()
        presenter.initFacebookInfo()
    }

    override fun bindListeners() {
        super.bindListeners()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        phoneFragment.setOnAreaCodeClick { openAreaCodePicker() }
        phoneFragment.setOnForgetPwdClick { type -> navigateToForgetPwdWithType(type) }
        emailFragment.setOnForgetPwdClick { type -> navigateToForgetPwdWithType(type) }
        // The phone tab passes 1 and the email tab 2, a value used only to pick the analytics
        // button name.
        phoneFragment.setOnLoginClick { u, p ->
            username = u.toString()
            password = p.toString()
            submitPwdLogin(1)
        }
        emailFragment.setOnLoginClick { u, p ->
            username = u.toString()
            password = p.toString()
            submitPwdLogin(2)
        }
        phoneFragment.setOnRegisterClick { type -> navigateToRegister(type) }
        emailFragment.setOnRegisterClick { type -> navigateToRegister(type) }
    }

    override fun initArguments() {
        super.initArguments()
        // Defaults to 0 when the extra is absent, which takes the plain login branch in
        // setupViews.
        presenter.handleType = requireHostActivity().intent.getIntExtra("handle_type", 0)
        val fromType = activity?.intent?.getIntExtra("from_type", 0)
        // When from_type is 0 the fragment stays on login; any other value forwards the email and
        // password extras to the bind screen with handle_type 1.
        if (fromType != 0) {
            val bundle = Bundle()
            bundle.putString("user_email", activity?.intent?.getStringExtra("user_email"))
            bundle.putString("user_pwd", activity?.intent?.getStringExtra("user_pwd"))
            bundle.putInt("handle_type", 1)
            navigateToBind(bundle)
        }
        presenter.viewModel = viewModel
    }

    override fun navigateToBind(bundle: Bundle?) {
        NavHostFragment.findNavController(this).navigate(R.id.actionLoginBind, bundle)
    }

    override fun setupViews() {
        setupTabs()
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        // handleType 1 shows the account-linking texts, 99 the maintenance note, and any other
        // value the regular login texts.
        when (presenter.handleType) {
            // linking an account
            1 -> {
                binding.layoutTitle.tvTitle.text = getString(R.string.link_your_account)
                viewModel.setButtonText(getString(R.string.link_now))
                viewModel.setTipText("")
            }
            // maintenance notice
            99 -> {
                binding.layoutTitle.tvTitle.text = getString(R.string.log_in)
                viewModel.setTipText(getString(R.string.maintenance_note))
                viewModel.setTipTextColor(ContextCompat.getColor(requireContext(), R.color.cd2fc61))
                // Posted so it runs after setupTabs has already selected the nextType tab,
                // overriding it with the email tab; the data_msg toast appears only if that extra
                // is present.
                binding.tabLayout.post {
                    val tab = binding.tabLayout.getTabAt(LoginType.TYPE_EMAIL)
                    tab?.select()
                    val msg = requireHostActivity().intent.getStringExtra("data_msg")
                    msg?.showToast()
                }

            }
            else -> {
                binding.layoutTitle.tvTitle.text = getString(R.string.log_in)
                viewModel.setButtonText(getString(R.string.log_in))
                viewModel.setTipText(getString(R.string.after_applying_you_by_email))
            }
        }
    }


    private fun setupTabs() {
        // Phone is added first, so page positions match LoginType.TYPE_PHONE (0) and TYPE_EMAIL
        // (1).
        val fragments = arrayListOf<Any>()
        fragments.add(phoneFragment)
        fragments.add(emailFragment)
        val titles = mutableListOf(getString(R.string.phone_number), getString(R.string.email))
        binding.viewPager.bindFragments(fragments, titles, childFragmentManager, this)
        binding.tabLayout.bindTabs(binding.viewPager, titles, R.layout.item_tab_tablayout)
        binding.tabLayout.addOnTabSelectedListener(object : TabSelectedListener() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)
                // Records the selected position as nextType, which buildArgs turns into
                // isShowEmail.
                presenter.nextType = tab?.position.ifNull(0)
            }
        })
        // Opens on the tab stored in nextType, so a tab chosen earlier in the presenter is shown
        // again.
        val tab = binding.tabLayout.getTabAt(presenter.nextType)
        tab?.select()
    }


    override fun submitLogin() {
        showCaptcha(1)
        captcha?.validate()
    }

    /**
     * type 1 sends the token to pwdLogin with the stored username and password, type 2 sends it to
     * getBindingTelSMS together with phone, areaCode and smsCode, and any other type sends
     * nothing.
     */
    fun showCaptcha(type: Int, phone: String = "", areaCode: String = "", smsCode: String = "") {
        val instance = CaptchaManager.createCaptcha(requireContext(), object : CaptchaListener {
            override fun onReady() {
            }

            override fun onValidate(result: String?, validate: String?, message: String?) {
                // A null or empty validate token sends nothing to the presenter.
                if (!TextUtils.isEmpty(validate)) {
                    if (type == 1) {
                        presenter.pwdLogin(username, password, validate!!)
                    } else if (type == 2) {
                        presenter.getBindingTelSMS(
                            username,
                            password,
                            phone,
                            areaCode,
                            smsCode,
                            "10",
                            validate!!
                        )
                    }
                }
            }

            override fun onClose(closeType: Captcha.CloseType?) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            }

            override fun onError(error: Int, msg: String?) {

            }
        })
        captcha = instance
    }

    override fun showResetPasswordDialog() {
        GenericDialog.Builder()
            .setDetailString(getString(R.string.the_system_has_for_we_password_immediately))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.reset_password))
            .setOneButtonClick { navigateToForgetFirstPwd() }
            .show(requireContext())
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> {
                ActivityHelper.hideSoftInput(requireHostActivity())
                requireHostActivity().finish()
            }
            R.id.ivRight -> {
                openActivity(CustomServiceActivity::class.java)
            }
        }
    }

    private fun openAreaCodePicker() {
        val bundle = Bundle()
        // Uses the default country number before anything has been picked; request code 10000 is
        // the same value onActivityResult checks against resultCode.
        val countryNum = presenter.areaCodeData.countryNum ?: CountryInfo.defaultCountryNum()
        bundle.putString("selectAreaCode", countryNum)
        openActivityForResult(SelectAreaCodeActivity::class.java, bundle, 10000)
    }

    private fun navigateToForgetPwdWithType(type: Int) {
        presenter.nextType = type
        navigateToForgetFirstPwd()
    }

    /**
     * The first attempt sends an empty validate token; the captcha path in showCaptcha later
     * resends the same credentials with a real token.
     */
    private fun submitPwdLogin(loginType: Int) {
        presenter.pwdLogin(username, password, "")
        val properties = JSONObject()
        properties.put("button_name", if (loginType == 1) "Mobile Login" else "Email Login")
        AnalyticsTracker.trackEvent("LoginPage_Click", properties)
    }


    private fun navigateToRegister(type: Int) {
        presenter.nextType = type
        // Closes any RegisterFirstActivity already on the stack before opening a new one with the
        // current arguments.
        ActivityStack.getInstance().finishActivity(RegisterFirstActivity::class.java)
        openActivityWithArgs(RegisterFirstActivity::class.java, buildArgs())
    }

    private fun navigateToForgetFirstPwd() {
        NavHostFragment.findNavController(this).navigate(R.id.actionForgetFirstPwd, buildArgs())
    }

    private fun buildArgs(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("isShowEmail", presenter.nextType == LoginType.TYPE_EMAIL)
        bundle.putInt("handle_type", presenter.handleType)
        bundle.putSerializable("areaCodeData", presenter.areaCodeData)
        bundle.putString("username", username.trim())
        return bundle
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Matches on resultCode rather than requestCode, and the extra is cast without a null
        // check, so the picker must return select_area_code with result 10000.
        if (resultCode == 10000) {
            val areaCodeData = data?.extras?.get("select_area_code") as SelectCountryNumberObjDetail
            presenter.areaCodeData = areaCodeData
            // The view model falls back to "86" when the picked entry has no countryNum, while the
            // presenter keeps the entry exactly as returned.
            viewModel.setAreaCode(areaCodeData.countryNum ?: "86")
            presenter.areaCodeData = areaCodeData
            SpUtils.putString("country_num", areaCodeData.countryNum)
            SpUtils.putString("country_name", areaCodeData.countryName)
            SpUtils.putString("country_code", areaCodeData.countryCode)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is reused across view recreations, so the adapter is detached here to drop
        // its hold on this view's pages.
        binding.viewPager.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Selects the email tab in maintenance mode in a second posted call, in addition to the
        // one in setupViews.
        if (presenter.handleType == 99) {
            binding.tabLayout.post {
                val tab = binding.tabLayout.getTabAt(LoginType.TYPE_EMAIL)
                tab?.select()
            }
        }
    }

    /**
     * Starts a type-2 captcha, so the bind phone, area code and SMS code are sent only after a
     * non-empty validate token comes back.
     */
    override fun onBindCaptchaSuccess(phone: String, areaCode: String, smsCode: String) {
        showCaptcha(2, phone, areaCode, smsCode)
        captcha?.validate()

    }

    override fun onLoginCallback() {
    }


}
