/*
 * Decides where to send the user for a given verification level. checkAndJump uses KycVerifyHelper
 * when SpManager reports wallet eligibility, and calls checkSumSubJump otherwise. checkSumSubJump
 * picks a host activity, shows loading and asks the nested view model to query the server.
 * onSumSubResult then either opens the prompt screen or the guide for level 2 or 3, hides the
 * loading and invokes the optional callback.
 */
package cn.com.torrovo.page.user.sumsub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.common.base.mvvm.BaseDataBindingActivity
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.user.openAccoGuide.lv2.OpenAccoGuideLv2Activity
import cn.com.torrovo.page.user.openAccoGuide.lv3.OpenAccoGuideLv3Activity
import cn.com.torrovo.util.KycVerifyHelper
import unnamed.ActivityStack
import unnamed.ApiClient
import unnamed.ListUtils
import unnamed.ToastUtils
import unnamed.ViewClickUtils
import unnamed.requestNetWithLoadingDefaults

object SumSubJumpHelper {
    
    fun checkSumSubJump(
        context: Context?,
        type: String,
        bundle: Bundle? = null,
        isPassCallback: (() -> Unit)? = null
    ) {
        // Uses the given context when it is an AppCompatActivity, otherwise the last activity in
        // the stack; one of these must exist, since the next line requires a non-null activity.
        val activity = context as? AppCompatActivity ?: (ListUtils.lastOrNull(ActivityStack.getInstance().getActivityList()) as AppCompatActivity?)
        
        // Scoped to the activity, so repeated checks from the same activity reuse one view model.
        val viewModel = ViewModelProvider(activity!!).get(SumSubJumpViewModel::class.java)
        
        // The loading shown here is hidden in onSumSubResult once the view model reports a result.
        showLoading(activity)
        viewModel.isJumpSumSub(activity, type) { isPass ->
            onSumSubResult(activity, type, bundle, isPassCallback, isPass)
        }
    }
    
    fun checkAndJump(
        context: Context?,
        type: String,
        bundle: Bundle? = null,
        isPassCallback: (() -> Unit)? = null
    ) {
        val shouldJumpWallet = SpManager.isEligibleForWallet()
        
        if (shouldJumpWallet) {
            // Wallet-eligible users go to KycVerifyHelper with code "1" and the requested level as
            // nextLevel.
            val params = hashMapOf(
                "code" to "1",
                "nextLevel" to type
            )
            KycVerifyHelper.startVerify(context, params, isPassCallback)
        } else {
            checkSumSubJump(context, type, bundle, isPassCallback)
        }
    }
    
    fun showLoading(activity: AppCompatActivity) {
        // Only the first matching base class is used; an activity of any other type gets no
        // loading indicator.
        when (activity) {
            is BaseMvvmBindingActivity<*> -> activity.showLoading()
            is BaseDataBindingActivity<*> -> activity.showLoading()
            is BaseActivity -> activity.showLoading()
        }
    }
    
    fun hideLoading(activity: AppCompatActivity) {
        when (activity) {
            is BaseMvvmBindingActivity<*> -> activity.hideLoading()
            is BaseDataBindingActivity<*> -> activity.hideLoading()
            is BaseActivity -> activity.hideLoading()
        }
    }
    
    private fun onSumSubResult(
        activity: AppCompatActivity,
        type: String,
        bundle: Bundle?,
        isPassCallback: (() -> Unit)?,
        isPass: Boolean
    ) {
        // A server pass opens the prompt for this level; any other result, including a failed
        // request, opens the level guide.
        if (isPass) {
            SumsubPromptActivity.Launcher.start(activity, type, null, null)
        } else {
            openAccoGuideByLevel(activity, type, bundle)
        }
        hideLoading(activity)
        // Runs on both paths, after loading is hidden, so callers are told the check finished and
        // not that it passed.
        isPassCallback?.invoke()
    }
    
    fun openAccoGuideByLevel(context: Context?, type: String, bundle: Bundle?) {
        // Only "2" opens the level-2 guide; "3" and any other value open the level-3 guide.
        if (type == "2") {
            startOpenAccoGuideLv2(context, bundle)
        } else {
            startOpenAccoGuideLv3(context, bundle)
        }
    }
    
    fun startOpenAccoGuideLv2(context: Context?, bundle: Bundle?) {
        val intent = Intent(context, OpenAccoGuideLv2Activity::class.java)
        // NEW_TASK allows starting the guide from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context?.startActivity(intent)
    }
    
    fun startOpenAccoGuideLv3(context: Context?, bundle: Bundle?) {
        val intent = Intent(context, OpenAccoGuideLv3Activity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context?.startActivity(intent)
    }
    
    class SumSubJumpViewModel : BaseViewModel() {
        
        fun isJumpSumSub(
            context: Context?,
            type: String,
            isPassCallback: (Boolean) -> Unit
        ) {
            // With no context, nothing is requested and the callback is never called.
            if (context == null) return
            
            ViewClickUtils.noRepeat {
                val paramMap = hashMapOf<String, String>(
                    "type" to type
                )
                
                requestNetWithLoadingDefaults(
                    {
                        ApiClient.hgwApi().getSumSubJump(paramMap)
                    },
                    { response ->
                        if (response.isSuccess()) {
                            // Only an explicit true passes; missing data or a null value counts as
                            // false.
                            isPassCallback.invoke(response.data?.value == true)
                        } else {
                            // A server-side failure shows its message and reports false, while a
                            // thrown error reports false without a toast.
                            ToastUtils.showToast(response.message())
                            isPassCallback.invoke(false)
                        }
                    },
                    { throwable ->
                        isPassCallback.invoke(false)
                    }
                )
            }
        }
    }
}
