/*
 * Drives the invitations screen. It loads the user's rebate accounts and, in the same chain,
 * requests invitation QR data for the stored account, then passes the results to the view.
 * currentAccount is read from preferences and used by both requests. A blank value stops QR
 * results from reaching the view. queryInvitationsQRCode runs the QR request on its own, and both
 * paths add their subscription to mRxManager.
 */
package cn.com.selnorix.profile.activity.invitations

import cn.com.selnorix.data.account.AccountTradeBean
import cn.com.selnorix.data.ib.InvitationsBean
import cn.com.selnorix.data.ib.InvitationsObj
import unnamed.PermissionUtils
import unnamed.PreferenceHelper
import unnamed.ResponseCallback
import unnamed.ResultException
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.co
import unnamed.dz7
import unnamed.te2

class InvitationsPresenter :InvitationsContract.Presenter(){

    var selectIndex:Int = 0
    var loginToken:String? = UserSession.getLoginToken()
    var userId:String? = UserSession.getUserId()
    /**
     * Last selected account id, read from preferences. A missing or blank value means QR results
     * are never shown.
     */
    var currentAccount:String? = PreferenceHelper.getString("invitation_last_select_account")
    var inviteData:InvitationsObj? = null
    var inviteCode:String? = null
    var accountList:List<AccountTradeBean>? = null

    fun initPermission(){
        mView?.run {
            // onPermissionGranted is called only when the check passes; otherwise nothing happens
            // here.
            if(PermissionUtils.hasPermissions(getViewContext(),PermissionUtils.getPermissions())){
                onPermissionGranted()
            }
        }
    }

    override fun getAccountList() {
        mView?.let {
            // Without a model the method returns before showLoading, so the loading state is never
            // left on.
            if (mModel == null) {
                return
            }
            it?.showLoading()

            val params = HashMap<String, Any>()
            params["token"] = loginToken?:""
            mModel?.getAccountList(params)
                ?.x(dz7.b())
                ?.p(co.a())
                ?.e {data ->
                    if ("V00000" == data.resultCode) {
                        // The rebate account list is kept for the view. The view is then told the
                        // list loaded, and updateSelectedAccount is called with null.
                        accountList = data.data?.obj?.listRebateAccount
                        mView?.onAccountListLoaded()
                        mView?.updateSelectedAccount(null)
                    } else {
                        ToastUtils.showToast(data.msgInfo)
                        // Throwing turns a non-success code into an error for the chain, with the
                        // message built as code:message. This happens after the toast, so the QR
                        // request is not built from a failed response.
                        throw ResultException(data.resultCode + ":" + data.msgInfo)
                    }
                }
                ?.p(dz7.b())
                ?.g {
                    val params = HashMap<String, Any>()
                    // Unlike the first request, the token is read from UserSession again rather
                    // than from loginToken, and it is not defaulted to an empty string.
                    params["token"] = UserSession.getLoginToken()
                    params["mt4AccountId"] = currentAccount?: ""
                    // These fixed values match those in queryInvitationsQRCode; keep both maps in
                    // step.
                    params["imgType"] = "5"
                    params["fitModel"] = "0"
                    params["inviteStatus"] = "0"
                    params["activityType"] = "0"
                    mModel!!.queryInvitationsQRCode(params)
                }
                ?.p(co.a())
                ?.a(object :ResponseCallback<InvitationsBean>(){
                    override fun onResponse(data:InvitationsBean) {
                        mView?.hideLoading()
                        // Loading is hidden first, so it clears even when no account is selected
                        // and the response is dropped.
                        if (currentAccount.isNullOrBlank()) {
                            return
                        }
                        if ("V00000" == data.resultCode) {
                            inviteData = data.data?.obj
                            inviteCode = data.data?.obj?.inviteCode
                            mView?.showInviteData(inviteData)
                        }else{
                            ToastUtils.showToast(data.msgInfo)
                        }
                    }

                    override fun onSubscribed(d: te2) {
                        mRxManager.add(d)
                    }
                    override fun onError(e:Throwable) {
                        // super.onError runs before loading is hidden. For a thrown
                        // ResultException, the toast has already appeared.
                        super.onError(e)
                        mView?.hideLoading()
                    }
                })
        }
    }

    override fun queryInvitationsQRCode() {
        if (currentAccount.isNullOrBlank()) {
            return
        }
        mView?.showLoading()
        val params = HashMap<String,Any>()
        params["token"]  = UserSession.getLoginToken()
        params["mt4AccountId"]  = currentAccount?: ""
        params["imgType"]  = "5"
        params["fitModel"]  = "0"
        params["inviteStatus"]  = "0"
        params["activityType"]  = "0"
        mModel?.queryInvitationsQRCode(params)
            ?.x(dz7.b())
            ?.p(co.a())
            ?.a(object : ResponseCallback<InvitationsBean>(){
                override fun onResponse(data:InvitationsBean) {
                    mView?.hideLoading()
                    // Success replaces both inviteData and inviteCode. Any other code keeps the
                    // old values and only shows a toast.
                    if ("V00000" == data.resultCode) {
                        inviteData = data.data?.obj
                        inviteCode = data.data?.obj?.inviteCode
                        mView?.showInviteData(inviteData)
                    }else{
                        ToastUtils.showToast(data.msgInfo)
                    }
                }

                override fun onSubscribed(d: te2) {
                    mRxManager.add(d)
                }
                override fun onError(e:Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }
            })
    }


}
