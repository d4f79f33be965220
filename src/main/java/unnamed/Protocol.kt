package unnamed

/**
 * 域名业务键里的协议段，如 "nontrade_https_global" 中的 "https"
 */
enum class Protocol(private val code: String) {
    HTTPS("https"),
    WSS("wss"),
    RESOURCE("resource");

    fun code(): String = code
}
