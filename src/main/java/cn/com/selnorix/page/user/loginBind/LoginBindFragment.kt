/*
 * Shows the phone-binding screen and routes its input to LoginBindPresenter. readArguments copies
 * email, password and handle type into the presenter. initViews fills the texts and asks the
 * presenter for Facebook and local area info. Each text change recomputes the send button look and
 * phoneValid. The SMS or WhatsApp tap sets smsSendType and calls phoneIsUsed. The presenter may
 * then call verifyCaptcha, whose onValidate requests the code, or navigateToSecondStep, which
 * packs presenter data into a bundle for the next destination.
 */
package cn.com.selnorix.page.user.loginBind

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
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import cn.com.selnorix.R
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import cn.com.selnorix.page.common.selectArea.SelectAreaCodeActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import unnamed.AppLogger
import unnamed.BaseMvpFragment
import unnamed.CaptchaManager
import unnamed.CountryInfo
import unnamed.FragmentLoginBindBinding
import unnamed.LoginBindView
import unnamed.StringUtils2

@SuppressLint("SetTextI18n")
class LoginBindFragment : BaseMvpFragment<LoginBindPresenter, LoginBindModel>(), LoginBindView {

    /**
     * Looks only at text length, not format: one typed character switches both buttons to their
     * active drawables and sets phoneValid to true.
     */
    private fun updateSendButtonState() {
        if (binding.etMobile.textLength() > 0) {
            binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvSendEms.setTextColor(ContextCompat.getColor(requireContext(), R.color.c1d1d1d))
        } else {
            binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.tvSendEms.setTextColor(ContextCompat.getColor(requireContext(), R.color.cffffff))
        }
        binding.llWhatsApp.setBackgroundResource(
            if (binding.etMobile.textLength() > 0) R.drawable.shape_cbf25d366_r10
            else R.drawable.shape_c4d25d366_r10
        )
        // onClick reads phoneValid to ignore SMS and WhatsApp taps while the field is empty.
        phoneValid = binding.etMobile.textLength() > 0
    }

    private var captcha: Captcha? = null
    /**
     * Each call builds a new Captcha through CaptchaManager and replaces the previous reference.
     */
    private fun initCaptcha() {
        captcha = CaptchaManager.createCaptcha(requireContext(), object : CaptchaListener {
            private fun onCloseSuccess() {

            }

            override fun onClose(p0: Captcha.CloseType?) {
                // Only a close after successful verification posts work to the main thread. Other
                // close types do nothing.
                if (p0 == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                        onCloseSuccess()
                    }
                }
            }

            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // An empty or null validate token sends nothing. Otherwise the trimmed field text
                // is used, or the mobile saved on areaCodeData when that text is empty.
                if (!TextUtils.isEmpty(validate)) {
                    val phone = StringUtils2.trim(binding.etMobile.getText()).toString()
                    // 输入框为空时使用已保存的手机号
                    presenter.getCode(
                        if (phone.isEmpty()) presenter.areaCodeData?.mobile else phone,
                        validate!!
                    )
                }
            }

            // The toast is posted to the main looper, and context?.let skips it once the fragment
            // has no context.
            override fun onError(p0: Int, p1: String?) {
                val message = "验证出错，错误码:$p0" + " 错误信息:$p1"
                Handler(Looper.getMainLooper()).post {
                    context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
                }
            }

            override fun onReady() {
                // 验证码准备完成，此时会回调该方法
            }
        })
    }

    private var phoneValid = false
    private fun finishIfNoBackStack() {
        // navigateUp returns false when there is no destination to go back to, and only then is
        // the whole activity finished.
        if (!NavHostFragment.findNavController(this).navigateUp()) {
            activity?.finish()
        }
    }


    override fun navigateToSecondStep() {
        // Navigation runs only while the fragment is added, visible and attached. In any other
        // state the call is only logged.
        if (isAdded && isVisible && activity != null) {
            // The current trimmed phone and the presenter's email, password and handle type are
            // copied onto areaCodeData before it is serialised. If areaCodeData is null, all four
            // assignments are skipped and null goes into the bundle.
            presenter.areaCodeData?.mobile = StringUtils2.trim(binding.etMobile.getText()).toString()
            presenter.areaCodeData?.email = presenter.email
            presenter.areaCodeData?.pwd = presenter.pwd
            presenter.areaCodeData?.handleType = presenter.handleType
            val bundle: Bundle = Bundle().apply {
                // smsSendType travels with the bundle, so the next step sees "1" for SMS or "2"
                // for WhatsApp, as set in onClick.
                putSerializable("bind_data_bean", presenter.areaCodeData)
                putString("smsSendType",presenter.smsSendType)
            }
            NavHostFragment.findNavController(this)
                .navigate(
                    R.id.action_bind_first_to_second,
                    bundle
                )
        } else {
            AppLogger.d(
                "LoginBindFragment",
                "Fragment not in a valid state, cannot navigate."
            )
        }
    }

    /**
     * The binding is inflated once per fragment instance from the fragment's layoutInflater, and
     * onCreateView returns that same root each time.
     */
    private val binding: FragmentLoginBindBinding by lazy {
        FragmentLoginBindBinding.inflate(layoutInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.getRoot()
    }

    private fun onSetupEmpty() {

    }

    override fun initViews() {
        super.initViews()
        // The greeting uses presenter.email as readArguments stored it, so a missing argument
        // shows "Hi, " with nothing after it.
        binding.etMobile.setHint(getString(R.string.phone_number) + "*")
        binding.layoutTitle.tvTitle.setText(getString(R.string.verify_phone_number))
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        binding.tvGreeting.setText("Hi, " + presenter.email)
        onSetupEmpty()
        presenter.initFacebookInfo()
        presenter.getLocalAreaInfo()
        updateSendButtonState()
        // The WhatsApp row is hidden here, although its click listener and its onClick branch stay
        // in place.
        binding.llWhatsApp.visibility = View.GONE
    }


    override fun readArguments() {
        super.readArguments()
        val bundle = arguments
        bundle?.let {
            // Missing keys fall back to an empty string for email and password, and to 0 for
            // handle type.
            presenter.email = it.getString("user_email") ?: ""
            presenter.pwd = it.getString("user_pwd") ?: ""
            presenter.handleType = it.getInt("handle_type", 0)
        }
    }

    override fun bindClickListeners() {
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.tvSendEms.setOnClickListener(this)
        binding.tvExtraAction.setOnClickListener(this)
        binding.tvAreaCode.setOnClickListener(this)
        binding.llWhatsApp.setOnClickListener(this)
        binding.etMobile.afterTextChanged { editable -> onPhoneChanged(editable) }
    }

    private fun onPhoneChanged(editable: Editable?) {
        updateSendButtonState()
    }

    override fun showAreaCode() {
        binding.tvAreaCode.setText("+${presenter.areaCodeData?.countryNum} ")
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ivRight -> openActivity(CustomServiceActivity::class.java)
            R.id.ivLeft -> finishIfNoBackStack()
            // Opens area selection with request code 10000, preselecting the current countryNum or
            // CountryInfo's default.
            R.id.tvAreaCode -> {
                val bundle = Bundle().apply {
                    putString(
                        "selectAreaCode",
                        presenter.areaCodeData?.countryNum ?: CountryInfo.getDefaultCountryNum()
                    )
                }
                openActivityForResult(SelectAreaCodeActivity::class.java, bundle, 10000)
            }

            R.id.tvSendEms -> {
                if (phoneValid.not()) {
                    return
                }
                // Both send branches differ only in smsSendType, "1" here and "2" for WhatsApp.
                // They then run the same phone-in-use check on the trimmed number.
                presenter.smsSendType = "1"
                presenter.phoneIsUsed(StringUtils2.trim(binding.etMobile.getText()).toString())
            }

            R.id.llWhatsApp -> {
                if (phoneValid.not()) {
                    return
                }
                presenter.smsSendType = "2"
                presenter.phoneIsUsed(StringUtils2.trim(binding.etMobile.getText()).toString())
            }

            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code, not the request code, is compared with 10000. The chosen area is stored
        // on the presenter, and the label is redrawn with the default country number as fallback.
        if (resultCode == 10000) {
            val selectAreaCodeObj = data?.extras?.get("select_area_code") as SelectCountryNumberObjDetail
            presenter.setSelectAreaData(selectAreaCodeObj)
            binding.tvAreaCode.text = "+${presenter.areaCodeData?.countryNum ?: CountryInfo.getDefaultCountryNum()} "
        }
    }

    override fun onNoOp() {
    }

    /**
     * A fresh captcha is created and validation starts. The outcome arrives in onValidate, which
     * goes on to presenter.getCode.
     */
    override fun verifyCaptcha() {
        // 验证码
        initCaptcha()
        captcha?.validate()
        return
    }

    companion object {
    }
}
