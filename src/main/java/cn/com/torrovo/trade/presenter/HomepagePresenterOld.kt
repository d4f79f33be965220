/*
 * Drives a home screen by sending requests through mModel and passing the results to mView. Each
 * request hands the model a BaseObserver. Its onSubscribe gives the Disposable to mRxManager, and
 * its onNext casts the untyped payload to the bean that request expects. Replies whose code is not
 * "200" are dropped, except in imgCloseApi, which checks resultCode instead. Some successful
 * results are stored in public fields (accountGuideData, accountAuditStatus, bannerData), with
 * updateView called after the guide data and the audit status are set. Others go straight to a
 * view method. Every request method returns without sending anything when mModel is null.
 */
package cn.com.torrovo.trade.presenter

import android.os.Handler
import android.os.Looper
import cn.com.torrovo.data.DataObjStringBean
import cn.com.torrovo.data.DataOfIntBean
import cn.com.torrovo.data.account.AccountOpeningGuideBean
import cn.com.torrovo.data.account.AccountOpeningGuideObj
import cn.com.torrovo.data.account.CheckVirtualAccountBean
import cn.com.torrovo.data.account.KycVerifyLevelDataBean
import cn.com.torrovo.data.account.MT4AccountTypeBean
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.data.init.ImgAdvertInfoObj
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import unnamed.HomepageContractOld
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession

class HomepagePresenterOld : HomepageContractOld.Presenter() {
    /**
     * Assigned by accountOpeningGuide only on a "200" reply, just before updateView is called.
     */
    var accountGuideData: AccountOpeningGuideObj? = null
    /**
     * Within this class it is only ever reset to null, after imgCloseApi gets an accepted
     * resultCode.
     */
    var bannerData: ImgAdvertInfoObj? = null
    /**
     * Keeps its initial empty value until queryFirstAccountAuditStatus gets a "200" reply.
     */
    var accountAuditStatus = ""
    var isDeposited = true
    /**
     * Gate for imgCloseApi: it goes false on an accepted call and back to true one second later,
     * so calls inside that window send nothing.
     */
    private var clickAble = true

    override fun accountOpeningGuide() {
        // With no model attached, the call is skipped and the view is not touched.
        val model = mModel ?: return
        model.accountOpeningGuide(object : BaseObserver<Any>() {

            override fun onNext(t: Any) {
                // The model emits Any, so the payload is cast to the bean this request expects; a
                // payload of any other type throws ClassCastException here.
                handleResult(t as AccountOpeningGuideBean)
            }

            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            private fun handleResult(model: AccountOpeningGuideBean) {
                // Any code other than "200" is dropped silently, leaving accountGuideData
                // unchanged and updateView uncalled.
                if ("200" != model.code) {
                    return
                }
                accountGuideData = model.data
                mView?.let { view ->
                    view.updateView()
                }
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.let { view ->
                    view.hideLoading()
                }
            }
        })
    }

    override fun imgCloseApi(idList: String) {
        if (clickAble) {
            // Closed before the request is built, so a second call within the second is ignored
            // whether or not the first request has finished.
            clickAble = false
            // Block repeated taps for one second
            Looper.myLooper()?.let {
                Handler(it).postDelayed({
                    clickAble = true
                }, 1000)
            }

            // idList is passed through unchanged as eventIdList; the user id, account id and token
            // are read from UserSession at the time of the call.
            val paramsMap = hashMapOf<String, Any?>(Pair("imgType", 21),
                Pair("eventIdList", idList),
                Pair("userId", UserSession.getUserId()),
                Pair("accountId", UserSession.getAccountId()),
                Pair("token", UserSession.getToken()))
            val model = mModel ?: return
            model.imgCloseApi(paramsMap, object : BaseObserver<Any>() {

                override fun onNext(t: Any) {
                    handleResult(t as DataObjStringBean)
                }

                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                private fun handleResult(dataBean: DataObjStringBean?) {
                    // Either of the two resultCode values is accepted; a null bean or any other
                    // code leaves bannerData as it was.
                    if ("V00000" != dataBean?.resultCode && "00000000" != dataBean?.resultCode) {
                        return
                    }
                    bannerData = null
                }
            })
        }
    }

    override fun queryFirstAccountAuditStatus() {
        val model = mModel ?: return
        model.queryFirstAccountAuditStatus(object : BaseObserver<Any>() {
            override fun onNext(t: Any) {
                handleResult(t as DataOfIntBean)
            }

            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            private fun handleResult(dataOfInt: DataOfIntBean) {
                if ("200" != dataOfInt.code) {
                    return
                }
                // A null data gives an empty string; otherwise the value is turned into text, e.g.
                // a value of 2 becomes "2".
                accountAuditStatus = (dataOfInt.data?.value ?: "").toString()
                mView?.let { view ->
                    view.updateView()
                }
            }
        })
    }

    override fun queryMT4AccountState(skipState: EnumLinkSkipState) {
        // Loading is shown before the model check, and hidden in both handleResult and onError.
        mView?.let { view ->
            view.showLoading()
        }

        val params = HashMap<String,Any>()
        params["token"] = UserSession.getToken()
        val model = mModel ?: return
        // The token is the only field, sent as a JSON request body.
        model.queryMT4AccountState(GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<Any>() {
            override fun onNext(t: Any) {
                handleResult(t as MT4AccountTypeBean)
            }

            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.let { view ->
                    view.hideLoading()
                }
                // Posted on failure as well as on success, so listeners for
                // "html_dialog_net_finish" learn that the request ended either way.
                EventBus.getDefault().post("html_dialog_net_finish")
            }

            private fun handleResult(retModel: MT4AccountTypeBean) {
                mView?.let { view ->
                    view.hideLoading()
                }
                EventBus.getDefault().post("html_dialog_net_finish")

                // A non-200 code shows the server message as a toast and skips showMT4Account;
                // hideLoading and the finish event have already run by this point.
                if ("200" != retModel.code) {
                    ToastUtils.showToast(retModel.msg)
                    return
                }
                val accountType = retModel.data

                mView?.showMT4Account(skipState,accountType)
            }
        })
    }

    override fun queryVirtualAccount(silent: Boolean) {
        // Silent requests skip the loading indicator, but hideLoading is still called on a reply
        // or an error.
        if (!silent) {
            mView?.let { view ->
                view.showLoading()
            }
        }
        val model = mModel ?: return
        model.queryVirtualAccount(object : BaseObserver<Any>() {
            override fun onNext(t: Any) {
                handleResult(t as CheckVirtualAccountBean)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.let { view ->
                    view.hideLoading()
                }
            }

            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            private fun handleResult(bean: CheckVirtualAccountBean) {
                mView?.let { view ->
                    view.hideLoading()
                }
                if ("200" != bean.code) {
                    return
                }
                // With data present, only a non-silent call reports anything:
                // showVirtualAccountState(true). With null or empty data, a silent call gets
                // showNoVirtualAccount and a non-silent one gets showVirtualAccountState(false).
                if(!bean.data.isNullOrEmpty()){
                    if(!silent){
                        mView?.showVirtualAccountState(true)
                    }
                } else {
                    if(silent){
                        mView?.showNoVirtualAccount()
                    } else {
                        mView?.showVirtualAccountState(false)
                    }
                }
            }
        })
    }

    fun sensorUpgradeClick(buttonName: String){
        val properties = JSONObject()
        properties.put("current_page_name", "Home Page")
        properties.put("button_name", buttonName)
        SensorsTracker.track("Upgrade_Click",properties)
    }

    override fun userQueryUserLevel() {
        // No parameters are needed; the empty map is still passed to the model.
        val map: HashMap<String, Any?> = HashMap()
        val model = mModel ?: return
        model.userQueryUserLevel(map, object : BaseObserver<Any>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(t: Any) {
                handleResult(t as KycVerifyLevelDataBean)
            }
            private fun handleResult(bean: KycVerifyLevelDataBean) {
                // Non-200 replies leave the view untouched; on success, bean.data goes to
                // showUserLevel unchanged.
                if ("200" != bean.code) {
                    return
                }
                mView?.let { view ->
                    view.showUserLevel(bean.data)
                }
            }
        })
    }
}
