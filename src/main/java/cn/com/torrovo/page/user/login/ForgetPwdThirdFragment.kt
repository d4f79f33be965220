/*
 * Runs the third step of a password reset. The user enters a new password and its confirmation,
 * both are checked live against length, letter, digit, symbol and match rules, and they are
 * submitted through the presenter only when every rule passes. initParam copies the fragment
 * arguments into the presenter, so later presenter calls such as goEditPwdApi with getRandStr can
 * use those values. The presenter answers through the ForgotPwdView callbacks: startCaptchaVerify
 * runs a captcha, showErrorMessage shows a tip, and onResetPasswordSuccess logs out and unwinds
 * the screens. EventBus registration happens in initParam and is undone in onDestroy.
 */
package cn.com.torrovo.page.user.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.bindEmail.BindEmailActivity
import cn.com.torrovo.page.user.forgotPwdSecond.ForgetPwdSecondModel
import cn.com.torrovo.page.user.forgotPwdSecond.ForgotPwdSecondPresenter
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityStack
import unnamed.CaptchaManager
import unnamed.CharacterFilter
import org.greenrobot.eventbus.EventBus
import unnamed.ForgetPwdThirdBinding
import unnamed.ForgotPwdView
import unnamed.LoadingHelper
import unnamed.PasswordChecker
import org.greenrobot.eventbus.Subscribe
import unnamed.ThemeUtils

class ForgetPwdThirdFragment : BaseFrameFragment<ForgotPwdSecondPresenter, ForgetPwdSecondModel>(), ForgotPwdView {

    /**
     * The binding is inflated once and kept, so onCreateView always returns this same root view.
     */
    val binding: ForgetPwdThirdBinding by lazy {
        ForgetPwdThirdBinding.inflate(layoutInflater)
    }

    private val disabledTextColor: Int by lazy {
        ThemeUtils.getAttrColor(requireActivity(), R.attr.color_c731e1e1e_c61ffffff)
    }

    val enabledTextColor: Int by lazy {
        ThemeUtils.getAttrColor(requireActivity(), R.attr.color_cebffffff_c1e1e1e)
    }

    var captcha: Captcha? = null
    /**
     * Only updateSubmitButton writes this flag, and onClick reads it to block submission until
     * every rule is met.
     */
    var canSubmit = false

    private fun initCaptcha() {
        val mCaptchaListener = object : CaptchaListener {
            override fun onReady() {
            }

            override fun onValidate(result: String?, validate: String?, s: String?) {
                // Only a non-empty validate token triggers the SMS code request, so null or empty
                // results are dropped.
                if (!(validate.isNullOrEmpty())) {
                    presenter.getMobileVerificationCodeApi(validate)
                }
            }

            override fun onError(code: Int, msg: String?) {
            }

            override fun onClose(closeType: Captcha.CloseType) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    // Posting to the main looper runs onVerifySuccessClosed on the UI thread,
                    // after the close callback has returned.
                    Handler(Looper.getMainLooper()).post {
                        onVerifySuccessClosed()
                    }
                }
            }
        }
        captcha = CaptchaManager.createCaptcha(requireContext(), mCaptchaListener)
    }

    override fun initView() {
        super.initView()
        binding.etPwd.setHint(
            getString(R.string.password) + " " + getString(R.string._8_16_characters)
        )
        binding.etConfirmPwd.setHint(getString(R.string.re_enter_password))
        binding.layoutPwdRule.pwdSymbolTv.text =
            getString(R.string.at_least_1_following_characters) + " !@#$%^&*.()"
        // 设置输入过滤器
        binding.etPwd.setFilter(CharacterFilter())
        binding.etConfirmPwd.setFilter(CharacterFilter())
    }

    override fun initListener() {
        super.initListener()
        binding.tvNext.setOnClickListener(this)

        // 新密码输入监听
        binding.etPwd.setTextChangedAction { editable: Editable? ->
            editable?.let {
                // Each field reruns all checks, because the match rule depends on both fields.
                updateValidationStates()
            }
        }

        // 确认密码输入监听
        binding.etConfirmPwd.setTextChangedAction { editable: Editable? ->
            editable?.let {
                updateValidationStates()
            }
        }
        binding.titleBar.setBackClickListener {
            navigateBack()
        }
    }

    private fun navigateBack() {
        NavHostFragment.findNavController(this).popBackStack()
    }

    fun updateValidationStates() {
        val pwd = binding.etPwd.getText()
        // The range is inclusive, so 8 characters pass and 17 characters fail.
        binding.layoutPwdRule.pwdFormatTv.isSelected = pwd.length in 8..16
        binding.layoutPwdRule.pwdLetterTv.isSelected = PasswordChecker.containsLetter(pwd)
        binding.layoutPwdRule.pwdNumberTv.isSelected = PasswordChecker.containsDigit(pwd)
        binding.layoutPwdRule.pwdSymbolTv.isSelected = PasswordChecker.containsSymbol(pwd)
        // An empty password never counts as matched, even when the confirmation is empty too.
        binding.layoutPwdRule.pwdSameTv.isSelected = pwd != "" && binding.etConfirmPwd.getText() == pwd

        updateSubmitButton()
    }

    override fun initData() {
        presenter.apply {
            getWithdrawRestrictionMsgApi(3)
        }
    }

    /**
     * 更新提交按钮状态
     */
    fun updateSubmitButton() {
        val shapeResId: Int
        val textColor: Int

        // These selected flags are set by updateValidationStates, which calls this method after
        // writing them, and all five flags must be true.
        if (binding.layoutPwdRule.pwdFormatTv.isSelected &&
            binding.layoutPwdRule.pwdLetterTv.isSelected &&
            binding.layoutPwdRule.pwdNumberTv.isSelected &&
            binding.layoutPwdRule.pwdSymbolTv.isSelected &&
            binding.layoutPwdRule.pwdSameTv.isSelected
        ) {
            canSubmit = true
            shapeResId = R.drawable.draw_shape_c1e1e1e_cebffffff_r100
            textColor = enabledTextColor
        } else {
            canSubmit = false
            shapeResId = R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100
            textColor = disabledTextColor
        }

        binding.tvNext.setBackgroundResource(shapeResId)
        binding.tvNext.setTextColor(textColor)
    }

    override fun initParam() {
        super.initParam()
        // The guard prevents a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

        // If there are no arguments, the presenter keeps whatever values it already had.
        // smsSendType falls back to "1" and handle_type falls back to 0 when their keys are
        // absent.
        arguments?.let {
            presenter.setEmail(it.getString("email"))
            presenter.setTxId(it.getString("txId"))
            presenter.setRandStr(it.getString("randStr"))
            presenter.setMobile(it.getString("mobile"))
            presenter.setSmsSendType(it.getString("smsSendType", "1"))
            presenter.setCountryCode(it.getString("countryCode"))
            presenter.setCode(it.getString("code"))
            presenter.setHandleType(it.getInt("handle_type", 0))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.tvNext -> {
                // Clicks are ignored until every rule passes. Both passwords are trimmed, and the
                // rand string is the one stored in initParam.
                if (!canSubmit) return
                presenter.goEditPwdApi(
                    binding.etPwd.getText().trim().toString(),
                    binding.etConfirmPwd.getText().trim().toString(),
                    presenter.getRandStr()
                )
            }
        }
    }

    override fun onDestroy() {
        // The keyboard is hidden first, because requireActivity throws once the fragment is
        // detached.
        KeyboardUtil.hideSoftInput(requireActivity().window)
        super.onDestroy()
        captcha?.let {
            it.destroy()
        }
        EventBus.getDefault().unregister(this)
    }

    override fun startCaptchaVerify() {
        initCaptcha()
        captcha?.let { it.validate() }
    }

    override fun hideLoading() {
        LoadingHelper.dismiss(activity)
    }

    override fun showErrorMessage(msg: String?) {
        // A null or blank message leaves the tip unchanged, and nothing here hides the tip again.
        if (!msg.isNullOrBlank()) {
            binding.tvErrorTip.visibility = View.VISIBLE
            binding.tvErrorTip.text = msg
        }
    }

    override fun onValidateCode(randStr: String?) {
    }

    override fun onResetPasswordSuccess() {
        clearLoginState()
        ActivityStack.getInstance().finishActivity(BindEmailActivity::class.java)
        ActivityStack.getInstance().finishActivity(AccountManagerActivity::class.java)
        ActivityStack.getInstance().finishActivity(LoginActivity::class.java)
        // finishActivity is called count - 1 times, leaving one LoginPwdActivity. For example, a
        // count of 3 gives two calls, and a count of 1 or 0 gives none.
        val count = ActivityStack.getInstance().getActivityCount(LoginPwdActivity::class.java)
        if (count > 1) {
            for (i in 1  until count) {
                ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
            }
        }

        // Passing true also pops forgetPwdFirstFragment, so the whole reset flow leaves the back
        // stack.
        NavHostFragment.findNavController(this).popBackStack(R.id.forgetPwdFirstFragment, true)
    }
    /**
     * The MAIN thread mode makes sure focus changes on the views run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag:String){
        // Only the "edittext_cancel_focus" string clears focus, and any other posted string is
        // ignored.
        if (tag=="edittext_cancel_focus"){
            binding.etPwd.clearFocus()
            binding.etConfirmPwd.clearFocus()
        }
    }

    private fun onVerifySuccessClosed() {
    }

    fun clearLoginState() {
        // The exit flag is stored, and the "logout_account" string is broadcast to any EventBus
        // subscribers, which can react to the logout.
        SpManager.setExitStatus(true)
        EventBus.getDefault().post("logout_account")
    }
}
