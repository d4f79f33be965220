package unnamed

/** The first step of binding a phone number to a third-party login, as its presenter drives it. */
interface LoginBindView : LoadingView {
    /** The country code was chosen or restored: show it. */
    fun updateAreaCodeText()

    fun validateCaptcha()

    /** The code was sent: go on to the step that checks it. */
    fun navigateToSecondStep()
}
