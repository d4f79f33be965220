package unnamed

/** The first forgot-password step (enter the phone number or email), as its presenter drives it. */
interface ForgetPwdFirstView : LoadingView {
    /** The code was sent: go on to the step that checks it. */
    fun goSecondStep()

    fun startNavigation()

    /** The server wants a captcha before it sends the code. */
    fun validateCaptcha()
}
