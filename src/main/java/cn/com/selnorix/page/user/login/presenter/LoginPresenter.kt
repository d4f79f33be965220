/*
 * Asks the login model for the main screen image and tells the view when no usable image comes
 * back. mainEventImgQuery builds a fixed two-entry map and passes an anonymous ResponseCallback.
 * That callback registers its subscription with mRxManager and, on success, casts the response to
 * ImgQueryBean and checks it. Only a failed or empty result reaches LoginView.onEventImgEmpty.
 */
package cn.com.selnorix.page.user.login.presenter

import android.text.TextUtils
import cn.com.selnorix.data.init.ImgQueryBean
import unnamed.Disposable
import unnamed.LoginView
import unnamed.ResponseCallback

class  LoginPresenter : LoginContract.Presenter() {

    /**
     * 主界面图片
     */
    override fun mainEventImgQuery() {
        val mapData: HashMap<String, Any> = HashMap<String, Any>()
        mapData["fitModel"] = 0
        mapData["imgType"] = 9
        (mModel as LoginContract.Model?)?.mainEventImgQuery(
            mapData, object : ResponseCallback() {
                override fun onSuccess(t: Any?) {
                    handleImgQuery(t as ImgQueryBean?)
                }

                override fun onSubscribe(te: Disposable?) {
                    // Handing the subscription to mRxManager ties the request's lifetime to the
                    // presenter instead of to the returned Disposable, which is ignored here.
                    mRxManager.add(te)
                }

                /**
                 * 登录主界面图片
                 */
                private fun handleImgQuery(bean: ImgQueryBean?) {
                    var successFlag = true
                    // A null bean fails this comparison, so it is treated like an error code. For
                    // example, a resultCode of "00000000" with an imgUrl of "" calls
                    // onEventImgEmpty. A matching code with a non-empty URL returns without
                    // touching the view.
                    if ("00000000" == bean?.resultCode) {
                        val imgUrl = bean?.data?.obj?.imgUrl ?: ""
                        if (!TextUtils.isEmpty(imgUrl)) {
                            return
                        } else {
                            successFlag = false
                        }
                    } else {
                        successFlag = false
                    }
                    if (!successFlag) {
                        (mView as LoginView?)?.onEventImgEmpty()
                    }
                }
            })
    }

}
