/*
 * Gates actions that need trade permission, with the permission state held by
 * TradePermissionViewModel and the cached copy in SpManager. intercept either lets the caller run
 * the action, or stores it in pendingBlock and then opens login, asks the server or guides to
 * verification. Server answers arrive through eventFlow into onResult, which runs the stored
 * action once permission is confirmed. Collection is started before any request is sent. Resuming
 * the host calls refresh, so a stored action gets another check.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.KycFunctionPermissionObj
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.profile.performance.TradePermissionViewModel
import kotlinx.coroutines.launch

/**
 * 交易权限守卫：需要交易权限的操作先经 [intercept]。
 * 未登录时去登录；权限未知或要求重新确认时向服务端查询；没有权限时引导到所需的 KYC 等级。
 * 被拦截的操作暂存，等 [refresh] 或查询结果确认有权限后再执行。
 */
class TradeGuard(private val host: LifecycleOwner) : Performance() {

    /**
     * The host must also be a ViewModelStoreOwner; otherwise the cast throws ClassCastException on
     * first use.
     */
    private val viewModel: TradePermissionViewModel by lazy {
        ViewModelProvider(host as ViewModelStoreOwner)[TradePermissionViewModel::class.java]
    }

    /** 被拦截、等待放行的操作 */
    private var pendingBlock: (() -> Unit)? = null

    /**
     * Makes sure only one collector is launched per guard, however often observeResult is called;
     * it is never reset.
     */
    private var collecting = false

    /** 查询由 [intercept] 发起时，没有权限就引导认证；由 [refresh] 发起时则放弃等待中的操作 */
    private var guideIfDenied = false

    /**
     * A Fragment that is not attached gives null, and any other owner also gives null. Login
     * launch and guidance then do nothing.
     */
    private val context: Context?
        get() = when (host) {
            is Fragment -> host.activity
            is Activity -> host
            else -> null
        }

    override fun onAttach() {
        observeResult()
    }

    /** 回到前台时，若有等待中的操作则重新检查（登录状态、账户可能已变） */
    override fun onResume(owner: LifecycleOwner) {
        // Only a stored action needs a recheck; without one, resuming sends no request.
        if (pendingBlock != null) refresh()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Drops the stored action so it can never run after the host is gone.
        pendingBlock = null
    }

    /**
     * 重新获取交易权限。有等待中的操作时结果会回到这里，有权限即执行该操作。
     */
    fun refresh() {
        // Logged out: nothing is requested, and a stored action waits until login.
        if (!UserSession.isLoggedIn()) return
        observeResult()
        if (pendingBlock != null) {
            // A denial found on return then drops the action instead of opening the verification
            // page again.
            guideIfDenied = false
            viewModel.requestTradePermissionAndNotify()
        } else {
            viewModel.requestTradePermission()
        }
    }

    /**
     * 检查交易权限。返回 false 表示放行，调用方自己执行操作；返回 true 表示已拦截，
     * [block] 在放行后由这里执行。[forceCheck] 为 true 时即使已有权限也先向服务端确认。
     */
    fun intercept(forceCheck: Boolean = false, block: () -> Unit): Boolean {
        // The action is kept so that, after login, the resume-triggered refresh can run it once
        // permission is confirmed.
        if (!UserSession.isLoggedIn()) {
            pendingBlock = block
            context?.let { it.startActivity(Intent(it, LoginActivity::class.java)) }
            return true
        }
        val permission = SpManager.getTradePermission()
        if (!forceCheck && permission?.hasPermission == true) return false
        pendingBlock = block
        observeResult()
        // Example: cached hasPermission false and forceCheck false skips the server and guides
        // straight from the cache. The action stays stored for the next resume.
        if (forceCheck || permission == null) {
            guideIfDenied = true
            viewModel.requestTradePermissionAndNotify()
        } else {
            guide(permission)
        }
        return true
    }

    private fun observeResult() {
        if (collecting) return
        collecting = true
        // flowWithLifecycle with CREATED keeps collecting while the host is at least created,
        // including in the background, and stops at destroy.
        host.lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(host.lifecycle, Lifecycle.State.CREATED)
                .collect { event ->
                    if (event is DataEvent) onResult(event)
                }
        }
    }

    private fun onResult(event: DataEvent) {
        // Events that arrive with no stored action are ignored.
        val block = pendingBlock ?: return
        when (event.tag) {
            TradePermissionViewModel.EVENT_SUCCESS_REQUEST_PERMISSION -> {
                val permission = event.data as? KycFunctionPermissionObj
                if (permission?.hasPermission == true) {
                    pendingBlock = null
                    block()
                } else if (guideIfDenied) {
                    guide(permission)
                } else {
                    pendingBlock = null
                }
            }
            // 查询失败时按已保存的权限处理
            TradePermissionViewModel.EVENT_ERROR_REQUEST_PERMISSION -> {
                // If the cache grants nothing either, the action stays stored for a later refresh.
                if (SpManager.getTradePermission()?.hasPermission == true) {
                    pendingBlock = null
                    block()
                }
            }
        }
    }

    /** 没有交易权限：需要引导时去完成所需等级的认证，否则提示不可交易 */
    private fun guide(permission: KycFunctionPermissionObj?) {
        val context = context ?: return
        // A null permission is not treated as a refusal and falls through to guidance.
        if (permission?.guidance == false) {
            ToastUtils.showToast(context.getString(R.string.not_tradable))
            pendingBlock = null
            return
        }
        // Uses the first required level, and "2" when the list is missing or empty.
        val level = permission?.hasPermissionLevels?.firstOrNull() ?: "2"
        SumSubJumpHelper.checkAndJump(context, level)
    }
}
