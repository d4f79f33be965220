/*
 * Packs the activity's five values into a request map, shows loading and sends the map through the
 * model. The callback hides loading on both success and error. On success it always toasts the
 * server's msgInfo, and it calls onUpdateSuccess only when resultCode equals the literal compared
 * below.
 */
package cn.com.selnorix.profile.activity.changeSecurityPWD

import cn.com.selnorix.data.BaseBean
import unnamed.ChangeSecurityPWDView
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.ToastUtils

class ChangeSecurityPWDPresenter : ChangeSecurityPWDContract.Presenter() {

    override fun updateFundPWD(
        userToken: String?,
        optType: String?,
        oldFundPwd: String?,
        fundPwd: String?,
        confirmPwd: String?
    ) {
        (mView as ChangeSecurityPWDView?)?.showLoading()

        // Null arguments become empty strings, so all five keys are always present in the map.
        val map = hashMapOf<String, Any?>().apply {
            put("userToken", userToken ?: "")
            put("optType", optType ?: "")
            put("oldFundPwd", oldFundPwd ?: "")
            put("fundPwd", fundPwd ?: "")
            put("confirmPwd", confirmPwd ?: "")
        }

        (mModel as ChangeSecurityPWDContract.Model?)?.updateFundPWD(map, object : ResponseCallback() {
            override fun onSuccess(data: Any) {
                handleResult(data as BaseBean)
            }

            override fun onSubscribe(te: Disposable) {
                // Registers the subscription with mRxManager so it is tracked together with the
                // presenter's other subscriptions.
                mRxManager.add(te)
            }

            fun handleResult(bean: BaseBean) {
                (mView as ChangeSecurityPWDView?)?.hideLoading()
                // Both branches toast msgInfo. Only this branch also tells the view to close.
                if ("00000000" == bean.resultCode) {
                    ToastUtils.show(bean.msgInfo)
                    (mView as ChangeSecurityPWDView?)?.onUpdateSuccess()
                } else {
                    ToastUtils.show(bean.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                (mView as ChangeSecurityPWDView?)?.hideLoading()
            }
        })
    }
}
