package server

import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import unnamed.CryptoUtil

/**
 * Stand-in for the trading server (the paths of ApiService, NetworkApi, HgwApiService, TradeApi and
 * StrategyTradeApi, and the sockets at DomainConfig's /quote/subscribe and /websocket), so that the app
 * runs from its start: a MockWebServer on a free loopback port that keeps in memory the users and their
 * sign-in, one demo and one copy-trading account each ([Trading]), the market ([Market]), and the broker's messages
 * ([Notices]) and economic calendar ([Calendar]). The one-time codes that the
 * server would send by SMS or e-mail, and each version check, are printed on standard output. Any other path answers the success
 * envelope with no data.
 */
object TradingServer {

    const val LEVERAGE = 100
    /** The leverages (1:N) that an account may trade at. */
    private val LEVERAGES = listOf(50, 100, 200, 500)

    internal class User(var tel: String, var countryNum: String, var countryCode: String, val email: String, var password: String, val account: Trading.Account) {
        val id = UUID.randomUUID().toString()
        val token = UUID.randomUUID().toString()
        /** The user's copy-trading account (type "5"), offered beside the demo account. */
        val stAccount = Trading.Account("5" + account.number)
        /** The name that the user's public profile shows. */
        var nickname = email.substringBefore("@").ifEmpty { tel }
        /** Whether the user has passed the appraisal questionnaire ([Appraisal]). */
        var appraisal = false
        /** Whether the user has become a signal provider, and accepted its authority agreement. */
        var provider = false
        var authorityAccepted = false
        /** The signature that the user's public profile shows. */
        var signature = ""
        fun json(): JSONObject = JSONObject().put("userId", id).put("token", token).put("userTel", tel).put("code", countryNum)
            .put("countryCode", countryCode).put("email", email).put("twoFactorUser", TwoFactor.on(this)).put("userNick", nickname)
    }

    private val random = Random()
    internal val users = mutableListOf<User>()
    /** The one-time code last sent to each phone number ("44" + number) or e-mail address, and each send's txId. */
    internal val codes = HashMap<String, String>()
    /** Each account's watchlist, as the app last sent it. */
    private val watchlists = HashMap<String, List<String>>()
    internal val sends = HashMap<String, String>()
    /** The live chat account's key, which the help centre sets the chat up with. */
    private val chatKey = UUID.randomUUID().toString()
    /** The users who have logged in with their e-mail address once (with the code mailed to it). */
    private val emailLogins = HashSet<String>()
    /** The user last signed in and the trade account last logged in: the calls that carry neither are theirs. */
    internal var user: User? = null
    internal var account: Trading.Account? = null
    /** The account that each socket's first message named. */
    private val socketAccounts = ConcurrentHashMap<WebSocket, String>()

    /** The keys of the app's CryptoUtil.encrypt calls (login, sign-up, bind): the requests' encoding. */
    private val KEYS = listOf("YOUR_16_BYTE_KEY", "YOUR_ENCRYPTION_KEY", "<encryption-key>", "YOUR_AES_KEY", "YOUR_AES_KEY_16B", "YOUR_ENCRYPT_KEY", "ENCRYPTION_KEY_PLACEHOLDER")

    /** The base URL that the server listens on (the addresses of the pages and streams that it serves). */
    internal var base = ""

    /** Starts listening on a free port of this machine; the base URL that `torrovo.server` takes. */
    fun start(): String {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        Market.start()
        return "http://127.0.0.1:${server.port}/".also { base = it }
    }

    internal fun ok(data: Any?): JSONObject = JSONObject().put("resultCode", "V00000").put("code", "200").put("msg", "").putOpt("data", data)

    internal fun fail(message: String): JSONObject = JSONObject().put("resultCode", "500").put("code", "500").put("msg", message).put("msgInfo", message)

    internal fun accounts() = users.flatMap { listOfNotNull(it.account, it.stAccount, LiveAccounts.of(it.id, it.account).account) }

    /** The account of the user whose account number, copy-trading account number or token [key] is. */
    internal fun accountOf(key: String) = users.firstOrNull { key in listOf(it.account.number, it.stAccount.number, it.token) }?.account

    internal fun socketsOf(account: Trading.Account) = Market.sockets.filter { socketAccounts[it] == account.number }

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Market.sockets.add(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val account = JSONObject(text).optString("account")
            if (account.isNotEmpty()) socketAccounts[webSocket] = account
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = closed(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed(webSocket)

        private fun closed(webSocket: WebSocket) {
            Market.sockets.remove(webSocket)
            socketAccounts.remove(webSocket)
        }
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        if (path.endsWith("/quote/subscribe") || path.endsWith("/websocket")) return MockResponse().withWebSocketUpgrade(socketListener)
        (Reading.html(path) ?: Events.html(path) ?: Cards.html(path))?.let { return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(it) }
        (Referrals.picture(path, request.requestUrl!!.queryParameter("signalId").orEmpty()) ?: Events.picture(path))?.let { return MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(it)) }
        val params = params(request)
        // a route ending in "/{id}" takes any last path segment, which its handler reads as "id"
        val route = routes.entries.firstOrNull { path.endsWith(it.key) || it.key.endsWith("/{id}") && path.substringBeforeLast('/').endsWith(it.key.removeSuffix("/{id}")) }
        if (route?.key?.endsWith("/{id}") == true) params.put("id", path.substringAfterLast('/'))
        val body = synchronized(this) { route?.value?.invoke(params) ?: ok(null) }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
    }

    /**
     * The request's fields: its query, its form or JSON body, and the JSON in its "data" field or body,
     * which the app sends as it is or encrypted with CryptoUtil.
     */
    private fun params(request: RecordedRequest): JSONObject {
        val params = JSONObject()
        val url = request.requestUrl!!
        url.queryParameterNames.forEach { params.put(it, url.queryParameter(it)) }
        val body = request.body.readUtf8().trim()
        when {
            body.startsWith("{") -> merge(params, JSONObject(body))
            body.startsWith("\"") -> params.put("data", JSONTokener(body).nextValue())
            BASE64.matches(body) -> params.put("data", body)
            body.contains("Content-Disposition: form-data") -> MULTIPART.findAll(body).forEach { params.put(it.groupValues[1], it.groupValues[2]) }
            body.contains("=") -> body.split("&").map { it.split("=", limit = 2) }
                .forEach { params.put(URLDecoder.decode(it[0], "UTF-8"), URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8")) }
            body.isNotEmpty() && !body.startsWith("[") -> params.put("data", body)
        }
        (params.opt("data") as? String)?.let { data ->
            (listOf(data) + KEYS.mapNotNull { runCatching { CryptoUtil.decrypt(data, it) }.getOrNull() })
                .firstNotNullOfOrNull { runCatching { JSONObject(it) }.getOrNull() }?.let { merge(params, it) }
        }
        return params
    }

    /** A multipart form's text part: its name, then its value after the part's headers. */
    private val MULTIPART = Regex("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)\r\n")

    /** A body that is one encrypted string (Base64, whose padding would read as a form's "="). */
    private val BASE64 = Regex("[A-Za-z0-9+/]+=*")

    private fun merge(into: JSONObject, from: JSONObject) = from.keys().forEach { into.put(it, from.get(it)) }

    /** Makes a one-time code for [to], prints it as the message would reach the user, and names the send. */
    internal fun send(to: String, shownTo: String): JSONObject {
        val code = (100_000 + random.nextInt(900_000)).toString()
        val txId = UUID.randomUUID().toString()
        codes[to] = code
        sends[txId] = to
        println("Message to $shownTo: your verification code is $code")
        return ok(JSONObject().put("obj", JSONObject().put("txId", txId)).put("txId", txId))
    }

    private fun checked(to: String, code: String?): JSONObject =
        if (code.isNullOrEmpty() || codes[to] != code) fail("The verification code is incorrect")
        else ok(JSONObject().put("obj", JSONObject().put("txId", UUID.randomUUID().toString())))

    private fun findUser(count: String, countryNum: String) = users.firstOrNull {
        (it.tel == count && (countryNum.isEmpty() || it.countryNum == countryNum)) || it.email.equals(count, ignoreCase = true)
    }

    /** The account that [params] name ("account", "login" or "accountId"), else the one last logged in. */
    private fun account(params: JSONObject): Trading.Account? {
        val number = listOf("account", "login", "accountId").map { params.optString(it) }.firstOrNull { it.isNotEmpty() }
        return accounts().firstOrNull { it.number == number } ?: account ?: user?.account
    }

    internal fun withAccount(handle: (Trading.Account, JSONObject) -> JSONObject): (JSONObject) -> JSONObject =
        { params -> account(params)?.let { handle(it, params) } ?: fail("Please log in to a trading account") }

    private fun accountJson(account: Trading.Account) = JSONObject().put("acountCd", account.number).put("accountServer", "1")
        .put("accountDealType", "3").put("state", "3").put("accountTypeName", "Demo").put("isArchive", false)

    /** The broker's customer-service contacts, by area (contacts.txt). */
    private val CONTACTS = JSONArray(File("stubs/server/contacts.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
        val (area, phones, email) = line.split("|").map { it.trim() }
        JSONObject().put("area", area).put("phonelist", JSONArray(phones.split(",").map { it.trim() })).put("email", email)
    })

    /** The countries that a phone number may be from: each one's ISO code and dialling code. */
    private const val LANGUAGES = "en_US de_DE fr_FR es_ES ja_JP ko_KR th_TH vi_VN in_ID ms_MY pt_PT ru_RU tr_TR zh_CN zh_TW"
    private const val COUNTRIES = "GB 44 US 1 AU 61 AE 971 DE 49 FR 33 GH 233 HK 852 IN 91 JP 81 MY 60 NG 234 SG 65 TH 66 VN 84 ZA 27"

    /** The country codes to pick from: the first group the most used, then the rest by their English names' first letter. */
    private fun countries(): JSONObject {
        val all = COUNTRIES.split(" ").chunked(2).map { (code, num) ->
            JSONObject().put("countryCode", code).put("countryNum", num).put("countryName", Locale("", code).getDisplayCountry(Locale.ENGLISH))
        }
        val groups = all.sortedBy { it.getString("countryName") }.groupBy { it.getString("countryName").take(1) }
        return ok(JSONArray().put(JSONObject().put("letterName", "Top").put("list", JSONArray(all.take(3))))
            .apply { groups.forEach { (letter, list) -> put(JSONObject().put("letterName", letter).put("list", JSONArray(list))) } })
    }

    /** The countries of residence, by their English names' first letter; each one's id is its dialling code. */
    private fun residences(): JSONObject = ok(JSONArray(COUNTRIES.split(" ").chunked(2).map { (code, num) ->
        JSONObject().put("id", num.toInt()).put("countryCode", code).put("countryNameEn", Locale("", code).getDisplayCountry(Locale.ENGLISH))
    }.sortedBy { it.getString("countryNameEn") }.groupBy { it.getString("countryNameEn").take(1) }
        .map { (letter, list) -> JSONObject().put("letterName", letter).put("list", JSONArray(list)) }))

    /** [routes] that answer for the user signed in. */
    private fun signedIn(routes: Map<String, (User, JSONObject) -> JSONObject>) =
        routes.mapValues { (_, handle) -> { p: JSONObject -> user?.let { handle(it, p) } ?: fail("Please log in") } }

    /** The served paths, each by the end of its path. */
    private val routes: Map<String, (JSONObject) -> JSONObject> = signedIn(Strategies.routes + CopyAccount.routes + SignalProviders.routes + Copies.routes + CopyReviews.routes + TwoFactor.routes) +
        Copies.open { user } + LiveAccounts.routes + Wallet.routes + Cards.routes + Coupons.routes + Webinars.routes + Reading.routes + linkedMapOf(
        // start: no update to offer, so the app goes on to its maintenance check (each check printed)
        "apk/checkVersion" to { p -> println("Version check: ${p.optString("versionName")} is the latest"); JSONObject().put("resultCode", "00000000") },
        // sign-up and sign-in
        "getTelSms" to { p ->
            val to = p.optString("code") + p.optString("userTel")
            if (p.optString("type") == "1" && p.optString("token").isEmpty() && findUser(p.optString("userTel"), p.optString("code")) != null) {
                JSONObject().put("resultCode", "1010100077").put("msgInfo", "This phone number already has an account, please log in")
            } else send(to, "+${p.optString("code")} ${p.optString("userTel")}")
        },
        "sms/validateSmsCode" to { p -> checked(p.optString("nationalCode") + p.optString("phoneNum"), p.optString("validateCode")) },
        "email/sendEmailCode" to { p -> send(p.optString("email").lowercase(), p.optString("email")) },
        "email/preValidateEmailCode" to { p -> checked(sends[p.optString("txId")].orEmpty(), p.optString("code")) },
        "registration/register" to { p ->
            val tel = p.optString("userTel")
            val countryNum = p.optString("code")
            val email = p.optString("email")
            when {
                codes[countryNum + tel] != p.optString("randStr") -> fail("The verification code is incorrect")
                findUser(tel, countryNum) != null -> JSONObject().put("resultCode", "1010100077").put("msgInfo", "This phone number already has an account")
                email.isNotEmpty() && findUser(email, "") != null -> JSONObject().put("resultCode", "1010100008").put("msgInfo", "This e-mail already has an account")
                else -> {
                    val created = User(tel, countryNum, p.optString("phoneCountryCode"), email, p.optString("userPassword"), Trading.Account((800_001 + users.size).toString()))
                    users.add(created)
                    user = created
                    ok(created.json())
                }
            }
        },
        "loginNew" to { p ->
            val found = findUser(p.optString("count"), p.optString("code"))
            if (found == null || found.password != p.optString("userPassword")) {
                JSONObject().put("resultCode", "V10001").put("msgInfo", "Incorrect account or password")
            } else if (found.email.equals(p.optString("count"), ignoreCase = true) && found.id !in emailLogins
                && codes[found.email.lowercase()] != p.optString("validateCode")) {
                // a first login with the e-mail address goes on with the code mailed to it
                JSONObject().put("resultCode", "V10005").put("data", JSONObject().put("obj", JSONObject().put("email", found.email)))
            } else TwoFactor.login(found, p) ?: run {
                if (found.email.equals(p.optString("count"), ignoreCase = true)) emailLogins.add(found.id)
                user = found
                JSONObject().put("resultCode", "V10016").put("data", JSONObject().put("obj", found.json()))
            }
        },
        // a signed-in user's new login password, confirmed by the code sent to their phone
        "profile/app/updatePassword" to { p ->
            val u = user
            when {
                u == null -> fail("Please log in")
                u.password != p.optString("userPassword") -> fail("Incorrect password")
                codes[u.countryNum + u.tel] != p.optString("validateCode") -> fail("The verification code is incorrect")
                else -> { u.password = p.optString("userNewPassword"); ok(null) }
            }
        },
        "address/selectCountryNumberClassifyScreening" to { _ -> countries() },
        "address/queryAddress" to { _ -> residences() },
        // the languages that LocaleManager maps a system locale to, each named in itself and in English
        "setting/language/list" to { _ ->
            ok(JSONObject().put("defaultLanguageCode", "en_US").put("availableLanguages", JSONArray(LANGUAGES.split(" ").map {
                val locale = Locale(it.substringBefore("_"), it.substringAfter("_"))
                JSONObject().put("languageCode", it).put("sourceLanguageName", locale.getDisplayName(locale)).put("searchKey", it)
                    .put("translatedLanguageName", locale.getDisplayName(Locale.ENGLISH)).put("appLanguageName", locale.getDisplayName(Locale.ENGLISH))
            })))
        },
        // forgot password: a code to the phone or e-mail address, its check, and the new password with the checked code
        "sms/sendVerificationCode" to { p -> send(p.optString("phoneCode") + p.optString("phoneNumber"), "+${p.optString("phoneCode")} ${p.optString("phoneNumber")}") },
        "email/sendEncEmailVerificationCode" to { p -> send(p.optString("email").lowercase(), p.optString("email")) },
        "sms/validateVerificationCode" to { p -> checked(p.optString("phoneCode") + p.optString("phoneNumber"), p.optString("code")) },
        "email/validateEmailVerificationCode" to { p -> checked(p.optString("email").lowercase(), p.optString("code")) },
        "profile/app/submitResetPassword" to { p ->
            val byEmail = p.optString("smsSendType") == "3"
            val found = if (byEmail) findUser(p.optString("email"), "") else findUser(p.optString("phoneNumber"), p.optString("phoneCode"))
            val to = if (byEmail) p.optString("email").lowercase() else p.optString("phoneCode") + p.optString("phoneNumber")
            if (found == null || codes[to] != p.optString("randStr")) fail("The verification code is incorrect")
            else ok(null).also { found.password = p.optString("password") }
        },
        // passkey login: a challenge for the named user's passkey, which the device signs
        "passKey/loginData" to { p ->
            findUser(p.optString("email").ifEmpty { p.optString("phone") }, p.optString("code"))?.let {
                val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))
                ok(JSONObject().put("obj", JSONObject().put("passKeyId", UUID.randomUUID().toString()).put("jsonData",
                    JSONObject().put("challenge", challenge).put("rpId", "localhost").put("allowCredentials", JSONArray()).toString())))
            } ?: fail("No account has this e-mail address or number")
        },
        // help centre: the live chat's entry with the visitor's identity, and the chat account's key
        "consult/items" to { p ->
            val visitor = users.firstOrNull { it.token == p.optString("userToken") }
            ok(JSONObject().put("obj", JSONObject().put("items", JSONArray().put(JSONObject().put("code", "cs04").put("name", "Live chat")))
                .putOpt("zendeskInfo", visitor?.let { JSONObject().put("userJWT", it.id).put("countryName", Locale("", it.countryCode).getDisplayCountry(Locale.ENGLISH)).put("langCode", "en") })))
        },
        "customerService/getCustomerServiceDetail" to { _ -> ok(JSONObject().put("obj", JSONObject().put("keyDetail", chatKey))) },
        // the support contacts of contacts.txt, read as the data's obj (NetworkApi) or the body's (ApiService)
        "consult/contactus" to { _ -> ok(JSONObject().put("obj", CONTACTS)).put("obj", CONTACTS) },
        // accounts
        "account/getTradeAccountList" to { _ ->
            user?.let { ok(JSONObject().put("listTradingAccount", JSONArray().put(accountJson(it.account)).apply { LiveAccounts.of(it.id, it.account).json()?.let(::put) }).put("showStAccount", true).put("appraisal", it.appraisal)
                .put("listStAccount", JSONArray().put(JSONObject().put("acountCd", it.stAccount.number).put("accountServer", "1").put("isArchive", false)))
                .put("listRebateAccount", JSONArray().apply { LiveAccounts.of(it.id, it.account).json()?.let(::put) })) }
                ?: fail("Please log in")
        },
        // the share poster's invitation: the invite code, referral link and QR picture of the user whose token it carries
        "getRefereeInfo" to { p -> Referrals.invitation(users.firstOrNull { it.token == p.optString("token") } ?: user, p) },
        "account/getDemoAccountOptions" to { _ -> user?.let { ok(JSONArray().put(accountJson(it.account))) } ?: fail("Please log in") },
        "account/queryTradeAccount" to withAccount { a, _ ->
            ok(JSONObject().put("equity", (a.balance + a.profit).toString()).put("currencyType", "USD"))
        },
        "api/trade/account/login" to { p ->
            val found = users.firstOrNull { it.token == p.optString("token") }
            val login = found?.let { u -> listOfNotNull(u.account, LiveAccounts.of(u.id, u.account).account).firstOrNull { it.number == p.optString("login") } }
            if (found == null || login == null) fail("Please log in") else {
                user = found
                account = login
                ok(JSONObject().put("token", found.token).put("groupName", "Demo"))
            }
        },
        "api/trade/account/getDetail" to withAccount { a, _ -> Trading.detail(a) },
        // the profile's account home: the account's currency, the one Trading counts its amounts in
        "bsn/accountHome" to { p -> user?.let { ok(JSONObject().put("myHome", JSONObject().put("mt4AccountId", p.optString("mt4AccountId")).put("currency", "USD").put("userNickName", it.nickname)
            .put("showWallet", LiveAccounts.of(it.id, it.account).verified).putOpt("walletUrl", "h5/feature/wallet/home".takeIf { _ -> LiveAccounts.of(it.id, it.account).verified }))) } ?: fail("Please log in") },
        // each user's one account is a demo account, which trades without a verification level
        "profile/hasFunctionPermissionAndLevels" to { _ -> user?.let { ok(JSONObject().put("hasPermission", true)) } ?: fail("Please log in") },
        // market
        "trade/product/list/v2/zip" to { _ -> Market.products() },
        // the watchlist: the app sends the account's whole list after each change
        "api/trade/product/selfProd/update" to { p -> ok(null).also { watchlists[p.optString("account")] = p.optString("symbols").split(",").filter { it.isNotBlank() } } },
        "api/trade/product/self-or-popular/list" to { p ->
            ok(JSONObject().put("isPopular", false).put("products", JSONArray(watchlists[p.optString("account")].orEmpty().map { JSONObject().put("symbol", it) })))
        },
        "api/trade/symbol/getDetail" to { p ->
            Market.find(p.optString("symbol"))?.let { ok(JSONObject().put("gtc", "1").put("swapBuy", "0").put("swapSell", "0")) } ?: fail("No such symbol")
        },
        "api/trade/symbol/product/hotProd/list" to { _ -> Market.hot() },
        "api/kline/query" to { p -> Market.kline(p) },
        "history/getKLine/mts" to { p -> Market.stKline(p) },
        "api/kline/tradePriceChange" to { p -> Market.priceChange(p) },
        // orders
        "api/trade/position/open" to withAccount { a, p -> Trading.open(a, p, pending = false) },
        "api/trade/order/pending" to withAccount { a, p -> Trading.open(a, p, pending = true) },
        "api/trade/position/close" to withAccount { a, p -> Trading.close(a, p) },
        // the copy-trading account's close: a copied position by its copy's portfolioId, else the account's own
        "trade/position/close" to { p -> user?.let { Copies.closeByHand(it, p) ?: Trading.close(it.stAccount, p) } ?: fail("Please log in") },
        "api/trade/position/update" to withAccount { a, p -> Trading.update(a, p) },
        "api/trade/order/update" to withAccount { a, p -> Trading.modify(a, p) },
        "api/trade/order/cancel" to withAccount { a, p -> Trading.cancel(a, p) },
        "trade/list/order/v2" to withAccount { a, _ -> Trading.positions(a) },
        "api/trade/order/getList" to withAccount { a, _ -> Trading.pendingList(a) },
        "api/trade/deal/getPositionList" to withAccount { a, p -> Trading.history(a, p) },
        "api/trade/orderStatistics" to withAccount { a, _ -> Trading.statistics(a) },
        "api/trade/deal/getDetail" to withAccount { a, p -> Trading.dealDetail(a, p) },
        // the appraisal questionnaire, which the copy-trading account waits for
        "appraisal/appraisalList" to { _ -> Appraisal.list() },
        "appraisal/submitAnswers" to { p -> user?.let { Appraisal.submit(it, p) } ?: fail("Please log in") },
        // price alerts, the password check and the change of phone number, the profile that Security shows
        "api/trade/product/getPriceWarn" to withAccount { a, p -> PriceAlerts.list(a.number, p) },
        "api/trade/product/addOrUpdatePriceWarn" to withAccount { a, p -> PriceAlerts.save(a.number, p) },
        "api/trade/product/deletePriceWarn" to withAccount { a, p -> PriceAlerts.delete(a.number, p) },
        "api/trade/product/enableAndDisablePriceWarn" to withAccount { a, p -> PriceAlerts.enable(a.number, p) },
        "bsn/profile/checkPassword" to { p ->
            user?.let { if (it.password == p.optString("password")) ok(JSONObject().put("value", true)) else fail("Incorrect password") } ?: fail("Please log in")
        },
        "bsn/phone/updatePhone" to { p ->
            val u = user
            val (tel, countryNum) = p.optString("phone") to p.optString("phoneCode")
            when {
                u == null -> fail("Please log in")
                codes[countryNum + tel] != p.optString("validateCode") -> fail("The verification code is incorrect")
                findUser(tel, countryNum).let { it != null && it != u } -> fail("This phone number already has an account")
                else -> ok(JSONObject().put("msg", "Your phone number is now +$countryNum $tel")).also {
                    u.tel = tel; u.countryNum = countryNum; u.countryCode = p.optString("phoneCountryCode")
                }
            }
        },
        "bsn/user/clientProfile" to { _ ->
            user?.let { ok(JSONObject().put("phone", it.tel).put("phonePlainText", it.tel).put("phoneCode", it.countryNum)
                .put("phoneCountryCode", it.countryCode).put("phoneStatus", 2).put("emailAddress", it.email).put("emailPlainText", it.email)
                .put("emailStatus", if (it.email.isEmpty()) 0 else 2).put("countryCode", it.countryCode)) } ?: fail("Please log in")
        },
        // trade settings: each account's leverage, read and set on the leverage page
        "leverage/app/queryLeverages" to withAccount { a, _ ->
            ok(JSONObject().put("mt4AccountId", a.number).put("leverage", a.leverage.toString()).put("list", JSONArray(LEVERAGES)))
        },
        "leverage/app/updateLeverage" to withAccount { a, p ->
            val leverage = p.optString("leverage").toIntOrNull()
            when {
                leverage == null || leverage !in LEVERAGES -> fail("The leverage selected is unavailable")
                !p.optBoolean("agree") -> fail("Please agree to the statements first")
                else -> ok(null).put("msg", "Leverage changed to 1:$leverage").also { a.leverage = leverage }
            }
        },
    ) + Notices.routes + Calendar.routes + Events.routes
}
