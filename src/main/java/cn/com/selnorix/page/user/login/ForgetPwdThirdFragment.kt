/*
 * Last step of the forgot-password flow: the user enters a new password twice and submits it with
 * the randStr that came from the code-verification step. Every edit re-checks five rules (length,
 * digit, mixed case, special character, match), records each result as a rule row's selected
 * state, and sets submitEnabled and the button look from those states. A tap on the button goes to
 * the presenter's goEditPwd only when all rules pass. On success onPasswordReset clears the local
 * session through logout, closes account, email and login screens, and leaves the navigation flow.
 * A message string event clears input focus, and a restriction message is shown when a non-blank
 * one is delivered.
 */
package cn.com.selnorix.page.user.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import cn.com.selnorix.R
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import cn.com.selnorix.page.user.bindEmail.BindEmailActivity
import cn.com.selnorix.page.user.forgotPwdSecond.ForgetPwdSecondModel
import cn.com.selnorix.page.user.forgotPwdSecond.ForgotPwdSecondPresenter
import cn.com.selnorix.page.user.loginPwd.LoginPwdActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountDataManager
import unnamed.ActivityStack
import unnamed.AppComponent
import unnamed.AppStatusUtils
import unnamed.BaseMvpFragment
import unnamed.CaptchaManager
import unnamed.EmailValidator
import unnamed.ForgetPwdThirdBinding
import unnamed.ForgotPwdSecondView
import unnamed.PasswordInputFilter
import unnamed.ProductDataManager
import unnamed.PushManager
import unnamed.SpUtils
import unnamed.UserSession
import unnamed.lt2
import unnamed.vn9

class ForgetPwdThirdFragment : BaseMvpFragment<ForgotPwdSecondPresenter, ForgetPwdSecondModel>(),
    ForgotPwdSecondView {
    private val binding by lazy { ForgetPwdThirdBinding.inflate(layoutInflater) }
    /**
     * True only while all five rule rows are selected; updateSubmitButton is the only place that
     * sets it.
     */
    var submitEnabled = false
    var captcha: Captcha?=null
    override fun onClick(v: View){
        super.onClick(v)
        when(v.id){
            R.id.ivLeft->findNavController().navigateUp()
            R.id.ivRight->openActivity(CustomServiceActivity::class.java)
            R.id.tvNext->{
                // Taps on a disabled-looking button are ignored rather than sent to the presenter.
                if (!submitEnabled) return
                // Both entries are trimmed before sending, and randStr is the token forwarded by
                // the previous step.
                presenter.goEditPwd(
                    binding.etNewPwd.text.trim().toString(),
                    binding.etConfirmPwd.text.trim().toString(),
                    presenter.randStr
                )
            }
        }
    }

    override fun showCaptcha() {
        initCaptcha()
        captcha?.validate()
    }

    override fun initData() {
        presenter.getWithdrawRestrictionMsg(3)
    }

    override fun initParam() {
        super.initParam()
        if (!lt2.c().j(this))
            lt2.c().q(this)
        arguments?.let{
            presenter.email = it.getString("email")
            presenter.txId = it.getString("txId")
            // randStr is read only here; the second step never reads it back, it only produces it.
            presenter.randStr = it.getString("randStr")
            presenter.mobile = it.getString("mobile")
            // Defaults to "1" when absent, matching the second step's default.
            presenter.smsSendType = it.getString("smsSendType", "1")
            presenter.countryCode = it.getString("countryCode")
            presenter.code = it.getString("code")
            presenter.handleType = it.getInt("handle_type",0)
        }
    }

    override fun initListener() {
        super.initListener()
        // Both fields trigger validation because the match rule depends on the pair, not just the
        // new password.
        binding.etConfirmPwd.addTextChangedCallback { editable ->
            if (editable != null) refreshValidation()
        }
        binding.etNewPwd.addTextChangedCallback { editable ->
            if (editable != null) refreshValidation()
        }
        binding.svRoot.ivLeft.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
    }

    override fun initView() {
        super.initView()
        binding.svRoot.tvTitle.text = getString(R.string.reset_password)
        binding.etNewPwd.hint = getString(R.string.password) + " " + getString(R.string._8_16_characters)
        binding.etConfirmPwd.hint = getString(R.string.re_enter_password)
        // The rule label lists the special characters after the translated text, with the dollar
        // sign escaped for Kotlin templates.
        binding.ruleList.tvRuleSpecial.text = getString(R.string.at_least_1_following_characters) + " !@#\$%^&*.()"
        // The same filter is applied to both fields so the two entries are restricted alike.
        binding.etNewPwd.setFilter(PasswordInputFilter())
        binding.etConfirmPwd.setFilter(PasswordInputFilter())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return binding.root
    }

    override fun onCodeVerified(random: String) {

    }

    /**
     * Session data is cleared first, then the account, email and login activities are finished,
     * then navigation pops past the first forgot-password screen.
     */
    override fun onPasswordReset() {
        //清除全部登录态
        logout()
        ActivityStack.getInstance().finishActivity(BindEmailActivity::class.java)
        ActivityStack.getInstance().finishActivity(AccountManagerActivity::class.java)
        ActivityStack.getInstance().finishActivity(LoginActivity::class.java)

        // finishActivity runs num - 1 times, e.g. num = 3 gives two calls over indices 1 and 2;
        // num of 0 or 1 makes no call.
        val num = ActivityStack.getInstance().getActivityCount(LoginPwdActivity::class.java)
        if(num > 1){
            for (index in 1 until num){
                ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
            }
        }
        findNavController().popBackStack(R.id.forgetPwdFirstFragment,true)
    }

    /**
     * Push binding, symbol list and several stored flags are cleared for every account; the branch
     * below decides the remaining cleanup.
     */
    fun logout(){
        PushManager.unbindPush()
        ProductDataManager.getInstance().getSymbolList().clear()
        lt2.c().l("subscribe_topic")
        SpUtils.put("red_point_state",false)
        lt2.c().l("point_remind_msg_hide")
        SpUtils.remove("search_history_key")
        SpUtils.put("exit_status",true)
        // A live account also clears account data and its position and pending-order lists;
        // otherwise the connection is cleared and AppStatusUtils is reset.
        if (UserSession.isLiveAccount()){
            AccountDataManager.getInstance().clearData()
            AppComponent.getInstance().disconnect()
            AppComponent.getInstance().clearData()
            ProductDataManager.getInstance().getPositionList().clear()
            ProductDataManager.getInstance().getPendingOrderList().clear()
        }else{
            AppComponent.getInstance().disconnect()
            AppComponent.getInstance().clearData()
            AppStatusUtils.reset()
        }
        lt2.c().l("logout_account")
    }

    @vn9(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: String) {
        when (event) {
            "edittext_cancel_focus" -> {
                binding.etNewPwd.clearFocus()
                binding.etConfirmPwd.clearFocus()
            }
        }
    }

    private fun refreshValidation() {
        val pwd = binding.etNewPwd.text
        // The range is inclusive: 8 and 16 characters pass, 7 and 17 do not, e.g. "Abcdef1!" (8)
        // passes.
        binding.ruleList.tvRuleLength.isSelected = (pwd.length in 8..16)
        binding.ruleList.tvRuleNumber.isSelected = EmailValidator.containsNumber(pwd)
        binding.ruleList.tvRuleCase.isSelected = EmailValidator.containsUpperAndLowerCase(pwd)
        binding.ruleList.tvRuleSpecial.isSelected = EmailValidator.containsSpecialChar(pwd)
        binding.ruleList.tvRuleMatch.isSelected = pwd!="" && binding.etConfirmPwd.text == pwd
        updateSubmitButton()
    }

    /**
     * A null or blank description leaves tvError in its current state rather than hiding it.
     */
    override fun showWithdrawRestrictionMsg(desc: String?) {
        if (!desc.isNullOrBlank()) {
            binding.tvError.visibility = View.VISIBLE
            binding.tvError.text = desc
        }
    }

    /**
     * The selected flags on the rule rows act as the stored rule results, so this reads them
     * instead of re-checking the text.
     */
    private fun updateSubmitButton() {
        if (binding.ruleList.tvRuleLength.isSelected &&
            binding.ruleList.tvRuleNumber.isSelected &&
            binding.ruleList.tvRuleCase.isSelected &&
            binding.ruleList.tvRuleSpecial.isSelected &&
            binding.ruleList.tvRuleMatch.isSelected
        ) {
            submitEnabled = true
            // Enabled state uses the same accent background the second step uses for its active
            // buttons.
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvNext.setTextColor(ContextCompat.getColor(requireContext(),R.color.c1d1d1d))
        } else {
            submitEnabled = false
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.tvNext.setTextColor(ContextCompat.getColor(requireContext(),R.color.cffffff))
        }
    }

    override fun onDestroy() {
        KeyboardUtils.o(requireActivity().window)
        super.onDestroy()
        captcha?.destroy()
        lt2.c().t(this)
    }

    /**
     * Works like the second step's captcha setup: a non-empty validate token triggers
     * getVerificationCode, and errors are not reported.
     */
    fun initCaptcha(){
        val listener= object : CaptchaListener {
            override fun onReady() {}
            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // validate 为二次验证参数
                if(!TextUtils.isEmpty(validate)){
                    presenter.getVerificationCode(validate?:"")
                }
            }
            override fun onError(errorCode: Int, msg: String?) {}

            override fun onClose(closeType: Captcha.CloseType) {
                val handler = Handler(Looper.getMainLooper())
                when (closeType) {
                    Captcha.CloseType.VERIFY_SUCCESS_CLOSE -> handler.post {

                    }
                    else -> {}
                }
            }
        }

        captcha = CaptchaManager.getCaptcha(requireContext(),listener)
    }
}
