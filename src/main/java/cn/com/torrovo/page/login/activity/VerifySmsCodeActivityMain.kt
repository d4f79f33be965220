package cn.com.torrovo.page.login.activity

import android.content.Context
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.profile.activity.fundspwd.SetFundsPwdKycActivity
import cn.com.torrovo.profile.activity.kycLink.ChangeLoginPwdKycActivity
import cn.com.torrovo.profile.activity.kycLink.UpdatePhoneKycActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAChangeActivityMain
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityVerifySmsCodeBinding

/**
 * 短信验证码 (KYC / ASIC flows): entry, resend and check are [VerifySmsCodeBaseActivity]'s; once
 * the code is checked, the KYC or ASIC flow goes on.
 */
abstract class VerifySmsCodeActivityMain<VB : ActivityVerifySmsCodeBinding, VM : VerifySmsCodeViewModel> :
    VerifySmsCodeBaseActivity<VB, VM>() {

    override val views: ActivityVerifySmsCodeBinding
        get() = binding

    companion object {
        /**
         * [account] is the account the code is for; it is only stored when non-empty.
         */
        fun launch(context: Context, signUpRequestBean: SignUpRequestBean?, account: String? = null) =
            start(context, VerifySmsCodeActivity::class.java, signUpRequestBean, "param_account", account)
    }

    override fun navigateToNextStep() {
        val bean = viewModel.signUpRequestBean
        when (bean?.verifySmsCodeType) {
            VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_LOGIN_PWD_KYC,
            VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_LOGIN_PWD_ASIC -> ChangeLoginPwdKycActivity.start(this, bean)
            VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_ADD_KYC,
            VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_FORGET_KYC,
            VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_ADD_ASIC,
            VerifySmsCodeActivity.VerifySmsCodeType.FUNDS_PWD_FORGET_ASIC -> SetFundsPwdKycActivity.launch(this, bean)
            VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_OLD_KYC -> {
                // The old number's txId and code are kept before the new number's code replaces them.
                bean.oldTxId = bean.txId
                bean.oldEmailCode = bean.smsCode
                UpdatePhoneKycActivity.start(this, bean)
            }
            VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_ASIC,
            VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_NEW_KYC -> viewModel.updatePhoneApi()
            VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_TOTP -> {
                bean.fromPage = "from_page_kyc_otp"
                TFAChangeActivityMain.launch(this, bean.tfaCode.orEmpty(), bean)
            }
            null -> Unit
            else -> {
                // The phone is verified: the security page refreshes and this screen closes.
                EventBus.getDefault().post("notice_security_refresh")
                finish()
            }
        }
    }
}
