/*
 * Presenter for step four of account opening, which loads and saves its data and moves the user
 * on. getRealInfo requests step "4" data, keeps readingProtocol, stores the supervision type and
 * passes the data to the view. saveRealInfo runs only when isChecked is true. It posts step 4 with
 * readingProtocol 1 and routes on the response code. On success it finishes the earlier flow and
 * login screens, then tells the view to skip, opens a web page, or opens the fifth-step activity.
 * Some codes instead show a blocking dialog whose button logs out or leaves the page.
 */
package cn.com.torrovo.page.user.openAccountForth

import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.RealAccountCacheBean
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.login.activity.SignUpAsicActivity
import cn.com.torrovo.page.login.activity.SignUpAsicPwdActivity
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFifthActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstSecondActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.page.user.openAccountFirst.OpenAccountCacheContract
import cn.com.torrovo.page.user.openAccountSecond.OpenAccountSecondActivity
import cn.com.torrovo.page.user.openAccountThird.OpenAccountThirdActivity
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ActivityStack
import org.greenrobot.eventbus.EventBus
import unnamed.BaseObserver
import unnamed.DomainConfig
import io.reactivex.disposables.Disposable
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ifNull

class OpenAccountForthPresenter : OpenAccountCacheContract.Presenter() {
    /**
     * Set from the getRealInfo response; 0 when the data or field is missing.
     */
    var readingProtocol = 0
    var accountType = 1

    /**
     * Stays null until a save response sets skipNextStep to true.
     */
    var isAppraisal: Boolean? = null

    /**
     * The caller must set this to true first, or saveRealInfo only shows a toast and sends
     * nothing.
     */
    var isChecked = false
    /**
     * Defaults to 1. A successful save replaces it with the response type, stores it in SpManager
     * and passes it to the fifth-step activity.
     */
    var skipType = 1
    var currency: String? = null
    /**
     * The dialog button reads this to choose between posting a logout event and just leaving the
     * page.
     */
    var rejectOpenAccount = false

    /**
     * Finishes twelve activity classes through ActivityStack, so going back cannot reach earlier
     * steps or the login screens.
     */
    private fun closeOtherOpenActivity() {
        ActivityStack.getInstance().finishActivity(OpenAccountFirstActivity::class.java)
        ActivityStack.getInstance().finishActivity(OpenAccountFirstSecondActivity::class.java)
        ActivityStack.getInstance().finishActivity(OpenAccountSecondActivity::class.java)
        ActivityStack.getInstance().finishActivity(OpenAccountThirdActivity::class.java)
        ActivityStack.getInstance().finishActivity(LoginActivity::class.java)
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        ActivityStack.getInstance().finishActivity(SignUpActivity::class.java)
        ActivityStack.getInstance().finishActivity(SignUpAsicActivity::class.java)
        ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)
        ActivityStack.getInstance().finishActivity(VerifySmsCodeActivity::class.java)
        ActivityStack.getInstance().finishActivity(VerifySmsCodeNewActivity::class.java)
        ActivityStack.getInstance().finishActivity(SignUpAsicPwdActivity::class.java)
    }

    override fun getRealInfo() {
        mView?.showNetDialog()
        val paramsMap: HashMap<String, Any> = HashMap()
        paramsMap["apiVersion"] = 1
        paramsMap["step"] = "4"
        mModel?.getRealInfo(paramsMap, object : BaseObserver<RealAccountCacheBean>() {
            override fun onHandleSubscribe(wt: Disposable) {
                // Registering the disposable lets the presenter's rx manager cancel the request.
                mRxManager.add(wt)
            }

            override fun onHandleSuccess(responseData: RealAccountCacheBean) {
                mView?.hideNetDialog()
                // On a non-"200" code the view is not updated and readingProtocol keeps its old
                // value.
                if (responseData.code != "200") {
                    ToastUtils.showToast(responseData.msg)
                    return
                }
                val data = responseData.data
                readingProtocol = data?.readingProtocol ?: 0
                // A missing supervisionType is saved as "0".
                SpManager.saveSupervisionType(data?.supervisionType ?: "0")
                mView?.showRealInfo(data)
            }

            override fun onError(e: Throwable) {
                // Base error handling runs before the progress dialog is hidden.
                super.onError(e)
                mView?.hideNetDialog()
            }
        })
    }

    override fun saveRealInfo() {
        if (!isChecked) {
            ToastUtils.showToast(context.getString(R.string.please_read_and_registration_agreement))
            return
        }
        mView?.showNetDialog()
        val map: MutableMap<String, Any> = HashMap()
        map["apiVersion"] = 1
        map["step"] = "4"
        // Always 1 here, because the isChecked gate above has already passed.
        map["readingProtocol"] = 1

        val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
        mModel?.saveRealInfo(body, object : BaseObserver<RealAccountCacheBean>() {
            override fun onHandleSubscribe(wt: Disposable) {
                mRxManager.add(wt)
            }

            override fun onHandleSuccess(responseData: RealAccountCacheBean) {
                mView?.hideNetDialog()

                // These special codes are checked before the "200" test, so they open a dialog
                // instead of a toast.
                val isRejectCode = responseData.code == "1010100012"
                if (isRejectCode) {
                    // Shows the warning icon and leaves rejectOpenAccount unchanged, so the button
                    // follows whatever value the flag already holds.
                    disallowedOpenDialog(false, responseData.msg.ifNull())
                    return
                }

                val isApprovedRejectCode =
                    responseData.code == "1010100013" || responseData.code == "1010100011"
                if (isApprovedRejectCode) {
                    // Set before the dialog opens, so pressing its button posts "logout_account".
                    rejectOpenAccount = true
                    disallowedOpenDialog(true, responseData.msg.ifNull())
                    return
                }

                if (responseData.code != "200") {
                    ToastUtils.showToast(responseData.msg)
                    return
                }
                val data = responseData.data
                rejectOpenAccount = false
                // A missing type falls back to 1.
                skipType = data?.type ?: 1
                SpManager.saveSkipType(skipType)
                closeOtherOpenActivity()

                SensorsTracker.login(data?.emailEventID)
                // When the next step is skipped, no activity is opened here; the view handles the
                // response message.
                if (data?.skipNextStep == true) {
                    isAppraisal = data?.appraisal
                    mView?.onSkipNextStep(responseData.msg)
                } else {
                    // For "greenid", a web page opens with the current H5 domain, the session
                    // token and tradeType 3. The host is then finished and the fifth step is
                    // skipped.
                    if (data?.verifyMethod == "greenid") {
                        val bundle = Bundle()
                        val url = DomainConfig.getCurrentH5Url() + "h5/feature/noTitle/greenId?token=" + UserSession.getToken()
                        bundle.putString("url", url)
                        bundle.putInt("tradeType", 3)
                        openActivity(HtmlActivity::class.java, bundle)
                        mView?.getHostActivity()?.finish()
                        return
                    }
                    val bundle = Bundle()
                    bundle.putInt("skipType", skipType)
                    openActivity(OpenAccountFifthActivity::class.java, bundle)
                    // The view is told it is leaving before the host activity finishes.
                    mView?.onLeavePage()
                    mView?.getHostActivity()?.finish()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideNetDialog()
            }
        })
    }

    /**
     * The icon comes from isRejected, but the button's action reads the rejectOpenAccount field.
     * The dialog cannot be cancelled, so only the button dismisses it.
     */
    private fun disallowedOpenDialog(isRejected: Boolean, content: String?) {
        mView?.getHostActivity()?.apply {
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                .setTitle(getString(R.string.application_status))
                .setContent(content)
                .setLottieIcon(if (isRejected) R.raw.lottie_dialog_error else R.raw.lottie_dialog_warning)
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener {
                    // A rejected application logs the user out
                    if (rejectOpenAccount) {
                        EventBus.getDefault().post("logout_account")
                    } else {
                        mView?.onLeavePage()
                    }
                    // Both branches finish the host activity.
                    mView?.getHostActivity()?.finish()
                }
                .setCancelable(false).setCanceledOnTouchOutside(false).build().showDialog()
        }

        // This runs as soon as the dialog is built, not when the button is pressed. It also runs
        // when there is no host activity.
        closeOtherOpenActivity()
    }
}
