/*
 * Holds the account audit status that the authentication screens observe, loaded by
 * getAuditStatusApi. It also holds a flag that AuthStandardFragment writes from its Lv1 section
 * and reads in its Lv2 section.
 */
package cn.com.torrovo.profile.activity.authentication

import androidx.lifecycle.MutableLiveData
import unnamed.ApiClient
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.AuditStatusData
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

class AuthViewModel : BaseViewModel() {

    val accountStatusLiveData by lazy {
        MutableLiveData<AuditStatusData.Obj>()
    }

    /**
     * Written by updateLv1Status; stays false until the first status is drawn.
     */
    var isLv1VerifyNowShow = false

    /**
     * 查询账号审核状态接口
     * */
    fun getAuditStatusApi() {
        requestNetWithLoadingDefaults({
            ApiClient.hgwApi()
                .getAuditStatusObj()
        }, { item ->
            if (!item.isSuccess()) {
                // On failure only a toast is shown, and the previous status stays in place.
                ToastUtils.showToast(item.message())
            } else {
                accountStatusLiveData.value = item.data
            }
        })
    }
}
