/*
 * Shows the account's three security flags in a centred popup: password set, two-factor enabled
 * and lock enabled. Each flag sets a status icon and a text colour, one pair for true and another
 * for false. The flags are fixed when the dialog is built, and A() applies them after the layout
 * from getImplLayoutId is inflated.
 */
package cn.com.selnorix.page.security

import android.content.Context
import cn.com.selnorix.R
import com.lxj.xpopup.core.CenterPopupView
import unnamed.DialogSecurityStatusBinding
import unnamed.ThemeManager

class SecurityStatusDialog(
    context: Context,
    private var passwordSet: Boolean,
    private var twoFactorEnabled: Boolean,
    private var lockEnabled: Boolean
) : CenterPopupView(context) {
    private var binding: DialogSecurityStatusBinding? = null
    /**
     * Both drawable IDs are resolved once on first use, then reused by all three rows.
     */
    private val availableResLazy = lazy { R.drawable.right_icon_checkbox_agree_selected }
    private val unavailableResLazy = lazy { R.drawable.draw_bitmap_info_top_c661d1d1d_c66ffffff }

    private fun getAvailableRes() = availableResLazy.value
    private fun getUnavailableRes() = unavailableResLazy.value

    override fun getImplLayoutId(): Int = R.layout.dialog_security_status

    override fun A() {
        // The binding wraps popupImplView, so A() needs that view to exist before it runs. It
        // binds the view and applies every flag in one pass.
        binding = DialogSecurityStatusBinding.bind(popupImplView)
        binding?.ivPasswordStatus?.setImageResource(if (passwordSet) getAvailableRes() else getUnavailableRes())
        binding?.ivTwoFactorStatus?.setImageResource(if (twoFactorEnabled) getAvailableRes() else getUnavailableRes())
        binding?.ivLockStatus?.setImageResource(if (lockEnabled) getAvailableRes() else getUnavailableRes())
        // The colour comes from a theme attribute through ThemeManager, so it matches the current
        // theme.
        binding?.tvPasswordStatus?.setTextColor(ThemeManager.getInstance().getAttrColor(context, if (passwordSet) R.attr.color_c1d1d1d_cccffffff else R.attr.color_cb81d1d1d_c99ffffff))
        binding?.tvTwoFactorStatus?.setTextColor(ThemeManager.getInstance().getAttrColor(context, if (twoFactorEnabled) R.attr.color_c1d1d1d_cccffffff else R.attr.color_cb81d1d1d_c99ffffff))
        binding?.tvLockStatus?.setTextColor(ThemeManager.getInstance().getAttrColor(context, if (lockEnabled) R.attr.color_c1d1d1d_cccffffff else R.attr.color_cb81d1d1d_c99ffffff))
        binding?.viewClose?.setOnClickListener { n() }
    }
}
