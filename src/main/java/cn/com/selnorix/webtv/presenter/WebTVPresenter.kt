/*
 * Loads a date-paged list of WebTVObj items into dataList and asks the view to redraw.
 * refreshTVList clears the paging date and marks a refresh, while loadMoreTVList marks a
 * load-more. Both then call queryWebTVList, whose success handler moves date to the last returned
 * item's date and either replaces or extends dataList according to refreshState.
 */
package cn.com.selnorix.webtv.presenter

import android.text.TextUtils
import cn.com.selnorix.data.discover.WebTVBean
import cn.com.selnorix.data.discover.WebTVObj
import cn.com.selnorix.page.user.accountManager.WebTVContract
import unnamed.AppUtils
import unnamed.CollectionUtils
import unnamed.CountryInfo
import unnamed.Disposable
import unnamed.ResponseCallback

class WebTVPresenter : WebTVContract.Presenter() {

    var refreshState: Int = CountryInfo.instance.stateRefresh()
    /**
     * Paging cursor sent as the date parameter. When it is empty, the first page is requested.
     * After each successful non-empty load, it holds the last item's date.
     */
    var date = ""

    var dataList = ArrayList<WebTVObj>()

    override fun loadMoreTVList() {
        refreshState = CountryInfo.instance.stateLoadMore()
        queryWebTVList(false)
    }

    override fun queryWebTVList(isShowDialog: Boolean) {
        val headParamsMap = HashMap<String, Any>()
        if (!TextUtils.isEmpty(date)) {
            headParamsMap["date"] = date
        }
        headParamsMap["timeZone"] = AppUtils.getTimeZone()
        mModel?.queryWebTVList(headParamsMap, object : ResponseCallback() {
            override fun onSubscribe(te: Disposable) {
                mRxManager.add(te)
            }

            override fun onSuccess(response: Any?) {
                handleResult(response as WebTVBean)
            }

            fun handleResult(bean: WebTVBean) {
                mView?.hideLoading()
                // Any other result code leaves dataList untouched but still redraws the view.
                if ("00000000" == bean.resultCode) {
                    val resultList = bean.data?.obj!!
                    if (resultList.size > 0) {
                        date = CollectionUtils.last(resultList)!!.date.toString()
                    }
                    // A refresh replaces the list; any other state appends, so load-more pages
                    // accumulate.
                    if (refreshState == CountryInfo.instance.stateRefresh()) {
                        dataList.clear()
                    }
                    dataList.addAll(resultList)
                    mView?.refreshView()
                } else {
                    mView?.refreshView()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    override fun refreshTVList() {
        refreshState = CountryInfo.instance.stateRefresh()
        date = ""
        queryWebTVList(false)
    }

    //下一页的日期date
    override fun updateDateStr(dateStr: String) {
        this.date = dateStr
    }
}
