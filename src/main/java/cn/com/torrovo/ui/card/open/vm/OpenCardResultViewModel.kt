package cn.com.torrovo.ui.card.open.vm

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.card.BaseOpenCardPermissionBean
import cn.com.torrovo.data.card.CardCoverBean
import cn.com.torrovo.data.card.CardPaymentDiamondFullBean
import cn.com.torrovo.data.card.CardPaymentFullBean
import cn.com.torrovo.data.card.CardPermissionBean
import cn.com.torrovo.data.card.CardThresholdPermissionFullBean
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.util.GsonUtil
import unnamed.AmountFormatter
import unnamed.ApiClient
import unnamed.BlankChecker
import unnamed.LogUtil
import unnamed.ToastUtils
import androidx.lifecycle.MutableLiveData as ValueLiveData
import unnamed.requestNetWithLoading

class OpenCardResultViewModel : BaseViewModel() {

    /**
     * Carries no value. A post only tells the screen that permissionDataList and cardCoverBean are
     * ready.
     */
    val cardDataListLiveData by lazy { ValueLiveData<Unit>() }

    val poaSumsubJumpLiveData by lazy { ValueLiveData<Boolean>() }

    var cardCoverBean: CardCoverBean? = null
        private set
    /**
     * Holds only CardPermissionBean rows. Threshold and payment rows stay in
     * cardCoverBean.permissionList.
     */
    val permissionDataList = mutableListOf<CardPermissionBean>()

    var currentCardLevel: String = ""

    var upgradeCardLevel: String = ""

    /**
     * Returns null for null input. Rows are added in a fixed order: bonus, cashback, ongoing,
     * monthly, then diamond-only design, threshold, payment.
     */
    private fun convertCardData(originData: OpenCardBean?): CardCoverBean? {
        if (originData == null) return null
        val cardLevelPlatinum = "2"
        // Any tierCode other than "1" or "2", including null, is handled as diamond.
        val isDiamond = originData.tierCode != "1" && originData.tierCode != cardLevelPlatinum

        // 权益区
        val permissionList = mutableListOf<BaseOpenCardPermissionBean>()
        if (isDiamond) {
            // Card Permissions 权益
            if (isCardValueValid(originData.applyBonus)) {
                permissionList.add(
                    CardPermissionBean(
                        imageRes = R.attr.imgOpenCardPermissionDiamondApply,
                        value = "${originData.applyBonus} ${originData.bonusCurrency ?: ""}",
                        description = getString(R.string.apply_new_card_bonus),
                    ),
                )
            }

            if (isCardValueValid(originData.cashbackCap)) {
                permissionList.add(
                    CardPermissionBean(
                        imageRes = R.attr.imgOpenCardPermissionDiamondCashback,
                        value = "${originData.cashbackCap}%",
                        description = getString(R.string.cashback_during_promotion_up_to),
                    ),
                )
            }

            if (isCardValueValid(originData.ongoingCashbackCap)) {
                permissionList.add(
                    CardPermissionBean(
                        imageRes = R.attr.imgOpenCardPermissionDiamondOngoing,
                        value = "${originData.ongoingCashbackCap}%",
                        description = getString(R.string.ongoing_period_cashback),
                    ),
                )
            }

            if (isCardValueValid(originData.monthlyCashbackCapAmt)) {
                permissionList.add(
                    CardPermissionBean(
                        imageRes = R.attr.imgOpenCardPermissionDiamondMonthly,
                        value = "${originData.monthlyCashbackCapAmt} ${originData.monthlyCashbackCapCurrency ?: ""}",
                        description = getString(R.string.monthly_cash_back_up_to),
                    ),
                )
            }

            //【Diamond独有】true=支持，false=不支持
            permissionList.add(
                CardPermissionBean(
                    imageRes = R.attr.imgOpenCardPermissionDiamondSupported,
                    value = getString(if (originData.supportVipCardDesign ?: false) R.string.supported else R.string.not_supported),
                    description = getString(R.string.noble_vip_card_design),
                ),
            )

            // 申请门槛
            val applyThresholdList = originData.applyThreshold
            // Only emptiness is checked. A single threshold row with fixed POI and POA labels is
            // added whatever the list holds.
            if (!applyThresholdList.isNullOrEmpty()) {
                permissionList.add(
                    CardThresholdPermissionFullBean(
                        item0_cn = getString(R.string.application_threshold),
                        item0_content1 = "POI",
                        item0_content2 = getString(R.string.proof_of_identity),
                        item0_content3 = "POA",
                        item0_content4 = getString(R.string.proof_of_address),
                    ),
                )
            }

            // 支付限制
            permissionList.add(
                CardPaymentDiamondFullBean(
                    item0_value = "${AmountFormatter.format(originData.paymentLimitAmt)} ${originData.paymentLimitCurrency ?: ""}",
                    item1_value = "${AmountFormatter.format(originData.singleMaximumAmt)} ${originData.singleMaximumCurrency ?: ""}", // 最大单笔支付
                    progress = 0.9f,
                ),
            )
        } else {
            // Card Permissions 权益
            if (isCardValueValid(originData.applyBonus)) {
                permissionList.add(
                    CardPermissionBean(
                        imageRes = R.attr.imgOpenCardPermissionPlatinumApply,
                        value = "${originData.applyBonus} ${originData.bonusCurrency ?: ""}",
                        description = getString(R.string.apply_new_card_bonus),
                    ),
                )
            }

            if (isCardValueValid(originData.cashbackCap)) {
                permissionList.add(
                    CardPermissionBean(
                        imageRes = R.attr.imgOpenCardPermissionPlatinumCashback,
                        value = "${originData.cashbackCap}%",
                        description = getString(R.string.cashback_during_promotion_up_to),
                    ),
                )
            }

            if (isCardValueValid(originData.ongoingCashbackCap)) {
                permissionList.add(
                    CardPermissionBean(
                        imageRes = R.attr.imgOpenCardPermissionPlatinumOngoing,
                        value = "${originData.ongoingCashbackCap}%",
                        description = getString(R.string.ongoing_period_cashback),
                    ),
                )
            }

            if (isCardValueValid(originData.monthlyCashbackCapAmt)) {
                permissionList.add(
                    CardPermissionBean(
                        imageRes = R.attr.imgOpenCardPermissionPlatinumMonthly,
                        value = "${originData.monthlyCashbackCapAmt} ${originData.monthlyCashbackCapCurrency ?: ""}",
                        description = getString(R.string.monthly_cash_back_up_to),
                    ),
                )
            }

            // 申请门槛
            val applyThresholdList = originData.applyThreshold
            if (!applyThresholdList.isNullOrEmpty()) {
                permissionList.add(
                    CardThresholdPermissionFullBean(
                        item0_cn = getString(R.string.application_threshold),
                        item0_content1 = "POI",
                        item0_content2 = getString(R.string.proof_of_identity),
                        item0_content3 = "POA",
                        item0_content4 = getString(R.string.proof_of_address),
                    ),
                )
            }

            // 支付限制
            permissionList.add(
                CardPaymentFullBean(
                    item0_cn = getString(R.string.payment_limit),
                    item0_icon = R.drawable.img_open_card_permission_icon,
                    item0_value = AmountFormatter.format(originData.paymentLimitAmt),
                    item0_value_currency = originData.paymentLimitCurrency ?: "",
                    item0_description = getString(R.string.annual_cumulative_transaction_limit),
                ),
            )
        }

        // Card Cover 卡封面信息
        return CardCoverBean(
            permissionList = permissionList,
            originData = originData,
            tierCode = originData.tierCode ?: cardLevelPlatinum,
        )
    }

    /**
     * Rejects null, empty and whitespace-only values, plus anything BlankChecker marks invalid.
     */
    private fun isCardValueValid(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        if (value.isBlank()) return false
        return !BlankChecker.isInvalidValue(value)
    }

    /**
     * 向后台获取到卡详情数据后优先调用此方法
     */
    fun initPermissionData(cardBean: CardCoverBean?) {
        cardCoverBean = cardBean
        // Keeps only CardPermissionBean rows. If none exist, the previous list is left unchanged,
        // while cardCoverBean is still replaced.
        val permissionDataList = cardBean?.permissionList?.filterIsInstance<CardPermissionBean>()
            ?.takeIf { it.isNotEmpty() }
        if (permissionDataList != null) {
            this.permissionDataList.clear()
            this.permissionDataList.addAll(permissionDataList)
        }
    }

    fun requestCardListData() {
        // Sends an empty tierCode if upgradeCardLevel was never set.
        val params = mapOf(
            "tierCode" to upgradeCardLevel,
        )
        requestNetWithLoading(
            block = {
                val requestJsonData = GsonUtil.getGson().toJsonTree(params).asJsonObject
                ApiClient.networkApi().queryCardApplyInfo(requestJsonData)
            },
            success = { result ->
                LogUtil.d("OpenCardResultViewModel", "申请卡页面接口返回:${result.code()}")
                if (result.isSuccess()) {
                    // Application for Card 申请卡页面
                    val originData = result.data
                    val cardCoverBean = convertCardData(originData)
                    // With null data nothing is posted, so the screen is not notified.
                    if (cardCoverBean != null) {
                        // 预处理下一页权益介绍用到的数据
                        initPermissionData(cardCoverBean)
                        // 通知界面更新
                        cardDataListLiveData.post(Unit)
                    }
                } else {
                    ToastUtils.showToast(result.message())
                }
            },
            error = {
                LogUtil.d("OpenCardResultViewModel", "申请卡页面接口错误:${it.message}")
            },
            isShowLoadingDialog = true,
        )
    }

    fun requestPoaSumsubJump() {
        val params = hashMapOf<String, String>()
        params["type"] = "3"
        requestNetWithLoading(
            block = {
                ApiClient.hgwApi().getSumsubJump(params)
            },
            success = { result ->
                if (result.isSuccess()) {
                    val poaSumsubJumpBean = result.data
                    // Posts only when the response holds a value. A null value leaves observers
                    // untouched.
                    poaSumsubJumpBean?.value?.let {
                        poaSumsubJumpLiveData.post(it)
                    }
                } else {
                    ToastUtils.showToast(result.message())
                }
            },
            isShowLoadingDialog = true,
        )
    }
}
