/*
 * Restyles the prompt image after the base setup has run. It drops the image's background and
 * padding and tints it with a theme color, which is resolved once on first use because
 * requireContext needs an attached fragment.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import android.content.res.ColorStateList
import cn.com.torrovo.R
import unnamed.FragmentTfaResetPromptBinding
import unnamed.ThemeUtils

class TFAResetPromptFragment : TFAResetPromptFragmentMain<FragmentTfaResetPromptBinding>() {

    private val promptColor by lazy {
        ThemeUtils.getAttrColor(
            requireContext(),
            R.attr.color_c1e1e1e_c034854
        )
    }

    override fun initView() {
        super.initView()

        binding.vIv.apply {
            background = null
            setPadding(0, 0, 0, 0)
            imageTintList = ColorStateList.valueOf(promptColor)
        }
    }
}
