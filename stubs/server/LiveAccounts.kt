package server

import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the broker's back office that opens live accounts (part of [TradingServer]): it keeps
 * the answers of each account-opening step as the app saves them (hgw/user-api/bsn/verification/process),
 * refuses a step that lacks a field the step requires, opens the user's live account (its own
 * [Trading.Account], with no money until it is funded) once the personal details and the account's
 * platform, type and currency are saved, and keeps the document pictures uploaded. The user is verified
 * once the proof of identity (step "5") and the proof of address (step "6") are submitted with their
 * pictures; the verification levels that the app shows are worked out from that. The platforms, account
 * types, currencies and ID types on offer are those of live-accounts.txt.
 */
internal object LiveAccounts {

    /** What one user has sent: each step's answers, the pictures uploaded and the live account opened. */
    class Applicant(val demo: Trading.Account) {
        val steps = HashMap<String, JSONObject>()
        val uploads = HashSet<String>()
        var account: Trading.Account? = null
        var type: Type? = null
        private fun documents(step: String, field: String) = (steps[step]?.optJSONArray(field)?.length() ?: 0) > 0
        val identity get() = documents("5", "idDocList")
        val address get() = documents("6", "poaDocList")
        val verified get() = identity && address

        /** The live account as the account manager lists it. */
        fun json(): JSONObject? = account?.let {
            JSONObject().put("acountCd", it.number).put("accountServer", "1").put("accountDealType", type?.dealType).put("state", "2")
                .put("accountTypeName", type?.name).put("isArchive", false)
        }
    }

    private val lines = File("stubs/server/live-accounts.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.trim().split(Regex("\\s+"), limit = 6) }
    private val platforms = lines.filter { it[0] == "platform" }.map { it[1] to it.drop(2).joinToString(" ") }
    /** Each platform's account types: number, name, deal type and currencies. */
    class Type(val platform: String, val number: Int, val name: String, val dealType: String, val currencies: List<String>)
    private val types = lines.filter { it[0] == "type" }.map { Type(it[1], it[2].toInt(), it[3], it[4], it[5].split(",")) }
    private val idTypes = lines.filter { it[0] == "idtype" }.map { it[1].toInt() to it.drop(2).joinToString(" ") }

    /** The fields that each step must carry, and how the message names each one. */
    private val REQUIRED = mapOf(
        "1" to listOf("firstName" to "first name", "lastName" to "last name", "dob" to "date of birth", "email" to "e-mail address"),
        "4" to listOf("tradingPlatform" to "trading platform", "accountType" to "account type", "currency" to "account currency"),
        "5" to listOf("idType" to "ID type", "idSerialNum" to "ID number"),
        "6" to listOf("address" to "address", "cityResidence" to "city", "poaDocList" to "proof of address"),
    )

    private val applicants = HashMap<String, Applicant>()

    fun of(userId: String, demo: Trading.Account) = applicants.getOrPut(userId) { Applicant(demo) }

    /** The applicant signed in, or none. */
    private fun current() = TradingServer.user?.let { of(it.id, it.account) }

    private fun signedIn(handle: (Applicant, JSONObject) -> JSONObject): (JSONObject) -> JSONObject =
        { params -> current()?.let { handle(it, params) } ?: TradingServer.fail("Please log in") }

    private fun missing(value: Any?) = value == null || value == JSONObject.NULL || value.toString().isBlank() ||
        value.toString() == "0" || (value is JSONArray && value.length() == 0)

    /** Saves one step of [params] ("step" and its answers), or names the first required field it lacks. */
    private fun save(applicant: Applicant, params: JSONObject): JSONObject {
        val step = params.optString("step")
        val required = REQUIRED[step] ?: return TradingServer.fail("Unknown step")
        // the proof of identity is saved first without its pictures, which come with the upload
        val fields = required + listOf("idDocList" to "ID document").filter { step == "5" && params.has(it.first) }
        fields.firstOrNull { missing(params.opt(it.first)) }?.let { return TradingServer.fail("Please enter your ${it.second}") }
        for (list in listOf("idDocList", "poaDocList")) {
            val docs = params.optJSONArray(list) ?: continue
            if ((0 until docs.length()).any { docs.optString(it) !in applicant.uploads }) return TradingServer.fail("Please upload the document again")
        }
        if (step == "4") {
            if (applicant.steps["1"] == null) return TradingServer.fail("Please complete your personal information first")
            val type = types.firstOrNull { it.platform == params.optString("tradingPlatform") && it.number == params.optInt("accountType") }
            if (type == null || params.optString("currency") !in type.currencies) return TradingServer.fail("This account type or currency is not offered")
            if (applicant.account == null) {
                applicant.account = Trading.Account((applicant.demo.number.toInt() + 100_000).toString(), balance = 0.0)
                applicant.type = type
                println("Live account ${applicant.account!!.number} opened (${type.platform} ${type.name}, ${params.optString("currency")})")
            }
        }
        if (step in listOf("5", "6") && applicant.account == null) return TradingServer.fail("Please open your account first")
        applicant.steps[step] = params
        if (applicant.verified) println("Documents received: the user is verified")
        return TradingServer.ok(JSONObject().put("step", step).put("email", applicant.steps["1"]?.optString("email")))
    }

    /**
     * The review of what was sent: the account approved once opened ("1", else "-1" not yet applied),
     * each proof "2" once submitted with its pictures, else "1" not yet uploaded.
     */
    private fun audit(applicant: Applicant) = TradingServer.ok(JSONObject()
        .put("accountAuditStatus", if (applicant.account != null) "1" else "-1")
        .put("basicInfo", if (applicant.steps["1"] != null) 1 else 0).put("tradeAccount", if (applicant.account != null) 1 else 0)
        .put("poiAuditStatus", if (applicant.identity) "2" else "1").put("poaAuditStatus", if (applicant.address) "2" else "1")
        .put("ibtPoiAuditStatus", "1").put("ibtPoaAuditStatus", "1"))

    val routes: Map<String, (JSONObject) -> JSONObject> = linkedMapOf(
        // "Open live account": a user without a live account opens one through the level guide, one with it applies for another of the same name
        "crm/getMt4AccountApplyType" to signedIn { a, _ ->
            TradingServer.ok(JSONObject().put("applyTpe", if (a.account == null) 1 else 2).put("status", if (a.account == null) 0 else 1).put("userType", "REAL"))
        },
        "accountType/getAccountTypesApp" to signedIn { _, _ ->
            TradingServer.ok(JSONObject().put("accountTypeGroups", JSONArray(platforms.map { (name, shown) ->
                JSONObject().put("platFormName", name).put("displayPlatFormName", shown).put("listPlatFormAccountType", JSONArray(types.filter { it.platform == name }.map {
                    JSONObject().put("accountTypeNum", it.number).put("accountTypeName", it.name)
                        .put("listCurrency", JSONArray(it.currencies.map { c -> JSONObject().put("currencyName", c) }))
                }))
            })))
        },
        "api/getAccountSelect" to signedIn { _, _ ->
            TradingServer.ok(JSONObject().put("accountIdTypeList", JSONArray(idTypes.map { JSONObject().put("id", it.first).put("displayName", it.second) })))
        },
        "verification/process" to signedIn { a, p -> save(a, p) },
        "auditStatus/get" to signedIn { a, _ -> audit(a) },
        // the level that the profile of a wallet (KYC) user shows: 2 verified, 1 with the account opened, else 0
        "user/authenticationstatus" to signedIn { a, _ ->
            TradingServer.ok(JSONObject().put("obj", JSONObject().put("authenticationstatus", if (a.verified) 2 else if (a.account != null) 1 else 0)))
        },
        // a document picture: kept under a name of its own, which the step then names
        "file/fileUpload" to signedIn { a, _ ->
            val name = "upload/${UUID.randomUUID()}.jpg"
            a.uploads.add(name)
            TradingServer.ok(JSONObject().put("obj", JSONObject().put("imgFile", name)))
        },
    )
}
