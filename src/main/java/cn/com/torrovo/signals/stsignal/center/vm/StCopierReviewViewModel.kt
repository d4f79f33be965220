package cn.com.torrovo.signals.stsignal.center.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StProfileCopyResBean
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/** The copiers a signal provider approved or rejected (StCopierReviewApprovedFragment), page by page. */
class StCopierReviewViewModel : BaseViewModel() {

    var pageNum: Int = 1
    val pageSize: Int = 20

    val copyPageListLiveData = MutableLiveData<StProfileCopyResBean?>()
    val reqErrLiveData = MutableLiveData<String>()

    /** The first page when [isRefresh], else the next one; [applyStatus] "APPROVED" or "REJECTED". */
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
}
