/*
 * Extends the base view model's handling of a successful same-name account opening with an
 * optional trading-competition opt-in. When campaignId is non-empty, it posts a JSON body
 * containing the session token and the campaign id to optInCampaign. The success event is sent
 * whether the request succeeds or fails. When campaignId is empty, the success event is sent
 * directly.
 */
package cn.com.torrovo.page.user.openAccoGuide.same

import cn.com.torrovo.common.base.DataEvent
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.StringUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class OpenSameNameViewModel : OpenSameNameViewModelMain() {
    /**
     * Set by the activity from its intent. An empty value skips the opt-in.
     */
    var campaignId = ""

    // 调用 贸易者大赛 接口: 参加活动/成为大赛参与者
    private fun optInTradingCompetition() {
        requestNetWithLoadingDefaults(
            {
                val jsonBody = JsonObject()
                jsonBody.addProperty("token", UserSession.getToken())
                jsonBody.addProperty("campaignId", StringUtils.ifNull(campaignId))
                // The JSON is sent as the body with an application/json media type.
                val requestBody = jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val apiService = ApiClient.networkApi()
                apiService.optInCampaign(requestBody)
            },
            {
                sendEvent(DataEvent("event_tag_open_same_name_success"))
            },
            {
                // A failed opt-in sends the same success event, because the account was already
                // opened. With silent = true, no error is surfaced here.
                sendEvent(DataEvent("event_tag_open_same_name_success"))
            },
            silent = true
        )
    }

    override fun openSameAccountOnSuccess() {
        // The value is passed through StringUtils.ifNull before the length check.
        if(StringUtils.ifNull(campaignId).length > 0) {
            optInTradingCompetition()
        }else {
            sendEvent(DataEvent("event_tag_open_same_name_success"))
        }
    }

}
