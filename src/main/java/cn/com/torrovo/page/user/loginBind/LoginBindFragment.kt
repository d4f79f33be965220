/*
 * Runs the first step of binding a phone number to an account. It copies the email, password,
 * handle type and login URL from its arguments into the presenter, lets the user pick an area code
 * and type a mobile number, and on Next has the presenter check the number. The view methods it
 * overrides update the area code label, open a captcha or navigate onward. The presenter's
 * areaCodeData object carries the chosen area, plus the mobile, email, password and handle type,
 * into the second step's bundle.
 */
package cn.com.torrovo.page.user.loginBind

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.common.selectArea.NewSelectAreaCodeActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity

import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import unnamed.CaptchaManager
import unnamed.FragmentLoginBindBinding
import unnamed.LogUtil
import unnamed.LoginBindView
import unnamed.ifNull

@SuppressLint("SetTextI18n")
class LoginBindFragment : BaseFrameFragment<LoginBindPresenter, LoginBindModel>(), LoginBindView {

    private var captcha: Captcha? = null

    /**
     * Inflated on first access and returned by onCreateView, so any later onCreateView call hands
     * back the same view tree.
     */
    private val binding: FragmentLoginBindBinding by lazy {
        FragmentLoginBindBinding.inflate(layoutInflater)
    }

    companion object {
        private const val SELECT_AREA_CODE_REQUEST = 10000
    }

    override fun initListener() {
        binding.mHeaderBar
            .setBackClickListener { navigateBack() }
            .setEndIconClickListener { openActivity(HelpCenterActivity::class.java) }


        binding.tvAreaCode.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)

        binding.etMobile.addTextChangedListener(object : TextWatcher {
            // Re-checks the Next button on each edit, enabling it exactly when the input is not
            // blank.
            override fun afterTextChanged(s: Editable?) = updateNextButton()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun initData() {
        super.initData()
        arguments?.let { bundle ->
            with(presenter) {
                // Missing keys fall back to empty strings and handle type 0.
                email = bundle.getString("user_email", "")
                pwd = bundle.getString("user_pwd", "")
                handleType = bundle.getInt("handle_type", 0)
                needLoginUrl = bundle.getString("param_need_login_url", "")
            }
        }
    }

    override fun initView() {
        super.initView()
        with(binding) {
            etMobile.hint = getString(R.string.phone_number) + "*"
            tvHi.text = getString(R.string.hi_x, presenter.email.toString())
        }

        setupViews()
        presenter.getLocalAreaInfo()
        // Sets the initial Next state from the current input, which leaves it disabled while the
        // field is empty.
        updateNextButton()
    }

    override fun updateAreaCodeText() {
        // Prefixes a plus and appends a space, e.g. country number 44 becomes "+44 ".
        binding.tvAreaCode.text = "+${presenter.areaCodeData?.countryNum} "
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 10000 is handled; any other result leaves the current area as it is.
        if (resultCode == 10000) {
            val area = data?.extras?.get("select_area_code") as SelectCountryNumberObjDetail
            presenter.setSelectAreaData(area)
            // The label falls back to 44 if the stored area has no country number.
            binding.tvAreaCode.text = "+${presenter.areaCodeData?.countryNum ?: "44"} "
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tvNext -> {
                // Stored before the check so navigateToSecondStep can forward it in the bundle.
                presenter.smsSendType = "1"
                presenter.phoneIsUsedApi(binding.etMobile.text.toString().trim())
                presenter.sensorsTrackOtpFlow()
            }

            R.id.tvAreaCode -> {
                openActivityForResult(
                    NewSelectAreaCodeActivity::class.java,
                    Bundle().apply {
                        // Preselects the current area in the picker, or 44 and GB when none is
                        // set.
                        putString("selectAreaCode", presenter.areaCodeData?.countryNum ?: "44")
                        putString("selectCountryCode", presenter.areaCodeData?.countryCode ?: "GB")
                    }, SELECT_AREA_CODE_REQUEST
                )
            }
        }
        // Tracks every click routed here, after the case-specific handling.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun setupViews() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    /**
     * Builds a new captcha and listener on each call, replacing any earlier instance, before
     * showing it.
     */
    override fun validateCaptcha() {
        initCaptcha()
        captcha?.validate()
    }

    private fun initCaptcha() {
        val listener = object : CaptchaListener {
            override fun onClose(closeType: Captcha.CloseType?) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {

                    }
                }
            }

            override fun onReady() {}
            override fun onError(code: Int, msg: String?) {}
            override fun onValidate(resultCode: String?, validate: String, msg: String?) {
                // An empty validate string means the check did not pass, so no SMS code is
                // requested.
                if (!TextUtils.isEmpty(validate)) {
                    // Falls back to the stored mobile number when the input is empty
                    val phone = binding.etMobile.text.toString().trim().let {
                        if (it.isEmpty()) presenter.areaCodeData?.mobile else it
                    }
                    presenter.getCodeApi(phone,validate)
                }
            }
        }
        captcha = CaptchaManager.createCaptcha(requireContext(), listener)
    }

    private fun updateNextButton() {
        binding.tvNext.isEnabled = !binding.etMobile.text.isNullOrBlank()
    }

    fun navigateBack() {
        // popBackStack returns false when there is nothing to pop, and in that case the hosting
        // activity is closed instead.
        if (!androidx.navigation.fragment.NavHostFragment.findNavController(this).popBackStack()) {
            activity?.finish()
        }
    }

    override fun navigateToSecondStep() {
        // 检查Fragment是否仍然附加到FragmentManager并处于正确的状态
        if (isAdded && isVisible && activity != null) {
            // Writes into the presenter's shared area object in place so the serialized bundle
            // carries the typed number and account fields; if no area is loaded, nothing is set
            // and the bundle holds null.
            presenter.areaCodeData?.apply {
                mobile = binding.etMobile.text.toString().trim()
                email = presenter.email
                pwd = presenter.pwd
                handleType = presenter.handleType
            }

            val bundle = Bundle().apply {
                putSerializable("bind_data_bean", presenter.areaCodeData)
                putString("smsSendType", presenter.smsSendType)
                putString("param_need_login_url", presenter.needLoginUrl.ifNull())
            }

            // Navigate to the second step step fragment
            androidx.navigation.fragment.NavHostFragment.findNavController(this)
                .navigate(R.id.action_bind_first_to_second, bundle)

        } else {
            // Handle the case where Fragment is not in a valid state for navigation
            LogUtil.i("LoginBindFragment","Fragment not in a valid state, cannot navigate.")
        }
    }
}
