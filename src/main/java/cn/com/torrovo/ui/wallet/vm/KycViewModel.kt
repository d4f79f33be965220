package cn.com.torrovo.ui.wallet.vm

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.card.CardProgressResultBean
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.Job
import unnamed.LogUtil
import unnamed.StateLiveData
import unnamed.ToastUtils
import unnamed.getService
import unnamed.requestNetWithLoadingDefaults

/**
 * KYC state of the card holder (POI, POA and POF audits): the progress for the state dialog, the
 * status polls after a Sumsub check, the Sumsub or in-app choice for POI and POA, and the audit
 * submission.
 */
class KycViewModel : BaseViewModel() {

    // 当前申请卡片等级的权益（由页面在取到卡片数据后设置）
    var currentCardTierBenefits: OpenCardBean? = null

    private var pollKycStatusJob: Job? = null

    // KYC 进度：请求原因 -> 进度
    val kycProgressLiveData by lazy {
        StateLiveData<Pair<String, CardProgressResultBean?>>()
    }

    // KYC 状态轮询：错误码 -> 轮询类型 -> 进度
    val kycStatusPollLiveData by lazy {
        StateLiveData<Triple<String, String, CardProgressResultBean?>>()
    }

    // poi 是否走 sumsub
    val poiSumsubJumpLiveData by lazy {
        StateLiveData<Boolean>()
    }

    // poa 是否走 sumsub
    val poaSumsubJumpLiveData by lazy {
        StateLiveData<Boolean>()
    }

    /**
     * The progress is posted under [reason]. With a non-empty [pollType], 999207 (address needed)
     * posts an all-"0" progress under the need-address reason instead of a toast.
     */
    fun requestKycStatus(cardholderId: String?, reason: String, pollType: String = "") {
        val requestMap = mapOf(
            "cardholderId" to cardholderId,
        )
        requestNetWithLoadingDefaults(
            request = {
                getService().queryAuditProgress(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = true,
            onError = {
                LogUtil.d("KycViewModel", "查看用户KYC条件:${it.message}")
            },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    if (response.code() == "999207" && pollType.isNotEmpty()) {
                        kycProgressLiveData.postValue(
                            Pair("kyc_state_dialog_need_address", CardProgressResultBean("0", "0", "0", "0"))
                        )
                    } else {
                        ToastUtils.showToast(response.message())
                    }
                } else {
                    kycProgressLiveData.postValue(Pair(reason, response.data))
                }
            })
    }

    /**
     * One status poll. The first field is the server code on success, 999207 when an address is
     * needed, and "-1" for any other failure; the second is [type].
     */
    fun pollKycStatus(cardholderId: String?, type: String) {
        val requestMap = mapOf(
            "cardholderId" to cardholderId,
        )
        pollKycStatusJob?.cancel()
        pollKycStatusJob = requestNetWithLoadingDefaults(
            request = {
                getService().queryAuditProgress(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = false,
            onError = {
                LogUtil.d("KycViewModel", "KYC状态轮询:${it.message}")
            },
            onSuccess = { response ->
                val code = when {
                    response.isSuccess -> response.code()
                    response.code() == "999207" -> "999207"
                    else -> "-1"
                }
                kycStatusPollLiveData.postValue(Triple(code, type, response.data))
            })
    }

    fun cancelPollKycStatus() {
        pollKycStatusJob?.cancel()
        pollKycStatusJob = null
    }

    // poi 是否走 sumsub
    fun decidePoiJump() {
        requestNetWithLoadingDefaults(
            request = {
                getService().getSumsubJump(7)
            },
            showLoading = true,
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    response.data?.obj?.let {
                        poiSumsubJumpLiveData.postValue(it)
                    }
                }
            })
    }

    // poa 是否走 sumsub
    fun decidePoaJump() {
        requestNetWithLoadingDefaults(
            request = {
                getService().getSumSubJump(hashMapOf("type" to "3"))
            },
            showLoading = true,
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    response.data?.value?.let {
                        poaSumsubJumpLiveData.postValue(it)
                    }
                }
            })
    }

    fun requestSubmitKycAuditApi(kycType: Int) {
        val requestMap = mapOf(
            "kycType" to kycType,
        )
        requestNetWithLoadingDefaults(
            request = {
                getService().applyKycAudit(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = true,
            onSuccess = {
                LogUtil.i("KycViewModel", "用户提交KYC认证完成 ${it.message()}")
            },
            onError = {
                LogUtil.i("KycViewModel", "用户提交KYC认证onError")
            })
    }
}
