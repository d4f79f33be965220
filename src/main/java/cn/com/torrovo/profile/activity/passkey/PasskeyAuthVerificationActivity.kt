/*
 * Verifies the user by a passkey assertion, an authenticator code or an emailed code, and opens
 * PasskeyCreatingActivity when the view model reports a passkey or two-factor verification. The
 * check data read from the intent picks the starting layout. Both layouts come from ViewStubs that
 * are inflated on first use and afterwards only switched between VISIBLE and GONE. verifyType
 * holds the current method; it decides which options the switch dialog offers and which view-model
 * call a completed code goes to. Once the view model reports an email code was sent, a countdown
 * on tvResend starts, and that countdown also blocks new send requests.
 */
package cn.com.torrovo.profile.activity.passkey

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.account.CheckPassKeyAnd2fa
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.profile.activity.passkey.viewmodel.PasskeyAuthVerificationViewModel
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAResetActivity
import cn.com.torrovo.widget.dialog.BottomInfoWithIconListDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.UserSession
import unnamed.ActivityPasskeyAuthVerificationBinding
import unnamed.AuthViewBinding
import unnamed.CountdownFormatter
import unnamed.PasskeyAuthRepository
import unnamed.PasskeyViewBinding
import unnamed.SwitchMethodAdapter
import unnamed.SwitchMethodItem
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.setOnSingleClickListener

class PasskeyAuthVerificationActivity : BaseMvvmActivity<ActivityPasskeyAuthVerificationBinding, PasskeyAuthVerificationViewModel>() {

    /**
     * Built once and reused. Each call to showSwitchMethodDialog gives it a new adapter before
     * showing it.
     */
    private val switchDialog: BottomListDialog by lazy {
        BottomListDialog.Builder(this)
            .setTitle(getString(R.string.switch_authentication_method))
            .create()
    }

    /**
     * Replaced on every dialog open, so it always matches the verifyType of that moment.
     */
    private var listAdapter: SwitchMethodAdapter? = null
    /**
     * Stays null until the authenticator stub is inflated. Every use goes through ?. so calls made
     * before then do nothing.
     */
    private var authBinding: AuthViewBinding? = null
    private var passkeyBinding: PasskeyViewBinding? = null
    private var authView: View? = null
    private var passkeyView: View? = null
    /**
     * Null when the intent carries no usable extra. Every check on it then counts as false, so the
     * authenticator view is shown and the passkey and two-factor options do nothing.
     */
    private var checkData: CheckPassKeyAnd2fa.Obj? = null

    //    1,authenticator 2,passkey
    private var verifyType = 1
    // -1 while no countdown is running
    private var countdownSeconds = -1
    /**
     * One shared instance, so removeCallbacks in updateCountdown and onDestroy cancels the same
     * Runnable that was posted.
     */
    private val countdownRunnable by lazy {
        Runnable {
            updateCountdown()
        }
    }
    private val repository by lazy {
        PasskeyAuthRepository(this)
    }
    private val countdownTextColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
    }
    private val resendTextColor by lazy {
        getColor(R.color.ce35728)
    }
    /**
     * Highlights with the same colour tvResend uses once it turns into the enabled "resend" link.
     */
    private val countdownFormatter by lazy {
        CountdownFormatter(
            highlightColor = resendTextColor
        )
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // The safe cast leaves checkData null, rather than throwing, when the extra is missing or
        // of another type.
        checkData = intent.extras?.getSerializable("param_passkey_check") as? CheckPassKeyAnd2fa.Obj
    }

    override fun initView() {
        binding.titleBar.setTitle(getString(R.string.authenticator_verification))
            .setEndIconDrawable(getDrawable(ThemeUtils.getAttrResId(this, R.attr.icon1Cs)))
            .setEndIconClickListener {
                openActivity(HelpCenterActivity::class.java)
            }

        // Only an explicit true shows the passkey view; false or null data falls back to the
        // authenticator view.
        val hasPassKey = checkData?.passKeyStatus == true
        updateVerificationView(hasPassKey)
    }

    private fun updateVerificationView(hasPassKey: Boolean) {
        if (hasPassKey) {
            showPasskeyView()
        } else {
            showAuthenticatorView()
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()

        // authBinding is null here when the passkey view was shown first, so this does nothing in
        // that case. The inflate path in showAuthenticatorView sets the same listener.
        authBinding?.tvNotReceiveCode?.setOnClickListener {
            showNotReceivedDialog()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // The passkey result and the authenticator or email code result both lead to the same next
        // screen.
        viewModel.liveDataVerification.observe(this, Observer {
            openActivity(PasskeyCreatingActivity::class.java)
        })

        viewModel.liveDataTwoFactorVerification.observe(this, Observer {
            openActivity(PasskeyCreatingActivity::class.java)
        })

        // The countdown starts only after the view model confirms the code was sent, not when the
        // request is made.
        viewModel.liveDataSendEmailCode.observe(this, Observer {
            startCountdown()
            launchClearPasswordTask()
        })
    }

    /**
     * Leaves verifyType unchanged. Callers that switch method set it themselves through
     * showEmailVerification or showAuthenticatorVerification.
     */
    private fun showAuthenticatorView() {
        binding.titleBar.setTitle(getString(R.string.authenticator_verification))
        // A ViewStub can be inflated only once, so later calls just make the existing view visible
        // again.
        if (authView == null) {
            authView = binding.authViewStub.inflate()
            authView?.let { view ->
                this.authBinding = AuthViewBinding.bind(view)
                authBinding?.tvSwitchMethod?.addLink(
                    span = getString(R.string.switch_authentication_method)
                ) {
                    this@PasskeyAuthVerificationActivity.showSwitchMethodDialog()
                }

                // Only a completed code is submitted; partial input and changes are ignored.
                authBinding?.passwordView?.setPasswordListener(object : PasswordView.PasswordListener {
                    override fun onPasswordComplete() {
                        // The code is read before clearInput(), which empties the field for the next
                        // attempt.
                        submitAuthCode(authBinding?.passwordView?.password)
                        authBinding?.passwordView?.clearInput()
                    }

                    override fun onPasswordInput(password: String?, isComplete: Boolean) {
                    }

                    override fun onPasswordChanged(changeText: String?) {
                    }
                })

                authBinding?.tvResend?.setOnSingleClickListener {
                    requestEmailCode()
                }
                authBinding?.tvNotReceiveCode?.setOnClickListener {
                    showNotReceivedDialog()
                }
                // Brings up the keyboard for the first code entry.
                launchClearPasswordTask()
            }
        } else {
            authView?.visibility = View.VISIBLE
        }
        passkeyView?.visibility = View.GONE
    }

    private fun showPasskeyView() {
        // Set before the view is built, so a switch dialog opened from here offers the email and
        // authenticator options.
        verifyType = 2
        binding.titleBar.setTitle(getString(R.string.passkey_verification))
        if (passkeyView == null) {
            passkeyView = binding.passkeyViewStub.inflate()
            passkeyView?.let { view ->
                this.passkeyBinding = PasskeyViewBinding.bind(view)
                passkeyBinding?.tvSwitchMethod?.addLink(
                    span = getString(R.string.switch_authentication_method)
                ) {
                    this@PasskeyAuthVerificationActivity.showSwitchMethodDialog()
                }

                passkeyBinding?.verifyButton?.setOnSingleClickListener {
                    verifyPasskeyJson()
                }
            }
        } else {
            passkeyView?.visibility = View.VISIBLE
        }
        authView?.visibility = View.GONE
    }

    private fun verifyPasskeyJson() {
        // Does nothing when there is no challenge JSON to answer.
        val jsonData = checkData?.jsonData ?: return
        lifecycleScope.launch {
            // A null assertion, for example when the passkey step fails, stops here with a toast
            // and no API call.
            val assertionResult = repository.processJsonData(jsonData)
            if (assertionResult == null) {
                ToastUtils.showToast(getString(R.string.data_exception_please_try_again_later))
                return@launch
            }
            // A missing passKeyId is sent as an empty string.
            viewModel.verificationPasskeyApi(assertionResult, checkData?.passKeyId ?: "")
        }
    }

    private fun launchClearPasswordTask() {
        // Waits until the activity is resumed, then after 300 ms opens the keyboard on the code
        // field. It does nothing while authBinding is null.
        lifecycleScope.launchWhenResumed {
            delay(300)
            authBinding?.passwordView?.showKeyboard()
        }
    }

    /**
     * Clearing first stops a half-typed code from being kept across a method change.
     */
    private fun showSwitchMethodDialog() {
        authBinding?.passwordView?.clearInput()
        // 0 is email, 1 authenticator and anything else passkey. Each builds its own option list.
        listAdapter = when (verifyType) {
            0 -> {
                val switchList = arrayListOf<SwitchMethodItem>()
                switchList.add(
                    SwitchMethodItem(
                        getString(R.string.authenticator_verification),
                        false,
                        checkData?.twoFactorUser == true
                    )
                )
                SwitchMethodAdapter(switchList)
            }
            // In authenticator mode the user can move to email or start a two-factor reset.
            1 -> {
                val switchList = arrayListOf<SwitchMethodItem>()
                switchList.add(SwitchMethodItem(getString(R.string.send_otp_via_email), true))
                switchList.add(
                    SwitchMethodItem(
                        getString(R.string.reset_two_factor_authentication),
                        false
                    )
                )
                SwitchMethodAdapter(switchList)
            }
            else -> {
                // From the passkey view the user can move to email or to the authenticator.
                val switchList = arrayListOf<SwitchMethodItem>()
                switchList.add(SwitchMethodItem(getString(R.string.send_otp_via_email), false))
                switchList.add(
                    SwitchMethodItem(
                        getString(R.string.authenticator_verification),
                        false
                    )
                )
                SwitchMethodAdapter(switchList)
            }

        }

        // The click is resolved by comparing the item title with the localized strings, so titles
        // must match those resources exactly.
        listAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = listAdapter?.items?.getOrNull(position)
            val title = item?.title
            when {
                title == getString(R.string.send_otp_via_email) -> {
                    // The authenticator layout is inflated first, so authBinding is non-null before
                    // the email fields are set on it.
                    showAuthenticatorView()
                    this.showEmailVerification()
                }

                title == getString(R.string.authenticator_verification) -> {
                    // Ignored unless the account has two-factor enabled. The dialog still closes
                    // below.
                    if (checkData?.twoFactorUser == true) {
                        showAuthenticatorView()
                        this.showAuthenticatorVerification()
                    }
                }

                title == getString(R.string.passkey_verification) -> {
                    // This branch only matches an item titled passkey_verification. None of the
                    // lists built above contains one.
                    if (checkData?.passKeyStatus == true) {
                        showPasskeyView()
                    }
                }

                title == getString(R.string.reset_two_factor_authentication) -> {
                    TFAResetActivity.start(this)
                }
            }
            // Runs for every item, including reset and the ignored cases.
            switchDialog.dismiss()
        }
        switchDialog.setAdapter(listAdapter)
        switchDialog.show()
    }

    private fun submitAuthCode(authCode: String?) {
        // Email codes go to the email check and authenticator codes to the two-factor check. Any
        // other verifyType, such as the passkey's 2, sends nothing.
        when (verifyType) {
            0 -> {
                viewModel.passKeyValidateEmailCodeApi(authCode)
            }

            1 -> {
                viewModel.twoFactorValidateCodeApi(authCode)
            }
        }
    }

    /**
     * Switch to email verification
     */
    private fun showEmailVerification() {
        verifyType = 0
        authBinding?.tvResend?.visibility = View.VISIBLE
        // When no countdown is running, tvResend shows a disabled "--" placeholder until the send
        // response starts the countdown. A countdown that is already running is left as it is.
        if (countdownSeconds == -1) {
            authBinding?.tvResend?.setTextColor(
                ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
            )
            authBinding?.tvResend?.isEnabled = false
            authBinding?.tvResend?.text = getString(R.string.resend_code_in_x_seconds, "--")
        }
        binding.titleBar.setTitle(getString(R.string.verification))
        authBinding?.let { binding ->
            binding.tvPrompt.text =
                "${getString(R.string.the_verification_code_has_been_sent_to)}:\n${UserSession.getEmail()}"
            binding.authenticatorTipView.visibility = View.GONE
            binding.passwordView.clearInput()
            if (SpManager.isEligibleForWallet()) {
                binding.tvNotReceiveCode.visibility = View.VISIBLE
            }
        }

        // Asks for a new code only when no countdown is running, so switching back to email
        // mid-countdown does not resend.
        requestEmailCode()
        launchClearPasswordTask()
    }

    /**
     * Switch to Authenticator verification
     */
    private fun showAuthenticatorVerification() {
        // Hidden because resending is only for email codes. The countdown keeps running in the
        // background.
        authBinding?.tvResend?.visibility = View.GONE
        verifyType = 1
        binding.titleBar.setTitle(getString(R.string.authenticator_verification))
        authBinding?.let { binding ->
            binding.tvPrompt.text = getString(R.string.authenticator_code)
            binding.authenticatorTipView.visibility = View.VISIBLE
            binding.passwordView.clearInput()
            launchClearPasswordTask()
            if (SpManager.isEligibleForWallet()) {
                binding.tvNotReceiveCode.visibility = View.GONE
            }
        }
    }

    private fun startCountdown() {
        if (countdownSeconds == -1) {
            // Posted with no delay, and updateCountdown decrements first, so the first text shown
            // is 59.
            countdownSeconds = 60
            authBinding?.tvResend?.post(countdownRunnable)
        }
    }

    /**
     * While countdownSeconds is not -1 a countdown is running and the request is skipped.
     */
    private fun requestEmailCode() {
        if (countdownSeconds == -1) {
            viewModel.passKeySendEmailCodeApi()
        }
    }

    private fun updateCountdown() {
        // Trace from 60: the ticks show 59 down to 0 about a second apart. The next tick reaches
        // -1, which enables resend and returns the state to "no countdown", so requestEmailCode
        // works again.
        countdownSeconds--
        if (countdownSeconds < 0) {
            authBinding?.tvResend?.isEnabled = true
            authBinding?.tvResend?.text = getString(R.string.resend)
            authBinding?.tvResend?.setTextColor(resendTextColor)
            // Cancels any further posts of the shared Runnable; otherwise the loop ends simply
            // because it does not post again.
            authBinding?.tvResend?.removeCallbacks(countdownRunnable)
        } else {
            val secondText = countdownSeconds.toString()
            val countdownText = getString(R.string.resend_code_in_x_seconds, secondText)
            authBinding?.tvResend?.setTextColor(countdownTextColor)
            authBinding?.tvResend?.text = countdownFormatter.format(countdownText, secondText)
            authBinding?.tvResend?.isEnabled = false
            // Posting itself again each second keeps the countdown going until it drops below
            // zero.
            authBinding?.tvResend?.postDelayed(countdownRunnable, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending tick from updating views after the activity is destroyed.
        authBinding?.tvResend?.removeCallbacks(countdownRunnable)
    }

    /**
     * Clears the code field, then shows three hint cards and a support link that opens the help
     * center.
     */
    private fun showNotReceivedDialog() {
        authBinding?.passwordView?.clearInput()
        val list = arrayListOf(
            HintLocalData(
                title = getString(R.string.double_check_your_email_address),
                desc = getString(R.string.ensure_you_have_it_correctly),
                imgRes = ThemeUtils.getAttrResId(this, R.attr.imgNotReceiveCodeTips3)
            ),
            HintLocalData(
                title = getString(R.string.check_your_spam_junk_folder),
                desc = getString(R.string.sometimes_the_email_by_mistake),
                imgRes = ThemeUtils.getAttrResId(this, R.attr.imgNotReceiveCodeTips4)
            ),
            HintLocalData(
                title = getString(R.string.wait_a_few_minutes),
                desc = getString(R.string.delays_can_happen_occasionally),
                imgRes = ThemeUtils.getAttrResId(this, R.attr.imgNotReceiveCodeTips2)
            )
        )

        BottomInfoWithIconListDialog.BottomInfoWithIconListDialogBuilder(this)
            .setTitle(getString(R.string.did_not_receive_verification_code))
            .setDataList(list)
            .setLinkText(getString(R.string.contact_support_for_help))
            .setOnLinkListener {
                openActivity(HelpCenterActivity::class.java)
            }.getDialog()
            .show()
    }

}
