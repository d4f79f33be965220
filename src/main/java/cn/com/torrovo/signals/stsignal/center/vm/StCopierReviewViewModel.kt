package cn.com.torrovo.signals.stsignal.center.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StProfileCopyResBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/** The copiers a signal provider has to review, approved or rejected (StCopierReviewApprovedFragment), page by page; a pending one approved or rejected. */
class StCopierReviewViewModel : BaseViewModel() {

    var pageNum: Int = 1
    val pageSize: Int = 20

    val copyPageListLiveData = MutableLiveData<StProfileCopyResBean?>()
    val reqErrLiveData = MutableLiveData<String>()
    /** Set once a pending request is reviewed: true approved, false rejected. */
    val reviewedLiveData = MutableLiveData<Boolean>()

    /** The first page when [isRefresh], else the next one; [applyStatus] "PENDING", "APPROVED" or "REJECTED". */
    fun stProfileCopyPageListApi(isRefresh: Boolean, applyStatus: String) {
        val page = if (isRefresh) 1 else pageNum + 1
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getCopyPageOffers(UserSession.getStUserId(), applyStatus, page, pageSize)
        }, onSuccess = {
            if (it.isSuccess()) {
                pageNum = page
                copyPageListLiveData.value = it.data()
            } else {
                reqErrLiveData.value = it.message()
            }
        }, onError = { reqErrLiveData.value = it.message.orEmpty() }, showLoading = false)
    }

    /** Approves ([approve]) or rejects the copier's pending request [followRequestId]. */
    fun stCopierReviewApi(followRequestId: String?, approve: Boolean) {
        val body = GsonUtil.toJson(mapOf("stUserId" to UserSession.getStUserId(), "followRequestId" to followRequestId))
            .toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            if (approve) ApiClient.strategyTradeApi().approveAccountOffer(body)
            else ApiClient.strategyTradeApi().rejectAccountOffer(body)
        }, onSuccess = {
            if (it?.isSuccess() == true) reviewedLiveData.value = approve else ToastUtils.showToast(it?.message().orEmpty())
        })
    }
}
