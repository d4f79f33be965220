/*
 * Loads help-center data in two separate requests and reports completion through tagged DataEvents
 * rather than the payload itself. Observers read the results from the public fields data and
 * channelKey after receiving the event_tag_department or event_tag_channelkey tag. Each field is
 * set before its event is sent.
 */
package cn.com.torrovo.page.customerservice.viewmodel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.msg.CSConsultData
import cn.com.torrovo.data.msg.CSConsultObj
import cn.com.torrovo.data.msg.ChannelKeyData
import unnamed.ApiClient
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class HelpCenterViewModel : BaseViewModel() {
    var data: CSConsultObj? = null
    var channelKey: String = ""

    fun initDepartment() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().listConsultItems(hashMapOf("userToken" to UserSession.getToken())) },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    data = (response.data as CSConsultData?)?.obj
                    sendEvent(DataEvent("event_tag_department"))
                }
            }
        )
    }

    fun getChannelKey(isAutoIntoCS: Boolean){
        //每次请求重置channelKey
        channelKey = ""
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().getCustomerServiceDetail() },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    val channelKeyData = response.data as ChannelKeyData?
                    channelKey = StringUtils.ifNull(channelKeyData?.obj?.keyDetail)
                    // The caller's flag is passed through unchanged inside the event.
                    sendEvent(DataEvent("event_tag_channelkey",isAutoIntoCS))
                }
            }
        )
    }
}
