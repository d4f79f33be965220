/*
 * Supplies the verify screen's list of delivery options, plus a start helper that packs its
 * arguments into intent extras. The options are built once, on first request. They depend on the
 * wallet eligibility flag and the WhatsApp setting, and, when the user is eligible, on the auth
 * types in paramLiveData. Every list ends with an unchecked reset option.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.content.Context
import android.content.Intent
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAVerifyViewModel
import unnamed.AppConfig
import unnamed.TfaParamData
import unnamed.TfaVerifyBinding
import unnamed.VerifyOptionData
import unnamed.VerifyOptionItem

class TFAVerifyActivity : TFAVerifyActivityMain<TfaVerifyBinding, TFAVerifyViewModel>() {

    /**
     * Because lazy keeps the first result, later changes to paramLiveData or to the flags do not
     * change the list.
     */
    private val optionsLazy = lazy {
        if (SpManager.isEligibleForWallet()) {
            val options = mutableListOf<VerifyOptionItem>()

            val authTypes = viewModel.paramLiveData.value?.authTypes

            // With authTypes ["phone"] and WhatsApp on, the list is WhatsApp unchecked, SMS
            // checked, then reset. With ["phone","email"], SMS is unchecked and email checked, so
            // email becomes the default.
            if (authTypes != null && authTypes.contains("phone")) {
                if (AppConfig.isWhatsAppEnabled()) {
                    options.add(
                        VerifyOptionItem(
                            text = getString(R.string.send_otp_via_whatsapp),
                            checked = false,
                        )
                    )
                }
                options.add(
                    VerifyOptionItem(
                        text = getString(R.string.send_otp_via_sms),
                        checked = authTypes.size == 1,
                    )
                )
            }

            // A null authTypes adds neither phone nor email options, leaving only reset.
            if (authTypes != null && authTypes.contains("email")) {
                options.add(
                    VerifyOptionItem(
                        text = getString(R.string.send_otp_via_email),
                        checked = true,
                    )
                )
            }

            options.add(
                VerifyOptionItem(
                    text = getString(R.string.reset_two_factor_authentication),
                    checked = false,
                )
            )

            VerifyOptionData(options)

        } else {
            // When not eligible, auth types are ignored and SMS is the checked option.
            val options = mutableListOf<VerifyOptionItem>()

            if (AppConfig.isWhatsAppEnabled()) {
                options.add(VerifyOptionItem(getString(R.string.send_otp_via_whatsapp), false))
            }
            options.add(VerifyOptionItem(getString(R.string.send_otp_via_sms), true))
            options.add(VerifyOptionItem(getString(R.string.reset_two_factor_authentication), false))

            VerifyOptionData(options)
        }
    }

    override fun getVerifyOptions(): VerifyOptionData {
        return optionsLazy.value
    }

    companion object {
        /**
         * @param loginUrl put into the intent only when not empty.
         */
        fun start(
            context: Context,
            fromType: String,
            vp: TfaParamData? = null,
            bean: SignUpRequestBean? = null,
            loginUrl: String? = null
        ) {
            val intent = Intent(context, TFAVerifyActivity::class.java)
            intent.putExtra("from_type", fromType)
            intent.putExtra("data", vp)
            intent.putExtra("signUpRequestBean", bean)
            // Null and empty URLs both skip the extra, so the receiver sees it absent rather than
            // empty.
            if (loginUrl?.isNotEmpty() == true) {
                intent.putExtra("param_need_login_url", loginUrl)
            }

            context.startActivity(intent)
        }
    }
}
