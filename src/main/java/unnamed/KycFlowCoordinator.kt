/*
 * Coordinates a card-opening KYC flow for one activity. It takes in four ViewModel LiveData
 * streams, observed in the constructor, and two EventBus subscribers. Each handler then opens
 * another screen, asks the ViewModel to fetch or poll status, or re-shows a dialog. Shared state
 * is one polling coroutine and one state dialog, and starting a poll first cancels the previous
 * one. Card level, cardholder id and apply status are read fresh from cardInfoProvider on every
 * call. The owner must call release when done, because the EventBus registration is not tied to
 * the lifecycle the way the LiveData observers are.
 */
package unnamed

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.card.CardProgressResultBean
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import cn.com.torrovo.ui.card.address.CardOpenAddressActivity
import cn.com.torrovo.ui.card.kyc.activity.KycPoaVerificationActivity
import cn.com.torrovo.ui.card.kyc.activity.KycPoiVerificationActivity
import cn.com.torrovo.ui.card.open.activity.OpenCardResultActivity
import cn.com.torrovo.ui.card.utils.CardKycRequestHelper
import cn.com.torrovo.ui.card.utils.CardKycStateDialogHelper
import cn.com.torrovo.ui.wallet.vm.KycViewModel
import cn.com.torrovo.widget.dialog.BottomActionWithIconDialog
import com.ixrevan.sns.core.data.model.SNSSDKState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.activity.result.ActivityResultLauncher
import android.content.Intent

/**
 * KYC 流程协调器。
 * 持有 lifecycleOwner、viewModel 及各种回调引用，
 * 构造时注册 EventBus 并观察 ViewModel 的 LiveData。
 */
class KycFlowCoordinator(
    private val activity: AppCompatActivity,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: KycViewModel,
    /** 提供当前卡片信息 */
    private val cardInfoProvider: () -> CardInfoData?,
    private val onPofSuccess: () -> Unit,
    private val resultLauncher: ActivityResultLauncher<Intent>,
) {
    // ──────────────────────────────────────────────
    // 私有字段
    // ──────────────────────────────────────────────

    /** 轮询任务 */
    private var pollJob: Job? = null
    /** KYC 状态弹框 */
    private var stateDialog: BottomActionWithIconDialog? = null
    /** themeColor 延迟初始化 */
    private val themeColor by lazy(LazyThreadSafetyMode.NONE) { resolveThemeColor() }

    // ──────────────────────────────────────────────
    // 初始化 —— 注册 EventBus + 观察 LiveData
    // ──────────────────────────────────────────────
    init {
        // EventBus throws when an already registered subscriber registers again, so the check lets
        // a second construction path pass through quietly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Runs once here; observeLiveData is public, but calling it again would attach a second
        // set of observers and handle each update twice.
        observeLiveData()
    }

    // ══════════════════════════════════════════════
    // Public API
    // ══════════════════════════════════════════════

    /**
     * 轮询 KYC 状态结果回调。
     */
    fun handlePollResult(result: Triple<String, String, CardProgressResultBean?>) {
        val errCode = result.first
        val pollType = result.second
        val bean = result.third

        // An error code of "-1" is dropped without stopping the poll, so the coroutine keeps
        // polling until its timeout.
        if (errCode == "-1") return

        // This error code ends polling and sends the user to the address page, whatever the poll
        // type.
        if (errCode == POF_ERROR_ADDRESS_REQUIRED) {
            CardOpenAddressActivity.start(activity, getCardLevel())
            stopPolling()
            return
        }

        // Poll types other than POLL_TYPE_POI and POLL_TYPE_POF are ignored. Each success handler
        // acts only when its status equals AUDIT_STATUS_PASS.
        if (pollType == POLL_TYPE_POI) {
            onPoiPollSuccess(bean)
        } else if (pollType == POLL_TYPE_POF) {
            onPofPollSuccess(bean)
        }
    }

    /**
     * POI 跳转请求判定回调。
     * true → 走新卡申请流程；false → 跳转 POI 认证页。
     */
    fun onPoiJumpRequested(bean: Boolean) {
        // The true branch builds the same data as showNewCardPrompt but passes
        // APPLY_SCENE_NEW_HOME as the scene. handleSumsubNotice and handleSumsubStatusChange later
        // branch on that scene.
        if (bean) {
            val texts = KycExitDialogHelper.getApplyCardText(
                activity, getTierBenefits(), getThemeColor()
            )
            val exitData = KycExitDataBean(
                cardLevel = getCardLevel(),
                isPoi = true,
                isUpgrade = false,
                title = activity.getString(R.string.applying_for_new_card),
                content1 = texts.first,
                content2 = texts.second
            )
            SumsubPromptActivity.start(activity, APPLY_SCENE_NEW_HOME, kycExitDataBean = exitData)
        } else {
            val intent = KycPoiVerificationActivity.createIntent(
                activity, cardLevel = getCardLevel(), cardBean = getTierBenefits()
            )
            // Goes through resultLauncher, so the result of the POI page returns to the launcher's
            // owner rather than to this class.
            resultLauncher.launch(intent)
        }
    }

    /**
     * POA 跳转请求判定回调。
     */
    fun onPoaJumpRequested(needSkip: Boolean) {
        if (needSkip) {
            // PROMPT_TYPE_POF is one of the types that the two handlers for SumsubPromptActivity
            // events compare against.
            SumsubPromptActivity.start(activity, PROMPT_TYPE_POF)
        } else {
            KycPoaVerificationActivity.startActivity(
                activity, cardLevel = getCardLevel(),
                fromPage = "from_page_open_card", cardBean = getTierBenefits()
            )
        }
    }

    /** 停止轮询、关闭弹框并注销 EventBus */
    fun release() {
        // Cancels the coroutine and the ViewModel poll first, so no late poll result can reopen a
        // dialog during teardown.
        stopPolling()
        // The reference is kept after dismiss; a later showStateDialog dismisses it again before
        // replacing it.
        stateDialog?.dismiss()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 显示 KYC 底部弹框。
     * 如果 POI 和 POA 已通过，不弹。
     */
    fun showExitDialog(bean: CardProgressResultBean?) {
        // A null bean fails the first comparison, so the dialog is still shown. The smart cast
        // makes bean non-null on the next line.
        if (bean?.poiAuditStatus == AUDIT_STATUS_PASS
            && bean.poaAuditStatus == AUDIT_STATUS_PASS
        ) {
            return
        }
        val exitData = KycExitDataBean(
            cardLevel = getCardLevel(),
            isPoi = false,
            title = activity.getString(R.string.black_diamond_card),
            content1 = buildHighlightedText(
                activity.getString(R.string.complete_the_address_get_the),
                activity.getString(R.string.black_diamond_card) + "."
            )
        )
        // goSubmit leads to the ViewModel POA decision, which comes back through
        // poaSumsubJumpLiveData into onPoaJumpRequested.
        KycExitDialogHelper.show(
            data = exitData,
            activity = activity,
            goSubmit = { requestPoaJump() },
            goContract = { startKycRequest() }
        )
    }

    /**
     * 展示 KYC 状态弹框。
     */
    fun showStateDialog(bean: CardProgressResultBean?, requestType: String?) {
        // Dismisses any open state dialog first, so at most one dialog is held in stateDialog.
        stateDialog?.dismiss()

        val poiStatus = bean?.poiAuditStatus
        val poaStatus = bean?.poaAuditStatus
        val pofStatus = bean?.pofAuditStatus
        val cardLevel = getCardLevel()

        // The onTopRightClick lambda captures this bean, so the exit dialog judges the status
        // values as they were when this dialog was built.
        stateDialog = CardKycStateDialogHelper.showKycDialog(
            activity = activity,
            utilityStatus = poiStatus,
            addressStatus = poaStatus,
            utilityCardStatus = pofStatus,
            addressCardStatus = cardLevel,
            isVerified = (requestType == REASON_NOT_PERMITTED),
            isSingle = shouldShowPoa(poiStatus, pofStatus, poaStatus),
            function = { event -> onDialogAction(event) },
            onTopRightClick = { onProgressBean(bean) }
        )
    }

    /**
     * 请求 KYC 状态。
     */
    fun requestStatus(reason: String = REASON_NOT_PERMITTED, pollType: String = "") {
        // The default reason REASON_NOT_PERMITTED goes to the else branch of handleProgressPair,
        // which shows the state dialog with isVerified set to true.
        viewModel.requestKycStatus(getCardholderId(), reason, pollType)
    }

    /**
     * 启动 KYC 状态轮询：每 3 秒一次，总时长不超过 10 秒。
     */
    fun startPolling(type: String) {
        // Clears any earlier job and the ViewModel's own poll before starting, so two polls never
        // run at once.
        stopPolling()
        pollJob = lifecycleOwner.lifecycleScope.launch {
            // If each poll call returns at once, polls run at about 0, 3, 6 and 9 seconds. The
            // delay after the fourth is cut off by the 10-second timeout, so at most four requests
            // go out.
            withTimeoutOrNull(POLLING_TIMEOUT_MS) {
                // isActive lets stopPolling or lifecycle destruction end the loop; lifecycleScope
                // is cancelled when the owner is destroyed.
                while (isActive) {
                    LogUtil.d("KycFlowHelper", "执行一次KYC($type)状态轮询...")
                    viewModel.pollKycStatus(getCardholderId(), type)
                    delay(POLLING_INTERVAL_MS)
                }
            }
        }
    }

    /**
     * 停止轮询。
     */
    fun stopPolling() {
        // When the timeout ends the loop, pollJob still points at the finished job until this
        // runs, which is harmless because cancel on a completed job does nothing.
        pollJob?.cancel()
        pollJob = null
        viewModel.cancelPollKycStatus()
        LogUtil.d("KycFlowHelper", "KYC轮询停止")
    }

    /**
     * 判断是否需要展示 POA。
     */
    fun shouldShowPoa(poiStatus: String?, pofStatus: String?, poaStatus: String?): Boolean {
        // Example: level "3", POI "2", POF "2", POA "1" and apply status not "1" gives true. A
        // null card level becomes "", which never matches CARD_LEVEL_BLACK.
        return getCardLevel() == CARD_LEVEL_BLACK
            && poiStatus == AUDIT_STATUS_PASS
            && pofStatus == AUDIT_STATUS_PASS
            && poaStatus != AUDIT_STATUS_PASS
            && getApplyStatus() != APPLY_STATUS_IN_PROGRESS
    }

    /**
     * 构建带主题色高亮的文字提示。
     */
    fun buildHighlightedText(proportionText: String, highlightText: String): CharSequence {
        val builder = SpannableStringBuilder()
        builder.append(proportionText)
        val color = getThemeColor()
        val span = ForegroundColorSpan(color)
        // The span starts where the highlight starts. With a 10-character prefix and the
        // 2-character highlight "X.", it covers [10, 12).
        val start = builder.length
        builder.append(highlightText)
        val end = builder.length
        builder.setSpan(span, start, end, android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Returns an immutable copy, so callers cannot add spans to the builder afterwards.
        return SpannedString(builder)
    }

    // ──────────────────────────────────────────────
    // 工具方法
    // ──────────────────────────────────────────────

    /** 当前卡片的 cardholderId */
    fun getCardholderId(): String? = cardInfoProvider()?.cardholderId

    /** 当前卡片等级，为空时返回空字符串 */
    fun getCardLevel(): String = cardInfoProvider()?.cardLevel.orEmpty()

    /** viewModel.currentCardTierBenefits */
    fun getTierBenefits(): OpenCardBean? = viewModel.currentCardTierBenefits

    /**
     * Only the JVM method name changes, so Java callers see currentThemeColor. The lazy value has
     * no locking, so it must be read on the main thread.
     */
    @JvmName("currentThemeColor")
    fun getThemeColor(): Int = themeColor

    /** 当前卡片的申请状态 */
    fun getApplyStatus(): String? = cardInfoProvider()?.cardApplyStatus

    /** 打开开卡结果页并关闭当前页面 */
    fun navigateToResult() {
        OpenCardResultActivity.start(activity, getCardLevel(), "")
        // Finishes the current activity right after launching the result page, so the user cannot
        // navigate back to this flow.
        activity.finish()
    }

    /** 打开新卡申请提示页 */
    fun showNewCardPrompt() {
        val texts = KycExitDialogHelper.getApplyCardText(
            activity, getTierBenefits(), getThemeColor()
        )
        val data = KycExitDataBean(
            cardLevel = getCardLevel(),
            isPoi = true,
            isUpgrade = false,
            title = activity.getString(R.string.applying_for_new_card),
            content1 = texts.first,
            content2 = texts.second
        )
        // Passes an empty scene, which routes the later notice event to the "" branch that starts
        // POF polling on success.
        SumsubPromptActivity.start(activity, "", kycExitDataBean = data)
    }

    // ──────────────────────────────────────────────
    // 流程回调
    // ──────────────────────────────────────────────

    /** POF 轮询成功回调 */
    private fun onPofPollSuccess(bean: CardProgressResultBean?) {
        // Any other status leaves the poll running, so the next tick checks again until the
        // timeout.
        if (bean?.pofAuditStatus == AUDIT_STATUS_PASS) {
            stopPolling()
            LogUtil.d("KycFlowHelper", "POF status poll successful, navigating to result.")
            stateDialog?.dismiss()
            // The result page is opened only when POI and POA have also passed. Otherwise the
            // status is refreshed and onPofSuccess lets the owner react.
            if (bean.poiAuditStatus == AUDIT_STATUS_PASS
                && bean.poaAuditStatus == AUDIT_STATUS_PASS
            ) {
                navigateToResult()
            } else {
                // Uses the default reason, so the refreshed bean reopens the state dialog through
                // handleProgressPair.
                requestStatus(pollType = "PollSuccessRefresh")
                onPofSuccess()
            }
        }
    }

    /** POI 轮询成功回调 */
    private fun onPoiPollSuccess(bean: CardProgressResultBean?) {
        if (bean?.poiAuditStatus == AUDIT_STATUS_PASS) {
            stopPolling()
            LogUtil.d("KycFlowHelper", "POI状态轮询成功，刷新弹窗")
            stateDialog?.dismiss()
            // After POI passes, refreshes the state dialog through the same default-reason path
            // instead of opening the result page.
            requestStatus(pollType = "PollSuccessRefresh")
        }
    }

    /**
     * Sumsub 认证结束事件处理
     */
    private fun handleSumsubNotice(event: DataEvent) {
        // Data that is not a Pair is ignored. Each element is then checked with a safe cast, so
        // types other than String fall into no branch.
        val (status, type) = event.data as? Pair<*, *> ?: return

        LogUtil.i("KycFlowHelper", "onMsgEvent SUMSUB认证结束 status:$status, type:$type")

        // Success means the status string equals SumsubConfig.getStr_completed(); any other or
        // null status counts as failure.
        val isSuccess = (status as? String) == SumsubConfig.getStr_completed()

        // A type that matches no branch does nothing, because this when has no else. Each failure
        // path asks for a REASON_REFRESH status.
        when (type as? String) {
            APPLY_SCENE_NEW_HOME -> {
                if (isSuccess) {
                    // REASON_GO_SUMSUB_POF comes back through handleProgressPair, which either
                    // starts POI polling or shows the new-card prompt.
                    viewModel.requestKycStatus(getCardholderId(), REASON_GO_SUMSUB_POF)
                } else {
                    viewModel.requestKycStatus(getCardholderId(), REASON_REFRESH)
                }
            }
            PROMPT_TYPE_POF -> {
                if (isSuccess) navigateToResult()
                else viewModel.requestKycStatus(getCardholderId(), REASON_REFRESH)
            }
            "" -> {
                // The empty type is the one showNewCardPrompt passes, so success there starts POF
                // polling.
                if (isSuccess) startPolling(POLL_TYPE_POF)
                else viewModel.requestKycStatus(getCardholderId(), REASON_REFRESH)
            }
        }
    }

    /**
     * Sumsub SDK 状态变更 → 映射 type → requestSubmitKycAuditApi。
     */
    private fun handleSumsubStatusChange(event: DataEvent) {
        val (state, type) = event.data as? Pair<*, *> ?: return
        // Only the Pending state triggers an audit submission; every other SDK state is ignored.
        if (state !is SNSSDKState.Pending) return

        // Maps the scene string to the integer the audit API takes: APPLY_SCENE_NEW_HOME gives 1,
        // "" gives 2 and PROMPT_TYPE_POF gives 3. Any other type returns early.
        val sceneType = when (type as? String) {
            APPLY_SCENE_NEW_HOME -> 1
            PROMPT_TYPE_POF -> 3
            "" -> 2
            else -> return
        }
        viewModel.requestSubmitKycAuditApi(sceneType)
    }

    // ──────────────────────────────────────────────
    // LiveData 观察
    // ──────────────────────────────────────────────

    /**
     * 观察 ViewModel 的四个 LiveData：
     * 1. kycProgressLiveData → handleProgressPair
     * 2. kycStatusPollLiveData → handlePollResult
     * 3. poiSumsubJumpLiveData → onPoiJumpRequested
     * 4. poaSumsubJumpLiveData → onPoaJumpRequested
     */
    fun observeLiveData() {
        // Observers are bound to lifecycleOwner, so they are removed automatically when it is
        // destroyed, unlike the EventBus registration.
        viewModel.kycProgressLiveData.observe(lifecycleOwner) { handleProgressPair(it) }
        viewModel.kycStatusPollLiveData.observe(lifecycleOwner) { handlePollResult(it) }
        viewModel.poiSumsubJumpLiveData.observe(lifecycleOwner) { onPoiJumpRequested(it) }
        viewModel.poaSumsubJumpLiveData.observe(lifecycleOwner) { onPoaJumpRequested(it) }
    }

    /** kycProgressLiveData 的处理 */
    private fun handleProgressPair(pair: Pair<String, CardProgressResultBean?>) {
        val requestType = pair.first
        val bean = pair.second
        // A missing bean or POF status counts as AUDIT_STATUS_DEFAULT, which leads to the new-card
        // prompt instead of polling.
        if (requestType == REASON_GO_SUMSUB_POF) {
            val pofStatus = bean?.pofAuditStatus ?: AUDIT_STATUS_DEFAULT
            if (pofStatus == AUDIT_STATUS_PASS) {
                startPolling(POLL_TYPE_POI)
            } else {
                showNewCardPrompt()
            }
        } else if (requestType == REASON_NEED_ADDRESS) {
            // REASON_NEED_ADDRESS opens the address page without showing any dialog.
            CardOpenAddressActivity.start(activity, getCardLevel())
        } else {
            // Every other reason, including REASON_REFRESH and the default REASON_NOT_PERMITTED,
            // ends up in the state dialog.
            showStateDialog(bean, requestType)
        }
    }

    // ──────────────────────────────────────────────
    // 弹框 Slot 回调
    // ──────────────────────────────────────────────

    /**
     * 状态弹框按钮回调：1 → POI 跳转，2 → POA 跳转，3 → 新卡申请提示
     */
    private fun onDialogAction(type: Int?) {
        // A null or unknown action code does nothing. Codes 1 and 2 return asynchronously through
        // the jump LiveData streams.
        when (type) {
            1 -> viewModel.decidePoiJump()
            2 -> viewModel.decidePoaJump()
            3 -> showNewCardPrompt()
        }
    }

    /** 状态弹框的进度回调 —— 显示底部弹框 */
    private fun onProgressBean(bean: CardProgressResultBean?) {
        showExitDialog(bean)
    }

    /** showExitDialog 的 onConfirm */
    private fun requestPoaJump() {
        viewModel.decidePoaJump()
    }

    /** showExitDialog 的 onCancel */
    private fun startKycRequest() {
        // This is the exit dialog's second action; it hands the card level to
        // CardKycRequestHelper.
        CardKycRequestHelper.requestCardKyc(activity, getCardLevel())
    }

    /** 解析主题属性 color_c1e1e1e_cffffff */
    private fun resolveThemeColor(): Int =
        ThemeUtils.getAttrColor(activity, R.attr.color_c1e1e1e_cffffff)

    // ══════════════════════════════════════════════
    // EventBus 事件
    // ══════════════════════════════════════════════

    /** 字符串事件：人工 POI、POA 完成后刷新 KYC 状态 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        // Any other string posted on the bus is ignored here.
        if (msg == "kyc_verification_state_refresh") {
            LogUtil.i("KycFlowHelper", "人工 POI、POA完成，刷新kyc状态接口")
            viewModel.requestKycStatus(getCardholderId(), REASON_REFRESH)
        }
    }

    /** DataEvent 事件：按 tag 分发 Sumsub 相关处理 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: DataEvent) {
        // Both subscribers use ThreadMode.MAIN, so handlers run on the main thread, as the dialog
        // work and the unlocked lazy theme color need. Tags other than the two below are only
        // logged.
        LogUtil.i("KycFlowHelper", "onMsgEvent received with tag: ${event.tag}")
        when (event.tag) {
            EVENT_SUMSUB_STATUS_CHANGE -> handleSumsubStatusChange(event)
            EVENT_SUMSUB_NOTICE -> handleSumsubNotice(event)
        }
    }

    // ──────────────────────────────────────────────
    // companion object
    // ──────────────────────────────────────────────
    companion object {
        // ── 轮询配置 ──
        private const val POLLING_INTERVAL_MS = 3000L
        /**
         * Together with the 3-second interval, this caps one polling run at about 10 seconds.
         */
        private const val POLLING_TIMEOUT_MS = 10000L

        // ── 请求原因常量 ──
        private const val POF_ERROR_ADDRESS_REQUIRED = "999207"
        /**
         * Every failure path and the manual-refresh string event use this reason, so the result
         * always goes to the state dialog.
         */
        private const val REASON_REFRESH = "kyc_state_dialog_refresh"
        private const val REASON_GO_SUMSUB_POF = "go_sumsub_pof"
        private const val REASON_NOT_PERMITTED = "kyc_state_dialog_not_permitted"
        private const val REASON_NEED_ADDRESS = "kyc_state_dialog_need_address"

        // ── 轮询类型 ──
        private const val POLL_TYPE_POI = "loop_sumsub_poi"
        private const val POLL_TYPE_POF = "loop_sumsub_pof"

        // ── 审核状态常量 ──
        private const val AUDIT_STATUS_PASS = "2"
        /**
         * The fallback value when a bean or its POF status is missing; it never equals
         * AUDIT_STATUS_PASS.
         */
        private const val AUDIT_STATUS_DEFAULT = "0"

        // ── 卡级别常量 ──
        private const val CARD_LEVEL_BLACK = "3"

        // ── 卡申请状态常量 ──
        private const val APPLY_STATUS_IN_PROGRESS = "1"

        // ── Sumsub 场景类型 ──
        private const val APPLY_SCENE_NEW_HOME = "7"
        /**
         * Used both as the prompt type passed to SumsubPromptActivity and as the type compared in
         * the event handlers, so the two must stay equal.
         */
        private const val PROMPT_TYPE_POF = "3"

        // ── EventBus 事件 Key ──
        private const val EVENT_SUMSUB_STATUS_CHANGE = "sumsub_status_change"
        /**
         * Posters must use exactly these tag strings, or onMsgEvent only logs the event.
         */
        private const val EVENT_SUMSUB_NOTICE = "notice_sumsub_over"
    }
}
