/*
 * Runs the screen shown before identity verification: it gets the user's consent, fetches a Sumsub
 * access token through SumsubPromptViewModel, asks for microphone permission and then hands
 * control to SumsubConfig.toIntegrated. Intent extras are copied into the view model in
 * onRestoreData, and from then on the token and exit data are read from there. A start tap either
 * goes straight to the permission request or refetches the token, in which case an event from the
 * view model triggers the request while the screen is resumed. SDK status callbacks update
 * lastStatus, post EventBus notices and then run the same exit path as the back arrow and system
 * back.
 */
package cn.com.torrovo.page.user.sumsub

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.ui.card.utils.CardKycRequestHelper
import cn.com.torrovo.widget.dialog.BottomAgreeRejectDialog
import com.ixrevan.sns.core.data.model.SNSSDKState
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import unnamed.ActivitySumsubPromptBinding
import unnamed.BaseDialog
import org.greenrobot.eventbus.EventBus
import unnamed.KycExitDialogHelper
import unnamed.LogUtil
import unnamed.PermissionDispatcher
import unnamed.SumsubConfig
import unnamed.ToastUtils
import unnamed.onClick

class SumsubPromptActivity : BaseMvvmActivity<ActivitySumsubPromptBinding, SumsubPromptViewModel>() {

    // type 来源标识
    private val type by lazy { getTypeFromIntent() }
    /**
     * Returns null when the extra is absent; the lazy type field calls this once, on first access.
     */
    private fun getTypeFromIntent() = intent.getStringExtra("type")

    // campaign ID（用于传递给后端接口获取 Sumsub token）
    private val campaignId by lazy { getCampaignIdFromIntent() }
    private fun getCampaignIdFromIntent() = intent.getStringExtra("campaignId")

    // KYC 退出弹窗所需数据
    private val kycExitDataBean by lazy { getKycExitDataBeanFromIntent() }
    /**
     * A null result here means handleExit later closes the page directly, with no exit dialog.
     */
    private fun getKycExitDataBeanFromIntent() = intent.getParcelableExtra<KycExitDataBean?>("kycExitDataBean")

    // Sumsub 最终状态
    private var lastStatus: String? = SumsubConfig.getStr_init()

    /**
     * Token requests read type and campaignId from the view model, so these copies must be in
     * place before getKycSumsubAccessToken runs.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        with(viewModel) {
            this.type = this@SumsubPromptActivity.type
            this.campaignId = this@SumsubPromptActivity.campaignId
            this.kycExitDataBean = this@SumsubPromptActivity.kycExitDataBean
        }
    }


    override fun initView() {
        // The consent dialog appears only until the agreement flag is stored; it cannot be
        // cancelled, closed by an outside touch or dragged, so the user must choose Back or Agree.
        if (!SpManager.getSumsubAgree()) {
            BottomAgreeRejectDialog.AgreeRejectDialogBuilder(this)
                .setTitle(getString(R.string.allow_x_to_verification_function, getString(R.string.app_name)))
                .setContent(getString(R.string.x_sumsub_dialog_detail, getString(R.string.app_name)))
                .setStartText(getString(R.string.back))
                .setEndText(getString(R.string.agree))
                .setAgree(true)
                .setAgreeText(getString(R.string.i_agree_to_identity_verification))
                .setNeedAgreeOnEndClick(true)
                .setOnStartListener {
                    // Back on the consent dialog closes the whole activity.
                    finishOnAgree(it)
                }.setOnEndListener { dialog, agreed ->
                    saveAgreeState(dialog, agreed)
                }
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setDraggable(false)
                .build()
                .showDialog()
        }
    }

    private fun finishOnAgree(agreed: Boolean) {
        finish()
    }

    private fun saveAgreeState(dialog: BaseDialog, agreed: Boolean) {
        // Only a ticked agreement is saved; with agreed false nothing is stored and initView shows
        // the dialog again next time the screen is created.
        if (agreed) {
            SpManager.setSumsubAgree( true)
        }
    }


    /**
     * System back takes the same exit path as the back arrow.
     */
    override fun onBackPressedHandled() {
        handleExit()
    }


    override fun enableBackHandler(): Boolean {
        return true
    }

    override fun initData2() {
        super.initData2()
        // Prefetches the token without isClick, so success only stores accessToken and emits no
        // event.
        viewModel.getKycSumsubAccessToken()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.ivBack.onClick { onBackClick(it) }
        binding.tvStart.onClick { onAgreeClick(it) }
    }

    /**
     * 点击返回键按钮时的处理
     */
    private fun onBackClick(it: View) {
        handleExit()
    }

    /**
     * 点击「同意」按钮 → 请求麦克风权限，再启动 Sumsub
     */
    private fun onAgreeClick(it: View) {
        // 如果已有有效 token 直接请求权限，否则重新拉取
        if (!viewModel.accessToken.isNullOrBlank()) {
            // A non-blank token from the prefetch lets the start tap go straight to the permission
            // request.
            requestAudioPermission()
        } else {
            // For a blank or null token, refetch with isClick true; on success the view model
            // emits an event, which onInitListener turns into the permission request.
            viewModel.getKycSumsubAccessToken(true)
        }
    }

    fun requestAudioPermission() {
        // Only RECORD_AUDIO is requested; the callback receives whether it was granted.
        PermissionDispatcher.request(this, arrayOf(Manifest.permission.RECORD_AUDIO)) { granted ->
            onPermissionResult(granted)
        }
    }

    private fun onPermissionResult(flag: Boolean) {
        if (flag) {
            requestAudioPermissionAfter()
        } else {
            // A denied permission only shows a toast; the user stays on the screen and can tap
            // start again.
            ToastUtils.showToast(
                getString(R.string.please_give_us_settings)
            )
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        lifecycleScope.launch {
            // Collection runs only while the activity is at least RESUMED and stops below that
            // state; each emission that is collected triggers one permission request.
            viewModel.eventFlow.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collect {
                requestAudioPermission()
            }
        }
    }

    // 麦克风权限申请成功
    private fun requestAudioPermissionAfter() {
        startSumsub()
    }

    /**
     * 退出处理：
     * - 没有 KYC 数据 → 直接关闭页面
     * - 有 KYC 数据 → 按 Sumsub 状态决定是否弹出退出弹窗
     */
    private fun handleExit() {
        // Uses the view model's copy of the exit data made in onRestoreData.
        val kycExitDataBean = viewModel.kycExitDataBean
        if (kycExitDataBean != null) {
            showExitPop(kycExitDataBean)
        } else {
            finish()
        }
    }

    private fun showExitPop(kycExitDataBean: KycExitDataBean) {
        // The exit dialog is shown for every status except completed and on-hold; for example,
        // pressing back before the SDK has reported anything leaves lastStatus at its initial
        // value, so the dialog appears.
        if (lastStatus != SumsubConfig.getStr_completed() && lastStatus != SumsubConfig.getStr_onHold()) {
            KycExitDialogHelper.showExitDialog(
                kycExitDataBean,
                context = this,
                onEnsureClick = { notifyOverAndFinish() },
                onEnsureNotUpgrade = { handleNotUpgrade(kycExitDataBean) }
            )
        } else {
            // For completed or on-hold, skip the dialog, post the over notice and close.
            notifyOverAndFinish()
        }
    }



    private fun handleNotUpgrade(kycExitDataBean: KycExitDataBean) {
        // Card KYC is requested only when isUpgrade is false; a null cardLevel is passed as an
        // empty string.
        if (!kycExitDataBean.isUpgrade) {
            CardKycRequestHelper.requestCardKyc(this, kycExitDataBean.cardLevel ?: "")
        }
    }

    /**
     * 发送 Sumsub 结束通知事件并关闭页面
     */
    private fun notifyOverAndFinish() {
        // The payload pairs the last Sumsub status with the view model's type, so listeners can
        // tell which flow ended; it is posted before the page closes.
        EventBus.getDefault().post(DataEvent("notice_sumsub_over", Pair(lastStatus, viewModel.type)))
        finish()
    }

    /**
     * 启动 Sumsub 整合服务
     */
    private fun startSumsub() {
        // getNewToken is passed as a method reference, so the SDK renews the token through the
        // view model's blocking request rather than through accessToken.
        SumsubConfig.toIntegrated(
            activity = this,
            token = viewModel.accessToken,
            getNewToken = viewModel::getNewToken,
            onStatusChanged = { status -> onSumsubStatus(status) },
            onOpenHelp = { openHelpCenter() },
            onSnsChange = { snsSDKState -> notifySumsubStateChange(snsSDKState) }
        )
    }

    /**
     * Sumsub 状态回调
     * 记录状态并广播结果事件，然后走退出流程
     */
    private fun onSumsubStatus(status: String) {
        LogUtil.log("SumsubPromptActivity", ">> status:$status")
        // Stored before handleExit so that showExitPop decides on this status.
        lastStatus = status
        // The result is true only for the completed status; on-hold and every other status send
        // false. handleExit then runs, so each status callback either shows the exit dialog or
        // closes the page.
        EventBus.getDefault().post(DataEvent("notice_h5_sumsub_result", status == SumsubConfig.getStr_completed()))
        handleExit()
    }

    /**
     * 打开帮助中心
     */
    private fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

    /**
     * 广播sns 状态变化事件
     */
    private fun notifySumsubStateChange(state: SNSSDKState) {
        // Posted on every SDK state change together with type; unlike the status callback, it does
        // not start the exit path.
        EventBus.getDefault().post(DataEvent("sumsub_status_change", Pair(state, viewModel.type)))
    }

    companion object Launcher {
        fun start(
            context: Context,
            type: String? = null,
            campaignId: String? = null,
            kycExitDataBean: KycExitDataBean? = null,
        ) {
            val intent = Intent(context, SumsubPromptActivity::class.java).apply {
                putExtra("type", type)
                putExtra("campaignId", campaignId)
                putExtra("kycExitDataBean", kycExitDataBean)
                // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-activity context, such as
                // the application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
