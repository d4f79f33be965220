/*
 * Holds the state shared by the Lv1 steps: the wallet flags, the chosen platform, type and
 * currency, and the results of three requests. The platform list is loaded through launch and
 * posted to platformListLiveData. Saving a page and reading the audit status go through Rx with
 * threadToMain and bindTLiveData into their LiveData, and saveProcess picks the target LiveData
 * from the page number.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv1.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.base.mvvm.BaseViewModel
import cn.com.torrovo.data.account.AuditStatusData
import cn.com.torrovo.data.account.OpenAccountData
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.SaveProcessData
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils

/**
 * 开户 Lv1：账户配置（平台 / 账户类型 / 币种）、个人声明的提交和审核状态
 */
class OpenLv1ViewModel : BaseViewModel() {

    //从钱包跳转过来
    var fromWallet: Boolean = false

    //同时开通钱包
    var withWallet: Boolean = false

    //选择的平台、账户类型、币种
    val openAccountData = MutableLiveData<OpenAccountData>(OpenAccountData())

    //第 1 页（个人资料）保存结果
    val saveProcessLiveData1 = MutableLiveData<SaveProcessData>()

    //第 4 页（个人声明）保存结果
    val saveProcessLiveData4 = MutableLiveData<SaveProcessData>()

    //审核状态
    val auditStatusLiveData = MutableLiveData<AuditStatusData>()

    //可选的平台（含各平台的账户类型与币种）
    val platformListLiveData = MutableLiveData<List<PlatFormAccountDataOld.Obj>>()

    /**
     * 开真实账户可选的平台、账户类型、币种
     */
    fun getPlatFormAccountTypeCurrency() {
        launch({
            val response = ApiClient.hgwApi().getAccountTypesApp(hashMapOf())
            if (response.isSuccess) {
                // Null data posts an empty list, so the page's observer still runs and resets its
                // selection; a failure only shows the message.
                platformListLiveData.value = response.data?.accountTypeGroups.orEmpty()
            } else {
                ToastUtils.showToast(response.message())
            }
        })
    }

    /**
     * 保存开户流程的一页，结果交给该页的 LiveData
     */
    fun saveProcess(page: Int, param: HashMap<String, Any>) {
        val body = GsonUtil.toJson(param).toRequestBody("application/json".toMediaTypeOrNull())
        // Only pages 1 and 4 have a result LiveData; any other page returns here before a request
        // is sent.
        val liveData = when (page) {
            1 -> saveProcessLiveData1
            4 -> saveProcessLiveData4
            else -> return
        }
        // The answer is delivered on the main thread into the chosen page's LiveData.
        ApiClient.hgwApi().getVerificationProcessRx(body).toObservable()
            .compose(threadToMain<SaveProcessData>())
            .bindTLiveData(liveData) { hideLiveDataLoading() }
    }

    fun getAuditStatus() {
        // Each call replaces the value that auditStatusLiveData observers see.
        ApiClient.hgwApi().getAuditStatus()
            .compose(threadToMain<AuditStatusData>())
            .bindTLiveData(auditStatusLiveData)
    }
}
