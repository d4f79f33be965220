/*
 * Runs passkey registration. The view model is asked for registration JSON, and its observer
 * passes the JSON to a coroutine that checks device support, creates the credential through the
 * helper and uploads the response. The upload also sends the challenge parsed from the same JSON.
 * Errors switch the screen to a failure state with a customer-service link. An unsupported device
 * instead gets a dialog that closes this screen and related passkey screens. Any verification
 * result posts two EventBus notices and closes the screen. showCreateResult is open so that a
 * subclass can restyle the failure message.
 */
package cn.com.torrovo.profile.activity.passkey

import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.data.account.PasskeyRegisterData
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.profile.activity.passkey.viewmodel.PasskeyCreatingViewModel
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.launch
import unnamed.ActivityStack
import org.greenrobot.eventbus.EventBus
import unnamed.UrlConfig
import unnamed.PasskeyCreatingBinding
import unnamed.PasskeyHelper
import unnamed.ThemeUtils
import unnamed.UnsupportedPasskeyException
import unnamed.ViewClickUtils

open class PasskeyCreatingActivityMain<VB  : PasskeyCreatingBinding,VM:PasskeyCreatingViewModel> : BaseMvvmActivity<PasskeyCreatingBinding, PasskeyCreatingViewModel>() {

    private val passkeyHelper by lazy { PasskeyHelper(this) }

    override fun initView() {
        binding.titleBar.setTitle(getString(R.string.passkey))
            .setEndIconDrawable(getDrawable(ThemeUtils.getAttrResId(this, R.attr.icon1Faq)))
            .setEndIconClickListener {
                openFaqPage()
            }
        // The default argument shows the in-progress state before any request has been sent.
        showCreateResult()
    }

    private fun retryRegister() {
        // The screen is reset to in-progress before new JSON is requested. The observer in
        // onInitListener restarts registration when that JSON arrives.
        showCreateResult(false)
        requestRegisterJson()
    }

    private fun startPasskeyRegistration(x: String) {
        // lifecycleScope ties the suspend registration to this activity's lifecycle.
        lifecycleScope.launch {
            registerPasskey(x)
        }
    }

    // Both support checks must pass before the credential is created and its response uploaded.
    private suspend fun registerPasskey(x: String) {
        if (!passkeyHelper.isPasskeySupported()) {
            showUnsupportedDialog()
            showCreateResult(true)
            return
        }
        if (!passkeyHelper.isCredentialServiceAvailable()) {
            showUnsupportedDialog()
            showCreateResult(true)
            return
        }
        // Parsed only to read the challenge. If u is null, an empty challenge string is uploaded.
        val u = GsonUtil.fromJson(x, PasskeyRegisterData::class.java)
        // The callback handles creation errors. An unsupported-passkey error shows the dialog,
        // which hides loading. Any other error shows the failure state and changes the retry
        // button label to "try again". The upload happens only when a non-null result is returned.
        val he = passkeyHelper.createPasskey(x) {e->
            if (e is UnsupportedPasskeyException) {
                showUnsupportedDialog()
            } else {
                hideLoading()
                showCreateResult(true)
                binding.retryButton.text = getString(R.string.try_again)
            }
        }
        he?.let {
            viewModel.upLoadRegisterJsonDataApi(it.registrationResponseJson, u?.challenge ?: "")
        }

    }

    private fun requestRegisterJson() {
        viewModel.getRegisterJsonDataApi()
    }

    open fun showCreateResult(isFailed: Boolean = false) {
        binding.statusImage.setImageResource(
            ThemeUtils.getAttrResId(
                this, if (isFailed)
                    R.attr.imgSecurityPasskeyCreatingFailed
                else
                    R.attr.imgSecurityPasskeyCreating
            )
        )
        // The failure state links the customer-service phrase in a fixed colour, which
        // PasskeyCreatingActivity re-applies with a theme colour.
        if (isFailed) {
            binding.messageText.text = getString(R.string.unable_to_create_customer_service)
            LinkSpanTextView.setLinkSpan(
                binding.messageText,
                getString(R.string.customer_service),
                getColor(R.color.ce35728), true
            )
        } else {
            binding.messageText.text = getString(R.string.creating_passkey)
        }
    }

    override fun initData2() {
        super.initData2()
        // This is the first request of the screen's flow, made after base data initialisation.
        requestRegisterJson()
    }

    fun showUnsupportedDialog() {
        hideLoading()
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.current_version_of_support_passkeys))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .setOnSingleButtonListener {
                // Pressing OK also closes the verification and settings screens, so the user is
                // not returned into the passkey flow.
                ActivityStack.getInstance()
                    .finishActivity(PasskeyAuthVerificationActivity::class.java)
                ActivityStack.getInstance().finishActivity(PasskeySettingActivity::class.java)
                finish()
            }
            .build()
            .show()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // The message text opens the help center in both states, not only when it shows the
        // failure link.
        ViewClickUtils.clickNoRepeat(binding.messageText) {
            openActivity(HelpCenterActivity::class.java)
        }
        ViewClickUtils.clickNoRepeat(binding.retryButton) {
            retryRegister()
        }
    }
    override fun onInitListener() {
        super.onInitListener()
        // Null JSON is ignored, so registration starts only for a real payload.
        viewModel.livedataRegisterJsonData.observe(this) {
            it?.let {
                startPasskeyRegistration(it)
            }
        }
        // This path switches to the failure state but leaves the retry button label unchanged,
        // unlike the createPasskey error callback.
        viewModel.livedataCreatePasskeyFailed.observe(this) {
            showCreateResult(true)

        }

        // The emitted value is not inspected: any emission is treated as completion.
        viewModel.livedataVerificationResult.observe(this) {
            ActivityStack.getInstance().finishActivity(PasskeyAuthVerificationActivity::class.java)
            EventBus.getDefault().post("notice_passkey_result")
            EventBus.getDefault().post("notice_security_refresh")
            finish()
        }
    }

    private fun openFaqPage() {
        // The end icon in the title bar opens the help URL in the HTML page activity.
        NewHtmlActivity.startPage(this, UrlConfig.getHelpUrl())
    }
}
