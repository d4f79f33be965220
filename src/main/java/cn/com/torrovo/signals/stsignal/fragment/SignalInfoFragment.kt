/*
 * Customizes the inherited signal info screen. It uses a lazily resolved theme accent color and
 * underlines the hint text of tvEdit. It shows or hides the three signal views by one AppConfig
 * flag. When the account is not verified, it shows the raw email and phone, or a dash, instead of
 * the base status handling.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import cn.com.torrovo.R
import unnamed.AppConfig
import unnamed.ThemeUtils

class SignalInfoFragment : SignalInfoFragmentMain() {

    /**
     * The color is resolved on first read, because requireContext only works once the fragment is
     * attached.
     */
    override val accentColor: Int
        get() = _lazyThemeColor.value

    private val _lazyThemeColor = lazy {
        ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_c034854)
    }

    override fun initView() {
        super.initView()
        val text = getString(R.string.edit).underline()
        binding.tvEdit.hint = text
        // All three views follow the same AppConfig.isSignalVisible result, so they appear or
        // disappear together.
        binding.viewSignalDivider.visibility = if (AppConfig.isSignalVisible()) View.VISIBLE else View.GONE
        binding.signalTitle.visibility = if (AppConfig.isSignalVisible()) View.VISIBLE else View.GONE
        binding.signalEntry.visibility = if (AppConfig.isSignalVisible()) View.VISIBLE else View.GONE
    }

    override fun updateEmailStatus(email: String?, emailStatus: Int) {
        // Unverified accounts skip the base handling entirely; emailStatus is then ignored, and a
        // null or empty email shows "—".
        if (AppConfig.isVerified()) {
            super.updateEmailStatus(email, emailStatus)
        } else {
            binding.k.text = email.takeIf { !it.isNullOrEmpty() } ?: "—"
        }
    }

    override fun updatePhoneStatus(phone: String?, phoneStatus: Int) {
        if (AppConfig.isVerified()) {
            super.updatePhoneStatus(phone, phoneStatus)
        } else {
            binding.r.text = phone.takeIf { !it.isNullOrEmpty() } ?: "—"
        }
    }

    /**
     * Underlines the whole string; flags value 0 is passed for the span.
     */
    fun String.underline(): SpannableString {
        val spannable = SpannableString(this)
        spannable.setSpan(UnderlineSpan(), 0, spannable.length, 0)
        return spannable
    }
}
