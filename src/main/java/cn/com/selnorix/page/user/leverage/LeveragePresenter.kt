/*
 * Holds the leverage screen's state and drives its three requests. getLeverage loads the current
 * leverage and the allowed choices, filters them by the supervise_num preference and points
 * selectIndex at the last entry. saveCurrentLeverage needs that loaded oldLeverage and a checked
 * agreement before it posts the change. queryProClient chooses between the upgrade dialog and
 * confirmSave. Each request shows loading first, hides it on success or error, and registers its
 * disposable with mRxManager.
 */
package cn.com.selnorix.page.user.leverage

import cn.com.selnorix.R
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.depositcoupon.QueryUserIsProclientData
import cn.com.selnorix.data.trade.LeverageBean
import cn.com.selnorix.profile.adapter.SelectBean

import unnamed.Disposable
import unnamed.PreferenceHelper
import unnamed.ResponseCallback
import unnamed.ToastUtils
import unnamed.UserSession

class LeveragePresenter : LeverageContract.Presenter() {

    var accountCd: String? = null
    var accountServer: String? = null

    /**
     * Set by a successful load; while it is null, saveCurrentLeverage reloads instead of saving.
     */
    var oldLeverage: String? = null
    /**
     * Display strings such as "500:1", rebuilt on every successful load and read by the activity's
     * popup adapter.
     */
    var leverageList: MutableList<SelectBean> = ArrayList()
    /**
     * Position in leverageList of the chosen entry; the activity's popup changes it on each tap.
     */
    var selectIndex: Int = 0

    override fun getLeverage() {
        val params = HashMap<String, Any>()
        params["loginUserId"] = UserSession.getUserId()
        params["mt4AccountId"] = accountCd ?: ""
        params["accountServer"] = accountServer ?: ""

        mView?.showLoading()
        mModel?.getLeverage(params, object : ResponseCallback<LeverageBean>() {
            override fun onHandleSuccess(result: LeverageBean) {
                onLeverageSuccess(result)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }

            override fun onAddDisposable(disposable: Disposable) {
                mRxManager.add(disposable)
            }
        })
    }

    private fun onLeverageSuccess(leverageBean: LeverageBean) {
        mView?.hideLoading()

        // Any code other than "V00000" only shows the server message and leaves the previous list
        // and oldLeverage as they were.
        if (leverageBean.resultCode != "V00000") {
            ToastUtils.showToast(leverageBean.msgInfo)
            return
        }
        oldLeverage = leverageBean.data?.obj?.leverage
        leverageList.clear()
        val superviseNum = PreferenceHelper.getString("supervise_num", "")
        leverageBean.data?.obj?.list?.forEach {
            // With supervise_num "1", only values above 25 are kept: a list of 10, 30 and 500
            // becomes "30:1" and "500:1".
            if ("1" == superviseNum) {
                if (it.toInt() > 25) {
                    leverageList.add(SelectBean("$it:1"))
                }
            } else {
                leverageList.add(SelectBean("$it:1"))
            }
        }

        // Points at the last entry, or -1 for an empty list, matching the activity showing
        // leverageList.lastOrNull().
        selectIndex = leverageList.size - 1
        mView?.showLeverage("$oldLeverage:1")
    }

    override fun selectLeverage() {
        // An empty list shows a toast that no leverage is available; otherwise the view's
        // hidePopup is called.
        if (leverageList == null) {
            getLeverage()
        } else if ((leverageList?.size ?: 0) == 0) {
            ToastUtils.showToast(mView?.context?.getString(R.string.the_leverage_selected_unavailable))
        } else {
            mView?.hidePopup()
        }
    }


    override fun saveCurrentLeverage(selectLeverage: String, checked: Boolean) {

        // Without a loaded oldLeverage, the save is dropped and the data reloaded, so the user has
        // to confirm again.
        if (oldLeverage == null) {
            getLeverage()
            return
        }

        if (!checked) {
            ToastUtils.showToast(mView?.context?.getString(R.string.please_read_the_conditions))
            return
        }

        // Sends both the new and the previous leverage, together with the session's user id and
        // currency name.
        val params = HashMap<String, String>()
        params["mt4AccountId"] = accountCd ?: ""
        params["loginUserId"] = UserSession.getUserId()
        params["leverage"] = selectLeverage
        params["oldLeverage"] = oldLeverage ?: ""
        params["currencyName"] = UserSession.getCurrencyName()

        mView?.showLoading()
        mModel?.saveLeverage(params, object : ResponseCallback<BaseBean>() {
            override fun onHandleSuccess(result: BaseBean) {
                onSaveSuccess(result)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }

            override fun onAddDisposable(disposable: Disposable) {
                mRxManager.add(disposable)
            }
        })
    }

    private fun onSaveSuccess(baseBean: BaseBean) {
        mView?.hideLoading()

        // Shows the server message whatever the result code is.
        ToastUtils.showToast(baseBean.msgInfo)
    }


    override fun queryProClient() {
        mView?.showLoading()
        val params = HashMap<String, Any>()
        params["userId"] = UserSession.getUserId()

        mModel?.queryUserIsProClient(params, object : ResponseCallback<QueryUserIsProclientData>() {
            override fun onHandleSuccess(result: QueryUserIsProclientData) {
                onProClientSuccess(result)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }

            override fun onAddDisposable(disposable: Disposable) {
                mRxManager.add(disposable)
            }

        })
    }

    private fun onProClientSuccess(data: QueryUserIsProclientData?) {
        mView?.hideLoading()
        // A missing response, or a proclient value other than true, counts as not a pro client.
        val isProClient = data?.data?.obj?.proclient == true
        if (!isProClient) {
            mView?.showUpgradeDialog()
        } else {
            // Pro clients go on to the activity's confirmSave, which passes the current selection
            // and checkbox state to saveCurrentLeverage.
            mView?.confirmSave()
        }
    }

}
