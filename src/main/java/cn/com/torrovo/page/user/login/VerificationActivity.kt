/*
 * Supplies two colour properties for VerificationActivityMain from theme attributes, read lazily
 * on first use: the active text colour reuses the title colour, and the countdown text uses the
 * hint colour.
 */
package cn.com.torrovo.page.user.login

import cn.com.torrovo.R
import cn.com.torrovo.page.user.login.model.VerificationModel
import cn.com.torrovo.page.user.login.presenter.VerificationPresenter
import unnamed.ThemeUtils

class VerificationActivity :
    VerificationActivityMain<VerificationPresenter, VerificationModel>() {
    /**
     * The getter is renamed so it does not clash with Activity's own getTitleColor().
     */
    @get:JvmName("verificationTitleColor")
    private val titleColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854) }
    private val hintColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff) }

    override val activeTextColor: Int get() = titleColor

    override val countdownTextColor: Int get() = hintColor
}
