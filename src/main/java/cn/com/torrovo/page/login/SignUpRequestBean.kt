/*
 * Holds the fields gathered for sign-up, login and code verification in one mutable parcelable
 * object, so it can be passed between screens. Every property is a nullable or defaulted var, so
 * an instance can start empty and be filled in step by step.
 */
package cn.com.torrovo.page.login

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import kotlinx.parcelize.Parcelize
import unnamed.AppConfig
import unnamed.BusinessCode

/**
 * Keep stops code shrinking from removing or renaming the class; Parcelize generates the parcel
 * code only from primary constructor properties, so a property declared in the class body would
 * not survive parcelling.
 */
@Keep
@Parcelize
data class SignUpRequestBean(
    var mobile: String? = null,
    var email: String? = null,
    var pwd: String? = null,
    var fundsPwd: String? = null,
    var referral: String? = null,
    var countryCode: String? = null,
    var countryName: String? = null,
    var countryNum: String? = null,
    var styleType: Int = 1,

    var smsCode: String? = null,

    //login
    var handleType: LoginHandleType? = LoginHandleType.PHONE,
    var sendCodeType: SendCodeType? = SendCodeType.PHONE,
    var thirdHandleType: ThirdHandleType? = null,

    var readingProtocol: Boolean? = null,

    var countryId:String? = null,
    var txId:String? = null,
    var verifyEmailCodeType:VerifyEmailCodeActivity.VerifyEmailCodeType? = null,
    var verifySmsCodeType:VerifySmsCodeActivity.VerifySmsCodeType? = null,
    var validateType:Int? = 1,
    var fromPage:String? = null,
    var tfaCode: String? = null, // tfa 验证码
    var oldTxId: String? = null,
    var oldEmailCode: String? = null,
    var otpSensorsScene: VerifySmsCodeViewModel.OTPSensorsScene? = null,
    var businessCode: BusinessCode? = null,
    var businessId: String? = null,
    var srcId: String? = null,
    var srcToken: String? = null,
): Parcelable {

    /**
     * The answer depends only on countryNum, passed unchanged and possibly null to
     * AppConfig.isAsicCountry; countryCode, countryId and countryName play no part.
     */
    fun jumpAsicModel(): Boolean {
        return AppConfig.isAsicCountry(this.countryNum)
    }

}
