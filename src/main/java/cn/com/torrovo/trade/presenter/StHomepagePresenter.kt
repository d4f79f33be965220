/*
 * Loads the user's level and deposit state for a home screen and reports analytics events.
 * bffUserFinancialProfileQueryApi is the combined request. On a "200" reply, it sends the level to
 * the view and sets isDeposited itself. On any other code or an error, it calls recoveryRequest,
 * which runs userQueryUserLevel and fundCheckDepositStatusApi to fetch the same two values
 * separately. isDeposited is shared by both paths, and each path calls updateView after changing
 * it.
 */
package cn.com.torrovo.trade.presenter

import cn.com.torrovo.data.account.BffUserFinancialBean
import cn.com.torrovo.data.account.KycVerifyLevelDataBean
import cn.com.torrovo.data.init.CheckDepositStatusBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import unnamed.SensorsTracker
import unnamed.StHomepageContract
import unnamed.UserSession

open class StHomepagePresenter : StHomepageContract.Presenter() {

    var isUIVisible : Boolean = false
    var isViewCreated : Boolean = false
    var willToTabGroupName = ""
    var isDeposited = true

    /**
     * Fallback used only by bffUserFinancialProfileQueryApi; the two calls are started one after
     * the other and do not wait for each other, so their replies may arrive in either order.
     */
    private fun recoveryRequest() {
        userQueryUserLevel()
        fundCheckDepositStatusApi()
    }

    override fun bffUserFinancialProfileQueryApi() {
        // The body is an empty JSON object; with no mModel, nothing happens, not even the
        // fallback.
        mModel?.bffUserFinancialProfileQueryApi(
            GsonUtil.toJson(hashMapOf<String, Any>()).toRequestBody(
                "application/json".toMediaTypeOrNull()
            ), object : BaseObserver<Any>() {

                override fun onSubscribe(disposable: Disposable) {
                    mRxManager.add(disposable)
                }

                override fun onNext(t: Any) {

                    handleResult(t as BffUserFinancialBean)
                }

                private fun handleResult(model: BffUserFinancialBean) {
                    if ("200" == model.code) {
                        mView?.showUserLevel(model.data?.userLevel)
                        // Only the exact string "0" means not deposited; a missing data, status or
                        // isDepositMoney counts as deposited, so "1" and null both give true.
                        isDeposited = "0" != model.data?.userDepositStatus?.isDepositMoney
                        mView?.updateView()
                    } else {
                        recoveryRequest()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                    // Errors take the same fallback as a non-200 reply.
                    recoveryRequest()
                }
            })
    }

    override fun fundCheckDepositStatusApi() {
        // Logged-out users send no request, so isDeposited keeps its last value.
        if (UserSession.isLoggedIn()) {

            val paramsMap = hashMapOf(
                Pair("userToken", UserSession.getToken()))
            val body: RequestBody =
                GsonUtil.toJson(paramsMap).toRequestBody("application/json".toMediaTypeOrNull())
            mModel?.fundCheckDepositStatusApi(body, object : BaseObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager?.add(d)
                }

                override fun onNext(t: Any) {
                    handleResult(t as CheckDepositStatusBean)
                }

                private fun handleResult(dataBean: CheckDepositStatusBean?) {
                    // The reply code is not checked: any parsed reply updates isDeposited, and a
                    // null bean or data sets it to true by the same "0" rule.
                    isDeposited = "0" != dataBean?.data?.obj?.isDepositMoney
                    mView?.updateView()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
        }

    }

    fun sensorUpgradeClick(buttonName: String){
        val properties = JSONObject()
        properties.put("current_page_name", "Home Page")
        properties.put("button_name", buttonName)
        SensorsTracker.track("Upgrade_Click",properties)
    }

    /**
     * mktPos counts from zero and mkt_rank adds one, so the first block (mktPos 0) is reported as
     * rank 1.
     */
    fun sensorsTrack(mktId: String, mktPos: Int, targetUrl: String){
        val properties = JSONObject()
        properties.put("belong_tab_name", "")//基础tab名称
        properties.put("module_id", "")//当前模块id
        properties.put("module_name", "")//模块名称
        properties.put("module_rank", "")//模块所在位置，从上到下从左到右依次＋1
        properties.put("mkt_id","${mktId}")//区块id
        properties.put("mkt_name", "")//区块名称
        properties.put("mkt_rank",mktPos + 1)//区块所在位置，从上到下从左到右依次＋1
        properties.put("target_url", targetUrl)//点击区块跳转页面的url
        SensorsTracker.track("App_DiscoverPage_Click",properties)
    }

    override fun userQueryUserLevel() {
        // No parameters are sent; the empty map is still passed to the model.
        val map: HashMap<String, Any> = HashMap()
        mModel?.userQueryUserLevel(map, object : BaseObserver<Any>() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onNext(t: Any) {
                handleResult(t as KycVerifyLevelDataBean)
            }
            private fun handleResult(bean: KycVerifyLevelDataBean) {
                // Unlike the combined query, a non-200 reply here triggers no fallback and no view
                // update.
                if ("200" != bean.code) {
                    return
                }

                mView?.showUserLevel(bean.data)

            }
        })
    }

}
