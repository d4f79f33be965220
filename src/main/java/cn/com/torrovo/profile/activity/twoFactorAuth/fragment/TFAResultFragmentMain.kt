/*
 * Renders the outcome of a two-factor reset, bind or change request, chosen by the shared view
 * model's pageType and the response codes it holds. initData fills in the error or success views
 * and attaches a tappable support email link whose handler opens a mail app and copies the
 * address. initView wires the back-to-settings button, which finishes the two-factor and
 * verification activities and posts a refresh event. Subclasses override supportEmail and
 * linkColor to change the address and the link color.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAChangeActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAChangePromptActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAResetActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFASettingActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.ClipboardUtils
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentTfaResultBinding
import unnamed.ThemeUtils

open class TFAResultFragmentMain : BaseMvvmBindingFragment<FragmentTfaResultBinding>() {

    private val viewModel: TFAViewModel by activityViewModels()

    /**
     * This property is open so a subclass can supply another address; initData reads it for both
     * the message text and the link target.
     */
    open val supportEmail: String = AppConfig.getSupportEmail()

    /**
     * Resolved lazily because requireContext throws before the fragment is attached; the first
     * access happens inside initData.
     */
    open val linkColor: Int by lazy {
        ContextCompat.getColor(
            requireContext(),
            R.color.ce35728
        )
    }

    override fun initData() {
        super.initData()
        // Any pageType other than the three handled strings leaves every result view in its layout
        // state.
        when (viewModel.pageType) {
            "reset" -> {
                binding.vTvCanNotReset.visibility = View.VISIBLE
                // Joins the reset error text and the support email message with a blank line
                // between them; the address is formatted into the second part, so the text passed
                // to addLink contains it.
                binding.vTvCanNotResetContent.text = "${getString(R.string._2fa_reset_error_msg)}\n\n${
                    getString(
                        R.string._2fa_x_email_error_msg, supportEmail
                    )
                }"
                binding.vTvCanNotResetContent.addLink(
                    supportEmail, color = linkColor
                ) {
                    sendEmailForReset()
                }

                val bundle = Bundle()
                bundle.putString("Status", "Contact_OP")
                AnalyticsTracker.logEvent("profile_account_security_2FA_reset_status_page_view",bundle)
            }

            "bind" -> {
                // A null bind result gives a null code, which matches neither branch, so nothing
                // is shown.
                val code = viewModel.tfaBindResult?.code()
                if (code == "V00000") {
                    binding.vTvSuccessful.visibility = View.VISIBLE
                    binding.vTvSettingsContent.text = getString(R.string.two_factor_authentication_2fa_successfully_enabled)
                    val bundle = Bundle()
                    bundle.putString("Status","Successful")
                    AnalyticsTracker.logEvent("profile_account_security_2FA_enable_status_page_view",bundle)
                }else if (code == "V50006") {
                    binding.vTvCanNotReset.visibility = View.VISIBLE

                    binding.vTvCanNotResetContent.text = "${getString(R.string._2fa_bind_error_msg)}\n\n${
                        getString(
                            R.string._2fa_x_email_error_msg, supportEmail
                        )
                    }"
                    binding.vTvCanNotResetContent.addLink(supportEmail, color = linkColor) {
                        sendEmailForBind()
                    }
                }
            }

            "change" -> {
                // Only code V00000 changes the view here; any other code or a null result leaves
                // the layout untouched. The tips text comes from the response's msg field.
                if (viewModel.tfaChangeResult?.code() == "V00000") {
                    binding.vTvSuccessful.visibility = View.VISIBLE
                    binding.vTvSuccessfulTips.visibility = View.VISIBLE
                    binding.vTvSuccessfulTips.text =
                        viewModel.tfaChangeResult?.data?.obj?.msg
                    binding.vTvSettingsContent.text = getString(R.string.two_factor_authentication_2fa_successfully_changed)
                    binding.vTvSettingsContent.setTextColor(
                        ThemeUtils.getAttrColor(requireContext(), R.attr.color_ca61e1e1e_c99ffffff)
                    )
                    val bundle = Bundle()
                    bundle.putString("Status","Successful")
                    AnalyticsTracker.logEvent("profile_account_security_2FA_enable_status_page_view",bundle)
                }
            }
        }
    }

    private fun sendEmailForBind() {
        val intent = Intent(Intent.ACTION_SENDTO)
        val data = Uri.parse("mailto:$supportEmail")
        intent.setData(data)
        // resolveActivity returns null when no installed app handles mailto. In that case nothing
        // starts, but the address is still copied to the clipboard below.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
        ClipboardUtils.copy(
            supportEmail,
            getString(R.string.success)
        )
    }

    private fun sendEmailForReset() {
        val intent = Intent(Intent.ACTION_SENDTO)
        val data = Uri.parse("mailto:$supportEmail")
        intent.setData(data)
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }

        ClipboardUtils.copy(
            supportEmail,
            getString(R.string.success)
        )
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // Publishes page value 5 to every observer of the shared currentPageLiveData each time the
        // base restore hook runs.
        viewModel.currentPageLiveData.value = 5
    }

    override fun initView() {
        // Finishes each listed two-factor and verification activity class through ActivityStack.
        // It then posts the plain string notice_security_refresh on the default EventBus, so only
        // subscribers that accept a String event receive it.
        binding.vTvBackToSettings.setOnClickListener { v ->
            ActivityStack.getInstance().finishActivity(TFAChangePromptActivity::class.java)
            ActivityStack.getInstance().finishActivity(TFAResetActivity::class.java)
            ActivityStack.getInstance().finishActivity(TFASettingActivity::class.java)

            ActivityStack.getInstance().finishActivity(TFABindActivity::class.java)
            ActivityStack.getInstance().finishActivity(TFAChangeActivity::class.java)
            ActivityStack.getInstance().finishActivity(TFAVerifyActivity::class.java)
            ActivityStack.getInstance().finishActivity(VerifySmsCodeActivity::class.java)
            ActivityStack.getInstance().finishActivity(VerifySmsCodeNewActivity::class.java)
            ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)

            EventBus.getDefault().post("notice_security_refresh")
        }
    }
}
