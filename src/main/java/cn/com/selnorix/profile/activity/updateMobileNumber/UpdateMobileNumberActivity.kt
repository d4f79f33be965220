/*
 * Screen where the user enters a new mobile number and a password, then asks for a verification
 * code before moving to the verification screen. Input goes to UpdateMobileNumberPresenter, which
 * sends the request and calls back through the UpdateMobileNumberView methods: goToVerification on
 * success, onCaptchaRequired when the reply asks for a captcha, and showTipMessage for the notice
 * fetched in initData. The presenter also holds state that this screen both reads and writes:
 * telCode, countryCode and smsSendType. After the captcha passes, the same request is sent again
 * with the validate token.
 */
package cn.com.selnorix.profile.activity.updateMobileNumber

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import cn.com.selnorix.page.common.selectArea.SelectAreaCodeActivity
import cn.com.selnorix.page.user.login.VerificationActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import unnamed.ActivityUpdateMobileNumberBinding
import unnamed.CaptchaManager
import unnamed.ChangePwdRequest
import unnamed.ToastUtils
import unnamed.UpdateMobileNumberView
import unnamed.UserSession
import unnamed.noRepeat
import unnamed.panHelp

class UpdateMobileNumberActivity : BaseFrameActivity<UpdateMobileNumberPresenter, UpdateMobileNumberModel>(), UpdateMobileNumberView {

    /**
     * Inflated lazily on first use, so setContentView and every handler work on the same set of
     * views.
     */
    private val binding: ActivityUpdateMobileNumberBinding by lazy {
        ActivityUpdateMobileNumberBinding.inflate(layoutInflater)
    }
    /**
     * Null until the first captcha demand, then replaced each time onCaptchaRequired runs
     * initCaptcha.
     */
    private var captcha: Captcha? = null



    /**
     * 更新提交按鈕顏色
     */
    private fun updateSubmitButtonState() {
        // Only the colours change here; the send views still accept taps while a field is empty,
        // and submitBindingRequest is what skips empty input.
        if (binding.etMobile.textLength() > 0 && binding.etPassword.textLength() > 0) {
            binding.tvSendSms.setTextColor(ContextCompat.getColor(context, R.color.c1d1d1d))
            binding.tvSendSms.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvSendWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r10)
        } else {
            binding.tvSendSms.setTextColor(ContextCompat.getColor(context, R.color.cffffff))
            binding.tvSendSms.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.tvSendWhatsApp.setBackgroundResource(R.drawable.shape_c4d25d366_r10)
        }
    }

    /**
     * 初始化驗證碼
     */
    private fun initCaptcha() {
        captcha = CaptchaManager.createCaptcha(this, object : CaptchaListener {
            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // An empty token sends nothing. A non-empty one repeats the request with that
                // token, so the presenter adds recaptcha and the saved smsCodeId to its map.
                if (!TextUtils.isEmpty(validate)) {
                    mPresenter.getBindingTelSMS(
                        binding.etMobile.text.trim(),
                        binding.etPassword.text.trim(),
                        "4",
                        validate ?: ""
                    )
                }
            }

            override fun onClose(closeType: Captcha.CloseType?) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            }

            override fun onError(msg: Int, desp: String?) {
                val errorMessage = "验证出错，错误码:" + msg + " 错误信息:" + desp
                ToastUtils.showToast(errorMessage)
            }

            override fun onReady() {
            }
        })
    }

    /**
     * 提交綁定請求（防止重复点击）
     */
    private fun submitBindingRequest() {
        noRepeat {
            val tel = binding.etMobile.text.trim()
            val password = binding.etPassword.text.trim()

            // An empty mobile number or password ends the block with no request and no message;
            // because of trim, input made only of spaces counts as empty.
            if (tel.isEmpty()) return@noRepeat
            if (password.isEmpty()) return@noRepeat

            // An empty validate code makes the presenter leave recaptcha and smsCodeId out of this
            // first attempt.
            mPresenter.getBindingTelSMS(tel, password, "4", "")
        }
    }

    /* *********************************UpdateMobileNumberView*********************************************** */
    override fun showTipMessage(tip: String?) {
        // A null or blank tip leaves tvTip as the layout set it.
        if (!tip.isNullOrBlank()) {
            binding.tvTip.visibility = View.VISIBLE
            binding.tvTip.text = tip
        }
    }

    override fun onCaptchaRequired() {
        // Each call builds a new Captcha and replaces the one held before; validate starts the
        // check, and its result arrives in onValidate.
        initCaptcha()
        captcha?.validate()
    }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code, so any returning screen with
        // result code 10000 and a SelectCountryNumberObjDetail under select_area_code changes the
        // area.
        if (data == null || resultCode != 10000) {
            return
        }
        val bundle = data.extras ?: return
        val info = bundle.getSerializable("select_area_code") as? SelectCountryNumberObjDetail ?: return

        // The next getBindingTelSMS and goToVerification both read these two fields, so the chosen
        // area takes effect from then on.
        mPresenter.telCode = info.countryNum
        mPresenter.countryCode = info.countryCode

        // For example, a countryNum of 44 is shown as "+44 ", with a trailing space.
        binding.tvAreaCode.text = "+${mPresenter.telCode} "
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        KeyboardUtils.o(this.window)
        super.onDestroy()
    }

    override fun initData() {
        super.initData()
        mPresenter.let {
            // Session values replace the presenter's defaults before any request is built.
            it.telCode = UserSession.getAreaCode()
            it.countryCode = UserSession.getCountryCode()
            binding.tvAreaCode.text = "+" + it.telCode
            // The notice comes back through showTipMessage into tvTip.
            it.getWithdrawRestrictionMsg(1)
        }
    }

    override fun initView() {
        super.initView()
        binding.layoutTitle.tvTitle.text = getString(R.string.update_mobile_number)
        binding.layoutTitle.ivBack.panHelp { finish() }
        binding.tvAreaCode.panHelp {
            val bundle = Bundle()
            // The current area code is passed under selectAreaCode, and the user's choice returns
            // in onActivityResult.
            bundle.putString("selectAreaCode", mPresenter.telCode)
            startActivityForResult(SelectAreaCodeActivity::class.java, bundle, 10000)
        }

        binding.tvSendSms.panHelp {
            // smsSendType must be set before submitBindingRequest, because the presenter copies it
            // into the request map.
            mPresenter.smsSendType = "1"
            submitBindingRequest()
        }

        binding.tvSendWhatsApp.panHelp {
            mPresenter.smsSendType = "2"
            submitBindingRequest()
        }

        binding.etMobile.afterTextChanged {
            updateSubmitButtonState()
        }

        binding.etPassword.afterTextChanged {
            updateSubmitButtonState()
        }

        // The view is hidden after its handler is attached, so only the SMS option is shown.
        binding.tvSendWhatsApp.visibility = View.GONE
    }

    override fun goToVerification() {
        val type = mPresenter.smsSendType
        val tel = binding.etMobile.text
        val password = binding.etPassword.text
        val code = mPresenter.telCode
        val countryCode = mPresenter.countryCode
        // The values are read from the fields and the presenter at the moment of success and
        // packed into a ChangePwdRequest with pageType 0.
        VerificationActivity.start(
            this,
            "change_mobile_number",
            type,
            ChangePwdRequest(
                userPassword = password,
                userTel = tel,
                phoneCountryCode = countryCode,
                code = code,
                pageType = 0
            )
        )
    }


}
