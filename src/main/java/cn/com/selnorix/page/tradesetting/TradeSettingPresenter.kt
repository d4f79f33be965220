/*
 * Toggles quick close on the server and, on success, copies the new state into the view and the
 * stored account setting. Loading is shown first, and both the result path and the error path hide
 * it again.
 */
package cn.com.selnorix.page.tradesetting

import cn.com.selnorix.data.BaseBean
import unnamed.AppComponent
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.ToastUtils
import unnamed.TradeSettingView
import unnamed.UserSession

class TradeSettingPresenter : TradeSettingContract.Presenter() {

    /**
     * isClosed is the requested checked state, not the current one; true is sent as 1 and stored
     * as "1".
     */
    override fun setFastClose(isClosed: Boolean) {
        (mView as TradeSettingView?)?.showLoading()
        val map = HashMap<String, Any>()
        map["userToken"] = UserSession.getUserToken()
        map["code"] = "us0003"
        map["value"] = if (isClosed) 1 else 0
        (mModel as TradeSettingContract.Model?)?.systemSetting(map, object : ResponseCallback() {
            override fun onResult(bean: BaseBean) {
                (mView as TradeSettingView?)?.hideLoading()
                // "00000000" is the success result code
                if ("00000000" == bean.resultCode) {
                    (mView as TradeSettingView?)?.setFastCloseChecked(isClosed)

                    val accountSetting = AppComponent.getInstance().getAccountSetting()
                    accountSetting.setFastCloseState(if (isClosed) "1" else "0")
                    // Writing through the DAO keeps the saved account setting in step with the
                    // switch after a successful change.
                    AppComponent.getInstance().getAccountSettingDao().update(accountSetting)
                } else {
                    // On a non-success code the switch is left as it was and the server's message
                    // is shown.
                    ToastUtils.showToast(bean.msg)
                }
            }

            override fun onSubscribed(disposable: Disposable) {
                mRxManager.add(disposable)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                (mView as TradeSettingView?)?.hideLoading()
            }
        })
    }
}
