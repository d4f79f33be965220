/*
 * Loads the account's selectable leverages and its current one, asks whether the user is a Pro
 * client, and saves a new leverage. All three calls go through requestNetWithLoading with the
 * loading indicator on. The two account calls build their JSON body from accountParams, so
 * accountCd and accountServer must be set before getLeverageApi or saveCurrentLeverageApi runs.
 * Results reach the page through leverageList, selectIndex and the two LiveData, and every
 * leverage shown is in the "1:N" form that leverageLabel builds.
 */
package cn.com.torrovo.page.user.leverage.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.profile.adapter.SelectBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.LabelProvider
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * 杠杆：当前杠杆、可选杠杆列表（"1:N"），修改杠杆，Pro 客户查询
 */
open class LeverageViewModel : BaseViewModel() {

    /**
     * Read only when a request is built, so a page can set these at any time before it calls
     * getLeverageApi or saveCurrentLeverageApi.
     */
    var accountCd: String? = null
    var accountServer: String? = null

    //可选杠杆
    val leverageList = mutableListOf<LabelProvider>()
    /**
     * Position in leverageList of the chosen entry; each successful getLeverageApi resets it to 0,
     * the first entry.
     */
    var selectIndex = 0

    //当前杠杆
    val oldLeverageLiveData = MutableLiveData<String>()

    //是否为 Pro 客户
    val queryProClientLiveData = MutableLiveData<Boolean>()

    /**
     * 杠杆的显示文字，如 500 -> "1:500"
     */
    fun leverageLabel(leverage: String): String = "1:$leverage"

    /**
     * Builds a new map on each call, so saveCurrentLeverageApi can add its own keys without
     * changing the body of any other request.
     */
    private fun accountParams(): HashMap<String, Any?> = hashMapOf(
        "token" to UserSession.getToken(),
        "accountId" to StringUtils.ifNull(accountCd),
        "serverId" to StringUtils.ifNull(accountServer)
    )

    /**
     * On success the list is rebuilt from the server values, so [100, 500] becomes "1:100" and
     * "1:500", and the current leverage is posted as a label such as "1:200".
     */
    fun getLeverageApi() {
        requestNetWithLoading(api = {
            ApiClient.hgwApi().queryLeverages(
                GsonUtil.toJson(accountParams()).toRequestBody("application/json".toMediaTypeOrNull())
            )
        }, success = {
            if (!it.isSuccess) {
                // A failed answer only shows its message; the old list, selection and current
                // leverage stay as they were.
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            leverageList.clear()
            it.data?.list.orEmpty().forEach { leverage ->
                leverageList.add(SelectBean(leverageLabel(leverage.toString())))
            }
            selectIndex = 0
            oldLeverageLiveData.value = leverageLabel(StringUtils.ifNull(it.data?.leverage))
        }, showLoading = true)
    }

    /**
     * Posts true only when the answer has data and its proClient flag is true; missing data or a
     * missing flag posts false, and a failed answer posts nothing.
     */
    fun queryProClientApi() {
        requestNetWithLoading(api = {
            ApiClient.hgwApi().queryUserIsProClient()
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            queryProClientLiveData.value = it.data?.proClient == true
        }, showLoading = true)
    }

    /**
     * 修改杠杆；agree 为是否勾选了声明
     */
    fun saveCurrentLeverageApi(leverage: String, agree: Boolean) {
        // The value sent is the raw number such as "500", not the "1:500" label, and the two extra
        // keys go into this request's own map.
        val params = accountParams()
        params["leverage"] = leverage
        params["agree"] = agree
        requestNetWithLoading(api = {
            ApiClient.hgwApi().updateLeverage(
                GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
            )
        }, success = {
            ToastUtils.showToast(it.message())
            if (it.isSuccess) {
                // Only after a successful save: "500" is shown as "1:500" and the raw "500" is
                // stored locally; a failed save only shows the server's message.
                oldLeverageLiveData.value = leverageLabel(leverage)
                SpManager.setLeverage(leverage)
            }
        }, showLoading = true)
    }
}
