/*
 * Builds the URLs of the H5 pages on the current H5 domain. Each builder except
 * getOfficialWebsiteUrl goes through page, which adds the page's non-empty parameters and then the
 * app's theme name, so the web page can match the app's theme.
 */
package unnamed

import android.net.Uri

/**
 * H5 页面地址：都在当前 H5 域名（[DomainConfig.getCurrentH5Url]）下
 */
object UrlConfig {

    private fun page(path: String, vararg params: Pair<String, String?>): String {
        // The path is joined to getCurrentH5Url() by plain string concatenation with no slash
        // added, so the separating slash has to come from the base.
        val builder = Uri.parse(DomainConfig.getCurrentH5Url() + path).buildUpon()
        // Null or empty values are dropped rather than sent blank. For example,
        // getFlowDetailUrl("12", null) yields
        // ".../h5/feature/wallet/flowDetail?recordId=12&theme=<theme name>".
        params.forEach { (key, value) -> if (!value.isNullOrEmpty()) builder.appendQueryParameter(key, value) }
        // The theme is always appended last, after the page parameters, and even when a page has
        // no parameters of its own.
        builder.appendQueryParameter("theme", ThemeHelper.getThemeName())
        return builder.build().toString()
    }

    /** 入金 */
    @JvmStatic
    @JvmOverloads
    fun getDepositUrl(currency: String? = null): String = page("h5/feature/deposit", "currency" to currency)

    /** 出金 */
    @JvmStatic
    fun getWithdrawUrl(currency: String?): String = page("h5/feature/withdraw", "currency" to currency)

    /** 服务条款 */
    @JvmStatic
    fun getTermsUrl(): String = page("h5/feature/support/terms")

    @JvmStatic
    fun getCardTermsUrl(): String = page("h5/feature/card/terms")

    @JvmStatic
    fun getCardHelpUrl(): String = page("h5/feature/card/help")

    @JvmStatic
    fun getHelpUrl(): String = page("h5/feature/support/help")

    /** 分润规则 */
    @JvmStatic
    fun getProfitSharingUrl(): String = page("h5/feature/socialTrading/profitSharingRules")

    @JvmStatic
    fun getStatementUrl(): String = page("h5/feature/socialTrading/profitSharingStatement")

    @JvmStatic
    fun getSettlementUrl(): String = page("h5/feature/socialTrading/settlement")

    @JvmStatic
    fun getAgentFeeRulesUrl(): String = page("h5/feature/socialTrading/agentFeeRules")

    /** 身份认证 */
    @JvmStatic
    fun getKycUrl(): String = page("h5/feature/kyc")

    /** 理财记录详情：type 为 subscription / redemption / yieldDistribution */
    @JvmStatic
    fun getEarnRecordDetailUrl(type: String, orderId: String?): String =
        page("h5/feature/wallet/earnRecord", "type" to type, "orderId" to orderId)

    /** 钱包流水详情 */
    @JvmStatic
    fun getFlowDetailUrl(recordId: String?, type: String?): String =
        page("h5/feature/wallet/flowDetail", "recordId" to recordId, "type" to type)

    /**
     * Returns DomainConfig.getH5Url() unchanged. It does not use getCurrentH5Url, and it has no
     * path and no theme parameter.
     */
    @JvmStatic
    fun getOfficialWebsiteUrl(): String = DomainConfig.getH5Url()

    /** 新版本下载页 */
    @JvmStatic
    fun getDownloadUrl(): String = page("h5/feature/download")
}
