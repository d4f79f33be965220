/*
 * Holds the values the Sumsub prompt screen copies in from its Intent and loads the Sumsub access
 * token from one of two backend endpoints. isFromWalletPoi picks the endpoint both for the
 * asynchronous fetch the screen uses and for the blocking fetch handed to the SDK for token
 * renewal. The asynchronous fetch stores the token in accessToken and, for a start tap, emits an
 * event the screen reacts to; the blocking fetch returns the token directly and leaves accessToken
 * unchanged.
 */
package cn.com.torrovo.page.user.sumsub

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.account.SumSubAccessTokenData
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.data.kyc.KycSumsubTokenBean
import kotlinx.coroutines.runBlocking
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults
import unnamed.toIntSafe

class SumsubPromptViewModel : BaseViewModel() {

    // KYC 退出弹窗所需数据
    var kycExitDataBean: KycExitDataBean? = null
    // Sumsub accessToken（用于启动 Sumsub 验证）
    var accessToken: String? = ""
    // 验证类型标识
    var type: String? = ""
    // campaign ID（用于传递给后端接口获取 Sumsub token）
    var campaignId: String? = ""

    /**
     * 是否为钱包 POI 流程，需要调用不同的 Sumsub token 获取接口
     */
    private fun isFromWalletPoi(): Boolean = kycExitDataBean != null && type == "7"

    /**
     * 按 type 和 campaignId 获取 Sumsub token
     */
    private suspend fun kycSumsubAccessToken(): ApiResponse<SumSubAccessTokenData?> {
        // Sends type and campaignId as copied from the Intent, each passed through ifNull.
        return ApiClient.hgwApi().getSumSubAccessToken(
            hashMapOf<String, Any>(
                "type" to type.ifNull(),
                "campaignId" to campaignId.ifNull(),
            )
        )
    }

    /**
     * 获取钱包 POI 类型 type=7 的 Sumsub token
     */
    private suspend fun kycWalletPoiSumsubAccessToken(): ApiResponse<KycSumsubTokenBean?> {
        // The wallet POI endpoint takes only the type, converted from "7" with toIntSafe;
        // campaignId is not sent.
        return ApiClient.hgwApi().getSumsubToken("7".toIntSafe())
    }

    /**
     * 拉取 Sumsub token
     * 钱包 POI 流程走钱包 POI 接口，其他走原 KYC 接口
     * isClick=true 时拉取成功后发送事件，否则只更新 accessToken
     */
    fun getKycSumsubAccessToken(isClick: Boolean = false) {
        // The wallet POI endpoint needs both exit data and type "7"; type "7" without exit data
        // still uses the general endpoint.
        if (isFromWalletPoi()) {
            requestNetWithLoadingDefaults({
                kycWalletPoiSumsubAccessToken()
            }, onSuccess = {
                if (it.isSuccess) {
                    // On success the new value replaces accessToken, which the screen's start tap
                    // checks with isNullOrBlank.
                    accessToken = it.data?.value?.ifNull()
                    if (isClick) {
                        // Emitted only for a start-tap fetch; the screen requests microphone
                        // permission on each emission it collects.
                        sendEvent(Unit)
                    }
                } else {
                    // On failure the previous accessToken is kept and only the server message is
                    // shown.
                    ToastUtils.showToast(it.message())
                }
            }, showLoading = true)
        } else {
            // The handling matches the wallet branch; only the request differs.
            requestNetWithLoadingDefaults({
                kycSumsubAccessToken()
            }, onSuccess = {
                if (it.isSuccess) {
                    accessToken = it.data?.value?.ifNull()
                    if (isClick) {
                        sendEvent(Unit)
                    }
                } else {
                    ToastUtils.showToast(it.message())
                }
            }, showLoading = true)
        }

    }

    /**
     * 同步获取新 Sumsub token（用于 token 过期时重新获取）
     * 根据流程自动选择对应接口
     */
    fun getNewToken(): String {
        // An empty string is the result for every failure: an unsuccessful response, null data or
        // a thrown exception.
        var token = ""
        try {
            // runBlocking holds the calling thread until the request returns.
            runBlocking {
                if (!isFromWalletPoi()) {
                    kycSumsubAccessToken().apply {
                        if (isSuccess) {
                            token = data?.value ?: ""
                        } else {
                            ToastUtils.showToast(message())
                        }
                    }
                } else {
                    kycWalletPoiSumsubAccessToken().apply {
                        if (isSuccess) {
                            token = data?.value ?: ""
                        } else {
                            ToastUtils.showToast(message())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            token = ""
        }
        return token
    }

    /**
     * 同步获取新钱包 POI token
     */
    fun getNewWalletPoiToken(): String {
        // Works like getNewToken but always uses the wallet POI endpoint, whatever isFromWalletPoi
        // returns.
        var token = ""
        try {
            runBlocking {
                kycWalletPoiSumsubAccessToken().apply {
                    if (isSuccess) {
                        token = data?.value ?: ""
                    } else {
                        ToastUtils.showToast(message())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            token = ""
        }
        return token
    }

}
