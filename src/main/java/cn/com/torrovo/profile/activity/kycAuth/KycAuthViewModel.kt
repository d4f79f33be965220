package cn.com.torrovo.profile.activity.kycAuth

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.PrimaryDependOnLevel
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

/**
 * The verification centre: the user's KYC level (sent as a "level" event) and the levels of the
 * standard and the plus verification with their state.
 */
class KycAuthViewModel : BaseViewModel() {

    val statusStandard by lazy { MutableLiveData<MutableList<PrimaryDependOnLevel>?>() }
    val statusPlus by lazy { MutableLiveData<MutableList<PrimaryDependOnLevel>?>() }

    fun userQueryUserLevelApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().queryUserLevel() },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                sendEvent(DataEvent("level", it.data?.level))
            },
            showLoading = false
        )
    }

    fun userMyVerificationCenterApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getMyVerificationCenter() },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                statusStandard.value = it.data?.primaryDependOnLevels?.toMutableList()
                statusPlus.value = it.data?.independenceDependOnLevels?.toMutableList()
            }
        )
    }

    /** Page view of one tab ("standard" or "plus") of the verification centre. */
    fun sensorsTrack(type: String) {
        SensorsTracker.track("VerificationCenterPage_View", JSONObject().apply { put("tab_name", type) })
    }
}
