package cn.com.torrovo.page.user.loginPwd

import cn.com.torrovo.data.profile.TelegramGetBotIdObjBean
import unnamed.LoadingView

/**
 * A page of the password login (the login entry, the password step), as LoginPwdPresenter drives
 * it.
 */
interface LoginPwdView : LoadingView {

    /** The e-mail code needs a captcha first; after it, the code of [bizType] is requested again. */
    fun showVerificationRequired(email: String?, pwd: String?, bizType: String?)

    /** The e-mail code was sent under [txId]: open the page that checks it. */
    fun navigateToVerifyCode(email: String?, pwd: String?, txId: String?, bizType: String?)

    /** The SMS code needs a captcha first; after it, the code is requested again. */
    fun navigateToSmsVerify(userTel: String?, mobile: String?, countryCode: String?, code: String?, pwd: String?)

    /** The server answered the passkey challenge: let the credential manager sign it. */
    fun startPasskeyVerify(jsonData: String?, passkeyId: String?)

    /** The Telegram bot to authorise with. */
    fun showTelegramBotId(bean: TelegramGetBotIdObjBean?)

    /** The login needs a captcha before it is sent again. */
    fun showSecurityCheck()

    /** The account waits for approval. */
    fun showPendingApproval()

    /** The Telegram account is not bound to a login yet. */
    fun showTelegramBind()

    /** The account has no password yet. */
    fun showNeedPassword()

    /** The account is frozen. */
    fun showAccountFrozen()
}
