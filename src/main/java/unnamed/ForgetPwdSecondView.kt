package unnamed

import android.os.Bundle

/** The second forgot-password step (enter the code that was sent), as its presenter drives it. */
interface ForgetPwdSecondView {
    fun onMsg(msg: String?)

    /** The code was right: go on to set the new password, with [randValidate] from the captcha. */
    fun navigateToThirdFragment(randValidate: String?)

    /** The account was made with a third-party login: bind it first, with [bundle] as the arguments. */
    fun navigateToLoginBind(bundle: Bundle?)

    fun startCaptchaVerify()

    fun hideKeyboard()

    fun goBack()
}
