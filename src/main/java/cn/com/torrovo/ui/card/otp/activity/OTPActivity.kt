/*
 * Collects a six-digit one-time code and drives its verification through OTPViewModel, with the
 * request bean passed in the launching Intent. The bean's sendCodeType is the shared state here:
 * click handlers and the switch dialog change it, then call sendCode and updateVerifyUi so the
 * server request and the labels follow the same type. Observers react to the view model: a captcha
 * request opens the captcha, a successful send starts the countdown that drives the resend label,
 * and a verify result either closes the flow or relaunches this screen for the next required
 * method. onRestoreData must fill the bean before initData2, which sends the first code unless the
 * type is GOOGLE.
 */
package cn.com.torrovo.ui.card.otp.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.data.card.OtpNoticeBean
import cn.com.torrovo.ui.card.otp.data.OTPSendRequestBean
import cn.com.torrovo.ui.card.otp.dialog.BottomNotReceiveCodeTipsDialog
import cn.com.torrovo.ui.card.otp.vm.OTPViewModel
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.CenterPromptDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityStack
import unnamed.CaptchaManager
import org.greenrobot.eventbus.EventBus
import unnamed.LogUtil
import unnamed.OtpBinding
import unnamed.OtpVerifyManager
import unnamed.SwitchMethodAdapter
import unnamed.ThemeUtils
import unnamed.clickNoRepeat
import unnamed.setOnItemClick
import androidx.core.os.bundleOf

/**
 * @Description 验证码页面 (OTP验证)
 */
class OTPActivity : BaseMvvmActivity<OtpBinding, OTPViewModel>() {


    /**
     * Applied to the resend label once the countdown reaches zero and resending is enabled again;
     * activeColor is used while the countdown is still running.
     */
    private val inactiveColor: Int by lazy {
        this.getColor(R.color.ce35728)
    }

    /**
     * Created anew in showCaptcha on each captcha request, replacing any earlier instance; only
     * the latest one is destroyed in onDestroy.
     */
    private var captcha: Captcha? = null //验证码实例

    private val activeColor: Int by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff)
    }

    /**
     * One dialog shared by the paste toast and the result toasts, so each use sets the icon, the
     * dismiss callback and the content again before show.
     */
    val toastDialog by lazy {
        CenterPromptDialog.CenterPromptDialogBuilder(this)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)//可触摸外部点击关闭
            .create() as CenterPromptDialog
    }

    /**
     * Built once on first use; the current send type is set on it before each show.
     */
    val notReceiveCodeDialog by lazy {
        BottomNotReceiveCodeTipsDialog.Builder(this)
            .build()
    }

    /**
     * Built once; onSwitchMethodClicked gives it a new adapter each time it opens.
     */
    val switchMethodDialog by lazy {
        BottomListDialog.Builder(this)
            .setTitle(getString(R.string.switch_verification))
            .build()
    }

    /**
     * Reads the bean under the same extra key that start writes, whether or not there is saved
     * state; currentType keeps the type from launch, while later switches only change
     * otpSendRequestBean.sendCodeType.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.otpSendRequestBean =
            intent.getParcelableExtra<OTPSendRequestBean>("OTPSendRequestBean")
        viewModel.currentType = viewModel.otpSendRequestBean?.sendCodeType
    }

    // ========== 点击事件处理 ==========
    private fun OTPActivity.onBackClicked() {
        // Each handler first resets the view model's show-view timer, so any tap counts as
        // activity.
        viewModel.resetShowViewTimer()
        finish()
    }

    private fun OTPActivity.onVoiceClicked(view: View) {
        viewModel.resetShowViewTimer()
        // Toggles between PHONE and VOICE: PHONE becomes VOICE, and any other type, including
        // VOICE or null, becomes PHONE. The new code is sent on the new channel before the labels
        // refresh.
        if (viewModel.otpSendRequestBean?.sendCodeType == OTPViewModel.OTPVerifyType.PHONE) {
            viewModel.otpSendRequestBean?.sendCodeType = OTPViewModel.OTPVerifyType.VOICE
        } else {
            viewModel.otpSendRequestBean?.sendCodeType = OTPViewModel.OTPVerifyType.PHONE
        }
        viewModel.sendCode()
        updateVerifyUi()
    }

    private fun OTPActivity.onResendClicked(view: View) {
        viewModel.resetShowViewTimer()
        // Resends on the current type without changing it.
        viewModel.sendCode()
    }

    private fun OTPActivity.onPasteClicked(view: View) {
        viewModel.resetShowViewTimer()
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Takes only the first clip item and keeps its digits, so "Code: 123-456" becomes
        // "123456"; an empty clipboard or a clip with no digits yields an empty string.
        val code = clipboard.primaryClip?.getItemAt(0)?.coerceToText(this)?.toString()?.filter { it.isDigit() }.orEmpty()
        // The success toast appears only when the copied code fills every digit box. It is shown
        // before the code goes in, since a full code is sent for checking and cleared at once.
        if (code.length >= PasswordView.LENGTH) {
            toastDialog
                .setIconRes(R.drawable.icon2_otp_success)
                .dismissAfter(2000) { onPasteToastDismissed() } // 传入回调
            toastDialog
                .setContent(getString(R.string.paste_successful))
                .show()
        }
        // A shorter non-empty code still goes into the boxes, just without the toast; an empty
        // code leaves the input untouched.
        if (code.isNotEmpty()) binding.passwordView.setPassword(code)
    }

    private fun onPasteToastDismissed() {
    }

    private fun OTPActivity.onNotReceiveCodeClicked(view: View) {
        viewModel.resetShowViewTimer()
        // Clears any partial input before opening the dialog.
        binding.passwordView.clearInput()
        notReceiveCodeDialog.setOtpType(viewModel.otpSendRequestBean?.sendCodeType)
        notReceiveCodeDialog.show()
    }

    private fun OTPActivity.onSwitchMethodClicked(view: View) {
        viewModel.resetShowViewTimer()
        binding.passwordView.clearInput()
        val switchMethodAdapter = SwitchMethodAdapter()
        // The closure below keeps this same list, so a tapped position maps to the entry shown;
        // getOrNull ignores a position outside it.
        val dataList = viewModel.switchMethodDataList(this)
        switchMethodAdapter.setList(dataList)
        switchMethodAdapter.setOnItemClick { adapter, itemView, position ->
            switchMethodDialog.dismiss()
            val item = dataList.getOrNull(position) ?: return@setOnItemClick
            viewModel.otpSendRequestBean?.sendCodeType = item.otpType
            // A GOOGLE code comes from an authenticator app, so nothing is sent and only the view
            // model's type changes; other types send a code to the newly chosen channel.
            if(item.otpType== OTPViewModel.OTPVerifyType.GOOGLE){//谷歌验证直接切换
                viewModel.switchType(item.otpType)
            }else{
                viewModel.sendCode()
            }
            // Refreshes titles and buttons for the chosen type in either case.
            updateVerifyUi()
        }
        switchMethodDialog.setAdapter(switchMethodAdapter)
        switchMethodDialog.show()
    }

    private fun OTPActivity.onClearPasswordClicked(view: View) {
        viewModel.resetShowViewTimer()
        binding.passwordView.clearInput()
    }

    // ========== 生命周期方法 ==========
    override fun onInitListener() {
        // Each emission builds and shows a new captcha; its token comes back through
        // sendCodeWithCaptcha.
        viewModel.showCaptchaLiveData.observe(this) {
            showCaptcha()
        }

        viewModel.sendCodeResultLiveData.observe(this){
            //这里是倒计时，失败了就不应该倒计时
            if(it){
                viewModel.handleCountdown()
            }
        }

        // 观察LiveData
        viewModel.countdownLiveData.observe(this) { remainingSeconds ->
            if (remainingSeconds > 0) {
                // While seconds remain, the label reads the resend_in text plus the count, such as
                // "… 42s", and taps are blocked; at 0 or below it returns to the resend_code text
                // and is enabled.
                binding.tvResend.setTextColor(activeColor)
                binding.tvResend.text = getString(R.string.resend_in) + " " + remainingSeconds + "s"
                binding.tvResend.isEnabled = false
            } else {
                binding.tvResend.setTextColor(inactiveColor)  // 恢复颜色
                binding.tvResend.text = getString(R.string.resend_code)
                binding.tvResend.isEnabled = true
            }
        }

        // A null result or an empty nextVerifyList means nothing else needs verifying: when
        // eventTag is not blank the event carrying srcId is posted, then ActivityStack is asked to
        // finish OTPActivity.
        viewModel.verifyCodeSuccessLiveData.observe(this) { result ->
            if(result?.nextVerifyList.isNullOrEmpty()){//代表验证成功了，并没有其他需要验证的了
                if(viewModel.otpSendRequestBean?.eventTag?.isNotBlank() == true){
                    EventBus.getDefault().post(DataEvent(
                        viewModel.otpSendRequestBean?.eventTag.orEmpty(),
                        OtpNoticeBean(viewModel.otpSendRequestBean?.srcId)))
                }
                ActivityStack.getInstance().finishActivity(OTPActivity::class.java)
                return@observe
            }
            //要去验证其他的了,或者其他方式变动了，都重新整理验证方式
            viewModel.sortVerificationMethods(result?.nextVerifyList?.firstOrNull())
                ?.takeIf { it.isNotBlank() }?.let{nextType->
                    val verifyList = result?.nextVerifyList?.firstOrNull()?.split("$")
                        ?.filter { it.isNotEmpty() } as ArrayList<String>?
                    viewModel.otpSendRequestBean?.verifyList = verifyList
                    viewModel.otpSendRequestBean?.sendCodeType=viewModel.getOTPVerifyType(nextType)
                    LogUtil.d("jdoe","排序后下一步需要验证的是${GsonUtil.toJson(verifyList)}" +
                            "，下一步需要验证的是${nextType}")
                    start(this@OTPActivity,viewModel.otpSendRequestBean)
                    finish()
                }?:let {
                    if(viewModel.otpSendRequestBean?.eventTag?.isNotBlank() == true){
                        EventBus.getDefault().post(DataEvent(
                            viewModel.otpSendRequestBean?.eventTag.orEmpty(),
                            OtpNoticeBean(viewModel.otpSendRequestBean?.srcId)))
                    }
                    ActivityStack.getInstance().finishActivity(OTPActivity::class.java)
                }
        }

        // The pair's first value chooses the outcome and the second is the message text. On
        // failure the boxes show an error state that resetPasswordError clears once the 2000 ms
        // toast closes.
        viewModel.showCustomToastDialogLiveData.observe(this){ result ->
            if(result.first){
                toastDialog.setIconRes(R.drawable.icon2_otp_success)
                    .dismissAfter(2000) { onResultToastDismissed() }
                toastDialog.setContent(result.second)
                    .show()
            }else{
                binding.passwordView.setErrorState(true)
                toastDialog.setIconRes(R.drawable.icon2_otp_fail)
                    .dismissAfter(2000) { resetPasswordError() }
                toastDialog.setContent(result.second)
                    .show()
            }
        }

        // True shows the bubble layout and false removes it from layout.
        viewModel.showBubbleLiveData.observe(this){ result->
            binding.bubbleLayout.visibility = if (result) View.VISIBLE else View.GONE
        }
    }

    override fun initData2() {
        //是谷歌验证才不去先发验证码
        if(viewModel.otpSendRequestBean?.sendCodeType != OTPViewModel.OTPVerifyType.GOOGLE){
            viewModel.sendCode()
            viewModel.startShowViewTimer()
        }
    }

    override fun onAfterInit() {
        binding.titleBar.setBackClickListener {
            onBackClicked()
        }
        binding.passwordView.setPasswordListener(object : PasswordView.PasswordListener{
            // Left empty: completion is handled in onPasswordComplete and edits in
            // onPasswordChanged.
            override fun onPasswordInput(password: String?, isComplete: Boolean) {

            }

            override fun onPasswordChanged(text: String?) {
                viewModel.resetShowViewTimer()
            }

            // Only a code of exactly six characters goes on. It is stored in validCodes before
            // verifyCode, since the input is cleared first, and the confirm button is enabled and
            // clicked programmatically before the request.
            override fun onPasswordComplete() {
                val password = binding.passwordView.password
                if (password.length == 6){
                    binding.passwordView.clearInput()
                    viewModel.otpSendRequestBean?.validCodes = password
                    binding.tvConfirm.isEnabled = true
                    binding.tvConfirm.performClick()
                    viewModel.verifyCode()
                }
            }
        })

        // 初始化点击事件
        binding.tvVoice.clickNoRepeat { onVoiceClicked(it) }
        binding.tvResend.clickNoRepeat { onResendClicked(it) }
        binding.tvPaste.clickNoRepeat { onPasteClicked(it) }
        binding.tvNotReceiveCode.clickNoRepeat { onNotReceiveCodeClicked(it) }
        binding.tvSwitchMethod.clickNoRepeat { onSwitchMethodClicked(it) }
        binding.tvClear.clickNoRepeat { onClearPasswordClicked(it) }
    }

    /**
     * Runs when the failure toast closes: it empties the boxes, drops the error state and disables
     * confirm again, as in initView.
     */
    private fun resetPasswordError() {
        binding.passwordView.clearInput()
        binding.passwordView.setErrorState(false)
        binding.tvConfirm.isEnabled = false
    }

    private fun onResultToastDismissed() {
    }

    companion object Launcher {
        /**
         * Stores the bean under the key onRestoreData reads; a null bean is passed along
         * unchanged.
         */
        fun start(context: Context, bean: OTPSendRequestBean?) {
            val intent = Intent(context, OTPActivity::class.java)
            val bundle = bundleOf()
            bundle.putParcelable("OTPSendRequestBean", bean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the captcha if one was made, then clears the references held by
        // OtpVerifyManager.
        captcha?.destroy()
        OtpVerifyManager.clearReferences()
    }

    private fun showCaptcha() {
        // The callback resends the code with the captcha token, keeping the current send type.
        captcha = CaptchaManager.createCaptcha(this) { token -> this.sendCodeWithCaptcha(token) }
        captcha?.validate()
    }

    private fun OTPActivity.sendCodeWithCaptcha(captchaToken: String?) {
        viewModel.sendCode(captchaToken)
    }

    override fun initView() {
        updateVerifyUi()

        binding.tvConfirm.isEnabled = false//按钮是灰色禁止点击的
        // 没有切换方式按钮就直接整个UI隐藏
        if (viewModel.switchMethodDataList(this).isEmpty()) {
            binding.tvSwitchMethod.visibility = View.GONE
        }

        // repeatOnLifecycle restarts this block on every resume, so after each return to the
        // screen the keyboard opens again after a 300 ms delay.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                delay(300)
                binding.passwordView.showKeyboard()
            }
        }
    }

    /*
//验证方式,邮箱/手机/WhatsApp/Zalo/Google
     */
    fun updateVerifyUi(){
        // VOICE shows a message button (leading back to PHONE) only when isHasPhone, while PHONE,
        // null or unknown types fall to the last branch, which shows a voice call button only when
        // isHasVoice. Paste is hidden only for VOICE; GOOGLE hides the recipient, resend and
        // not-received rows, since nothing is sent.
        val type = viewModel.otpSendRequestBean?.sendCodeType
        when (type) {
            OTPViewModel.OTPVerifyType.VOICE -> {
                binding.tvTitle.text = getString(R.string.phone_verification)
                binding.tvSubtitle.text = getString(R.string.enter_verification_code)

                binding.tvSendTo.visibility = View.VISIBLE
                binding.tvSendTo.text = getString(R.string.code_will_be_sent_to)

                binding.tvAccount.visibility = View.VISIBLE
                binding.tvAccount.text = viewModel.showPhone

                //检测到有手机验证方式才展示
                if (viewModel.isHasPhone){
                    binding.tvVoice.visibility = View.VISIBLE
                    binding.tvVoice.text = getString(R.string.message)
                }else{
                    binding.tvVoice.visibility = View.GONE
                }

                binding.tvResend.visibility = View.VISIBLE
                binding.tvNotReceiveCode.visibility = View.VISIBLE
                binding.tvPaste.visibility = View.GONE
            }
            OTPViewModel.OTPVerifyType.EMAIL -> {
                binding.tvTitle.text = getString(R.string.email_verification)
                binding.tvSubtitle.text = getString(R.string.enter_verification_code)

                binding.tvSendTo.visibility = View.VISIBLE
                binding.tvSendTo.text = getString(R.string.code_will_be_sent_to)

                binding.tvAccount.visibility = View.VISIBLE
                binding.tvAccount.text = viewModel.showEmail

                binding.tvVoice.visibility = View.GONE

                binding.tvResend.visibility = View.VISIBLE
                binding.tvNotReceiveCode.visibility = View.VISIBLE
                binding.tvPaste.visibility = View.VISIBLE
            }
            OTPViewModel.OTPVerifyType.WHATSAPP -> {
                binding.tvTitle.text = "WhatsApp "+getString(R.string.verification)
                binding.tvSubtitle.text = getString(R.string.enter_verification_code)

                binding.tvSendTo.visibility = View.VISIBLE
                binding.tvSendTo.text = getString(R.string.code_will_be_sent_to)

                binding.tvAccount.visibility = View.VISIBLE
                binding.tvAccount.text = viewModel.showPhone

                binding.tvVoice.visibility = View.GONE

                binding.tvResend.visibility = View.VISIBLE
                binding.tvNotReceiveCode.visibility = View.VISIBLE
                binding.tvPaste.visibility = View.VISIBLE
            }
            OTPViewModel.OTPVerifyType.ZALO -> {
                binding.tvTitle.text = "Zalo "+getString(R.string.verification)
                binding.tvSubtitle.text = getString(R.string.enter_verification_code)

                binding.tvSendTo.visibility = View.VISIBLE
                binding.tvSendTo.text = getString(R.string.code_will_be_sent_to)

                binding.tvAccount.visibility = View.VISIBLE
                binding.tvAccount.text = viewModel.showPhone

                binding.tvVoice.visibility = View.GONE

                binding.tvResend.visibility = View.VISIBLE
                binding.tvNotReceiveCode.visibility = View.VISIBLE
                binding.tvPaste.visibility = View.VISIBLE
            }
            OTPViewModel.OTPVerifyType.GOOGLE -> {
                binding.tvTitle.text = viewModel.showGoogle
                binding.tvSubtitle.text = getString(R.string.authenticator_app_verification_seconds)

                binding.tvSendTo.visibility = View.GONE

                binding.tvAccount.visibility = View.GONE

                binding.tvVoice.visibility = View.GONE

                binding.tvResend.visibility = View.GONE
                binding.tvNotReceiveCode.visibility = View.GONE
                binding.tvPaste.visibility = View.VISIBLE
            }
            else -> {
                binding.tvTitle.text = getString(R.string.phone_verification)
                binding.tvSubtitle.text = getString(R.string.enter_verification_code)

                binding.tvSendTo.visibility = View.VISIBLE
                binding.tvSendTo.text = getString(R.string.code_will_be_sent_to)

                binding.tvAccount.visibility = View.VISIBLE
                binding.tvAccount.text = viewModel.showPhone

                //检测到有语音验证方式才展示
                if (viewModel.isHasVoice){
                    binding.tvVoice.visibility = View.VISIBLE
                    binding.tvVoice.text = getString(R.string.voice_call)
                }else{
                    binding.tvVoice.visibility = View.GONE
                }

                binding.tvResend.visibility = View.VISIBLE
                binding.tvNotReceiveCode.visibility = View.VISIBLE
                binding.tvPaste.visibility = View.VISIBLE
            }

        }

    }

}
