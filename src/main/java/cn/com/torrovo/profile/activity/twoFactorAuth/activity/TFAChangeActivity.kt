/*
 * Binds TFAChangeActivityMain to the change-screen binding and TFAViewModel, and supplies a
 * theme-resolved active text colour.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.content.res.ColorStateList
import cn.com.torrovo.R
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.ActivityTfaChangeBinding
import unnamed.ThemeUtils

class TFAChangeActivity : TFAChangeActivityMain<ActivityTfaChangeBinding, TFAViewModel>() {

    private val activeTextColors by lazy {
        ColorStateList.valueOf(ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854))
    }

    /**
     * Returns the lazily built colour, so the theme attribute is resolved once, on first read.
     */
    override val activeTextColor: ColorStateList
        get() = activeTextColors
}
