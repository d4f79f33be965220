/*
 * Drives the fourth account-opening step: it loads the cached real-account data for step "4" and,
 * once the agreement is ticked, saves that step and routes onward. Both requests show loading,
 * register their subscription with mRxManager, and hide loading on success or error. A successful
 * load stores readingProtocol and the supervision type. A successful save stores skipType, closes
 * earlier opening, login and registration screens, then shows a message, opens the GreenID web
 * page, or opens the fifth step.
 */
package cn.com.selnorix.page.user.openAccountForth

import android.os.Bundle

import cn.com.selnorix.R
import cn.com.selnorix.data.account.RealAccountCacheBean
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.page.user.login.LoginActivity
import cn.com.selnorix.page.user.loginPwd.LoginPwdActivity
import cn.com.selnorix.page.user.openAccountFifth.OpenAccountFifthActivity
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountCacheContract
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountCallback
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountFirstActivity
import cn.com.selnorix.page.user.openAccountFirstSecondCIMA.OpenAccountFirstSecondActivity
import cn.com.selnorix.page.user.openAccountSecond.OpenAccountSecondActivity
import cn.com.selnorix.page.user.openAccountSecondOther.OpenAccountSecondSecondActivity
import cn.com.selnorix.page.user.openAccountThird.OpenAccountThirdActivity
import cn.com.selnorix.page.user.register.RegisterFirstActivity

import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.Disposable
import unnamed.FeatureFlags
import unnamed.PreferenceHelper
import unnamed.ResponseCallback
import unnamed.ToastUtils
import unnamed.UserSession

class OpenAccountForthPresenter : OpenAccountCacheContract.Presenter() {

    /**
     * Set from the loaded data, or 0 when the response has no obj or no value.
     */
    var readingProtocol = 0
    var currency: String? = null
    /**
     * Filled only when a save response asks to skip the next step, and stays null otherwise.
     */
    var isAppraisal: Boolean? = null
    var accountType = 1
    /**
     * Routing type from the last save response, 1 when absent. It is also persisted and passed to
     * the fifth step.
     */
    var skipType = 1
    /**
     * Must be true before saveRealInfo sends anything. Otherwise the save only shows a toast.
     */
    var isChecked = false

    /**
     * 获取真实用户信息
     */
    override fun getRealInfo() {
        (mView as OpenAccountCallback?)?.showLoading()
        val paremter: MutableMap<String, Any> = hashMapOf()

        paremter["token"] = UserSession.getToken()
        paremter["step"] = "4"

        mModel?.getRealInfo(paremter, object: ResponseCallback() {
            override fun onSubscribe(te: Disposable) {
                // Added to mRxManager so this request is disposed together with the presenter's
                // other subscriptions.
                mRxManager.add(te)
            }

            override fun onSuccess(o: Any) {
                onRealInfoResult(o as RealAccountCacheBean)
            }

            fun onRealInfoResult(bean: RealAccountCacheBean) {
                (mView as OpenAccountCallback?)?.hideLoading()
                // Any code other than V00000 shows the server message and gives the view no data.
                // Loading was already hidden above.
                if (bean.resultCode != "V00000") {
                    ToastUtils.show(bean.msgInfo)
                    return
                }
                val obj = bean.data?.obj
                readingProtocol = obj?.readingProtocol ?: 0

                // A missing supervision type is stored as "0", so the preference key is written on
                // every successful load.
                val num = obj?.supervisionType ?: "0"
                PreferenceHelper.putString("supervise_num", num)

                (mView as OpenAccountCallback?)?.showRealInfo(obj)
            }

            override fun onError(e: Throwable) {
                // Loading is hidden after the base error handling so the spinner does not stay on
                // screen.
                super.onError(e)
                (mView as OpenAccountCallback?)?.hideLoading()
            }
        })
    }

    /**
     * 保存用户信息并跳转至下一步
     */
    override fun saveRealInfo() {
        if (!isChecked) {
            ToastUtils.show(context.getString(R.string.please_read_and_registration_agreement))
            return
        }

        (mView as OpenAccountCallback?)?.showLoading()
        val paremter: MutableMap<String, Any> = hashMapOf()

        paremter["token"] = UserSession.getToken()
        paremter["step"] = "4"
        // Always sent as 1, because the isChecked check above has already passed.
        paremter["readingProtocol"] = 1

        mModel?.saveRealInfo(paremter, object: ResponseCallback() {
            override fun onSubscribe(te: Disposable) {
                mRxManager.add(te)
            }

            override fun onSuccess(o: Any) {
                onSaveResult(o as RealAccountCacheBean)
            }

            fun onSaveResult(bean: RealAccountCacheBean) {
                (mView as OpenAccountCallback?)?.hideLoading()
                if (bean.resultCode != "V00000") {
                    ToastUtils.show(bean.msgInfo)
                    return
                }
                // Example: obj.type 2 sets skipType to 2, while a missing obj leaves it at 1. The
                // value is persisted before any routing.
                skipType = bean.data?.obj?.type ?: 1
                PreferenceHelper.shared.putInt("skip_type_open_account", skipType)
                // These screens are removed from the activity stack before any routing branch
                // runs.
                ActivityStack.get().finishActivity(OpenAccountFirstActivity::class.java)
                ActivityStack.get().finishActivity(OpenAccountFirstSecondActivity::class.java)
                ActivityStack.get().finishActivity(OpenAccountSecondActivity::class.java)
                ActivityStack.get().finishActivity(OpenAccountSecondSecondActivity::class.java)
                ActivityStack.get().finishActivity(OpenAccountThirdActivity::class.java)
                ActivityStack.get().finishActivity(LoginActivity::class.java)
                ActivityStack.get().finishActivity(LoginPwdActivity::class.java)
                ActivityStack.get().finishActivity(RegisterFirstActivity::class.java)

                //辅助-邮件
                AnalyticsTracker.instance.trackEmailEvent(bean.data?.obj?.emailEventID)

                // Only an explicit true skips. A null or false value falls through to routing.
                val isSkipNextStep = bean.data?.obj?.skipNextStep == true
                if (isSkipNextStep) {
                    // In this branch the current screen stays open and only shows the server
                    // message.
                    isAppraisal = bean.data?.isAppraisal
                    (mView as OpenAccountCallback?)?.showMessage(bean.msgInfo)
                } else {
                    //如果是使用greenId跳转至greenId
                    if (bean.data?.obj?.verifyMethod == "greenid") {
                        val bundle = Bundle()
                        // The URL carries the current session token as a query parameter.
                        val url = "${FeatureFlags.instance.getHost()}active/GreenID/indexv2.html?token=${UserSession.getToken()}"
                        bundle.run {
                            putString("url", url)
                            putInt("tradeType", 3)
                        }
                        openActivity(HtmlActivity::class.java, bundle)

                        //操作成功后需要关闭当前页
                        (mView as OpenAccountCallback?)?.getActivity()?.finish()
                        // Returning here keeps the fifth step from also being opened.
                        return
                    }

                    val bundle = Bundle()
                    // The fifth step receives the skipType just taken from this response.
                    bundle.putInt("skipType", skipType)
                    openActivity(OpenAccountFifthActivity::class.java, bundle)
                    (mView as OpenAccountCallback?)?.navigateNext()

                    //操作成功后需要关闭当前页
                    (mView as OpenAccountCallback?)?.getActivity()?.finish()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                (mView as OpenAccountCallback?)?.hideLoading()
            }
        })
    }
}
