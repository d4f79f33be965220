/*
 * A subclass of TFABindActivityMain that adds only a text tint read from the theme and a launch
 * helper. launch forwards its arguments unchanged to TFABindActivityMain.start, with bean and
 * extra defaulting to null.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.content.Context
import android.content.res.ColorStateList
import cn.com.torrovo.R
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.ActivityTfaBindBinding
import unnamed.getAttrColor

class TFABindActivity : TFABindActivityMain<ActivityTfaBindBinding, TFAViewModel>() {

    /**
     * Resolved lazily, so the theme attribute is read on first use, when the activity has its
     * theme. Every later get returns that same ColorStateList.
     */
    private val tintColorStateList by lazy {
        ColorStateList.valueOf(getAttrColor(R.attr.color_c1e1e1e_c034854))
    }

    override val primaryTextColors: ColorStateList
        get() = tintColorStateList

    companion object {
        fun launch(context: Context, title: String, bean: SignUpRequestBean? = null, extra: String? = null) {
            TFABindActivityMain.start(context, title, bean, extra)
        }
    }
}
