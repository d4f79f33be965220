/*
 * Supplies the reset result screen with the support email from AppConfig and a link color read
 * from a theme attribute instead of a fixed color resource.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import cn.com.torrovo.R
import unnamed.AppConfig
import unnamed.ThemeUtils

class TFAResultFragment : TFAResultFragmentMain(){

    override val supportEmail: String = AppConfig.getSupportEmail()

    override val linkColor: Int by lazy {
        ThemeUtils.getAttrColor(
            requireContext(),
            R.attr.color_c1e1e1e_c034854
        )
    }
}
