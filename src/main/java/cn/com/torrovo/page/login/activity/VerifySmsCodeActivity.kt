/*
 * Specialises the SMS verification screen: its theme color becomes the enabled text color, and the
 * alternative-channel views are shown only when AppConfig enables that channel. When the channel
 * is off, updateResendButtons hides those views instead of running the base behaviour. Also
 * defines VerifySmsCodeType, the parcelable list of scenes that use this screen, grouped into KYC
 * and ASIC cases.
 */
package cn.com.torrovo.page.login.activity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.annotation.Keep

import cn.com.torrovo.R
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel

import unnamed.ActivityVerifySmsCodeBinding
import unnamed.AppConfig
import unnamed.ThemeUtils

/**
 * 登录/注册 短信验证码
 */
class VerifySmsCodeActivity :
    VerifySmsCodeActivityMain<ActivityVerifySmsCodeBinding, VerifySmsCodeViewModel>() {

    /**
     * Resolved on first use rather than at construction, because the attribute lookup takes this
     * activity as its context.
     */
    private val themeColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854).toInt()
    }

    companion object {
        fun launch(context: Context, signUpRequestBean: SignUpRequestBean?, account: String? = null) {
            VerifySmsCodeActivityMain.launch(context, signUpRequestBean, account)
        }
    }


    override fun initView() {
        super.initView()

        binding.dividerView.visibility = if (AppConfig.isAlternativeChannelEnabled()) View.VISIBLE else View.GONE
        binding.alternativeView.visibility = if (AppConfig.isAlternativeChannelEnabled()) View.VISIBLE else View.GONE
    }


    override fun getEnabledTextColor(): Int {
        return themeColor
    }

    override fun updateResendButtons() {
        // Reads the flag on every call, so the views follow its current value rather than the one
        // seen in initView.
        if(AppConfig.isAlternativeChannelEnabled()){
            super.updateResendButtons()
        }else{
            binding.alternativeTitleView.visibility = View.GONE
            binding.dividerView.visibility = View.GONE
            binding.alternativeView.visibility = View.GONE
        }
    }





    @Keep
    enum class VerifySmsCodeType : Parcelable {
        // KYC验证场景
        CHANGE_LOGIN_PWD_KYC,           // 修改登录密码 KYC验证
        UPDATE_PHONE_OLD_KYC,           // 更换手机号 KYC验证 - 旧号码验证
        UPDATE_PHONE_NEW_KYC,           // 更换手机号 KYC验证 - 新号码验证
        FUNDS_PWD_ADD_KYC,              // 添加资金密码 KYC验证
        FUNDS_PWD_FORGET_KYC,           // 忘记资金密码 KYC验证

        LOGIN_CHANGE_DEVICE,            // 登录设备变更验证

        CHANGE_TOTP,                    // 修改TOTP

        VERIFY_PHONE_KYC,               // 验证手机 KYC验证
        BIND_PHONE_KYC,                  // 绑定手机 KYC验证

        // ASIC验证场景
        CHANGE_LOGIN_PWD_ASIC,          // 修改登录密码 ASIC验证
        FUNDS_PWD_ADD_ASIC,             // 添加资金密码 ASIC验证
        FUNDS_PWD_FORGET_ASIC,          // 忘记资金密码 ASIC验证
        UPDATE_PHONE_ASIC,              // 更换手机号 ASIC验证
        REGISTER_ASIC;


        override fun describeContents(): Int {
            return 0
        }


        companion object CREATOR : Parcelable.Creator<VerifySmsCodeType> {
            override fun createFromParcel(parcel: Parcel): VerifySmsCodeType {
                // Values are written by name and rebuilt with valueOf, so renaming a constant
                // breaks reading a parcel written with the old name. A null string fails the !!
                // check, and an unknown name throws.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<VerifySmsCodeType?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }
    }
}
