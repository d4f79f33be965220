package unnamed

import androidx.core.content.ContextCompat
import cn.com.torrovo.R

/**
 * The trading accounts in the login details dialog, of which the user picks the one whose login
 * details are emailed; the picked account is highlighted in the brand colour.
 */
class LoginDetailsAccountAdapter : LoginHistoryAdapter() {

    override val backgroundHighlight: Int by lazy {
        ContextCompat.getColor(context, R.color.c0e00c79c)
    }

    override val textLight: Int by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
    }

    override val dimTextColor: Int by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)
    }
}
