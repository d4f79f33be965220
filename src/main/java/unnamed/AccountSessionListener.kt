package unnamed

/**
 * A page that redraws when the quotes and account figures held in memory change. Registered on
 * [AccountSessionManager], it is called on the main thread at each refresh.
 */
interface AccountSessionListener : EventBusSubscriber {

    fun onAccountDataChanged()

    override fun refreshData() {
        onAccountDataChanged()
    }
}

/**
 * A page that shows the user's KYC verification level and deposit state: the view of the
 * copy-trading home presenter, which reports the level and asks for a redraw after a deposit check.
 */
interface KycVerifyLevelListener : StHomepageContract.View {
    fun onKycVerifyLevel(kycInfo: cn.com.torrovo.data.account.KycVerifyLevelObj?)

    fun refreshDepositView()

    override fun showUserLevel(kycInfo: cn.com.torrovo.data.account.KycVerifyLevelObj?) {
        onKycVerifyLevel(kycInfo)
    }

    override fun updateView() {
        refreshDepositView()
    }
}

/** A tab page that reloads its list when the page holding the tabs is pulled to refresh. */
interface RefreshableTab {
    fun onParentRefresh()
}
