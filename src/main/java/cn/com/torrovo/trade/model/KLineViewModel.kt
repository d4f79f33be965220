/*
 * Holds state for a product chart screen: the symbol, orientation and switching flags, the shared
 * product data and several observable flags. getTopTraderData asks the strategy API for top
 * traders of the symbol and posts whether any came back. updOptionalProd syncs data into the
 * watchlist and toggles the loading dialog depending on the outcome.
 */
package cn.com.torrovo.trade.model

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareProductData
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ObservableData
import unnamed.UserSession
import unnamed.WatchlistUpdater
import unnamed.launchRequest

class KLineViewModel : BaseViewModel() {
    //symbol
    var symbol = ""
    // 是否是横屏
    var isLandscape : Boolean = false
    // 是否切换商品
    var isSwitching : Boolean = false
    //刷新回调
    val refreshCallBack = ObservableData<Boolean>()
    var isFcm = false
    var isAddOptional = false
    var selectedOrderNo = ""

    var typeFrom = ""

    /**
     * Nullable; updOptionalProd wraps it in a list even when it is null.
     */
    var data : ShareProductData?= null

    val shareLiveData = ObservableData<Boolean>()
    val showTitleLiveData = ObservableData<Boolean>()
    val recommendLiveData = ObservableData<Boolean>()
    val recommendRequestLiveData = ObservableData<Boolean>()

    fun getTopTraderData() {
        this@KLineViewModel.launchRequest({
            val params = JsonObject()
            // Non-strategy accounts send an empty accountId rather than leaving the field out.
            if(UserSession.isStAccount()) {
                params.addProperty("accountId", UserSession.getAccountId())
            } else {
                params.addProperty("accountId", "")
            }
            // The limit is sent as the number 0, and productName is the symbol at call time.
            params.addProperty("limit", 0)
            params.addProperty("productName", symbol)
            val body = params.toString().toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.strategyTradeApi().topTraderList(body)
        }, {
            // Posted before the success check, and again in the failure lambda, so listeners learn
            // the request has finished either way.
            recommendRequestLiveData.post(true)
            if(it.isSuccess()) {
                // A null or empty list posts false. An unsuccessful result posts nothing to
                // recommendLiveData.
                val list = it.data as ArrayList<*>?
                recommendLiveData.post(!list.isNullOrEmpty())
            }
        }, {
            recommendRequestLiveData.post(true)
        })
    }

    // 发送事件刷新自选
    fun refreshOptional(){
        // The event is keyed only by this tag, so receivers must match the exact string.
        sendEvent("send_event_tag_kline_refresh_optional")
    }

    /**
     * 根据参数设置颜色
     */
    fun setTextColorByDiff(context: Context?, textView: TextView, diff: Double){
        if(null != context){
            // Only negative values get cf44040. Zero and positive values share c00c79c, so a diff
            // of 0.0 is coloured like a gain. A null context leaves the colour unchanged.
            if(diff < 0){
                textView.setTextColor(ContextCompat.getColor(context, R.color.cf44040))
            }else{
                textView.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
            }
        }
    }

    // 自选同步
    fun updOptionalProd(type: Int) {
        // Sends a one-element list that may hold null. Only isSuccess from the callback is used.
        WatchlistUpdater.syncWatchlist(type, arrayListOf(data), { t, tag, productData , isSuccess ->
            if (isSuccess) {
                // Success posts true to showDialog and failure posts false, so the dialog state
                // follows the sync outcome.
                loadingChange.showDialog.postValue(true)
            } else {
                loadingChange.showDialog.postValue(false)
            }
        })
    }

}
