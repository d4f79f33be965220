/*
 * A centered popup that shows whether passkey, two-factor and lock protection are on, using the
 * flags passed to its constructor. When the popup is created, it binds the layout named by
 * getImplLayoutId, then gives each feature row a tick or info icon and a full or dimmed text
 * color. The close view dismisses the popup and reports the click for analytics.
 */
package cn.com.torrovo.page.security

import android.content.Context
import android.view.View
import cn.com.torrovo.R
import com.lxj.xpopup.core.CenterPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.SecurityStatusBinding
import unnamed.ThemeUtils

open class SecurityStatusDialogMain(
    context: Context,
    private var hasPassword: Boolean,
    private var hasPassKey: Boolean,
    private var hasTwoFA: Boolean,
    private var hasLock: Boolean
): CenterPopupView(context) {
    /**
     * Stays null until onCreate binds the inflated layout, so reading it earlier gives null.
     */
    var binding: SecurityStatusBinding? = null

    // Icon shown for an enabled security feature
    private val availableRes: Int by lazy {
        R.drawable.icon2_cb_tick_circle_c00c79c
    }

    // Icon shown for a security feature that is not enabled
    private val unavailableRes: Int by lazy {
        R.drawable.draw_bitmap2_info_2_12x12_c1e1e1e_cebffffff
    }

    override fun onCreate() {
        // popupImplView holds the layout from getImplLayoutId, so it must be bound before any row
        // is styled.
        binding = SecurityStatusBinding.bind(popupImplView)

        // The text color is resolved from a theme attribute: the full color when the feature is
        // on, the dimmed one when it is off.
        binding?.tvPassKey?.setTextColor(
            ThemeUtils.getAttrColor(
                context,
                if (hasPassKey) R.attr.color_c1e1e1e_cebffffff else R.attr.color_ca61e1e1e_c99ffffff
            )
        )
        binding?.ivPassKey?.setImageResource(if (hasPassKey) availableRes else unavailableRes)

        binding?.ivTwoFA?.setImageResource(if (hasTwoFA) availableRes else unavailableRes)
        binding?.ivLock?.setImageResource(if (hasLock) availableRes else unavailableRes)

        binding?.tvTwoFA?.setTextColor(
            ThemeUtils.getAttrColor(
                context,
                if (hasTwoFA) R.attr.color_c1e1e1e_cebffffff else R.attr.color_ca61e1e1e_c99ffffff
            )
        )
        binding?.tvLock?.setTextColor(
            ThemeUtils.getAttrColor(
                context,
                if (hasLock) R.attr.color_c1e1e1e_cebffffff else R.attr.color_ca61e1e1e_c99ffffff
            )
        )

        binding?.closeView?.setOnClickListener { view ->
            onInfoClick(view)
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_security_status

    private fun onInfoClick(view: View) {
        // The popup is dismissed first, then the click is passed to the analytics helper.
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
