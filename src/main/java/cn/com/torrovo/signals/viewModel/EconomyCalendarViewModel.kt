/*
 * Holds the query and selection state of an economic calendar screen, turns it into request maps
 * for the network API and publishes the results through three LiveData holders. Callers set fields
 * such as queryDate, areaCode or dataId first, then call the matching method. The list goes to
 * uiListLiveData as Success or Error, the detail bean to detailLiveData and chart points to
 * chartLiveData. The token is sent only when a session is logged in, except by the reminder calls,
 * which always send it and ignore the response.
 */
package cn.com.torrovo.signals.viewModel

import cn.com.torrovo.data.discover.ChartCalendarObjData
import android.text.TextUtils
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.discover.EconomicCalendarObjBean
import unnamed.ApiClient
import unnamed.DateFormatter
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UiState
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

class EconomyCalendarViewModel : BaseViewModel() {
    /**
     * Formatted once, when the view model is created, so it does not advance by itself;
     * currentTime below works the same way.
     */
    var queryDate: String = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd")
    var importance: String = "all"
    var areaCode: String = "all"
    var timeZone: Int = 8
    var currentTime: String = DateFormatter.format(System.currentTimeMillis(), "HH:mm:ss")

    var dataId: String? = null
    /**
     * Stays -1 until finCalendarDetail succeeds, then mirrors the loaded detail's reminder flag.
     */
    var isRemind = -1

    /**
     * Created on first access, so observing it before any query is fine.
     */
    val uiListLiveData by lazy {
        MutableLiveData<UiState<*>>()
    }

    val detailLiveData by lazy {
        MutableLiveData<EconomicCalendarObjBean?>()
    }

    val chartLiveData by lazy {
        MutableLiveData<List<ChartCalendarObjData>>()
    }

    fun queryCalendarList() {
        requestNetWithLoadingDefaults(
            request = {
                val map = hashMapOf<String, Any>(
                    "queryDate" to queryDate ,
                    "importance" to importance ,
                    "timeZone" to ThemeHelper.getTimeZone() ,
                    "currentTime" to currentTime
                )
                if (UserSession.isLoggedIn()) {
                    map["userToken"] = UserSession.getToken()
                }
                if (!TextUtils.isEmpty(areaCode)) {
                    map["areaCode"] = areaCode
                }
                ApiClient.networkApi().listFinCalendar(map)
            },
            onSuccess = {
                if (it.isSuccess()) {
                    // Success may wrap null when the response has no obj or no finIndexs.
                    uiListLiveData.setValue(UiState.Success(it.data?.obj?.finIndexs))
                } else {
                    // A server-reported failure posts Error and shows the server's message, while
                    // a request error below only posts Error.
                    uiListLiveData.setValue(UiState.Error<Any>())
                    ToastUtils.showToast(it.message())
                }
            },
            onError = {
                uiListLiveData.setValue(UiState.Error<Any>())
            }
        )
    }

    /**
     * Uses its parameter, not the dataId field; a null id is sent as an empty string.
     */
    fun cancelRemind(dataId: String?){
        requestNetWithLoadingDefaults(
            request = {
                val map = hashMapOf<String, Any>(
                    "userToken" to UserSession.getToken(),
                    "dataId" to dataId.orEmpty()
                )
                ApiClient.networkApi().cancelFinCalendarRemind(map)
            },
            onSuccess = {}
        )
    }

    fun setUpRemind(dataId: String?){
        requestNetWithLoadingDefaults(
            request = {
                val map = hashMapOf<String, Any>(
                    "userToken" to UserSession.getToken(),
                    "dataId" to dataId.orEmpty()
                )
                ApiClient.networkApi().addFinCalendarRemind(map)
            },
            onSuccess = {}
        )
    }

    /**
     * Reads the dataId field, so it must be set before calling; a null id is sent as an empty
     * string.
     */
    fun finCalendarDetail(){
        requestNetWithLoadingDefaults(
            request = {
                val map = hashMapOf<String, Any>(
                    "dataId" to dataId.orEmpty(),
                    "timeZone" to ThemeHelper.getTimeZone()
                )
                if (UserSession.isLoggedIn()) {
                    map["userToken"] = UserSession.getToken()
                }
                ApiClient.networkApi().getFinCalendarDetail(map)
            },
            onSuccess = {
                if (it.isSuccess()) {
                    val dataObj = it.data?.obj
                    isRemind = dataObj?.isRemind.ifNull()
                    // A null obj is posted as null; on a failed response nothing is posted and
                    // isRemind keeps its old value.
                    detailLiveData.setValue(dataObj)
                } else {
                    ToastUtils.showToast(it.message())
                }
            },
            showLoading = true)
    }

    fun finCalendarChartData(){
        requestNetWithLoadingDefaults(
            request = {
                val map = hashMapOf<String, Any>(
                    "dataId" to dataId.orEmpty(),
                    "timeZone" to ThemeHelper.getTimeZone()
                )
                ApiClient.networkApi().getFinCalendarChartData(map)
            },
            onSuccess = {
                if (it.isSuccess()) {
                    // A missing obj is treated as an empty list, so it falls into the size check
                    // below.
                    val chartData = it.data?.obj ?: emptyList()
                    // fewer than two points are not posted to the chart
                    if (chartData.size < 2) {
                        // Returning here leaves chartLiveData with whatever it held before, so a
                        // one-point response does not clear an earlier chart.
                        return@requestNetWithLoadingDefaults
                    }
                    chartLiveData.setValue(chartData)
                }
            }
        )
    }
}
