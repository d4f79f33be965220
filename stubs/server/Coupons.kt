package server

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's coupons (part of [TradingServer]; NetworkApi's usercoupon paths,
 * currencyTransform and invite/withdraw, HgwApiService's getAppCouponTransferAccounts and
 * getAppWithdrawAccounts): the redeem codes of coupons.txt, each redeemed once per user, and each user's
 * coupons, listed as held, used or expired. A deposit bonus goes to the chosen account's balance, a fee
 * coupon is activated, and a loss-compensation coupon gives back the loss of one of the account's own
 * losing closed deals ([Trading]), up to the coupon's amount.
 */
internal object Coupons {

    class Coupon(val code: String, val id: String, val type: String, val amount: Double, val days: Int, val description: String)

    /** A user's coupon: "1" held, "3" used. */
    class Held(val userCouponId: String, val coupon: Coupon, val redeemed: Long) {
        var status = "1"
        val remainDays get() = coupon.days - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - redeemed)
        val expired get() = status == "1" && remainDays <= 0

        fun json(): JSONObject = JSONObject().put("couponId", coupon.id).put("userCouponId", userCouponId)
            .put("couponType", coupon.type).put("couponSource", "Redeem code").put("userCouponStatus", status)
            .put("couponDes", coupon.description).put("amountDes", "${amount(coupon.amount)} USD")
            .put("couponUse", if (status == "1" && !expired) "Use" else "").put("remainDays", if (status == "1") remainDays.toString() else "")
    }

    private val coupons = File("stubs/server/coupons.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        .map { line -> line.split("|").map { it.trim() }.let { Coupon(it[0], it[1], it[2], it[3].toDouble(), it[4].toInt(), it[5]) } }

    private val held = HashMap<String, MutableList<Held>>()
    private var lastId = 0
    /** The closed deals whose loss a coupon has given back (once each). */
    private val rescued = HashSet<String>()

    private fun amount(value: Double) = String.format(Locale.ENGLISH, "%.2f", value)

    private fun mine(user: String) = held.getOrPut(user) { mutableListOf() }

    private fun find(user: String, params: JSONObject) = mine(user).firstOrNull { it.userCouponId == params.optString("userCouponId") }

    /** The coupon of the code typed, given to the user once. */
    fun exchange(user: String, params: JSONObject): JSONObject {
        val coupon = coupons.firstOrNull { it.code.equals(params.optString("exchangeCode").trim(), ignoreCase = true) }
            ?: return TradingServer.fail("This redeem code is not valid")
        if (mine(user).any { it.coupon == coupon }) return TradingServer.fail("You have already redeemed this code")
        val given = Held("uc-${++lastId}", coupon, System.currentTimeMillis())
        mine(user).add(given)
        return TradingServer.ok(JSONObject().put("obj", given.json()))
    }

    /** The held coupons (usercoupon/list), or the used (queryType 1) or expired (2) ones. */
    fun list(user: String, params: JSONObject): JSONObject {
        val shown = mine(user).filter {
            when (params.optString("queryType")) {
                "1" -> it.status == "3"
                "2" -> it.expired
                else -> it.status == "1" && !it.expired
            }
        }
        return TradingServer.ok(JSONObject().put("obj", JSONArray(shown.map { it.json() })))
    }

    /** Activates a held fee coupon (types 9, 11, 12); it then counts as used. */
    fun activate(user: String, params: JSONObject): JSONObject {
        val coupon = find(user, params)?.takeIf { it.status == "1" && !it.expired && it.coupon.type in listOf("9", "11", "12") }
            ?: return TradingServer.fail("This coupon cannot be activated")
        coupon.status = "3"
        return TradingServer.ok(null)
    }

    /** The coupon's worth in the chosen account's currency (every account here counts in USD). */
    fun worth(user: String, params: JSONObject): JSONObject =
        find(user, params)?.let { TradingServer.ok(JSONObject().put("obj", JSONObject().put("money", amount(it.coupon.amount)))) }
            ?: TradingServer.fail("No such coupon")

    /** A held deposit bonus paid into the chosen account. */
    fun redeem(user: String, account: Trading.Account, params: JSONObject): JSONObject {
        val coupon = find(user, params)?.takeIf { it.status == "1" && !it.expired && it.coupon.type == "3" }
            ?: return TradingServer.fail("This coupon cannot be redeemed")
        Trading.credit(account, coupon.coupon.amount)
        coupon.status = "3"
        return TradingServer.ok(null)
    }

    /** The loss of the account's losing closed deal that the request names, given back up to the coupon's amount. */
    fun useLoss(user: String, account: Trading.Account, params: JSONObject): JSONObject {
        val coupon = find(user, params)?.takeIf { it.status == "1" && !it.expired && it.coupon.type == "5" }
            ?: return JSONObject().put("resultCode", "500").put("msgInfo", "This coupon cannot be used")
        val deal = account.deals.firstOrNull { it.id == params.optString("orderNo") && it.profit < 0 && it.id !in rescued }
            ?: return JSONObject().put("resultCode", "500").put("msgInfo", "Please choose one of your losing orders")
        Trading.credit(account, minOf(-deal.profit, coupon.coupon.amount))
        rescued.add(deal.id)
        coupon.status = "3"
        return JSONObject().put("resultCode", "00000000").put("msgInfo", "")
    }

    /** The paths, each on the signed-in user's coupons (and the account that the request names). */
    val routes: Map<String, (JSONObject) -> JSONObject> = mapOf(
        "usercoupon/exchange" to signedIn { u, p -> exchange(u, p) },
        "usercoupon/list" to signedIn { u, p -> list(u, p) },
        "usercoupon/usedOrOut" to signedIn { u, p -> list(u, p) },
        "usercoupon/activateCoupon" to signedIn { u, p -> activate(u, p) },
        "currencyTransform" to signedIn { u, p -> worth(u, p) },
        "invite/withdraw" to TradingServer.withAccount { a, p -> redeem(TradingServer.user!!.id, a, p) },
        "usercoupon/useLossCoupon" to TradingServer.withAccount { a, p -> useLoss(TradingServer.user!!.id, a, p) },
        "account/getAppCouponTransferAccounts" to TradingServer.withAccount { a, _ -> accounts(a) },
        "account/getAppWithdrawAccounts" to TradingServer.withAccount { a, _ -> accounts(a) },
    )

    private fun signedIn(handle: (String, JSONObject) -> JSONObject): (JSONObject) -> JSONObject =
        { params -> TradingServer.user?.let { handle(it.id, params) } ?: TradingServer.fail("Please log in") }

    /** The accounts that a coupon may be used on: the user's trading account. */
    fun accounts(account: Trading.Account): JSONObject = TradingServer.ok(JSONObject()
        .put("list", JSONArray().put(JSONObject().put("name", account.number).put("code", account.number).put("currency", "USD").put("showItemValue", account.number)))
        .put("listAccount", JSONArray().put(JSONObject().put("accountId", account.number).put("serverId", "1").put("currencyType", "USD")
            .put("balance", account.balance.toString()))))
}
