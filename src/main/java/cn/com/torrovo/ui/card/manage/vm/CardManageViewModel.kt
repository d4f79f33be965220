/*
 * Drives the card management page: each request method sends the card's id to one server call and
 * puts the answer into a LiveData or field that the page reads. When a call reports failure, most
 * methods show the server's message as a toast and keep the old value. cardId must be set before
 * any card request, because cardParams reads it each time a request is built. Marking a notice
 * read takes its key from the last notice received, so requestCardMessageNotifyNotRead has to fill
 * cardNoticeLiveData first. The freeze reason sent is the entry of freezeReasonList at
 * selectFreezeReasonPosition.
 */
package cn.com.torrovo.ui.card.manage.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.card.CardManagerResultBean
import cn.com.torrovo.data.card.CardNoticeBean
import cn.com.torrovo.data.card.CardOperationHistoryItemBean
import cn.com.torrovo.data.card.UpgradeCardBean
import cn.com.torrovo.util.GsonUtil
import unnamed.ApiClient
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

/**
 * The card management page: the card's details, its notice, its latest operation, freezing and
 * unfreezing it, showing its sensitive details and the proof-of-address step of an upgrade.
 */
class CardManageViewModel : BaseViewModel() {

    /**
     * Read by cardParams each time a request is built, so changing it only affects requests made
     * afterwards.
     */
    var cardId: String? = null

    /**
     * A failed call leaves the previous value in place; the value is null only when a successful
     * answer carried no data.
     */
    val cardManagerResultLiveData by lazy { MutableLiveData<CardManagerResultBean?>() }
    /**
     * Set on every answer: it is the data on success and null when the call reported failure.
     */
    val cardNoticeLiveData by lazy { MutableLiveData<CardNoticeBean?>() }
    /** Whether a freeze (second true) or an unfreeze (second false) went through (first). */
    val cardFreezeLiveData by lazy { MutableLiveData<Pair<Boolean, Boolean>>() }
    /** The page that shows the card's number, expiry and code. */
    val showCardInfoLiveData by lazy { MutableLiveData<String>() }
    /**
     * Set only when a successful answer carries a value; a failure or a missing value leaves it
     * unchanged.
     */
    val poaSumsubJumpLiveData by lazy { MutableLiveData<Boolean>() }
    /**
     * A failed call toasts and keeps the previous result; the value is null only for a successful
     * answer without data.
     */
    val queryCardUpgradeResultLiveData by lazy { MutableLiveData<UpgradeCardBean?>() }

    /** How many operations the card has, and the latest of them. */
    var historyTotal = 0
        /**
         * Only requestCardOperationHistory writes these two; as plain fields they notify no
         * observer, and a failed call keeps their old values.
         */
        private set
    var firstHistoryItemData: CardOperationHistoryItemBean? = null
        private set

    /** The reasons offered when freezing, and the one chosen. */
    val freezeReasonList: List<String> by lazy {
        // Built once on first access, so the list order fixes what each selectFreezeReasonPosition
        // means: 0 is lost or stolen, 3 is other.
        listOf(
            getString(R.string.card_lost_or_stolen),
            getString(R.string.suspicious_transactions),
            getString(R.string.temporarily_not_in_use),
            getString(R.string.other),
        )
    }
    /**
     * Index into freezeReasonList; a value outside 0..3 makes requestCardInfoAppFreeze send a null
     * reason, because it uses getOrNull.
     */
    var selectFreezeReasonPosition = 0

    /**
     * Builds the JSON body that the card requests share: cardId plus any extra pairs. For example,
     * cardParams("pageNum" to 1) gives an object holding cardId and pageNum. In mapOf a later pair
     * with the same key wins, so an extra named cardId would override it.
     */
    private fun cardParams(vararg extra: Pair<String, Any?>) =
        GsonUtil.getGson().toJsonTree(mapOf("cardId" to cardId, *extra)).asJsonObject

    /**
     * The payment-settings flag is saved before the LiveData is set, so an observer reacting to
     * the new value already finds it stored; missing data saves false.
     */
    fun requestCardManageBaseInfo() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getCardBaseInfo(cardParams()) },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                SpManager.setShowCardPay(it.data?.showPaymentSettingsMenu == true)
                cardManagerResultLiveData.value = it.data
            }
        )
    }

    /**
     * Asks for page 1 with size 1, which is enough for the total count and the first entry, and
     * shows no loading indicator. A missing total counts as 0 and an empty list leaves
     * firstHistoryItemData null.
     */
    fun requestCardOperationHistory() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getOperateList(cardParams("pageNum" to 1, "pageSize" to 1)) },
            onSuccess = {
                if (!it.isSuccess) return@requestNetWithLoadingDefaults
                historyTotal = it.data?.total ?: 0
                firstHistoryItemData = it.data?.list?.firstOrNull()
            },
            showLoading = false
        )
    }

    fun requestCardMessageNotifyNotRead() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getNotReadMessages(cardParams()) },
            onSuccess = {
                cardNoticeLiveData.value = if (it.isSuccess) it.data else null
            },
            showLoading = false
        )
    }

    /** The notice shown was closed: marks it read. */
    fun requestCardMessageNotifyAppRead() {
        // Read when the method is called, before the request runs; if no notice was loaded, the
        // key sent is null.
        val messageKey = cardNoticeLiveData.value?.messageKey
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().readMessageNotify(cardParams("messageKey" to messageKey)) },
            onSuccess = {
                LogUtil.d("CardManageViewModel", "message read: ${it.code()}")
            },
            showLoading = false
        )
    }

    /** Freezes the card once the user passed the check [srcId] names. */
    fun requestCardInfoAppFreeze(srcId: String) {
        // Resolved before the request, so changing the selection afterwards does not affect this
        // call.
        val reason = freezeReasonList.getOrNull(selectFreezeReasonPosition)
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().freezeCard(cardParams("srcId" to srcId, "freezeReason" to reason)) },
            onSuccess = {
                if (!it.isSuccess) ToastUtils.showToast(it.message())
                cardFreezeLiveData.value = Pair(it.isSuccess, true)
            }
        )
    }

    /**
     * Mirrors the freeze: the second value of the pair is false to mark an unfreeze, and the first
     * is the server's success flag, posted after any failure toast.
     */
    fun requestCardInfoAppUnfreeze(srcId: String) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().unfreezeCard(cardParams("srcId" to srcId)) },
            onSuccess = {
                if (!it.isSuccess) ToastUtils.showToast(it.message())
                cardFreezeLiveData.value = Pair(it.isSuccess, false)
            }
        )
    }

    /** The card's sensitive details, once the user passed the check [srcId] names. */
    fun requestCardAppQuerySensitiveInfoApi(srcId: String) {
        // A successful answer without a usable infoUrl is treated like a failure: the message is
        // toasted and showCardInfoLiveData is left unchanged.
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().queryCardSensitiveInfo(cardParams("srcId" to srcId)) },
            onSuccess = {
                val url = it.data?.infoUrl
                if (!it.isSuccess || url.isNullOrEmpty()) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                showCardInfoLiveData.value = url
            }
        )
    }

    /** Whether the proof of address goes through Sumsub (type 3). */
    fun requestPoaSumsubJump() {
        // The type goes as the string "3", while requestSubmitKycAuditApi sends kycType 3 as a
        // number; neither request carries cardId.
        val params = hashMapOf("type" to "3")
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getSumSubJump(params) },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                it.data?.value?.let { value -> poaSumsubJumpLiveData.value = value }
            }
        )
    }

    /** Hands the proof of address that Sumsub took to the card's review (KYC type 3). */
    fun requestSubmitKycAuditApi() {
        val params = mapOf("kycType" to 3)
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().applyKycAudit(GsonUtil.getGson().toJsonTree(params).asJsonObject) },
            onSuccess = {
                LogUtil.d("CardManageViewModel", "kyc audit submitted: ${it.message()}")
            },
            showLoading = false
        )
    }

    /**
     * On failure it toasts the message and keeps the previous upgrade result.
     */
    fun requestQueryCardUpgradeResult() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().queryCardUpgradeResult(cardParams()) },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                queryCardUpgradeResultLiveData.value = it.data
            }
        )
    }
}
