package unnamed

import android.content.Context

/**
 * The logged-in trading account as the quote socket and the trade pages need it, read from the
 * session.
 */
object AccountUtil {
    fun isLoggedIn(): Boolean = UserSession.isLoggedIn()

    /** Account type: "3" demo, "5" copy trading, "1" and "6" live. */
    fun getAccountType(): String = UserSession.getAccountType()

    fun isCopyAccount(): Boolean = UserSession.isStAccount()

    fun getCurrency(): String = UserSession.getCurrency()

    fun account(): String = UserSession.getAccountNo()

    fun serverId(): String = UserSession.getServerId()

    fun userId(): String = UserSession.getUserId()

    /** Whether floating profit is shown without the commission; it is included unless set. */
    fun isProfitExcludingCommission(): Boolean =
        AppContextProvider.getContext().getSharedPreferences("trade_settings", Context.MODE_PRIVATE).getBoolean("profit_excluding_commission", false)
}
