/*
 * Shows the outcome of a two-factor bind, unbind or reset, chosen by the shared TFAViewModel's
 * resultType. A bind waits on bindResult: code V00000 shows the success layout and logs a
 * successful view, and V50006 shows an error with a tappable support address. Unbind and reset
 * show their error text with the same tappable address at once, and unbind also stores false under
 * the user's _user_2fa_binded preference key. Tapping the address opens a mail app if one
 * resolves, copies the address and shows a toast. The done button finishes the host activity.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.config

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import cn.com.selnorix.R
import cn.com.selnorix.common.view.system.LinkSpanTextView
import unnamed.AnalyticsTracker2
import unnamed.BaseFragment
import unnamed.FragmentTfaResultBinding
import unnamed.PreferenceHelper
import unnamed.TFAViewModel
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.UserSession

class TFAResultFragment : BaseFragment() {
    private val viewModel by activityViewModels<TFAViewModel>()

    private val binding by lazy { FragmentTfaResultBinding.inflate(layoutInflater) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return binding.root
    }

    /**
     * Opens a mail compose for the address when some app can handle it, and in every case copies
     * the address and shows the success toast, so the user can still paste it with no mail app
     * installed.
     */
    private fun sendSupportEmailBind(email: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // A bare mailto URI fills in only the recipient, with no subject or body.
        emailIntent.data = Uri.parse("mailto:$email")

        // 确保有应用能够处理此 Intent
        if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(emailIntent)
        }

        // 复制到剪切板
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label is a description of the clip, not text the user pastes.
        val clip = ClipData.newPlainText("label", email)
        clipboard.setPrimaryClip(clip)
        ToastUtils.show(getString(R.string.success))

    }

    /**
     * Same steps as sendSupportEmailBind, used by the link on the unbind error text.
     */
    private fun sendSupportEmailUnbind(email: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:$email")
        // 确保有应用能够处理此 Intent
        if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(emailIntent)
        }
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", email)
        clipboard.setPrimaryClip(clip)
        ToastUtils.show(getString(R.string.success))
    }

    /**
     * Same steps as sendSupportEmailBind, used by the link on the reset error text.
     */
    private fun sendSupportEmailReset(email: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:$email")
        // 确保有应用能够处理此 Intent
        if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(emailIntent)
        }
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", email)
        clipboard.setPrimaryClip(clip)
        ToastUtils.show(getString(R.string.success))

    }

    override fun observeLiveData() {
        super.observeLiveData()

        // The step is set before the branch, so it is 5 whatever resultType holds.
        viewModel.stepSource.value = 5

        // For any other resultType no branch runs and no layout visibility is changed here.
        when (viewModel.resultType) {
            "bind" -> {
                // Only the bind case waits on a result; each non-null emission reruns the code
                // match below.
                viewModel.bindResult.observe(this) {
                    it?.let { data ->
                        when (data.resultCode) {
                            "V00000" -> {
                                binding.layoutSuccess.visibility = View.VISIBLE
                                // The success path hides the pending layout; the error path below
                                // leaves it as it is.
                                binding.layoutPending.visibility = View.GONE
                                binding.tvTitle.text = getString(R.string.two_factor_authentication_2fa_successfully_enabled)
                                AnalyticsTracker2.getInstance().trackEventWithBundle(
                                    "profile_account_security_2FA_enable_status_page_view",
                                    Bundle().apply { putString("Status", "Successful") }
                                )
                            }

                            "V50006" -> {
                                binding.layoutError.visibility = View.VISIBLE
                                // The general error text and the contact line, which has the
                                // support address formatted in, are separated by a blank line.
                                binding.tvErrorMsg.text = getString(R.string._2fa_bind_error_msg) + "\n\n" +
                                        getString(R.string._2fa_x_email_error_msg, "support@brokerage.example")
                                // Turns the address inside the text into a span coloured from the
                                // theme attribute, whose click runs sendSupportEmailBind.
                                LinkSpanTextView.setLink(
                                    binding.tvErrorMsg, "support@brokerage.example",
                                    ThemeManager.getInstance().getColor(requireContext(), R.attr.color_c1d1d1d_cd2fc61)
                                ) { sendSupportEmailBind("support@brokerage.example") }
                            }
                        }
                    }
                }

            }

            "unbind" -> {//解绑结果页面来到这里
                binding.layoutError.visibility = View.VISIBLE
                binding.tvErrorMsg.text = getString(R.string._2fa_unbind_error_msg) + "\n\n" +
                        getString(R.string._2fa_x_email_error_msg, "support@brokerage.example")
                LinkSpanTextView.setLink(
                    binding.tvErrorMsg, "support@brokerage.example",
                    ThemeManager.getInstance().getColor(requireContext(), R.attr.color_c1d1d1d_cd2fc61)
                ) { sendSupportEmailUnbind("support@brokerage.example") }
                // The key is the user id followed by "_user_2fa_binded"; false is written each
                // time this branch runs.
                PreferenceHelper.putBoolean(UserSession.getUserId() + "_user_2fa_binded", false)
                AnalyticsTracker2.getInstance().trackEventWithBundle(
                    "profile_account_security_2FA_disable_status_page_view",
                    Bundle().apply { putString("Status", "Successful") }
                )
            }

            "reset" -> {
                //若走到此页面---重置失败 提示联系客服
                binding.layoutError.visibility = View.VISIBLE
                binding.tvErrorMsg.text = getString(R.string._2fa_reset_error_msg) + "\n\n" +
                        getString(R.string._2fa_x_email_error_msg, "support@brokerage.example")
                LinkSpanTextView.setLink(
                    binding.tvErrorMsg, "support@brokerage.example",
                    ThemeManager.getInstance().getColor(requireContext(), R.attr.color_c1d1d1d_cd2fc61)
                ) { sendSupportEmailReset("support@brokerage.example") }
                // The reset case logs its status as Contact_OP rather than Successful.
                AnalyticsTracker2.getInstance().trackEventWithBundle(
                    "profile_account_security_2FA_reset_status_page_view",
                    Bundle().apply { putString("Status", "Contact_OP") }
                )
            }
        }

    }

    override fun initListener() {
        super.initListener()
        // Finishes the whole host activity rather than stepping back to an earlier screen.
        binding.btnDone.setOnClickListener { requireActivity().finish() }
    }
}
