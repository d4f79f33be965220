/*
 * Runs the newcomer event page's two requests through mModel and reports the results to mView. The
 * status request stores the response object in wbpDataBean and refills the four public activity
 * lists before calling updateView. The account-state request hands the tapped activity back along
 * with the result, so the view knows which step asked. Each subscription is added to mRxManager.
 * Both requests show loading at the start and hide it on success or error.
 */
package cn.com.torrovo.home.presenter

import cn.com.torrovo.data.account.MT4AccountTypeBean
import cn.com.torrovo.data.discover.WbpStatusData
import cn.com.torrovo.util.GsonUtil
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.BaseObserver
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * Newcomer event page: loads the welcome-bundle status into the four event lists, and checks the
 * account state when an unfinished opening step is tapped.
 */
class MainNewComerEventPresenter : MainNewComerEventContract.Presenter() {

    /**
     * Null until the first status response, and null again after any response without data or obj.
     */
    var wbpDataBean: WbpStatusData.Obj? = null
    /**
     * Stays empty when the response lacks this group or its activities.
     */
    val openEventList = ArrayList<WbpStatusData.Activity>()
    val depositEventList = ArrayList<WbpStatusData.Activity>()
    val tradeEventList = ArrayList<WbpStatusData.Activity>()
    val referEventList = ArrayList<WbpStatusData.Activity>()

    override fun newerGiftActivityGetWBPStatusApi() {
        mView?.showLoading()
        val paramMap = HashMap<String, Any?>()
        paramMap["token"] = UserSession.getToken()
        mModel?.newerGiftActivityGetWBPStatusApi(paramMap, object : BaseObserver<WbpStatusData>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: WbpStatusData) {
                mView?.hideLoading()
                wbpDataBean = bean.data?.obj
                val gift = wbpDataBean?.newerGiftActivity
                // The lists are refilled in place, since the adapters hold these same objects.
                fill(openEventList, gift?.openAccountActivities)
                fill(depositEventList, gift?.depositActivities)
                fill(tradeEventList, gift?.tradeActivities)
                fill(referEventList, gift?.referActivities)
                mView?.updateView()
            }

            // super.onError runs first and then the loading is hidden; the lists and wbpDataBean
            // keep their previous contents.
            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    /**
     * Clears first, so a group missing from a newer response empties the list instead of leaving
     * the old entries.
     */
    private fun fill(list: ArrayList<WbpStatusData.Activity>, group: WbpStatusData.ActivityGroup?) {
        list.clear()
        group?.activities?.let { list.addAll(it) }
    }

    /**
     * data is not sent to the server; the body carries only the token. data is just handed back
     * with the result.
     */
    override fun queryMT4AccountState(data: WbpStatusData.Activity?) {
        mView?.showLoading()
        val paramMap = HashMap<String, Any?>()
        paramMap["token"] = UserSession.getToken()
        mModel?.queryMT4AccountState(
            GsonUtil.toJson(paramMap).toRequestBody("application/json".toMediaTypeOrNull()),
            object : BaseObserver<MT4AccountTypeBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: MT4AccountTypeBean) {
                    mView?.hideLoading()
                    // Any code other than "200" shows the server's msg and gives the view no
                    // result. Loading has already been hidden by then.
                    if (bean.code != "200") {
                        ToastUtils.showToast(bean.msg)
                        return
                    }
                    mView?.onAccountStateResult(bean.data, data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
    }
}
