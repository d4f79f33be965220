package unnamed

/** The page that checks a code sent by SMS or email, as its presenter drives it. */
interface VerificationView {
    /** The server wants a captcha before it sends the code of [type] again. */
    fun showCaptcha(type: Int)
}
