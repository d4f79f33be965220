package server

import java.io.File
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the card issuer (part of [TradingServer]): a verified user with a live account (see
 * [LiveAccounts]) is offered the card in the live account's currency. An application needs the
 * issuer's checks passed: the proof of identity (with the face check, which goes with it) by the
 * user's ID document of the account opening if it is of a type that the issuer takes, else by the
 * card's own KYC page (its pictures uploaded, approved at once), and the proof of address by the
 * user's; while one is left, the application is answered 999213 with the checks' states ("2"
 * passed, "0" not sent). It then needs the
 * cardholder's address (asked for with code 999207 until it is given; it starts from the address
 * of the user's proof of address), and a complete one is approved at once (apply status "5"): the
 * card is issued active (status "3"), frozen and unfrozen after the security check that each
 * action passes, and each of those operations is listed in the card's history. The security
 * checks of a payment and of payment without a password also ask for a code sent to the user's
 * phone. Each time the holder reads the active card's details (as to pay a merchant with them),
 * the card network sends the next merchant's charge of merchants.txt (in turn) for the holder to
 * approve with a code or reject in the app; it times out after four minutes, and its result is
 * listed in the card's history.
 */
internal object Cards {

    class Card(val id: String, val number: String, val tier: String) {
        var status = "3"
        val operations = mutableListOf<JSONObject>()
        /** Payment without a password (1 on, 0 off), and the merchants' charges sent: the one waiting, and how many. */
        var frictionless = 0
        var charge: JSONObject? = null
        var charges = 0
    }

    /** One user's application: whether made, the address given and the card issued. */
    class Holder(val id: String) {
        var applied = false
        var address: JSONObject? = null
        var card: Card? = null
        /** The proof of identity sent from the card's KYC page, and the pictures uploaded for it. */
        var poi: JSONObject? = null
        val uploads = HashSet<String>()
    }

    private const val TIER = "1"
    /** The ID types of live-accounts.txt that the issuer takes as proof of identity: a passport or a national ID card. */
    private val ID_TYPES = setOf("1", "2")
    private val holders = HashMap<String, Holder>()
    /** The security checks passed (applySecurityVerify), each good for one card action. */
    private val checks = HashSet<String>()
    /** The checks that wait for the code sent to the user's phone, and the business codes that ask for one. */
    private val waiting = HashSet<String>()
    private val CODED = setOf("CARD_OPEN_PASSWORD_EXEMPT", "PAYMENT_AUTH_CARD")
    /** The merchants that charge cards: name, amount and currency. */
    private val merchants = File("stubs/server/merchants.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.trim().split(Regex("\\s+")).let { w -> Triple(w.dropLast(2).joinToString(" "), w[w.size - 2], w.last()) } }
    private const val CHARGE_MILLIS = 4 * 60_000L

    private fun holder(userId: String) = holders.getOrPut(userId) { Holder(UUID.randomUUID().toString()) }

    private fun record(card: Card, type: Int?, note: String?) = card.operations.add(0, JSONObject().put("id", card.operations.size + 1)
        .put("cardId", card.id).put("cardType", "0").put("cardNo", card.number).putOpt("operationType", type).putOpt("note", note)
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

    /** The issuer's checks: proof of identity, of address and the face check, "2" passed, else "0". */
    private fun kyc(a: LiveAccounts.Applicant, h: Holder): Triple<String, String, String> {
        val poi = if (a.steps["5"]?.optString("idType") in ID_TYPES || h.poi != null) "2" else "0"
        return Triple(poi, if (a.address) "2" else "0", poi)
    }

    /** The card's proof of identity sent with its pictures (named under [files]), or what it lacks. */
    private fun poi(h: Holder, params: JSONObject, files: String): JSONObject {
        val paths = params.optJSONArray(files)?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty()
        return if (paths.isEmpty() || paths.any { it !in h.uploads }) TradingServer.fail("Please upload the document again")
        else TradingServer.ok(null).also { h.poi = params; println("Card KYC: the proof of identity is received and approved") }
    }

    /** The next merchant's charge on [card], as the card network sends it. */
    private fun charge(card: Card): JSONObject {
        val (name, amount, currency) = merchants[card.charges++ % merchants.size]
        val now = System.currentTimeMillis()
        println("Card ${card.number}: $name charges $amount $currency")
        return JSONObject().put("orderNo", UUID.randomUUID().toString()).put("merchantName", name).put("cardNumber", card.number)
            .put("originalAmount", amount).put("originalCurrency", currency).put("estimatedFrozenAmount", amount).put("estimatedFrozenCurrency", currency)
            .put("transactionTime", now).put("serverTime", now).put("expireAt", now + CHARGE_MILLIS).put("authForm", "0")
    }

    /** Ends [card]'s waiting charge with [result], listed in its history. */
    private fun settle(card: Card, result: String) = card.charge?.let {
        card.charge = null
        record(card, null, "${it.optString("merchantName")} ${it.optString("originalAmount")} ${it.optString("originalCurrency")}: $result")
        println("Card ${card.number}: the charge of ${it.optString("merchantName")} is $result")
    }

    /** [handle] with the card's waiting charge, the one that [params] name by orderNo. */
    private fun withCharge(handle: (Card, JSONObject, JSONObject) -> JSONObject) = withCard { c, p ->
        c.charge?.takeIf { it.optLong("expireAt") < System.currentTimeMillis() }?.let { settle(c, "timed out") }
        c.charge?.takeIf { it.optString("orderNo") == p.optString("orderNo") }?.let { handle(c, it, p) }
            ?: JSONObject().put("code", "72004").put("msg", "This payment has timed out")
    }

    /** [handle] with the user's card, the one that [params] name by cardId. */
    private fun withCard(handle: (Card, JSONObject) -> JSONObject) = offered { _, h, p ->
        h.card?.takeIf { p.optString("cardId").let { id -> id.isEmpty() || id == it.id } }?.let { handle(it, p) } ?: TradingServer.fail("No such card")
    }

    /** The application is complete (checks passed, address given): the issuer approves it and issues the card. */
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
                kyc(a, h).toList().any { it != "2" } -> kyc(a, h).let { (poi, poa, pof) ->
                    JSONObject().put("code", "999213").put("msg", "Please complete the card's verification first").put("data", JSONObject()
                        .put("cardholderId", h.id).put("poiStatus", poi).put("poaStatus", poa).put("pofStatus", pof).put("nextCardTier", ""))
                }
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
        "center/applySecurityVerify" to offered { _, _, p ->
            val id = UUID.randomUUID().toString()
            val coded = p.optString("businessCode") in CODED
            if (coded) waiting.add(id) else checks.add(id)
            TradingServer.ok(JSONObject().put("srcId", id).put("nextVerifyList", JSONArray().apply { if (coded) put("SMS") }))
        },
        // a check's code: sent to the user's phone (printed), then checked
        "center/sendMessage" to offered { _, _, p ->
            val id = p.optString("srcId")
            val user = TradingServer.user!!
            if (id !in waiting) TradingServer.fail("This check has ended") else {
                TradingServer.send(user.countryNum + user.tel, "+${user.countryNum} ${user.tel}")
                TradingServer.ok(JSONObject().put("sendStatus", true).put("sendType", "SMS").put("srcId", id).put("leftTime", 60))
            }
        },
        "center/standardVerify" to offered { _, _, p ->
            val id = p.optString("srcId")
            val user = TradingServer.user!!
            when {
                id !in waiting -> TradingServer.fail("This check has ended")
                TradingServer.codes[user.countryNum + user.tel] != p.optString("validCodes") -> TradingServer.fail("The verification code is incorrect")
                else -> TradingServer.ok(JSONObject().put("authFlag", true).put("nextVerifyList", JSONArray()).put("srcId", id).put("leftTime", 0))
                    .also { waiting.remove(id); checks.add(id) }
            }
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
        // the card's details (their page), read after the security check: a merchant then charges the card
        "v1/card/query-sensitive-info" to withCard { c, p ->
            when {
                !checked(p) -> TradingServer.fail("Please pass the security check first")
                else -> TradingServer.ok(JSONObject().put("infoUrl", "${TradingServer.base}card/details/${c.id}"))
                    .also { if (c.status == "3" && c.charge == null && merchants.isNotEmpty()) c.charge = charge(c) }
            }
        },
        // payment without a password: on only after the code check, off at once
        "customer/queryPaymentSetting" to withCard { c, _ -> TradingServer.ok(JSONObject().put("isFrictionless", c.frictionless).put("allowEnableFrictionless", true)) },
        "customer/updatePaymentSetting" to withCard { c, p ->
            val on = p.optInt("isFrictionless")
            if (on == 1 && !checked(p)) TradingServer.fail("Please pass the security check first")
            else TradingServer.ok(JSONObject().put("result", true)).also { c.frictionless = on; println("Card ${c.number}: payment without a password ${if (on == 1) "on" else "off"}") }
        },
        // the card network's charges (3-D Secure): the one waiting, the device that answers it, the way to verify, approved or rejected
        "three-ds/app/orders/pending" to withCard { c, _ ->
            c.charge?.takeIf { it.optLong("expireAt") < System.currentTimeMillis() }?.let { settle(c, "timed out") }
            TradingServer.ok(c.charge)
        },
        "three-ds/app/device/report" to withCharge { _, _, _ -> TradingServer.ok(JSONObject().put("status", "0")) },
        "three-ds/app/auth/status" to withCharge { _, _, _ -> TradingServer.ok(JSONObject().put("verifyMethod", 0)) },
        "three-ds/app/auth/verify" to withCharge { c, o, p ->
            if (!checked(p)) TradingServer.fail("Please pass the security check first") else TradingServer.ok(o).also { settle(c, "approved") }
        },
        "three-ds/app/auth/reject" to withCharge { c, o, _ -> TradingServer.ok(o).also { settle(c, "rejected") } },
        // the card's own KYC: where it is, the pages' data, their pictures and steps
        "customer/query-audit-progress" to offered { a, h, _ ->
            val (poi, poa, pof) = kyc(a, h)
            TradingServer.ok(JSONObject().put("poiAuditStatus", poi).put("poaAuditStatus", poa).put("pofAuditStatus", pof).put("cardholderId", h.id))
        },
        // no identity service of another vendor checks this issuer's users: the card's own page does (obj false)
        "verification/app/sumsub/jump" to offered { _, _, _ -> TradingServer.ok(JSONObject().put("obj", false)) },
        "verificationV2/app/getData" to offered { a, h, _ ->
            TradingServer.ok(JSONObject().put("firstName", a.steps["1"]?.optString("firstName")).put("lastName", a.steps["1"]?.optString("lastName"))
                .put("nationalityId", TradingServer.user!!.countryNum.toInt()).putOpt("walletPoiAuditStatus", h.poi?.let { "2" }))
        },
        "identityProof/app/getAllLastProof" to offered { _, h, _ ->
            TradingServer.ok(JSONObject().putOpt("walletPoi", h.poi?.let { JSONObject().put("id", h.id).put("status", "2") }))
        },
        "cp/api/file/app/upload" to offered { _, h, _ -> TradingServer.ok(JSONObject().put("obj", "card/${UUID.randomUUID()}.jpg".also { h.uploads.add(it) })) },
        "identityProof/app/verificationV2" to offered { _, _, p ->
            listOf("firstName" to "first name", "lastName" to "last name", "idType" to "ID type", "idNumber" to "ID number")
                .firstOrNull { p.optString(it.first).isBlank() || p.optString(it.first) == "0" }?.let { TradingServer.fail("Please enter your ${it.second}") }
                ?: if (p.optString("idType") !in ID_TYPES) TradingServer.fail("Please give a passport or a national ID card") else TradingServer.ok(null)
        },
        "identityProof/app/updateUserIdAddress" to offered { _, h, p -> poi(h, p, "filePathList") },
        "identityProof/app/attach_new_document" to offered { _, h, p -> poi(h, p, "docPaths") },
        "apply/submit-kyc-audit" to offered { _, _, p -> TradingServer.ok(null).also { println("Card KYC: step ${p.optString("kycType")} sent for review") } },
        "v1/card/operate-list" to withCard { c, p ->
            val size = p.optInt("pageSize", 20)
            val page = c.operations.drop((p.optInt("pageNum", 1) - 1) * size).take(size)
            TradingServer.ok(JSONObject().put("total", c.operations.size).put("list", JSONArray(page)))
        },
    )

    /** The page of a card's details that query-sensitive-info names. */
    fun html(path: String): String? = holders.values.mapNotNull { it.card }.firstOrNull { path.endsWith("card/details/${it.id}") }?.let {
        "<html><body><p>${it.number}</p><p>${TradingServer.user?.let { u -> LiveAccounts.of(u.id, u.account).steps["1"] }?.let { s -> "${s.optString("firstName")} ${s.optString("lastName")}" }.orEmpty()}</p></body></html>"
    }
}
