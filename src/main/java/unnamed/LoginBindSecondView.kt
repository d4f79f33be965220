package unnamed

/** The second step of binding a phone number to a third-party login (enter the code). */
interface LoginBindSecondView {
    /** The server wants a captcha before it sends the code again. */
    fun showCaptcha()
}
