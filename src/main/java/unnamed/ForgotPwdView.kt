package unnamed

/** The last forgot-password step (set the new password), as its presenter drives it. */
interface ForgotPwdView {
    fun startCaptchaVerify()

    fun hideLoading()

    fun showErrorMessage(msg: String?)

    /** The captcha passed, with [randStr] as its result. */
    fun onValidateCode(randStr: String?)

    fun onResetPasswordSuccess()
}
