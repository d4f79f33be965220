package unnamed

import okhttp3.Dns

/**
 * 域名请求共用的 DNS 解析（系统解析）
 */
object DnsProvider {

    @JvmStatic
    fun getDns(): Dns = Dns.SYSTEM
}
