package server

import java.util.Currency
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the broker's wallet (part of [TradingServer]): opened for a verified user (see
 * [LiveAccounts]), it holds the money of the user's live account, in that account's currency, as one
 * funding account; the totals, the currencies held and the accounts that the wallet's home lists are
 * worked out from that balance. No money has moved through the wallet, so a currency's movements are
 * none, and nothing is put in an earn product.
 */
internal object Wallet {

    private fun amount(value: Double) = String.format(Locale.ENGLISH, "%.2f", value)

    /** The wallet's home: its total, the currency held and the funding account (accountType 1). */
    private fun home(applicant: LiveAccounts.Applicant): JSONObject {
        val account = applicant.account
        val balance = amount(account?.balance ?: 0.0)
        val currency = applicant.steps["4"]?.optString("currency").orEmpty()
        val currencies = JSONArray()
        if (account != null) currencies.put(JSONObject().put("currency", currency)
            .put("currencyWholeName", runCatching { Currency.getInstance(currency).getDisplayName(Locale.ENGLISH) }.getOrDefault(currency))
            .put("balance", balance).put("currencyValue", balance).put("availableBalance", balance).put("availableFiatBalance", balance)
            .put("frozen", "0.00").put("frozenFiat", "0.00").put("totalYield", "0.00").put("totalFiatYield", "0.00"))
        return TradingServer.ok(JSONObject().put("totalFiatBalance", balance).put("totalFiatAvailableBalance", balance)
            .put("currencyAccounts", currencies)
            .put("accountAssetRes", JSONArray().put(JSONObject().put("accountType", 1).put("totalFiatBalance", balance)
                .put("availableBalance", balance).put("percentage", 100.0))))
    }

    private fun opened(handle: (LiveAccounts.Applicant, JSONObject) -> JSONObject): (JSONObject) -> JSONObject = { params ->
        val applicant = TradingServer.user?.let { LiveAccounts.of(it.id, it.account) }
        when {
            applicant == null -> TradingServer.fail("Please log in")
            !applicant.verified -> TradingServer.fail("Please complete your verification to open the wallet")
            else -> handle(applicant, params)
        }
    }

    val routes: Map<String, (JSONObject) -> JSONObject> = linkedMapOf(
        "wallet/base-info" to { _ ->
            TradingServer.user?.let { LiveAccounts.of(it.id, it.account) }?.let {
                TradingServer.ok(JSONObject().put("openWalletAccountFlag", it.verified).put("openTradingAccountFlag", it.account != null))
            } ?: TradingServer.fail("Please log in")
        },
        // the home of several accounts (the funding one and the earn one) once a live account's money is in it
        "home/show-overview-earn" to opened { a, _ -> TradingServer.ok(JSONObject().put("show", a.account != null)) },
        "wallet/home-overview" to opened { a, _ -> home(a) },
        "wallet/home-funding" to opened { a, _ -> home(a) },
        "wallet/home-earn" to opened { _, _ -> TradingServer.ok(JSONObject().put("totalFiatBalance", "0.00").put("totalFiatYield", "0.00").put("productHoldRes", JSONArray())) },
        "wallet/flow-list" to opened { _, p ->
            TradingServer.ok(JSONObject().put("currentPage", p.optInt("pageNum", 1)).put("totalPage", 0).put("totalCount", 0).put("data", JSONArray()))
        },
    )
}
