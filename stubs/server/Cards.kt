package server

import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the card issuer (part of [TradingServer]): a verified user with a live account (see
 * [LiveAccounts]) is offered the card in the live account's currency; an application needs the
 * cardholder's address (asked for with code 999207 until it is given; it starts from the address
 * of the user's proof of address), and a complete one is approved at once (apply status "5"): the
 * card is issued active (status "3"), frozen and unfrozen after the security check that each
 * action passes, and each of those operations is listed in the card's history.
 */
internal object Cards {

    class Card(val id: String, val number: String, val tier: String) {
        var status = "3"
        val operations = mutableListOf<JSONObject>()
    }

    /** One user's application: whether made, the address given and the card issued. */
    class Holder(val id: String) {
        var applied = false
        var address: JSONObject? = null
        var card: Card? = null
    }

    private const val TIER = "1"
    private val holders = HashMap<String, Holder>()
    /** The security checks passed (applySecurityVerify), each good for one card action. */
    private val checks = HashSet<String>()

    private fun holder(userId: String) = holders.getOrPut(userId) { Holder(UUID.randomUUID().toString()) }

    private fun record(card: Card, type: Int, note: String?) = card.operations.add(0, JSONObject().put("id", card.operations.size + 1)
        .put("cardId", card.id).put("cardType", "0").put("cardNo", card.number).put("operationType", type).putOpt("note", note)
        .put("createTimeMillis", System.currentTimeMillis()))

    /** [handle] for a verified user with a live account, with their application. */
    private fun offered(handle: (LiveAccounts.Applicant, Holder, JSONObject) -> JSONObject): (JSONObject) -> JSONObject = { params ->
        val user = TradingServer.user
        val applicant = user?.let { LiveAccounts.of(it.id, it.account) }
        when {
            user == null || applicant == null -> TradingServer.fail("Please log in")
            !applicant.verified || applicant.account == null -> TradingServer.fail("Please open and verify your live account first")
            else -> handle(applicant, holder(user.id), params)
        }
    }

    /** [handle] with the user's card, the one that [params] name by cardId. */
    private fun withCard(handle: (Card, JSONObject) -> JSONObject) = offered { _, h, p ->
        h.card?.takeIf { p.optString("cardId").let { id -> id.isEmpty() || id == it.id } }?.let { handle(it, p) } ?: TradingServer.fail("No such card")
    }

    /** The application is complete (documents verified, address given): the issuer approves it and issues the card. */
    private fun issue(applicant: LiveAccounts.Applicant, holder: Holder): Card = holder.card ?: Card(UUID.randomUUID().toString(),
        "4000 **** **** " + applicant.account!!.number.takeLast(4), TIER).also {
        holder.card = it
        record(it, 1, null)
        println("Card ${it.number} issued, to be sent to ${holder.address!!.optString("residenceCity")}")
    }

    private fun checked(params: JSONObject) = checks.remove(params.optString("srcId"))

    val routes: Map<String, (JSONObject) -> JSONObject> = linkedMapOf(
        // the profile's and the wallet's card entry: offered to a verified live user, and the application's state
        "card/wallet-home-card-info" to { _ ->
            val user = TradingServer.user
            if (user == null) TradingServer.fail("Please log in") else {
                val applicant = LiveAccounts.of(user.id, user.account)
                val h = holder(user.id)
                TradingServer.ok(JSONObject().put("enableShowEntrance", applicant.verified && applicant.account != null)
                    .put("cardApplyStatus", if (h.card != null) "5" else "0").put("cardholderId", h.id).put("showPaymentSettingsMenu", h.card != null)
                    .putOpt("cardId", h.card?.id).putOpt("cardNo", h.card?.number).putOpt("cardLevel", h.card?.tier).put("cardType", "0"))
            }
        },
        "apply/query-card-tier-benefits" to offered { a, _, _ ->
            TradingServer.ok(JSONObject().put("tierCode", TIER).put("recommend", true).put("cardCurrency", a.steps["4"]?.optString("currency"))
                .put("issuanceFee", "0").put("applyThreshold", JSONArray()))
        },
        "apply/query-referral-verify-result" to offered { _, _, _ -> TradingServer.ok(JSONObject()) },
        "apply/submit-card-apply" to offered { a, h, p ->
            when {
                p.optString("cardTier") != TIER -> TradingServer.fail("This card is not offered")
                else -> {
                    h.applied = true
                    if (h.address == null) JSONObject().put("code", "999207").put("msg", "Please give the card's address first")
                        .put("data", JSONObject().put("cardholderId", h.id))
                    else TradingServer.ok(JSONObject().put("applyRecordNo", issue(a, h).id).put("cardholderId", h.id)
                        .put("poiStatus", "2").put("poaStatus", "2").put("nextCardTier", ""))
                }
            }
        },
        // the card's address: the one of the proof of address until the user gives theirs
        "apply/query-user-address-info" to offered { a, h, _ ->
            val country = TradingServer.user!!.countryCode
            TradingServer.ok(h.address ?: JSONObject().put("residenceStreet", a.steps["6"]?.optString("address"))
                .put("residenceCity", a.steps["6"]?.optString("cityResidence")).put("residenceCountryId", TradingServer.user!!.countryNum)
                .put("residenceCountry", Locale("", country).getDisplayCountry(Locale.ENGLISH)))
        },
        "apply/complete-user-address" to offered { a, h, p ->
            val missing = listOf("residenceStreet" to "street", "residenceCity" to "city", "residenceCountryId" to "country", "residencePostalCode" to "postal code")
                .firstOrNull { p.optString(it.first).isBlank() }
            if (missing != null) TradingServer.fail("Please enter the ${missing.second}")
            else TradingServer.ok(JSONObject().put("nextCardTier", "")).also { h.address = p; if (h.applied) issue(a, h) }
        },
        // card management: each freeze or unfreeze first passes the security check
        "v1/card/base-info" to withCard { c, _ ->
            TradingServer.ok(JSONObject().put("cardNo", c.number).put("cardStatus", c.status).put("cardLevel", c.tier).put("cardType", "0")
                .put("cardHolderName", TradingServer.user?.let { LiveAccounts.of(it.id, it.account).steps["1"] }?.let { "${it.optString("firstName")} ${it.optString("lastName")}" })
                .put("enableUpgradeLimit", false).put("showPaymentSettingsMenu", true))
        },
        "center/applySecurityVerify" to offered { _, _, _ ->
            val id = UUID.randomUUID().toString()
            checks.add(id)
            TradingServer.ok(JSONObject().put("srcId", id).put("nextVerifyList", JSONArray()))
        },
        "v1/card/freeze" to withCard { c, p ->
            when {
                !checked(p) -> TradingServer.fail("Please pass the security check first")
                c.status != "3" -> TradingServer.fail("The card is already frozen")
                else -> TradingServer.ok(null).also { c.status = "4"; record(c, 2, p.optString("freezeReason")) }
            }
        },
        "v1/card/unfreeze" to withCard { c, p ->
            when {
                !checked(p) -> TradingServer.fail("Please pass the security check first")
                c.status == "3" -> TradingServer.fail("The card is not frozen")
                else -> TradingServer.ok(null).also { c.status = "3"; record(c, 3, null) }
            }
        },
        "v1/card/operate-list" to withCard { c, p ->
            val size = p.optInt("pageSize", 20)
            val page = c.operations.drop((p.optInt("pageNum", 1) - 1) * size).take(size)
            TradingServer.ok(JSONObject().put("total", c.operations.size).put("list", JSONArray(page)))
        },
    )
}
