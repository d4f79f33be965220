package server

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's two-factor authentication (part of [TradingServer]; NetworkApi's
 * twoFactor/status, twoFactor/settings, twoFactor/enable, twoFactor/judgeUserChangeDevice, twoFactor/validateCode,
 * twoFactor/getVerificationList and twoFactor/changeBind; HgwApiService's bsn/profile/app/verifyPassword; the
 * login's two-factor step): each user's authenticator key, made when the set-up or the change of device asks for
 * the settings and bound once a code of it is given; the codes are RFC 6238's (HMAC-SHA1, 30 seconds, six digits,
 * the step before also taken). When a code is asked for, the stand-in prints what the user's authenticator app
 * shows for that key, as a message would reach the user. The settings' obj is the settings as the server has them
 * before its RSA encryption, whose key the app's code holds only as a placeholder: the app cannot read it.
 */
internal object TwoFactor {

    private class Keys(var bound: String? = null, var pending: String? = null, var changeCode: String? = null)

    private val keys = HashMap<String, Keys>()
    private val random = SecureRandom()

    private fun of(u: TradingServer.User) = keys.getOrPut(u.id) { Keys() }

    fun on(u: TradingServer.User) = of(u).bound != null

    private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    private fun newKey() = (1..32).map { BASE32[random.nextInt(32)] }.joinToString("")

    private fun bytes(key: String): ByteArray {
        val bits = key.map { BASE32.indexOf(it).toString(2).padStart(5, '0') }.joinToString("")
        return bits.chunked(8).filter { it.length == 8 }.map { it.toInt(2).toByte() }.toByteArray()
    }

    /** The code of [key] at the 30-second step [step] (RFC 6238 with RFC 4226's truncation). */
    private fun code(key: String, step: Long): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(bytes(key), "HmacSHA1")) }
        val hash = mac.doFinal(ByteArray(8) { (step shr (56 - 8 * it)).toByte() })
        val offset = hash.last().toInt() and 0xf
        val value = (0..3).fold(0) { v, i -> (v shl 8) or (hash[offset + i].toInt() and 0xff) } and 0x7fffffff
        return (value % 1_000_000).toString().padStart(6, '0')
    }

    private fun step() = System.currentTimeMillis() / 30_000

    private fun accepts(key: String?, given: String?) = key != null && given != null && (0..1).any { code(key, step() - it) == given }

    /** Prints what the user's authenticator app shows for [key] now. */
    private fun show(u: TradingServer.User, key: String) =
        println("Authenticator app of +${u.countryNum} ${u.tel} (key $key) shows ${code(key, step())}")

    /**
     * The login's two-factor step for a user with two-factor on: null when [params] carry a right code of the bound
     * key, else the answer (a first step asks for the code, and the code is shown; a wrong one is refused).
     */
    fun login(u: TradingServer.User, params: JSONObject): JSONObject? {
        val key = of(u).bound ?: return null
        return when {
            params.optString("type") != "16" -> JSONObject().put("resultCode", "V10036").put("data", JSONObject().put("obj", u.json()
                .put("needAuthOptList", JSONArray(listOfNotNull("phone", "email".takeIf { u.email.isNotEmpty() })))))
                .also { show(u, key) }
            accepts(key, params.optString("validateCode")) -> null
            else -> TradingServer.fail("The authenticator code is incorrect")
        }
    }

    /** The served paths (each by the end of its path), for the signed-in user. */
    val routes: Map<String, (TradingServer.User, JSONObject) -> JSONObject> = linkedMapOf(
        "twoFactor/status" to { u, _ -> TradingServer.ok(JSONObject().put("obj", JSONObject().put("twoFactorUser", on(u)))) },
        // the key that the set-up or the new device is to take (made once), shown in the authenticator app
        "twoFactor/settings" to { u, _ ->
            val keys = of(u)
            val key = keys.pending ?: newKey().also { keys.pending = it }
            show(u, key)
            TradingServer.ok(JSONObject().put("obj", JSONObject().put("secretKey", key).toString()))
        },
        "profile/app/verifyPassword" to { u, p -> if (u.password == p.optString("password")) TradingServer.ok(null) else TradingServer.fail("Incorrect password") },
        "twoFactor/enable" to { u, p ->
            val keys = of(u)
            when {
                u.password != p.optString("password") -> TradingServer.fail("Incorrect password")
                !accepts(keys.pending, p.optString("authCode")) -> TradingServer.fail("The authenticator code is incorrect")
                else -> TradingServer.ok(null).also { keys.bound = keys.pending; keys.pending = null }
            }
        },
        // the change of device: the bound key's code first (shown now), then a code sent by SMS or e-mail, then the new key's
        "twoFactor/judgeUserChangeDevice" to { u, _ ->
            of(u).bound?.let { show(u, it); TradingServer.ok(JSONObject().put("obj", JSONObject().put("deviceChange", false))) }
                ?: TradingServer.fail("Two-factor authentication is off")
        },
        "twoFactor/validateCode" to { u, p ->
            val keys = of(u)
            if (!accepts(keys.bound, p.optString("authCode"))) TradingServer.fail("The authenticator code is incorrect")
            else TradingServer.ok(null).also { if (p.optString("bizType") == "1") keys.changeCode = p.optString("authCode") }
        },
        // a code by e-mail (authType 1) when the user has no phone number, else by SMS
        "twoFactor/getVerificationList" to { u, _ -> TradingServer.ok(JSONObject().put("obj", JSONObject().put("authType", if (u.tel.isEmpty()) 1 else 2))) },
        "twoFactor/changeBind" to { u, p ->
            val keys = of(u)
            val sent = if (p.has("emailTxId")) TradingServer.sends[p.optString("emailTxId")] else p.optString("nationalCode") + p.optString("phoneNum")
            when {
                keys.changeCode == null || keys.changeCode != p.optString("tCode") -> TradingServer.fail("Please verify the current authenticator first")
                sent == null || TradingServer.codes[sent] != p.optString(if (p.has("emailTxId")) "emailCode" else "phoneCode") -> TradingServer.fail("The verification code is incorrect")
                !accepts(keys.pending, p.optString("newTCode")) -> TradingServer.fail("The authenticator code is incorrect")
                else -> TradingServer.ok(JSONObject().put("obj", JSONObject().put("msg", "Codes now come from the key ending ${keys.pending!!.takeLast(4)}")))
                    .also { keys.bound = keys.pending; keys.pending = null; keys.changeCode = null }
            }
        },
    )
}
