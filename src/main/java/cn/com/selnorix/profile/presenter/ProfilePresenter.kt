/*
 * Loads the logged-in user's profile data and pushes it to the view. queryMyHome fans out up to
 * four independent requests (home base, audit status, home other, proclient), and their callbacks
 * run in no fixed order. Each callback stores its result in the presenter's public fields before
 * calling the matching show method on the view. Every subscription is added to mRxManager in
 * onSubscribe. For home base, home other and audit status, a response with an unexpected result
 * code is dropped without updating the view, while a failed security check clears its field and
 * still notifies the view.
 */
package cn.com.selnorix.profile.presenter

import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.account.AccountHomeBaseData
import cn.com.selnorix.data.account.AccountHomeOtherData
import cn.com.selnorix.data.account.AuditStatusData
import cn.com.selnorix.data.account.SecurityStatusData
import cn.com.selnorix.data.depositcoupon.QueryUserIsProclientData

import java.util.ArrayList
import java.util.HashMap

import unnamed.ApiClient
import unnamed.AppComponent
import unnamed.Disposable
import unnamed.PreferenceHelper
import unnamed.ResponseCallback
import unnamed.RxHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.defaultIfNull

class ProfilePresenter : ProfileContract.Presenter() {
    /**
     * Read once when the presenter is created, so later changes to the preference do not affect
     * the audit-status check in queryMyHome.
     */
    val supervise = PreferenceHelper.getString("supervise_num", "")
    /**
     * Stays null until the first successful home-base response, and is never null after that,
     * since a missing payload becomes an empty MyHome.
     */
    var homeBaseData: AccountHomeBaseData.MyHome? = null
    var homeOtherData: AccountHomeOtherData.Obj? = null
    var securityStatusData: SecurityStatusData.Obj? = null
    var bannerList = ArrayList<AccountHomeOtherData.ProfileAdvertData>()
    /**
     * Holds only the non-null image URLs of bannerList, so its indices can drift from bannerList:
     * three adverts with the middle imgUrl null give two entries here.
     */
    val bannerPicList = ArrayList<String>()
    var currency = ""
    var referFriendUrl = ""
    var verifiedStatus: CharSequence = ""

    /**
     * Does nothing when no user is logged in, and the loading indicator is shown only when
     * isShowDialog is set and a user is logged in.
     */
    override fun queryMyHome(isShowDialog: Boolean) {
        if (isShowDialog && UserSession.isLoggedIn()) mView?.showLoading()
        if (UserSession.isLoggedIn()) {
            accountHomeBase(isShowDialog)
            if (supervise != "1") {
                getPOAStatus()
            }
            accountHomeOther()
            // Reads the preference again at call time instead of using the cached supervise value,
            // and any value other than "1" marks the user as proclient without a request.
            if (PreferenceHelper.getString("supervise_num", "") == "1") {
                queryUserIsProclient()
            } else {
                mView?.showProclientState(true)
            }

        }
    }

    override fun accountHomeBase(isShowDialog: Boolean) {
        if (isShowDialog) mView?.showLoading()
        AppComponent.get().reset()
        val params: HashMap<String, Any> = HashMap()
        params["userId"] = UserSession.getUserId()
        params["mt4AccountId"] = UserSession.getMt4AccountId()
        params["token"] = UserSession.getToken()
        params["apkType"] = "android"
        // Account type "2" sends isDemoAccount "1" and type "3" sends "0"; any other type leaves
        // the key out.
        when (UserSession.getAccountType()) {
            "2" -> {
                params["isDemoAccount"] = "1"
            }
            "3" -> {
                params["isDemoAccount"] = "0"
            }
        }
        mModel?.accountHomeBase(params, object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onError(e: Throwable) {
                // Hides the loading indicator on failure too, so it does not stay visible.
                super.onError(e)
                mView?.hideLoading()
            }

            override fun onSuccess(obj: Any?) {
                handleAccountHomeBase(obj as AccountHomeBaseData?)
            }

            private fun handleAccountHomeBase(data: AccountHomeBaseData?) {
                mView?.hideLoading()
                // A null response or any other code returns early, with the indicator already
                // hidden and no refresh of the view.
                if ("00000000" != data?.resultCode) {
                    return
                }
                this@ProfilePresenter.homeBaseData = data.data?.obj?.myHome ?: AccountHomeBaseData.MyHome()
                mView?.showHomeBase()
            }
        })

    }

    override fun accountHomeOther() {
        AppComponent.get().reset()
        val params: HashMap<String, Any> = HashMap()
        params["userId"] = UserSession.getUserId()
        params["mt4AccountId"] = UserSession.getMt4AccountId()
        params["token"] = UserSession.getToken()
        params["apkType"] = "android"
        // Sends the same parameters as accountHomeBase, plus type "3".
        params["type"] = "3"
        when (UserSession.getAccountType()) {
            "2" -> {
                params["isDemoAccount"] = "1"
            }
            "3" -> {
                params["isDemoAccount"] = "0"
            }
        }
        mModel?.accountHomeOther(params, object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onSuccess(obj: Any?) {
                handleAccountHomeOther(obj as AccountHomeOtherData?)
            }

            private fun handleAccountHomeOther(data: AccountHomeOtherData?) {
                if ("00000000" != data?.resultCode) {
                    return
                }
                homeOtherData = data.data?.obj ?: AccountHomeOtherData.Obj()
                // Falls back to the session's default currency when the response carries none.
                currency = homeOtherData?.myHome?.currency ?: UserSession.getDefaultCurrency()
                bannerList.clear()
                bannerList.addAll(homeOtherData?.myHome?.advert ?: ArrayList())
                bannerPicList.clear()
                // Walks bannerList in order, so the picture URLs keep the adverts' relative order.
                bannerList.indices.forEach {
                    bannerList.getOrNull(it)?.imgUrl?.let { s -> bannerPicList.add(s) }
                }
                // When the URL is missing, an empty string is stored.
                referFriendUrl = homeOtherData?.myHome?.referFriendUrl?.toString() ?: ""
                mView?.showHomeOther()
            }
        })
    }

    override fun checkSecurityStatus() {
        var token = UserSession.getToken()
        // With an empty token no request is made and the view is not notified.
        if (token.isNotEmpty()) {
            mModel?.twoFactorStatus(token, object : ResponseCallback() {
                override fun onSubscribe(disposable: Disposable) {
                    mRxManager.add(disposable)
                }

                override fun onSuccess(obj: Any?) {
                    handleSecurityStatus(obj as SecurityStatusData?)
                }

                private fun handleSecurityStatus(data: SecurityStatusData?) {
                    // The security and audit calls expect "V00000" as success, unlike the
                    // "00000000" used by the home requests.
                    if ("V00000" != data?.resultCode) {
                        ToastUtils.show(data?.msgInfo.defaultIfNull())
                        // Cleared, and the view still refreshed, so no status from an earlier call
                        // remains stored.
                        securityStatusData = null
                        mView?.showSecurityStatus()
                        return
                    }
                    securityStatusData = data.data?.obj ?: SecurityStatusData.Obj()
                    mView?.showSecurityStatus()
                }
            })
        }
    }

    override fun queryUserIsProclient() {
        val params: HashMap<String, Any> = HashMap()
        params["userId"] = UserSession.getUserId()
        mModel?.queryUserIsProclient(params, object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onSuccess(obj: Any?) {
                handleProclient(obj as QueryUserIsProclientData?)
            }


            private fun handleProclient(data: QueryUserIsProclientData?) {
                // A missing payload or a null flag counts as not proclient, and the result code is
                // not checked here.
                mView?.showProclientState(data?.data?.obj?.proclient == true)
            }
        })
    }

    /**
     * Calls ApiClient directly instead of going through mModel.
     */
    private fun getPOAStatus() {
        RxHelper.subscribe(
            ApiClient.get().auditStatus(UserSession.getToken()),
            object : ResponseCallback() {
                override fun onSubscribe(disposable: Disposable) {
                    mRxManager.add(disposable)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Reports "-1" for both the account and POI status when the request fails.
                    mView?.showAuditStatus("-1", "-1")
                }

                override fun onSuccess(obj: Any?) {
                    handleAuditStatus(obj as AuditStatusData?)
                }

                private fun handleAuditStatus(data: AuditStatusData?) {
                    // On an unexpected code the view gets no audit update at all.
                    if ("V00000" != data?.resultCode) {
                        return
                    }
                    mView?.showAuditStatus(
                        data?.data?.obj?.accountAuditStatus,
                        data?.data?.obj?.poiAuditStatus
                    )
                }
            })
    }

    /**
     * Records a click for the event, and the empty handler below ignores the response.
     */
    override fun eventsAddClicksCount(eventId: String) {
        val observable = ApiClient.get().addEventClicks(eventId,UserSession.getToken())
        RxHelper.subscribeSilent(observable, object : ResponseCallback() {
            override fun onSubscribe(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onSuccess(obj: Any?) {
                handleBaseBean(obj as BaseBean?)
            }

            private fun handleBaseBean(baseBean: BaseBean?) {
            }
        })

    }
}
