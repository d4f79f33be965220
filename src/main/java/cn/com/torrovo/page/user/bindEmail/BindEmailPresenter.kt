/*
 * Either logs in with an e-mail and password, or binds them to the phone details set on the
 * presenter. In both cases the parameters are turned into JSON, encrypted and sent through the
 * model. Both calls share request, which shows loading and registers the subscription with
 * mRxManager. On success it hides loading and passes the typed email, pwd and the LoginBean to
 * onLoginResult. On error it hides loading after the base handling.
 */
package cn.com.torrovo.page.user.bindEmail

import cn.com.torrovo.R
import cn.com.torrovo.data.account.LoginBean
import cn.com.torrovo.util.GsonUtil
import io.reactivex.disposables.Disposable
import unnamed.BaseObserver
import unnamed.CryptoUtil
import unnamed.EmailValidator
import unnamed.LoadingView
import unnamed.ToastUtils

/**
 * Logs in with the e-mail and password, or binds them to the phone the user signed up with
 * (phoneNum, phoneCode, countryCode); either answer goes to the screen's onLoginResult.
 */
class BindEmailPresenter : BindEmailContract.Presenter() {

    var handleType: Int = 0

    // 来源页面，10 为三方登录绑定邮箱
    var isFrom: Int = 0
    /**
     * These three fields must be set before bindEmailPhoneApi. Otherwise they go out as empty
     * strings.
     */
    var phoneNum: String = ""
    var phoneCode: String = ""
    var countryCode: String = ""

    override fun pwdLoginApi(email: String?, pwd: String?) {
        // An invalid address returns before loading shows or any request is built.
        if (!EmailValidator.isValidEmail(email)) {
            ToastUtils.showToast(context.getString(R.string.please_enter_the_correct_mail))
            return
        }
        val paramsMap = HashMap<String, Any>()
        paramsMap["count"] = email ?: ""
        paramsMap["userPassword"] = pwd ?: ""
        // Login always sends an empty recaptcha here.
        paramsMap["recaptcha"] = ""
        val map = HashMap<String, Any>()
        // The whole request travels encrypted in the single "data" field.
        map["data"] = CryptoUtil.encrypt(GsonUtil.toJson(paramsMap), "YOUR_AES_KEY_16B")
        request(email, pwd) { observer -> mModel?.pwdLoginApi(map, observer) }
    }

    override fun bindEmailPhoneApi(email: String?, pwd: String?) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["phoneNum"] = phoneNum
        paramsMap["phoneCode"] = phoneCode
        paramsMap["countryCode"] = countryCode
        paramsMap["email"] = email ?: ""
        paramsMap["password"] = pwd ?: ""
        val map = HashMap<String, Any>()
        // Encrypted the same way as the login request.
        map["data"] = CryptoUtil.encrypt(GsonUtil.toJson(paramsMap), "YOUR_AES_KEY_16B")
        request(email, pwd) { observer -> mModel?.bindEmailPhoneApi(map, observer) }
    }

    /**
     * Each caller passes a lambda that picks the model method. The observer is built once here for
     * both.
     */
    private fun request(email: String?, pwd: String?, send: (BaseObserver<LoginBean>) -> Unit) {
        (mView as? LoadingView)?.showLoading()
        send(object : BaseObserver<LoginBean>() {
            override fun onHandleSubscribe(d: Disposable) {
                // The subscription is registered with mRxManager.
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: LoginBean) {
                (mView as? LoadingView)?.hideLoading()
                // The email and pwd passed back are the typed values, not values taken from the
                // response.
                mView?.onLoginResult(email, pwd, t)
            }

            override fun onError(e: Throwable) {
                // The base error handling runs first, then loading is hidden.
                super.onError(e)
                (mView as? LoadingView)?.hideLoading()
            }
        })
    }
}
