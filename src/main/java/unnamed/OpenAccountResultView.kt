package unnamed

/** The result page of an account opening level, as its presenter drives it. */
interface OpenAccountResultView {
    fun showTicket()

    fun showBanner()

    fun showAccountStatus()
}
