/*
 * Drives the demo-account screen: it lists the user's demo accounts, adds a new one, or syncs a
 * chosen one, each request carrying the session token through mModel and reporting to mView. Every
 * request shows loading first, hides it in both its result handler and onError, and registers its
 * subscription with mRxManager. listData is the list the activity gives its adapter, so entries
 * written here appear once refreshList runs.
 */
package cn.com.selnorix.page.user.demoAccountSyn

import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.account.DemoAccountBean
import cn.com.selnorix.data.account.DemoAccountDetail
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.ToastUtils
import unnamed.UserSession

class DemoAccountSynPresenter : DemoSynContract.Presenter(){
    /**
     * Holds DemoAccountDetail rows followed by one trailing BaseBean that the adapter draws as the
     * add button; the adapter shares this same list.
     */
    var listData :MutableList<Any> = mutableListOf() //实体类列表

    override fun addDemo() {
        mView?.showLoading()
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["token"] = UserSession.getToken()
        mModel?.addDemoAccount(paramsMap, object : ResponseCallback() {
            override fun onHandleSuccess(data: Any?) {
                onAddDemoResult((data as BaseBean?)!!)
            }
            override fun onHandleSubscribe(d: Disposable?) {
                mRxManager.add(d) //管理订阅者,
            }

            fun onAddDemoResult(t: BaseBean) {
                mView?.hideLoading()
                // Only this result code calls onSuccess, which in the activity posts a refresh
                // event and closes the screen; any other code toasts msgInfo.
                if (t.resultCode == "00000000") {
                    mView?.onSuccess()
                }else{
                    ToastUtils.showToast(t.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    override fun queryDemoAccount() {
        mView?.showLoading()
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["token"] = UserSession.getToken()
        mModel?.queryDemoAccount(paramsMap, object : ResponseCallback() {
            override fun onHandleSuccess(data: Any?) {
                onQueryDemoAccountResult((data as DemoAccountBean?)!!)
            }

            override fun onHandleSubscribe(d: Disposable?) {
                mRxManager.add(d)
            }

            fun onQueryDemoAccountResult(t: DemoAccountBean) {
                mView?.hideLoading()
                if (t.resultCode == "V00000") {
                    // A missing data, obj or list counts as zero rows, so only the trailing add
                    // item gets added.
                    val listSize = t.data?.obj?.list?.size ?: 0
                    if(listSize>0){
                        // Rows are appended to whatever listData already holds; nothing here
                        // clears it first.
                        listData.addAll(t.data?.obj?.list ?: mutableListOf())
                    }
                    //最后多添加一条空数据，用于显示添加数据按钮
                    val addDemoAccountBean = BaseBean()
                    listData.add(addDemoAccountBean)
                    mView?.refreshList()
                }else{
                    ToastUtils.showToast(t.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    override fun synDemo(position: Int) {
        mView?.showLoading()
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["token"] = UserSession.getToken()
        // position must point at a DemoAccountDetail, because the trailing BaseBean would fail
        // this cast; the activity routes only taps on account rows here. A null mt4AccountId is
        // sent as an empty string.
        paramsMap["accountId"] = (listData[position] as DemoAccountDetail).mt4AccountId?:""
        mModel?.synDemo(paramsMap, object : ResponseCallback() {
            override fun onHandleSuccess(data: Any?) {
                onSynDemoResult((data as BaseBean?)!!)
            }
            override fun onHandleSubscribe(d: Disposable?) {
                mRxManager.add(d) //管理订阅者,
            }

            fun onSynDemoResult(t: BaseBean) {
                mView?.hideLoading()
                if (t.resultCode == "V00000") {
                    mView?.onSuccess()
                }else{
                    ToastUtils.showToast(t.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }
        })

    }
}
