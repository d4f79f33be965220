package unnamed

/**
 * Reports a request that failed on a domain, so that domain switching can be followed up: the
 * domain, the business it serves, the base url in use, the scheme, the failing url, and whether the
 * base url was a switched one ("1") or the default ("0").
 */
object DomainReportManager {

    private const val TAG = "DomainManager"

    /** A page (H5) that failed to load. */
    @JvmStatic
    fun report(domain: String?, bizName: String?, baseUrl: String?, scheme: String?, failingUrl: String?, isSwitched: String) {
        send("domain_page_failure", domain, bizName, baseUrl, scheme, failingUrl, isSwitched)
    }

    /** An API request that failed. */
    @JvmStatic
    fun reportRequestFailure(domain: String?, bizName: String?, baseUrl: String?, scheme: String?, failingUrl: String?, isSwitched: String) {
        send("domain_request_failure", domain, bizName, baseUrl, scheme, failingUrl, isSwitched)
    }

    private fun send(event: String, domain: String?, bizName: String?, baseUrl: String?, scheme: String?, failingUrl: String?, isSwitched: String) {
        // Only the path of the failing url is reported: its query may carry session tokens.
        val params = mapOf(
            "domain" to domain,
            "biz" to bizName,
            "base_url" to baseUrl,
            "scheme" to scheme,
            "url" to failingUrl?.substringBefore("?"),
            "switched" to isSwitched
        )
        LogUtil.w(TAG, "$event $params")
        AnalyticsTracker.logEvent(event, params)
    }
}
