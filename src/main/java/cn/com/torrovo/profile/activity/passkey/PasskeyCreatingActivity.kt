/*
 * Recolours the customer-service link after a failed passkey creation, using a colour from a theme
 * attribute instead of the base class's fixed colour. The colour is looked up once, on the first
 * failure, and then cached.
 */
package cn.com.torrovo.profile.activity.passkey

import cn.com.torrovo.R
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.profile.activity.passkey.viewmodel.PasskeyCreatingViewModel
import unnamed.PasskeyCreatingBinding
import unnamed.ThemeUtils

class PasskeyCreatingActivity : PasskeyCreatingActivityMain<PasskeyCreatingBinding, PasskeyCreatingViewModel>() {

    private val lazyLinkColor = lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854) }

    override fun showCreateResult(isFailed: Boolean) {
        // The base call runs first because it resets the status image and message text and applies
        // its own link span. This block then applies the span again with the theme colour.
        super.showCreateResult(isFailed)
        if (isFailed) {
            LinkSpanTextView.setLinkSpan(
                binding.messageText,
                getString(R.string.customer_service),
                linkColor,
                true
            )
        }
    }

    private val linkColor: Int
        get() = lazyLinkColor.value
}
