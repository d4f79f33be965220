/*
 * Drives the open-card screen by fetching tier benefits, submitting card applications and querying
 * KYC and audit progress, with each result posted into its own StateLiveData for the view to
 * observe. requestCardListData turns the single returned OpenCardBean into one CardCoverBean
 * through convertCardData, stores it in recommendCardList and posts that list. cardholderId is
 * shared mutable state: the submit and progress responses write it, and the progress queries send
 * it, so each query carries whatever value the last response left. combinedProgressLiveData passes
 * progress on only once a non-empty card list exists. checkKycStatusInfoApi keeps its request Job
 * so cancelCheckKycStatusJob can stop it.
 */
package cn.com.torrovo.ui.card.open.vm

import androidx.lifecycle.LiveData

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.card.BaseOpenCardPermissionBean
import cn.com.torrovo.data.card.CardCoverBean
import cn.com.torrovo.data.card.CardPaymentDiamondFullBean
import cn.com.torrovo.data.card.CardPaymentFullBean
import cn.com.torrovo.data.card.CardPermissionBean
import cn.com.torrovo.data.card.CardProgressResultBean
import cn.com.torrovo.data.card.CardThresholdPermissionFullBean
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.card.SubmitCardResultBean
import cn.com.torrovo.util.GsonUtil
import unnamed.WalletAmountFormatter
import unnamed.BlankChecker
import androidx.lifecycle.MediatorLiveData as CombinedLiveData
import unnamed.LogUtil
import kotlinx.coroutines.Job as RequestJob
import unnamed.StateLiveData
import unnamed.ToastUtils
import unnamed.Tracker
import unnamed.UserSession
import unnamed.getService
import unnamed.requestNetWithLoadingDefaults
import unnamed.toIntSafe

class OpenCardViewModel : BaseViewModel() {
    /**
     * Counts only the benefit rows of the last converted card, taken before the threshold and
     * payment rows are appended. For example, a richer-tier card with all four values valid gives
     * 4 + 1 VIP row = 5, while the other branch gives 0 to 4.
     */
    var cardPermissionBeanSize = 0
        private set

    /**
     * Sent as the body of both audit-progress queries. It is overwritten by a failed submit in
     * requestApplyNowCard and by a successful progress query in requestCpApiWalletLevelInfoApi,
     * and either can set it to null when the response has no data.
     */
    var cardholderId: String? = ""
    var cardApplyStatus: String? = ""
    /**
     * Sent as "tierCode" in requestCardListData, so it must be set before that call to ask for a
     * specific tier.
     */
    var cardLevel: String? = ""

    //推荐申卡的等级
    var recommendCardLevel = "1"
        /**
         * Starts at "1" and is replaced by the level of each successfully converted card;
         * getPositionByRecommendCardLevel matches list items against it.
         */
        private set
    /**
     * This same list object is what cardDataListLiveData receives, so clearing and refilling it on
     * a later load also changes the list that observers already hold.
     */
    private var recommendCardList: MutableList<CardCoverBean> = ArrayList()

    /**
     * Set only by a successful requestCardReferralVerified; a failed or errored call leaves the
     * previous value in place.
     */
    var isShowVerifyDialog = false
    /**
     * Holds the Job of the latest checkKycStatusInfoApi call; a new call replaces the reference
     * without cancelling the earlier Job.
     */
    private var checkKycStatusJob: RequestJob? = null

    //提交申卡结果
    val submitCardApplyLiveData by lazy {
        // The Triple is (code, message, data); a successful submit posts code "100" with an empty
        // message instead of the server's code.
        StateLiveData<Triple<String, String, SubmitCardResultBean?>?>()
    }

    //卡片有关信息的集合
    val cardDataListLiveData by lazy {
        StateLiveData<MutableList<CardCoverBean>?>()
    }

    //卡片流程进度
    val cardProgressLiveData by lazy {
        StateLiveData<Pair<String, CardProgressResultBean?>?>()
    }

    //poi的sumsub跳转结果
    val poiSumsubJumpLiveData by lazy {
        StateLiveData<Boolean>()
    }

    //poa的sumsub跳转结果
    val poaSumsubJumpLiveData by lazy {
        StateLiveData<Boolean>()
    }

    //卡片的基本信息
    val cardInfoLiveData by lazy {
        // Typed Any? because it receives whatever response.data() returns from the wallet card
        // info call.
        StateLiveData<Any?>()
    }

    //KYC状态
    val kycStatusLiveData by lazy {
        // The Triple is (result code, the caller's type echoed back, progress data), so one
        // observer can tell apart checks started for different purposes.
        StateLiveData<Triple<String, String, CardProgressResultBean?>?>()
    }

    val combinedProgressLiveData: LiveData<Pair<String, CardProgressResultBean?>?> = run {
        // Emits progress only when both sources hold usable values, so the view never shows
        // progress for a card list that has not loaded.
        val vy = CombinedLiveData<Pair<String, CardProgressResultBean?>?>() // 合并卡片列表和进度

        // 添加源 LiveData
        vy.addSource(cardDataListLiveData) {
            // Both sources run the same check, so the emission happens whichever of the two
            // arrives second.
            updateCombinedProgress(vy)
        }

        vy.addSource(cardProgressLiveData) {
            updateCombinedProgress(vy)
        }

        vy
    }

    private fun updateCombinedProgress(mediator: CombinedLiveData<Pair<String, CardProgressResultBean?>?>) {
        // Example: progress posted before the list loads emits nothing; when the list later
        // arrives, the stored progress is emitted. Any later list update emits the same progress
        // value again.
        if (!cardDataListLiveData.value.isNullOrEmpty() && cardProgressLiveData.value != null) {
            mediator.value = cardProgressLiveData.value
        }
    }

    /**
     * Builds the display rows for one card. Returns null for null input, which requestCardListData
     * treats as "no change". The two branches differ in icon attributes, the VIP row, and the kind
     * of payment row.
     */
    private fun convertCardData(originData: OpenCardBean?): CardCoverBean? {
        if (originData == null){
            return null
        }
        // This fallback is used only when tierCode is null, which sends the card through the
        // second branch and labels it level "2".
        var level = "2" //默认是platin的卡
        // Any non-null tierCode other than "1" or "2" takes this richer layout. A null tierCode
        // takes the other branch and is returned with level "2".
        if (originData.tierCode != null && originData.tierCode != "1" && originData.tierCode != "2") {
            // Row order is fixed: optional benefit rows, the VIP row, the optional threshold row,
            // then the payment row last.
            val cardBeanList = arrayListOf<BaseOpenCardPermissionBean>()

            var cardBenefitText = ""
            var cardBenefitSubText = ""

            //以下迪亚曼卡
            //申卡奖金
            if (isCardValueValid(originData.applyBonus)) {
                cardBenefitText =
                    "${originData.applyBonus} ${originData.bonusCurrency ?: ""}"
                cardBenefitSubText = getString(R.string.apply_new_card_bonus)

                val cardPermissionBean = CardPermissionBean(
                    R.attr.imgOpenCardPermissionDiamondApply,
                    cardBenefitText,
                    cardBenefitSubText
                )
                cardBeanList.add(cardPermissionBean)
            }

            //活动激活期间
            if (isCardValueValid(originData.cashbackCap)) {
                // Example: cashbackCap "5" shows as "5%"; the value is not reformatted.
                cardBenefitText = "${originData.cashbackCap}%"
                cardBenefitSubText = getString(R.string.cashback_during_promotion_up_to)

                val cardPermissionBean = CardPermissionBean(
                    R.attr.imgOpenCardPermissionDiamondCashback,
                    cardBenefitText,
                    cardBenefitSubText
                )
                cardBeanList.add(cardPermissionBean)
            }

            //持续期间
            if (isCardValueValid(originData.ongoingCashbackCap)) {
                cardBenefitText = "${originData.ongoingCashbackCap}%"
                cardBenefitSubText = getString(R.string.ongoing_period_cashback)

                val cardPermissionBean = CardPermissionBean(
                    R.attr.imgOpenCardPermissionDiamondOngoing,
                    cardBenefitText,
                    cardBenefitSubText
                )
                cardBeanList.add(cardPermissionBean)
            }

            //每月上限cash back
            if (isCardValueValid(originData.monthlyCashbackCapAmt)) {
                cardBenefitText = "${originData.monthlyCashbackCapAmt} ${originData.monthlyCashbackCapCurrency ?: ""}"
                cardBenefitSubText = getString(R.string.monthly_cash_back_up_to)

                val cardPermissionBean = CardPermissionBean(
                    R.attr.imgOpenCardPermissionDiamondMonthly,
                    cardBenefitText,
                    cardBenefitSubText
                )
                cardBeanList.add(cardPermissionBean)
            }

            //是否支持貴賓卡設計
            val isSupport = originData.supportVipCardDesign ?: false
            cardBenefitText = if (isSupport) getString(R.string.supported) else getString(R.string.not_supported)
            cardBenefitSubText = getString(R.string.noble_vip_card_design)

            val cardPermissionBeanNobleVip = CardPermissionBean(
                R.attr.imgOpenCardPermissionDiamondSupported,
                cardBenefitText,
                cardBenefitSubText
            )
            cardBeanList.add(cardPermissionBeanNobleVip)

            //记录返回的卡的size
            cardPermissionBeanSize = cardBeanList.size

            //申请门槛
            if (!originData.applyThreshold.isNullOrEmpty()) {
                val cardThresholdPermissionFullBean = CardThresholdPermissionFullBean(
                    getString(R.string.application_threshold),
                    "POI",
                    getString(R.string.proof_of_identity),
                    "POA",
                    getString(R.string.proof_of_address)
                )
                cardBeanList.add(cardThresholdPermissionFullBean)
            }

            //支付限制大类，以下再区分具体一点的小类
            val paymentLimitAmount =
                "${
                    WalletAmountFormatter.format(originData.paymentLimitAmt)
                } ${originData.paymentLimitCurrency ?: ""}"
            val singleMaximumAmount =
                "${
                    WalletAmountFormatter.format(originData.singleMaximumAmt)
                } ${originData.singleMaximumCurrency ?: ""}"
            val cardPaymentDiamondFullBean = CardPaymentDiamondFullBean(
                paymentLimitAmount,
                singleMaximumAmount,
                0.9f
            )
            cardBeanList.add(cardPaymentDiamondFullBean)

            return CardCoverBean(
                cardBeanList, originData,
                originData.tierCode ?: level
            )
        } else {
            // In this branch there is no VIP row, so cardPermissionBeanSize counts only the four
            // optional benefit rows.
            var cardBenefitText = ""
            var cardBenefitSubText = ""
            val cardBeanList = arrayListOf<BaseOpenCardPermissionBean>()

            //申卡奖金
            if (isCardValueValid(originData.applyBonus)) {
                cardBenefitText =
                    "${originData.applyBonus} ${originData.bonusCurrency ?: ""}"
                cardBenefitSubText = getString(R.string.apply_new_card_bonus)

                val cardPermissionBean = CardPermissionBean(
                    R.attr.imgOpenCardPermissionPlatinumApply,
                    cardBenefitText,
                    cardBenefitSubText
                )
                cardBeanList.add(cardPermissionBean)
            }

            //活动激活期间
            if (isCardValueValid(originData.cashbackCap)) {
                cardBenefitText = "${originData.cashbackCap}%"
                cardBenefitSubText = getString(R.string.cashback_during_promotion_up_to)

                val cardPermissionBean = CardPermissionBean(
                    R.attr.imgOpenCardPermissionPlatinumCashback,
                    cardBenefitText,
                    cardBenefitSubText
                )
                cardBeanList.add(cardPermissionBean)
            }

            //持续期间
            if (isCardValueValid(originData.ongoingCashbackCap)) {
                cardBenefitText = "${originData.ongoingCashbackCap}%"
                cardBenefitSubText = getString(R.string.ongoing_period_cashback)

                val cardPermissionBean = CardPermissionBean(
                    R.attr.imgOpenCardPermissionPlatinumOngoing,
                    cardBenefitText,
                    cardBenefitSubText
                )
                cardBeanList.add(cardPermissionBean)
            }

            //每月上限cash back
            if (isCardValueValid(originData.monthlyCashbackCapAmt)) {
                cardBenefitText = "${originData.monthlyCashbackCapAmt} ${originData.monthlyCashbackCapCurrency ?: ""}"
                cardBenefitSubText = getString(R.string.monthly_cash_back_up_to)
                val cardPermissionBean = CardPermissionBean(
                    R.attr.imgOpenCardPermissionPlatinumMonthly,
                    cardBenefitText,
                    cardBenefitSubText
                )
                cardBeanList.add(cardPermissionBean)
            }

            //记录返回的卡的size
            cardPermissionBeanSize = cardBeanList.size

            //申请门槛
            if (!originData.applyThreshold.isNullOrEmpty()) {
                val cardThresholdPermissionFullBean = CardThresholdPermissionFullBean(
                    getString(R.string.application_threshold),
                    "POI",
                    getString(R.string.proof_of_identity),
                    "POA",
                    getString(R.string.proof_of_address)
                )

                cardBeanList.add(cardThresholdPermissionFullBean)
            }

            //支付限制大类，以下再区分具体一点的小类
            val paymentLimitAmount =
                WalletAmountFormatter.format(originData.paymentLimitAmt)

            val cardPaymentFullBean = CardPaymentFullBean(
                getString(R.string.payment_limit),
                R.drawable.img_open_card_permission_icon,
                paymentLimitAmount,
                originData.paymentLimitCurrency ?: "",
                getString(R.string.annual_cumulative_transaction_limit)
            )

            cardBeanList.add(cardPaymentFullBean)

            // A tierCode of "1" or "2" is kept as the level; a null tierCode becomes "2".
            return CardCoverBean(
                cardBeanList,
                originData,
                originData.tierCode ?: level
            )
        }
    }

    private fun isCardValueValid(value: String?): Boolean {
        // Rejects null, empty and whitespace-only strings, plus anything
        // BlankChecker.isInvalidValue flags; e.g. "  " returns false.
        return !(value == null || value.isEmpty() || value.isBlank() || BlankChecker.isInvalidValue(value))
    }

    fun cancelCheckKycStatusJob() {
        // Does nothing when no check has been started; any exception from cancelling is logged and
        // swallowed.
        try {
            checkKycStatusJob?.let {
                it.cancel()
            }
        }catch (e:Exception){
            LogUtil.d("OpenCardViewModel", "取消kyc状态检查异常:${e.message}")
        }
    }

    //申请卡页面接口
    fun requestCardListData() {
        // cardLevel goes in as it is, including null or empty.
        val requestMap = mapOf(
            "tierCode" to cardLevel,
        )

        requestNetWithLoadingDefaults(
            request = {
                getService().queryCardTierBenefits(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = true,
            onError = {
                LogUtil.d("OpenCardViewModel", "申请卡页面接口错误:${it.message}")
            },
            onSuccess = { it ->
                LogUtil.d("OpenCardViewModel", "申请卡页面接口返回:${it.code()}")
                if (!it.isSuccess) {
                    // On a failed response, the list, LiveData and recommendCardLevel are left as
                    // they were.
                    ToastUtils.showToast(it.message())
                } else {
                    val openCardBean = it.data
                    // A null body gives a null cover, so nothing is posted or tracked and the
                    // previous list stays.
                    val cardCoverBean = convertCardData(openCardBean)
                    if (cardCoverBean != null) {
                        // The level is set before the post, so an observer calling
                        // getPositionByRecommendCardLevel finds the new card at index 0.
                        recommendCardLevel = cardCoverBean.level
                        recommendCardList.clear()
                        recommendCardList.add(cardCoverBean)
                        cardDataListLiveData.postValue(recommendCardList)

                        //上报推荐申卡
                        val trackParams = arrayOf(
                            "card_type" to Tracker.cardTypeOf(cardCoverBean.level),
                        )
                        // The view event is reported once per successful conversion, including
                        // repeated loads.
                        Tracker.track("CardIntroPage_View", *trackParams)
                    }
                }
            })
    }

    fun getCardListItemData(position: Int): CardCoverBean? {
        // Returns null for an out-of-range position instead of throwing.
        return recommendCardList.getOrNull(position)
    }

    fun getPositionByRecommendCardLevel(): Int {
        // Returns the first index whose level matches, or -1 for an empty list or no match.
        recommendCardList.forEachIndexed { index, cardCoverBean ->
            if (cardCoverBean.level == recommendCardLevel){
                return index
            }
        }
        return -1
    }

    fun requestApplyNowCard(
        isFromVipReferral: Boolean,
        referralCode: String = "", cardTier: String?
    ) {
        // A null cardTier is sent as an empty string; referralCode defaults to empty.
        val requestMap = mapOf(
            "referralCode" to referralCode,
            "cardTier" to (cardTier ?: ""),
        )

        requestNetWithLoadingDefaults(
            request = {
                getService().submitCardApply(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = true,
            onError = {
                LogUtil.d("OpenCardViewModel", "提交申请卡接口错误:${it.message}")
            },
            onSuccess = { response ->
                LogUtil.d("OpenCardViewModel", "提交申请卡接口返回:${response.code()}")

                if (!response.isSuccess) {
                    //这些情况下，接口返回值都不需要toast
                    val isCompleteEnter = response.code() == "999904"
                            || response.code() == "999903"
                            || response.code() == "999213"

                    //不同的返回码在不同情况下不弹toast
                    if (response.code() != "999211"
                        && response.code() != "999207"
                        && !isFromVipReferral && !isCompleteEnter
                    ) {
                        ToastUtils.showToast(response.message())
                    }
                    // cardholderId is refreshed only on a failed submit; a successful submit
                    // leaves it unchanged.
                    cardholderId = response.data?.cardholderId

                    val submitCardBean: Triple<String, String, SubmitCardResultBean?> =
                        Triple(
                            response.code(),
                            response.message(),
                            response.data,
                        )
                    // The server's code and message are forwarded unchanged, so observers branch
                    // on the code.
                    submitCardApplyLiveData.postValue(submitCardBean)
                } else {
                    val submitCardBean: Triple<String, String, SubmitCardResultBean?> =
                        Triple(
                            "100",
                            "",
                            response.data,
                        )
                    // Observers identify success by the "100" code, not by the server's own code.
                    submitCardApplyLiveData.postValue(submitCardBean)
                }
            })
    }

    fun requestCardReferralVerified() {
        val requestMap = mapOf(
            "userId" to UserSession.getUserId(),
        )

        // Runs without a loading indicator; its only effect is on isShowVerifyDialog.
        requestNetWithLoadingDefaults(
            request = {
                getService().queryReferralVerifyResult(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = false,
            onError = {
                LogUtil.d("OpenCardViewModel", "是否校验过邀请码-接口错误:${it.message}")
            },
            onSuccess = { response ->
                LogUtil.d("OpenCardViewModel", "是否校验过邀请码-接口返回:${response.code()}")

                if (response.isSuccess) {
                    // Both conditions must hold; a null data body makes the flag false.
                    isShowVerifyDialog = response.data?.recommendedUser == true
                            && response.data?.recCodeCheckResult == 0
                }
            })
    }

    fun requestCpApiWalletLevelInfoApi(kycDialogType: String, tag: String = "") {
        // Fired alongside the progress query with no ordering between the two responses; its
        // result goes to cardInfoLiveData on its own.
        cardAppWalletHomeCardInfoApi()

        // The map is built now, so the query uses the cardholderId current at call time, not one
        // set by the parallel call.
        val requestMap = mapOf(
            "cardholderId" to cardholderId,
        )

        //查看用户KYC条件
        requestNetWithLoadingDefaults(
            request = {
                getService().queryAuditProgress(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = true,
            onError = {
                LogUtil.d("OpenCardViewModel", "查看用户KYC条件:${it.message}")
            },
            onSuccess = { response ->
                LogUtil.d("OpenCardViewModel", "查看用户KYC条件:${response.code()}")
                if (!response.isSuccess) {
                    // With code "999207" and a non-empty tag, this posts a made-up progress with
                    // key "kyc_state_dialog_need_address" and all fields "0" instead of a toast;
                    // with an empty tag the same code shows a toast.
                    if(response.code() == "999207" && tag.isNotEmpty()){
                        cardProgressLiveData.postValue(Pair("kyc_state_dialog_need_address",CardProgressResultBean("0", "0", "0", "0")))
                    }else{
                        ToastUtils.showToast(response.message())
                    }
                } else {
                    // cardholderId is refreshed before posting, and the caller's kycDialogType
                    // becomes the Pair key read through combinedProgressLiveData.
                    cardholderId = response.data?.cardholderId
                    cardProgressLiveData.postValue(Pair(kycDialogType,response.data))
                }
            })
    }

    fun requestPoiSumsubJump() {
        // The service takes an Int, so the string is converted with toIntSafe.
        val poiType = "7"
        requestNetWithLoadingDefaults(
            request = {
                getService().getSumsubJump(
                    poiType.toIntSafe()
                )
            },
            showLoading = true,
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    val data = response.data
                    // Nothing is posted when obj is null, so an observer gets no signal in that
                    // case.
                    data?.obj?.let {
                        poiSumsubJumpLiveData.postValue(it)
                    }
                    LogUtil.i("OpenCardViewModel", "data:${response.data}")
                }
            })
    }

    fun requestPoaSumsubJump() {
        // The POA jump goes through a different service method that takes a string map instead of
        // an Int.
        val map = HashMap<String, String>().apply {
            put("type", "3")
        }

        requestNetWithLoadingDefaults(
            request = {
                getService().getSumSubJump(
                    map
                )
            },
            showLoading = true,
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    val poaData = response.data
                    val value = poaData?.value
                    if (value != null){
                        poaSumsubJumpLiveData.postValue(value)
                    }
                }
            })
    }

    fun cardAppWalletHomeCardInfoApi() {
        // No showLoading or onError is passed, so the helper's defaults apply and errors are not
        // logged here.
        requestNetWithLoadingDefaults(
            request = {
                getService().getWalletHomeCardInfo()
            },
            onSuccess = { response ->
                if (!response.isSuccess){
                    ToastUtils.showToast(response.message())
                }else{
                    cardInfoLiveData.postValue(response.data())
                }
            })
    }

    /**
     * type is only echoed back in the result. isAutoHideLoading controls whether the loading
     * indicator is dismissed on success, so a caller chaining steps can keep it showing.
     */
    fun checkKycStatusInfoApi(type: String, isShowLoading: Boolean = false, isAutoHideLoading: Boolean = true) {
        val requestMap = mapOf(
            "cardholderId" to cardholderId,
        )

        //查看用户KYC条件
        checkKycStatusJob = requestNetWithLoadingDefaults(
            request = {
                getService().queryAuditProgress(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = isShowLoading,
            dismissOnSuccess = isAutoHideLoading, //默认自动隐藏弹窗
            onError = {
                LogUtil.d("OpenCardViewModel", "查看用户KYC条件:${it.message}")
            },
            onSuccess = { response ->
                LogUtil.d("OpenCardViewModel", "查看用户KYC条件:${response.code()}")

                if (!response.isSuccess) {
                    // Failures collapse to two codes: "999207" is kept, and anything else becomes
                    // "-1". The data is still forwarded in both cases.
                    if (response.code() == "999207") {
                        val indexedPoint = Triple(
                            "999207",
                            type,
                            response.data
                        )
                        kycStatusLiveData.postValue(indexedPoint)
                    } else {
                        val indexedPoint = Triple(
                            "-1",
                            type,
                            response.data
                        )
                        kycStatusLiveData.postValue(indexedPoint)
                    }
                } else {
                    // On success the server's own code is forwarded as it is.
                    val indexedPoint = Triple(
                        response.code(),
                        type,
                        response.data
                    )
                    kycStatusLiveData.postValue(indexedPoint)
                }
            })
    }

    fun requestSubmitKycAuditApi(kycType: Int) {
        val requestMap = mapOf(
            "kycType" to kycType,
        )

        // The outcome is only logged; no LiveData is posted, so callers get no result from this
        // request.
        requestNetWithLoadingDefaults(
            request = {
                getService().applyKycAudit(
                    GsonUtil.getGson().toJsonTree(requestMap).asJsonObject
                )
            },
            showLoading = true,
            onSuccess = { it ->
                LogUtil.i("OpenCardViewModel", "用户提交KYC认证完成 ${it.message()}")

            },
            onError = {
                LogUtil.i("OpenCardViewModel", "用户提交KYC认证onError")
            })
    }

    companion object {
        const val CARD_OPEN_APPLY_CARD_EVENT = "CARD_OPEN_APPLY_CARD_EVENT"
    }
}
