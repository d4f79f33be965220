package unnamed

/** The page that checks a code sent by SMS or email, as its presenter drives it. */
interface VerificationView : LoadingView {
    /** The server wants a captcha before it sends the code of [type] again. */
    fun showCaptcha(type: Int)

    /** The server refused the code that was entered. */
    fun showVerifyFailed()

    fun finish()
}
