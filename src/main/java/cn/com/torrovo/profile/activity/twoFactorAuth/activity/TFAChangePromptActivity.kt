/*
 * Restyles the change-prompt screen's image after the shared setup runs: it clears the background
 * and padding and tints the image with a theme attribute color.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import android.content.res.ColorStateList
import cn.com.torrovo.R
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.ThemeUtils
import unnamed.TfaChangePromptBinding

class TFAChangePromptActivity : TFAChangePromptActivityMain<TfaChangePromptBinding, TFAViewModel>() {

    /**
     * Resolved on first access, with this activity's theme, and then cached for later reads.
     */
    private val tintColorLazy = lazy {
        ThemeUtils.getAttrColor(
            this,
            R.attr.color_c1e1e1e_c034854
        )
    }

    private val tintColor
        get() = tintColorLazy.value

    override fun initView() {
        super.initView()
        binding.imageView.run {
            background = null
            setPadding(0, 0, 0, 0)
            imageTintList = ColorStateList.valueOf(tintColor)
        }
    }
}
