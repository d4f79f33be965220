/*
 * Runs the screen that turns off two-factor authentication. The header and step bar follow the
 * view model's state value, and the screen reacts to each SMS send result. On every state change
 * the step row is shown or hidden, the step icons and text are re-tinted, and the title and
 * help-center icon are chosen. An SMS result with code "V10060" stores the returned smsCodeId and
 * then builds and shows a captcha. A non-empty validate token from that captcha calls sendSmsCode
 * again. Back and the header's left icon close the screen only while the state is 12 or 5.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.config

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.dialog.GenericDialog
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAUnBindViewModel
import com.blankj.utilcode.util.KeyboardUtils
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.ActivityTfaUnbindBinding
import unnamed.CaptchaManager
import unnamed.ThemeUtils
import unnamed.ToastUtils

// 2fa关闭界面
class TFAUnBindActivity : BaseMvvmActivity<ActivityTfaUnbindBinding, TFAUnBindViewModel>() {
    /**
     * Stays null until the first "V10060" result, then is replaced with a new instance on every
     * validateCaptcha call.
     */
    var captcha: Captcha? = null


    /**
     * In any state other than 12 or 5, back does nothing and the activity stays open.
     */
    override fun onBackPressed() {
        checkStateAndFinish()
    }

    override fun onDestroy() {
        KeyboardUtils.unregisterSoftInputChangedListener(window)
        super.onDestroy()
    }

    override fun onInitListener() {
        super.onInitListener()
        viewModel.stateLiveData.observe(this) { integer ->
            binding.llStep.visibility = if (integer != 12&& integer != 5) View.VISIBLE else View.GONE
            applyTintColors()
            // The help-center icon shows only for states 2, 3 and 4. States 12 and 5 also hide it
            // again below, where they set their own titles.
            val showService = integer == 2 || integer == 3 || integer == 4
            binding.mHeaderBar.ivRight.visibility = if (showService) View.VISIBLE else View.GONE

            // State 12 restores the default title, while state 5 switches to the
            // disable-authenticator title.
            if (integer == 12) {
                binding.mHeaderBar.tvTitle.text = getString(R.string.two_factor_authentication)
                binding.mHeaderBar.ivRight.visibility = View.GONE
            }
            if (integer == 5) {
                binding.mHeaderBar.tvTitle.text = getString(R.string.disable_authenticator)
                binding.mHeaderBar.ivRight.visibility = View.GONE
            }
        }
        viewModel.smsResultLiveData.observe(this) { it ->
            it?.let {
                // A null result is ignored. A non-null result is routed by its code string.
                when (it.code()) {
                    "V50005" -> {
                        // Code "V50005" shows the server message in a dialog with one OK button
                        // instead of a toast.
                        val informationDialog = GenericDialog.Builder()
                            .setDetailString(it.message())
                            .setOneButton(true)
                            .setOneButtonString(getString(R.string.ok))
                        informationDialog.show(this)
                    }

                    "V10060" -> {
                        // If data or obj is missing, an empty id is stored and the captcha still
                        // opens.
                        val smsCodeId = it.data?.obj?.smsCodeId ?: ""
                        SpManager.setSmsCodeId(smsCodeId)
                        validateCaptcha()
                    }

                    else -> {
                        // Every other code, including any success code, only toasts the server
                        // message.
                        it.message().let { msg ->
                            ToastUtils.showToast(msg)
                        }
                    }
                }
            }
        }
    }

    override fun initData2() {
        super.initData2()
        viewModel.init("unbind")
    }

    override fun initView() {
        binding.mHeaderBar.tvTitle.text = getString(R.string.two_factor_authentication)
        binding.mHeaderBar.ivLeft.setOnClickListener { view ->
            checkStateAndFinish()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        //跳转客服
        binding.mHeaderBar.ivRight.setOnClickListener { view ->
            openActivity(HelpCenterActivity::class.java)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    override fun onPreInit() {
        super.onPreInit()
        viewModel.setRequireCheck(true)
    }


    /**
     * 检查状态并退出页面
     */
    fun checkStateAndFinish() = MainScope().launch {
        // A null state matches neither 12 nor 5, so the activity stays open.
        viewModel.stateLiveData.value.let { state ->
            if (state == 12|| state == 5) {
                finish()
            }
        }
    }

    /**
     * 步骤图标与文字着色
     */
    fun applyTintColors() {
        // The three icons share one tint list, while the three labels take their colour from a
        // second theme attribute.
        val tintList =
            ColorStateList.valueOf(ThemeUtils.getAttrColor(this, R.attr.color_c661d1d1d_c66ffffff))
        binding.ivStep3.imageTintList = tintList
        binding.ivStep2.imageTintList = tintList
        binding.ivStep1.imageTintList = tintList
        binding.tvStep3.setTextColor(ThemeUtils.getAttrColor(this, R.attr.color_cb81d1d1d_c99ffffff))
        binding.tvStep2.setTextColor(ThemeUtils.getAttrColor(this, R.attr.color_cb81d1d1d_c99ffffff))
        binding.tvStep1.setTextColor(ThemeUtils.getAttrColor(this, R.attr.color_cb81d1d1d_c99ffffff))
    }

    //这里可以初始化验证码
    fun initCaptcha() {
        val captchaListener: CaptchaListener = object : CaptchaListener {
            override fun onClose(closeType: Captcha.CloseType) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            }

            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // A null or empty validate token sends nothing, so no SMS request follows.
                if (!TextUtils.isEmpty(validate)) {
                    // This is the second half of the loop: the captcha result goes back to
                    // sendSmsCode, whose answer arrives at smsResultLiveData again.
                    viewModel.sendSmsCode(validateCode = validate)
                }
            }

            override fun onError(code: Int, msg: String) {
            }
            override fun onReady() {
            }
        }
        // A new Captcha is created on every call, wired to this activity and the listener above.
        captcha = CaptchaManager.createCaptcha(this, captchaListener)
    }

    fun validateCaptcha() {
        // The captcha is rebuilt before each validate, so every run uses a fresh instance with the
        // current listener.
        initCaptcha()
        captcha?.validate()
    }

    companion object {
        fun start(context: Context) {
            // The intent carries no extras; the screen gets all of its state from the view model.
            context.startActivity(Intent(context, TFAUnBindActivity::class.java))
        }
    }
}
