package cn.com.torrovo.page.html

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.ib.IBUrlData
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * State of an H5 page (url, titles, what the page allows) and the calls it makes to the server.
 */
class NewHtmlViewModel : BaseViewModel() {

    var url = ""
    var title = ""
    var appTitle = ""
    var oldTitle = ""
    var ruleId = ""
    val dataMap = HashMap<String, String>()

    /**
     * The H5 asic opening flow type, passed on when the page opens the fifth step.
     */
    var openType = 1
    var sign = ""

    var isDeposit3 = false
    var isImmersive = false
    var isPDFOnly = false
    var isListenKycClose = false
    var isUseAppTitle = false
    var isUserH5Icon = false
    var htmlIsCanBack = false
    var htmlIsCanClose = false

    /**
     * Whether the page shows the native progress bar while loading; pages with no title bar do
     * not.
     */
    val isNeedProgress: Boolean
        get() = !isNoTitleUrl(url)

    fun isPdfUrl(url: String = this.url): Boolean {
        return url.substringBefore("?").lowercase().endsWith(".pdf")
    }

    fun isNoTitleUrl(url: String): Boolean {
        return url.contains("/noTitle/") || url.contains("h5/active/invite")
    }

    /**
     * The default title is kept off pages whose H5 draws its own title.
     */
    fun hideDefaultTitleUrl(): Boolean {
        return isNoTitleUrl(url)
    }

    fun notificationMarketingClickCntUpdateApi() {
        val jsonObj = JsonObject()
        jsonObj.addProperty("ruleId", ruleId)
        val body = jsonObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoading(this, {
            ApiClient.networkApi().updateMarketingClickCount(body)
        }, { })
    }

    /**
     * Sends "html_ib_url" with the IB portal url; the page then loads it.
     */
    fun getIbpUrl() {
        requestNetWithLoading(this, {
            ApiClient.networkApi().getIbpUrl(UserSession.getToken())
        }, { result ->
            hideLoading()
            val response = result as? ApiResponse<IBUrlData>
            if (response?.isSuccess() == true) {
                sendEvent(DataEvent("html_ib_url", response.data()?.obj.orEmpty()))
            } else {
                ToastUtils.showToast(response?.message())
            }
        }, {
            hideLoading()
        })
    }

    /**
     * Hands the wallet's card entry to [callback]; null when the request fails.
     */
    fun getCardInfo(callback: (CardInfoData?) -> Unit) {
        requestNetWithLoading(this, {
            ApiClient.hgwApi().getWalletHomeCardInfo()
        }, { result ->
            val response = result as? ApiResponse<CardInfoData>
            callback(if (response?.isSuccess() == true) response.data() else null)
        }, {
            callback(null)
        }, showLoading = true)
    }

    companion object {
        /**
         * Pages under h5/feature are served by [NewHtmlActivity]; others by [HtmlActivity].
         */
        fun isNewHtmlUrl(url: String?): Boolean {
            return url?.contains("h5/feature") == true
        }

        fun isNeedLoginUrl(url: String?): Boolean {
            return url?.contains("/needLogin/") == true
        }
    }
}
