/*
 * Runs the reset flow of two-factor authentication. It tags the shared TfaViewModel as "reset",
 * hands it the ChangePwdRequest from the intent, and fetches info on load. Integer statuses from
 * the view model set the step header, the title and the service icon. SMS results can open a
 * captcha, whose validate token is sent back to the view model to request the SMS. Both back paths
 * leave only at status 13 or 5, and leaving at status 5 also closes TFAVerifyActivity and posts a
 * reset-success event.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.config

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.TelSmsBeanData
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.verify.TFAVerifyActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.ActivityStack
import unnamed.CaptchaManager
import unnamed.ChangePwdRequest
import unnamed.EventCenter
import unnamed.SpUtils
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.TfaResetBinding
import unnamed.TfaViewModel

class TFAResetActivity : BaseMvvmActivity<TfaResetBinding, TfaViewModel>() {

    override fun getLayoutId() = R.layout.activity_two_factor_auth_reset

    /**
     * createViewModel returns this same instance, so the base class and this class share one view
     * model.
     */
    private val viewModel by viewModels<TfaViewModel>()

    private var captcha: Captcha? = null
    private val tintColors by lazy { createTintList() }

    override fun observeViewModel() {
        super.observeViewModel()
        val statusData = viewModel.statusLiveData()
        statusData.observe(this) { onStatusChanged(it) }

        val smsData = viewModel.smsLiveData()
        smsData.observe(this) { onSmsResult(it) }
    }

    override fun loadIntentData() {
        super.loadIntentData()
        viewModel.initType("reset")
        // With a missing extra, or one of another type, the cast yields null.
        viewModel.requestLiveData().o(intent.getSerializableExtra("data") as? ChangePwdRequest)
    }

    override fun initViews() {
        super.initViews()
        binding.titleBar.tvTitle.text = getString(R.string.two_factor_authentication)
        binding.titleBar.ivBack.setOnClickListener { onBackClicked(it) }
        binding.titleBar.ivService.setOnClickListener { onServiceClicked(it) }
    }

    override fun loadData() {
        super.loadData()
        viewModel.fetchInfo()
    }

    override fun createViewModel() = viewModel

    /**
     * Outside status 13 or 5 this does nothing, so back is ignored. For example, at status 2 back
     * is ignored; at status 5 it clears the reset trigger and runs finish().
     */
    private fun finishWhenDone(): Job = MainScope().launch {
        val status = viewModel.statusLiveData().value
        if (status == 13 || status == 5) {
            viewModel.resetTrigger().o(null)
            finish()
        }
    }

    private fun setupCaptcha() {
        // A new Captcha is built on every validateCaptcha call.
        captcha = CaptchaManager.create(this, object : CaptchaListener {
            override fun onReady() {}

            override fun onValidate(result: String?, validate: String?, message: String?) {
                // A null or empty validate token sends no SMS request.
                if (!TextUtils.isEmpty(validate)) {
                    viewModel.sendSms(validate = validate)
                }
            }

            override fun onError(errorCode: Int, msg: String?) {
            }

            override fun onClose(closeTye: Captcha.CloseType?) {
                // 被关闭时调用此接口
                if (closeTye == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            }
        })
    }

    override fun finish() {
        // Status is read when finish() runs, so any path into finish() at status 5 closes the
        // verify screen and posts the event.
        if (viewModel.statusLiveData().value == 5) {
            ActivityStack.getInstance().finishActivity(TFAVerifyActivity::class.java)
            EventCenter.getDefault().post(DataEvent("tfa_reset_success"))
        }
        super.finish()
    }

    /**
     * Every status change resets both steps to the same muted colors.
     */
    private fun applyTint() {
        val list = ColorStateList.valueOf(ThemeManager.getInstance().getAttrColor(this@TFAResetActivity, R.attr.color_c661d1d1d_c66ffffff))
        binding.ivStepTwo.imageTintList = list
        binding.ivStepOne.imageTintList = list
        binding.tvStepTwo.setTextColor(ThemeManager.getInstance().getAttrColor(this@TFAResetActivity, R.attr.color_cb81d1d1d_c99ffffff))
        binding.tvStepOne.setTextColor(ThemeManager.getInstance().getAttrColor(this@TFAResetActivity, R.attr.color_cb81d1d1d_c99ffffff))
    }

    private fun createTintList(): ColorStateList {
        return ColorStateList.valueOf(ThemeManager.getInstance().getAttrColor(this, R.attr.color_c1d1d1d_cd2fc61))
    }

    private fun onStatusChanged(status: Int ?) {
        // Status 2 or 3 shows the steps and the service icon. Status 13 or 5 hides both.
        binding.llSteps.visibility = if (status == 13 || status == 5) View.GONE else View.VISIBLE
        binding.titleBar.ivService.visibility = if (status == 2 || status == 3) View.VISIBLE else View.GONE
        applyTint()
        // Other statuses keep whatever title is already shown.
        when (status) {
            13 -> {
                binding.titleBar.tvTitle.text = getString(R.string.two_factor_authentication)
                binding.titleBar.ivService.visibility = View.GONE
            }
            5 -> {
                binding.titleBar.tvTitle.text = getString(R.string.reset_authenticator)
                binding.titleBar.ivService.visibility = View.GONE //隐藏客服
            }
        }
    }

    private fun onSmsResult(data: TelSmsBeanData?) {
        data?.run {
            // "V10060" stores the SMS code id and starts the captcha. "V50005" shows a one-button
            // dialog. Any other code toasts msgInfo, or shows nothing if msgInfo is null.
            when (resultCode) {
                "V10060" -> {
                    // If data, obj or smsCodeId is null, an empty string is stored.
                    SpUtils.putString("smsCodeId", this.data?.obj?.smsCodeId ?: "")
                    validateCaptcha()
                }
                "V50005" -> {
                    GenericDialog.Builder()
                        .setDetailString(msgInfo)
                        .setOneButton(true)
                        .setOneButtonString(getString(R.string.ok))
                        .show(this@TFAResetActivity)
                }
                else -> msgInfo?.run { ToastUtils.showToast(this) }
            }
        }
    }

    private fun onBackClicked(view: View) {
        finishWhenDone()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onServiceClicked(view: View) {
        openActivity(CustomServiceActivity::class.java)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun validateCaptcha() {
        // Setup must come first: captcha is null until setupCaptcha assigns it, and validate() on
        // null is skipped.
        setupCaptcha()
        captcha?.validate()
    }


    /**
     * super is not called, so system back leaves only through finishWhenDone's status check.
     */
    override fun onBackPressed() {
        finishWhenDone()
    }

    override fun onDestroy() {
        KeyboardUtils.o(window)
        super.onDestroy()
    }

    companion object {
        /**
         * The request may be null. It is stored under "data", the key loadIntentData reads.
         */
        fun start(context: Context, request: ChangePwdRequest?) {
            val intent = Intent(context, TFAResetActivity::class.java)
            intent.putExtra("data", request)
            context.startActivity(intent)
        }
    }
}
