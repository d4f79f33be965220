/*
 * Coordinates the security check that runs before a business action. requestVerify defers a step
 * that binds the top activity, shows its loading indicator and gets an OTPViewModel scoped to it.
 * It then asks the model which verification steps apply. Depending on the reply, it opens an
 * account-binding screen, shows an error, posts an EventBus notice when nothing remains, or opens
 * OTPActivity for the next method. The activity and model are held weakly, and the object observes
 * the activity's lifecycle so it can drop both when the activity is destroyed.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.common.base.mvvm.BaseDataBindingActivity
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.card.OtpNoticeBean
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.profile.activity.kycLink.BindEmailKycActivity
import cn.com.torrovo.profile.activity.kycLink.BindPhoneKycActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.ui.card.otp.activity.OTPActivity
import cn.com.torrovo.ui.card.otp.data.OTPSendRequestBean
import cn.com.torrovo.ui.card.otp.data.SecurityVerifyBean
import cn.com.torrovo.ui.card.otp.vm.OTPViewModel
import cn.com.torrovo.util.GsonUtil
import java.lang.ref.WeakReference

object OtpVerifyManager : DefaultLifecycleObserver {

    /**
     * Weak references keep this singleton from holding a finished activity or its view model
     * alive. Either reference may read null at any time, so every use goes through a safe call.
     */
    private var activityRef: WeakReference<AppCompatActivity>? = null
    private var modelRef: WeakReference<OTPViewModel>? = null

    /**
     * The work runs through ViewClickUtils.runDelayed rather than at once. With the default empty
     * eventTag, no EventBus notice is posted at the end.
     */
    fun requestVerify(businessCode: BusinessCode, businessId: String = "", eventTag: String = "") {
        ViewClickUtils.runDelayed {
            sendVerify(businessCode, businessId, eventTag)
        }
    }

    private fun sendVerify(businessCode: BusinessCode, businessId: String, eventTag: String) {
        // bindTopActivity skips an activity that is already bound, so if the model reference is
        // lost while that activity remains, the request also stops at the next line.
        if (currentActivity() == null || currentModel() == null) bindTopActivity()
        val model = currentModel() ?:return
        // On success, checkResponse first diverts the special response codes and failures. Only a
        // passing response has its data cast to SecurityVerifyBean and dispatched.
        model.applySecurityVerifyApi(businessCode,businessId, success = {
            if (!checkResponse(it)) {
                hideLoading()
                return@applySecurityVerifyApi
            }
            dispatchVerifyBean(it.data() as SecurityVerifyBean?, businessId, eventTag)
        }, fail = {
            hideLoading()
        })
    }

    /**
     * Only these three base activity types are recognized; other AppCompatActivity subclasses get
     * no loading change.
     */
    private fun hideLoadingOn(activity: AppCompatActivity) {
        when (activity) {
            is BaseMvvmBindingActivity<*> -> activity.hideLoading()
            is BaseDataBindingActivity<*> -> activity.hideLoading()
            is BaseActivity -> activity.hideLoading()
        }
    }

    private fun showLoadingOn(activity: AppCompatActivity) {
        when (activity) {
            is BaseMvvmBindingActivity<*> -> activity.showLoading()
            is BaseDataBindingActivity<*> -> activity.showLoading()
            is BaseActivity -> activity.showLoading()
        }
    }

    /**
     * Posts to the UI thread, so it can be called from API callbacks on any thread.
     */
    private fun hideLoading() {
        currentActivity()?.let { activity ->
            activity.runOnUiThread { hideLoadingOn(activity) }
        }
    }

    private fun showLoading() {
        currentActivity()?.let { activity ->
            activity.runOnUiThread { showLoadingOn(activity) }
        }
    }

    /**
     * Removes the lifecycle observer first, since once the reference is cleared currentActivity()
     * can no longer reach it.
     */
    fun clearReferences() {
        currentActivity()?.lifecycle?.removeObserver(this)
        activityRef?.clear()
        activityRef = null
        modelRef?.clear()
        modelRef = null
    }

    /**
     * The top activity is the last entry of ActivityStack. It is ignored if it is finishing,
     * destroyed or already bound. On a switch, the old activity's observer is removed. activityRef
     * must be set before showLoading, which reads currentActivity(), and the view model is then
     * scoped to the new activity.
     */
    fun bindTopActivity() {
        val activity = ActivityStack.getInstance().getActivityList().lastOrNull() as? AppCompatActivity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed && currentActivity() != activity) {
            currentActivity()?.lifecycle?.removeObserver(this)
            activityRef = WeakReference(activity)
            activity.lifecycle.addObserver(this)
            showLoading()
            setModel(ViewModelProvider(activity)[OTPViewModel::class.java])
        }
    }

    fun checkResponse(response: ApiResponse<*>): Boolean {
        if (currentActivity() == null || currentModel() == null) bindTopActivity()
        // Three specific response codes each hide loading, open a screen (phone binding, email
        // binding or two-factor setup) and return false. Any other unsuccessful response shows its
        // message as a toast. Only a successful response that matches none of these returns true.
        if (response.code() == "1001001108") {
            hideLoading()
            val signUpRequestBean = SignUpRequestBean().apply {
                verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC
                sendCodeType = SendCodeType.PHONE
            }
            currentActivity()?.let {
                BindPhoneKycActivity.start(it, signUpRequestBean)
            }
            return false
        } else if (response.code() == "1001001109") {
            hideLoading()
            val signUpRequestBean = SignUpRequestBean().apply {
                sendCodeType = SendCodeType.EMAIL
            }
            currentActivity()?.let {
                BindEmailKycActivity.start(it, signUpRequestBean)
            }
            return false
        } else if (response.code() == "1001001110") {
            hideLoading()
            currentActivity()?.let {
                TFABindActivity.launch(it, "setting")
            }
            return false
        } else if (!response.isSuccess()) {
            hideLoading()
            ToastUtils.showToast(response.message())
            return false
        }
        return true
    }

    fun dispatchVerifyBean(
        bean: SecurityVerifyBean?,
        businessId: String,
        eventTag: String
    ) {
        if (currentActivity() == null || currentModel() == null) bindTopActivity()
        // A null bean is treated like an empty list of verification steps.
        val list = bean?.nextVerifyList ?: emptyList()
        // When nothing is left to verify, the caller is notified through EventBus with the source
        // id, but only if an event tag was given.
        if (bean == null || list.isEmpty()) {
            hideLoading()
            if (eventTag.isNotBlank()) {
                EventBus.getDefault().post(DataEvent(eventTag, OtpNoticeBean(bean?.srcId)))
            }
            return
        }
        val currentVerifyType = currentModel()?.sortVerificationMethods(list.firstOrNull()) // 当前的验证方式
        // A null or blank method, which also happens when the model is gone, takes the same
        // notify-and-return path as an empty list.
        if (currentVerifyType.isNullOrBlank()){
            hideLoading()
            if (eventTag.isNotBlank()) {
                EventBus.getDefault().post(DataEvent(eventTag, OtpNoticeBean(bean.srcId)))
            }
            return
        }
        // The first entry holds several method names joined by '$'. For example, "x$y$" becomes
        // [x, y] once the empty piece is dropped.
        val verifyList = bean?.nextVerifyList?.firstOrNull()?.split("\$")?.filter { it.isNotEmpty() }
        // The request bean is stored on the model and gets its sendCodeType afterwards, and
        // OTPActivity is started with that same stored bean.
        currentModel()?.otpSendRequestBean = OTPSendRequestBean().apply {
            srcId = bean?.srcId
            this.verifyList = verifyList
            this.eventTag = eventTag
            this.businessId = businessId
        }

        currentModel()?.otpSendRequestBean?.sendCodeType = currentModel()?.getOTPVerifyType(currentVerifyType)

        LogUtil.d("jdoe", "所有验证方式${GsonUtil.toJson(verifyList)}，排序后下一步需要验证的是$currentVerifyType")
        hideLoading()
        currentActivity()?.let {
            OTPActivity.start(it, currentModel()?.otpSendRequestBean)
        }
    }

    fun currentActivity(): AppCompatActivity? = activityRef?.get()

    fun currentModel(): OTPViewModel? = modelRef?.get()

    fun setModel(model: OTPViewModel) {
        modelRef = WeakReference(model)
    }

    /**
     * Cancels any pending model request before the references are dropped; clearReferences then
     * finds no activity, so the removeObserver call just before it is what detaches this observer.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        hideLoading()
        currentModel()?.cancelRequest()
        owner.lifecycle.removeObserver(this)
        clearReferences()
    }

}
