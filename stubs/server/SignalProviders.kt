package server

import org.json.JSONObject

/**
 * Stand-in for the trading server's signal providers and public profiles (part of [TradingServer];
 * StrategyTradeApi's account/openCondition, account/get-deposit-authority-amount, account/update/authorityAccepted,
 * user/become-signal, the provider centre's strategy/signal/providerCenter, strategy/signal/multi-account-summary,
 * agent-link/totals and signal/get; HgwApiService's userForum):
 * a user becomes a provider once the copy-trading account's equity reaches [DEPOSIT] and the authority agreement
 * is accepted; the centre counts the user's [Strategies]; the public profile shows the user's nickname as last set.
 */
internal object SignalProviders {

    /** The equity (USD) that the copy-trading account needs before its owner may provide signals. */
    const val DEPOSIT = 500

    private fun depositAccepted(u: TradingServer.User) = u.stAccount.balance + u.stAccount.profit >= DEPOSIT

    private fun summary(u: TradingServer.User): JSONObject = JSONObject().put("stUserId", u.id).put("nickname", u.nickname).put("avatar", "")
        .put("publicStrategyCount", Strategies.of(u).count { it.state == Strategies.PUBLIC }.toString())
        .put("maxStrategyCount", MAX_STRATEGIES.toString()).put("copiers", "0").put("allowToCreateStrategy", u.provider)

    private const val MAX_STRATEGIES = 10

    /** The served paths (each by the end of its path), for the signed-in user. */
    val routes: Map<String, (TradingServer.User, JSONObject) -> JSONObject> = linkedMapOf(
        "account/openCondition" to { u, _ ->
            TradingServer.ok(JSONObject().put("authorityAccepted", u.authorityAccepted.toString()).put("depositAccepted", depositAccepted(u).toString()))
        },
        "account/get-deposit-authority-amount" to { _, _ -> TradingServer.ok(DEPOSIT.toString()) },
        "account/update/authorityAccepted" to { u, _ -> u.authorityAccepted = true; TradingServer.ok(null) },
        "user/become-signal" to { u, _ ->
            when {
                !depositAccepted(u) -> TradingServer.fail("Please deposit at least $DEPOSIT USD first")
                !u.authorityAccepted -> TradingServer.fail("Please accept the authority agreement first")
                else -> { u.provider = true; TradingServer.ok(null) }
            }
        },
        // the provider centre: the summary and its counts, from the user's strategies
        "strategy/signal/providerCenter" to { u, _ ->
            TradingServer.ok(summary(u).put("followers", "0").put("copyAum", "0").put("totalReceivedProfit", "0").put("unpaidAmount", "0"))
        },
        "strategy/signal/multi-account-summary" to { u, _ -> TradingServer.ok(summary(u)) },
        "agent-link/totals" to { _, _ -> TradingServer.ok(JSONObject().put("pending", "0")) },
        // the public profile and its nickname
        "signal/get" to { u, _ -> TradingServer.ok(JSONObject().put("nickname", u.nickname).put("profilePictureUrl", "")) },
        "userForum/getUserForum" to { u, _ ->
            TradingServer.ok(JSONObject().put("userNick", u.nickname).put("crmUserId", u.id).put("email", u.email).put("phoneNum", u.tel)
                .put("signcontent", u.signature).put("emailStatus", if (u.email.isEmpty()) 0 else 2))
        },
        "userForum/update" to { u, p ->
            val nickname = p.optString("userNick").trim()
            if (nickname.length < 4) TradingServer.fail("Please enter at least 4 characters")
            else TradingServer.ok(JSONObject().put("userNick", nickname)).also { u.nickname = nickname; u.signature = p.optString("signcontent", u.signature) }
        },
    )
}
