/*
 * Loads the homepage's account state through the model and pushes the results to the view.
 * Response callbacks write accountGuideData, accountAuditStatus and isDeposited, then call
 * refreshView so the view can read them. The combined profile query supplies the user level, audit
 * status, virtual-account check and deposit flag at once. If it fails or returns a non-200 code,
 * recoveryRequest issues the separate queries instead. Every observer registers its Disposable
 * with mRxManager.
 */
package cn.com.torrovo.trade.presenter

import cn.com.torrovo.data.DataOfIntBean
import cn.com.torrovo.data.account.AccountOpeningGuideBean
import cn.com.torrovo.data.account.AccountOpeningGuideObj
import cn.com.torrovo.data.account.BffUserFinancialBean
import cn.com.torrovo.data.account.CheckVirtualAccountBean
import cn.com.torrovo.data.account.KycVerifyLevelDataBean
import cn.com.torrovo.data.account.MT4AccountTypeBean
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.data.enums.EnumLoginStatus
import cn.com.torrovo.data.init.CheckDepositStatusBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import unnamed.HomepageContract
import unnamed.SensorsTracker
import unnamed.UserSession
import unnamed.ifNull
import unnamed.toast

open class HomepagePresenter : HomepageContract.Presenter() {
    /**
     * Null until accountOpeningGuide gets a 200 response.
     */
    var accountGuideData: AccountOpeningGuideObj? = null
    /**
     * Empty until a demo-login profile query or queryFirstAccountAuditStatus succeeds.
     */
    var accountAuditStatus = ""
    /**
     * Starts true, so the view treats the user as deposited until a response reports "0".
     */
    var isDeposited = true

    /**
     * Fallback for the combined profile query. For example, LOGIN_DEMO triggers the level, deposit
     * and audit-status queries, while LOGIN_VIRTUAL_ACCOUNT triggers the level and deposit queries
     * plus a silent virtual-account check. Any other status gets only the first two.
     */
    private fun recoveryRequest(loginStatus: EnumLoginStatus) {
        userQueryUserLevel()
        fundCheckDepositStatusApi()
        if (loginStatus == EnumLoginStatus.LOGIN_DEMO) queryFirstAccountAuditStatus()
        if (loginStatus == EnumLoginStatus.LOGIN_VIRTUAL_ACCOUNT) queryVirtualAccount(true)
    }

    override fun accountOpeningGuide() {
        mModel?.accountOpeningGuide(object : BaseObserver<AccountOpeningGuideBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(bean: AccountOpeningGuideBean) {
                // A non-200 code keeps the previous guide data and skips the refresh.
                if (bean.code != "200") {
                    return
                }
                accountGuideData = bean.data
                mView?.refreshView()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Only the error path hides loading here; the success path leaves the loading
                // state to the view.
                mView?.hideLoading()
            }

        })
    }

    override fun bffUserFinancialProfileQueryApi(loginStatus: EnumLoginStatus) {
        // Sends an empty JSON object as the body.
        mModel?.bffUserFinancialProfileQueryApi(GsonUtil.toJson(hashMapOf<String, Any>()).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<BffUserFinancialBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(bean: BffUserFinancialBean) {
                if (bean.code == "200") {
                    mView?.setUserLevel(bean.data?.userLevel)
                    if (loginStatus == EnumLoginStatus.LOGIN_DEMO) {
                        // Only demo logins update the audit status; other statuses keep the
                        // previous value.
                        accountAuditStatus = bean.data?.accountAuditStatus?.accountAuditStatus.ifNull()
                    }
                    if (loginStatus == EnumLoginStatus.LOGIN_VIRTUAL_ACCOUNT) {
                        val virtualAccountList = bean.data?.virtualAccountList
                        // Null data, a null list or an empty list all lead to
                        // showNoVirtualAccount; a non-empty list triggers no call.
                        if (bean.data == null || virtualAccountList == null || virtualAccountList.isEmpty()) {
                            mView?.showNoVirtualAccount()
                        }
                    }
                    // Only the literal "0" marks the user as not deposited; a missing data object
                    // or field yields true.
                    isDeposited = "0" != bean.data?.userDepositStatus?.isDepositMoney
                    mView?.refreshView()
                } else {
                    // A non-200 code falls back to the individual queries.
                    recoveryRequest(loginStatus)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
                // Network or parsing failure hides loading and then also falls back.
                recoveryRequest(loginStatus)
            }

        })
    }


    override fun fundCheckDepositStatusApi() {
        // Skipped entirely when logged out, so isDeposited keeps its current value.
        if (UserSession.isLoggedIn()) {
            val params = hashMapOf(Pair<String, String>("userToken", UserSession.getToken()))
            mModel?.fundCheckDepositStatusApi(GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<CheckDepositStatusBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager?.add(d)
                }

                override fun onHandleSuccess(bean: CheckDepositStatusBean) {
                    // There is no code check here. A missing field leaves isDeposited true.
                    isDeposited = "0" != bean.data?.obj?.isDepositMoney
                    mView?.refreshView()
                }

                override fun onError(e: Throwable) {
                    // Failures get only BaseObserver's default handling; the view is not
                    // refreshed.
                    super.onError(e)
                }
            })
        }
    }

    override fun queryFirstAccountAuditStatus() {
        mModel?.queryFirstAccountAuditStatus(object : BaseObserver<DataOfIntBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            // With no onError override, failures get only BaseObserver's default handling.
            override fun onHandleSuccess(bean: DataOfIntBean) {
                if (bean.code != "200") {
                    return
                }

                // The value is stringified, so 2 becomes "2" and a null value becomes "".
                accountAuditStatus = (bean.data?.value ?: "").toString()
                mView?.refreshView()
            }
        })
    }

    override fun queryMT4AccountState(linkSkipState: EnumLinkSkipState) {
        // Both callbacks hide loading and post "html_dialog_net_finish" before the code is
        // checked, so every outcome closes the loading state.
        mView?.showLoading()
        val params = HashMap<String, Any?>()
        params["token"] = UserSession.getToken()
        mModel?.queryMT4AccountState(GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<MT4AccountTypeBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(bean: MT4AccountTypeBean) {
                mView?.hideLoading()
                EventBus.getDefault().post("html_dialog_net_finish")
                if (bean.code != "200") {
                    // A non-200 code shows the server message as a toast and skips the view
                    // update.
                    bean.msg.toast()
                    return
                }
                val mt4AccountTypeObj = bean.data
                mView?.showMT4AccountState(linkSkipState, mt4AccountTypeObj)
            }


            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
                EventBus.getDefault().post("html_dialog_net_finish")
            }

        })
    }


    /**
     * isSilent suppresses the loading indicator and changes how an empty result is reported.
     */
    override fun queryVirtualAccount(isSilent: Boolean) {
        if (!isSilent) {
            mView?.showLoading()
        }
        mModel?.queryVirtualAccount(object : BaseObserver<CheckVirtualAccountBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(bean: CheckVirtualAccountBean) {
                mView?.hideLoading()
                // Loading is hidden even for silent calls and even when the code is not 200.
                if (bean.code != "200") {
                    return
                }
                val list = bean.data
                // Non-empty and silent triggers no view call. Non-empty and not silent calls
                // showVirtualAccount(true). Empty and silent calls showNoVirtualAccount. Empty and
                // not silent calls showVirtualAccount(false).
                if (list?.isNotEmpty() == true) {
                    if (!isSilent)
                        mView?.showVirtualAccount(show = true)
                } else {
                    if (isSilent) {
                        mView?.showNoVirtualAccount()
                    } else {
                        mView?.showVirtualAccount(show = false)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    /**
     * Sends an "Upgrade_Click" analytics event with a fixed page name and the given button name.
     */
    fun sensorUpgradeClick(buttonName: String) {
        val `object` = JSONObject()
        `object`.put("current_page_name", "Home Page")
        `object`.put("button_name", buttonName)
        SensorsTracker.track("Upgrade_Click", `object`)
    }

    override fun userQueryUserLevel() {
        // The level query is sent with an empty parameter map.
        val map: HashMap<String, Any?> = HashMap()
        mModel?.userQueryUserLevel(map, object : BaseObserver<KycVerifyLevelDataBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(bean: KycVerifyLevelDataBean) {
                if (bean.code != "200") {
                    return
                }
                // The response data goes straight to setUserLevel, the same view method the
                // profile query feeds with userLevel.
                mView?.setUserLevel(bean.data)
            }

        })
    }
}
