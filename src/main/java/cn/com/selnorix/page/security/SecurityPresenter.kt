/*
 * Fetches the security screen's data through mModel with the current user token: two-factor
 * status, the account list for email sending, the data-collection setting and whether a funds
 * password is set. Each request takes an anonymous ResponseCallback whose onAddDisposable hands
 * the subscription to mRxManager. Results reach mView through refresh callbacks. Two results are
 * also kept in securityStatusData and firebaseDataBean, and the view reads those fields back after
 * the matching refresh call. A successful account-list query goes on to start the funds-password
 * check, so the two requests run in that order.
 */
package cn.com.selnorix.page.security

import cn.com.selnorix.data.DataObjStringBean
import cn.com.selnorix.data.account.AccountListDataBean
import cn.com.selnorix.data.account.SecurityStatusData
import cn.com.selnorix.data.init.CollectDataBean
import cn.com.selnorix.data.init.CollectDataObj
import unnamed.ResponseCallback
import unnamed.SecurityContract
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ifNull
import unnamed.te2
import java.util.HashMap

class SecurityPresenter : SecurityContract.Presenter() {

    /**
     * Every outcome ends with refreshSecurityStatus, so the view always redraws. A failed request
     * or any result code other than V00000 sets securityStatusData to null first.
     */
    override fun checkSecurityStatus() {
        mModel?.twoFactorStatus(UserSession.getUserToken(), object : ResponseCallback<SecurityStatusData?>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                securityStatusData = null
                mView?.refreshSecurityStatus()
            }

            override fun onSuccess(t: SecurityStatusData?) {
                // A null response also takes this branch, because null differs from "V00000".
                // ifNull turns a missing message into a non-null value for the toast.
                if ("V00000" != t?.resultCode) {
                    ToastUtils.showToast(t?.msgInfo.ifNull())
                    securityStatusData = null
                    mView?.refreshSecurityStatus()
                    return
                }
                // A success with no data object falls back to an empty Obj. After any success the
                // field is therefore non-null, and null marks only a failure or no answer yet.
                securityStatusData = t.data?.obj ?: SecurityStatusData.Obj()
                mView?.refreshSecurityStatus()
            }

            override fun onAddDisposable(d: te2?) {
                mRxManager.add(d)
            }

        }
        )
    }

    /**
     * Written only by checkSecurityStatus and read by the view inside refreshSecurityStatus. It
     * stays null until the first answer arrives.
     */
    var securityStatusData: SecurityStatusData.Obj? = null

    /**
     * 获取账户列表
     */
    override fun queryAccountListOnSendEmail() {
        mModel?.let {
            it.queryAccountListOnSendEmail(UserSession.getUserToken(), object : ResponseCallback<AccountListDataBean>() {
                override fun onSuccess(o: AccountListDataBean) {
                    // A failed result code only shows a toast and returns, so the funds-password
                    // check is skipped too.
                    if ("V00000" != o.resultCode) {
                        ToastUtils.showToast(o.msgInfo)
                        return
                    }
                    val data = o.data
                    if (data != null) {
                        mView?.showAccountList(data.obj)
                    }
                    // Runs after any successful result, even when data is null and no list was
                    // shown.
                    whetherSetUpFundsPWD()
                }

                override fun onAddDisposable(d: te2?) {
                    mRxManager.add(d)
                }
            })
        }
    }

    override fun sendAccountEmailToCrm(accountId: String) {
        // The loading dialog is shown before the request. Both onError and onSuccess hide it
        // before reporting the outcome.
        mView?.showLoadingDialog()
        mModel?.let {
            it.sendAccountEmailToCrm(UserSession.getUserToken(),accountId,
                object : ResponseCallback<AccountListDataBean>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView?.hideLoadingDialog()
                    }

                    override fun onSuccess(o: AccountListDataBean) {
                        mView?.hideLoadingDialog()
                        // sendEmailResult(true) only for result code V00000. Any other code
                        // reports false and also shows the server's message.
                        if ("V00000" == o.resultCode) {
                            mView?.sendEmailResult(true)
                        } else {
                            mView?.sendEmailResult(false)
                            ToastUtils.showToast(o.msgInfo)
                        }
                    }

                    override fun onAddDisposable(d: te2?) {
                        mRxManager.add(d)
                    }


                })
        }
    }

    override fun userCollectDataDisplay() {
        mModel?.let {
            it.userCollectDataDisplay(UserSession.getUserToken(), object : ResponseCallback<CollectDataBean?>() {
                override fun onSuccess(o: CollectDataBean?) {
                    if ("V00000" != o?.resultCode) {
                        ToastUtils.showToast(o?.msgInfo)
                        return
                    }
                    // A success may still store null here when data or obj is missing. A failed
                    // code returns early and keeps the previous value.
                    firebaseDataBean = o.data?.obj
                    mView?.refreshCollectDataSwitch()
                }

                override fun onAddDisposable(d: te2?) {
                    mRxManager.add(d)
                }

            })
        }
    }

    override fun userCollectDataSwitch() {
        mModel?.let {
            it.userCollectDataSwitch(UserSession.getUserToken(), object : ResponseCallback<CollectDataBean?>() {
                // No onError is overridden here, so a failed request is handled only by
                // ResponseCallback's own onError and the view is never told.
                override fun onSuccess(o: CollectDataBean?) {
                    // the result is not used
                    if ("V00000" == o?.resultCode) {
                    }
                }

                override fun onAddDisposable(d: te2?) {
                    mRxManager.add(d)
                }

            })
        }
    }

    /**
     * Holds the last data-collection state, which the view reads in refreshCollectDataSwitch.
     */
    var firebaseDataBean: CollectDataObj? = null

    /**
     * 查询是否已设置资金密码
     */
    override fun whetherSetUpFundsPWD() {
        // Unlike the other requests, this one sends the token inside a map under the key
        // userToken.
        val params = HashMap<String, Any>()
        params["userToken"] = UserSession.getUserToken()
        mModel?.let {
            it.whetherSetUpFundsPWD(params,
                object : ResponseCallback<DataObjStringBean?>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView?.hideLoadingDialog()
                    }
                    override fun onSuccess(o: DataObjStringBean?) {
                        // This request counts 00000000 as success, not V00000. The obj value goes
                        // to the view unchanged, even when it is null.
                        if ("00000000" == o?.resultCode) {
                            mView?.refreshFundsPwdStatus(o.data?.obj)
                        } else {
                            ToastUtils.showToast(o?.msgInfo)
                        }
                    }

                    override fun onAddDisposable(d: te2?) {
                        mRxManager.add(d)
                    }
                })
        }
    }
}
