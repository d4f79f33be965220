/*
 * Loads the benefits of a card tier from the server and turns them into display beans held in
 * shared state. requestCardListData sends upgradeCardLevel as the tier code and passes the reply
 * through convertCardData into a CardCoverBean. It stores the result with initPermissionData, then
 * posts Unit on cardDataListLiveData, so observers read cardCoverBean and permissionDataList after
 * the signal rather than from the LiveData value. upgradeCardLevel therefore has to be set before
 * the request, and requestPoaSumsubJump separately fetches a boolean and posts it on
 * poaSumsubJumpLiveData.
 */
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
import unnamed.requestNetWithLoadingDefaults

class OpenCardResultViewModel : BaseViewModel() {

    /**
     * Carries no data; each post only tells observers that cardCoverBean and permissionDataList
     * have just been refreshed.
     */
    val cardDataListLiveData by lazy { ValueLiveData<Unit>() }

    /**
     * Receives a value only when a successful reply holds a non-null value; failures post nothing.
     */
    val poaSumsubJumpLiveData by lazy { ValueLiveData<Boolean>() }

    /**
     * Written only by initPermissionData, so it changes together with permissionDataList.
     */
    var cardCoverBean: CardCoverBean? = null
        private set
    /**
     * Holds only CardPermissionBean rows; threshold and payment rows in the cover bean are
     * filtered out before they reach this list.
     */
    val permissionDataList = mutableListOf<CardPermissionBean>()

    var currentCardLevel: String = ""

    /**
     * Read when requestCardListData runs and sent as its tierCode parameter.
     */
    var upgradeCardLevel: String = ""

    /**
     * Returns null only for a null reply. Both branches build rows in a fixed order: up to four
     * optional benefits, skipped when isCardValueValid rejects their value, then the threshold
     * row, then one payment row. The diamond branch uses diamond icons, adds an always-present VIP
     * design row after the benefits, and uses a payment bean that also carries the single maximum.
     */
    private fun convertCardData(originData: OpenCardBean?): CardCoverBean? {
        if (originData == null) return null
        // Also used as the cover level when tierCode is null.
        val cardLevelPlatinum = "2"
        // Any non-null tierCode other than "1" or "2" is handled as diamond.
        val isDiamond = originData.tierCode != null && originData.tierCode != "1" && originData.tierCode != cardLevelPlatinum

        // 权益区
        val permissionList = mutableListOf<BaseOpenCardPermissionBean>()
        // For example, tierCode "3" takes this branch, while "1", "2" and null take the platinum
        // branch below.
        if (isDiamond) {
            // Card Permissions 权益
            if (isCardValueValid(originData.applyBonus)) {
                // The currency falls back to empty, so applyBonus "50" with no currency gives "50
                // " with a trailing space.
                permissionList.add(
                    CardPermissionBean(
                        iconAttr = R.attr.imgOpenCardPermissionDiamondApply,
                        benefitText = "${originData.applyBonus} ${originData.bonusCurrency ?: ""}",
                        benefitSubText = getString(R.string.apply_new_card_bonus),
                    ),
                )
            }

            if (isCardValueValid(originData.cashbackCap)) {
                permissionList.add(
                    CardPermissionBean(
                        iconAttr = R.attr.imgOpenCardPermissionDiamondCashback,
                        benefitText = "${originData.cashbackCap}%",
                        benefitSubText = getString(R.string.cashback_during_promotion_up_to),
                    ),
                )
            }

            if (isCardValueValid(originData.ongoingCashbackCap)) {
                permissionList.add(
                    CardPermissionBean(
                        iconAttr = R.attr.imgOpenCardPermissionDiamondOngoing,
                        benefitText = "${originData.ongoingCashbackCap}%",
                        benefitSubText = getString(R.string.ongoing_period_cashback),
                    ),
                )
            }

            if (isCardValueValid(originData.monthlyCashbackCapAmt)) {
                permissionList.add(
                    CardPermissionBean(
                        iconAttr = R.attr.imgOpenCardPermissionDiamondMonthly,
                        benefitText = "${originData.monthlyCashbackCapAmt} ${originData.monthlyCashbackCapCurrency ?: ""}",
                        benefitSubText = getString(R.string.monthly_cash_back_up_to),
                    ),
                )
            }

            //【Diamond独有】true=支持，false=不支持
            permissionList.add(
                CardPermissionBean(
                    iconAttr = R.attr.imgOpenCardPermissionDiamondSupported,
                    benefitText = getString(if (originData.supportVipCardDesign ?: false) R.string.supported else R.string.not_supported),
                    benefitSubText = getString(R.string.noble_vip_card_design),
                ),
            )

            // 申请门槛
            val applyThresholdList = originData.applyThreshold
            // Only emptiness is checked; the row shows the same fixed POI and POA labels whatever
            // the list contains.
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
                    paymentLimitAmt = "${AmountFormatter.format(originData.paymentLimitAmt)} ${originData.paymentLimitCurrency ?: ""}",
                    maximum = "${AmountFormatter.format(originData.singleMaximumAmt)} ${originData.singleMaximumCurrency ?: ""}", // 最大单笔支付
                    progress = 0.9f,
                ),
            )
        } else {
            // Card Permissions 权益
            if (isCardValueValid(originData.applyBonus)) {
                // The same four optional benefits as the diamond branch with platinum icons; this
                // branch has no VIP design row, and its payment row shows only the annual limit.
                permissionList.add(
                    CardPermissionBean(
                        iconAttr = R.attr.imgOpenCardPermissionPlatinumApply,
                        benefitText = "${originData.applyBonus} ${originData.bonusCurrency ?: ""}",
                        benefitSubText = getString(R.string.apply_new_card_bonus),
                    ),
                )
            }

            if (isCardValueValid(originData.cashbackCap)) {
                permissionList.add(
                    CardPermissionBean(
                        iconAttr = R.attr.imgOpenCardPermissionPlatinumCashback,
                        benefitText = "${originData.cashbackCap}%",
                        benefitSubText = getString(R.string.cashback_during_promotion_up_to),
                    ),
                )
            }

            if (isCardValueValid(originData.ongoingCashbackCap)) {
                permissionList.add(
                    CardPermissionBean(
                        iconAttr = R.attr.imgOpenCardPermissionPlatinumOngoing,
                        benefitText = "${originData.ongoingCashbackCap}%",
                        benefitSubText = getString(R.string.ongoing_period_cashback),
                    ),
                )
            }

            if (isCardValueValid(originData.monthlyCashbackCapAmt)) {
                permissionList.add(
                    CardPermissionBean(
                        iconAttr = R.attr.imgOpenCardPermissionPlatinumMonthly,
                        benefitText = "${originData.monthlyCashbackCapAmt} ${originData.monthlyCashbackCapCurrency ?: ""}",
                        benefitSubText = getString(R.string.monthly_cash_back_up_to),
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
            originalBean = originData,
            level = originData.tierCode ?: cardLevelPlatinum,
        )
    }

    /**
     * isNullOrEmpty also smart-casts value to non-null for the later calls; whitespace-only
     * strings are then rejected before BlankChecker is consulted.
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
        // Keeps only the plain benefit rows. If none remain, or the bean is null, the previous
        // list stays in place even though cardCoverBean has already been replaced, possibly with
        // null.
        val permissionDataList = cardBean?.permissionList?.filterIsInstance<CardPermissionBean>()
            ?.takeIf { it.isNotEmpty() }
        if (permissionDataList != null) {
            this.permissionDataList.clear()
            this.permissionDataList.addAll(permissionDataList)
        }
    }

    fun requestCardListData() {
        // An empty upgradeCardLevel is sent as is.
        val params = mapOf(
            "tierCode" to upgradeCardLevel,
        )
        requestNetWithLoadingDefaults(
            request = {
                val requestJsonData = GsonUtil.getGson().toJsonTree(params).asJsonObject
                ApiClient.hgwApi().queryCardTierBenefits(requestJsonData)
            },
            onSuccess = { result ->
                LogUtil.d("OpenCardResultViewModel", "申请卡页面接口返回:${result.code()}")
                if (result.isSuccess()) {
                    // Application for Card 申请卡页面
                    val originData = result.data
                    // A null data field makes this null, and then nothing is stored or posted.
                    val cardCoverBean = convertCardData(originData)
                    if (cardCoverBean != null) {
                        // 预处理下一页权益介绍用到的数据
                        initPermissionData(cardCoverBean)
                        // 通知界面更新
                        cardDataListLiveData.postValue(Unit)
                    }
                } else {
                    // Server-side failures show the returned message and post nothing; errors
                    // reaching onError are only logged.
                    ToastUtils.showToast(result.message())
                }
            },
            onError = {
                LogUtil.d("OpenCardResultViewModel", "申请卡页面接口错误:${it.message}")
            },
            showLoading = true,
        )
    }

    fun requestPoaSumsubJump() {
        val params = hashMapOf<String, String>()
        // Fixed type value sent with getSumSubJump.
        params["type"] = "3"
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.hgwApi().getSumSubJump(params)
            },
            onSuccess = { result ->
                if (result.isSuccess()) {
                    val poaSumsubJumpBean = result.data
                    // A null data or value posts nothing, so observers see no change.
                    poaSumsubJumpBean?.value?.let {
                        poaSumsubJumpLiveData.postValue(it)
                    }
                } else {
                    // Failures show the server message; no onError is given for this request.
                    ToastUtils.showToast(result.message())
                }
            },
            showLoading = true,
        )
    }
}
