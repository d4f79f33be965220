/*
 * Builds, shows and submits the profit-sharing offers of a copy-trading strategy. Construction
 * starts a request for the allowed settlement frequencies. The screen then fills the offer list in
 * one of two ways: locally from a draft or strategy through getCreateOrEditDraftStrategyDataList,
 * or from the server through strategyOfferListApi. Both paths pass each offer through
 * createOfferBean, so missing fields get defaults. Each built offer is added to offersList and
 * also wrapped in a group node that is posted to offerListLiveData. strategyOfferSubmitApi
 * serialises offersList, so an offer list must be loaded before submitting.
 */
package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.LiveData
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.data.strategy.StrategyOfferBean
import cn.com.torrovo.profile.adapter.SelectBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.OfferChildNode
import unnamed.OfferGroupNode
import unnamed.StateLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.booleanOrDefault
import unnamed.intOrDefault
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults
import unnamed.stringOrDefault

open class StStrategyOffersViewModelMain : BaseViewModel() {

    /**
     * Settlement frequency codes. The server's cycle-type list and the offer fields use these same
     * codes, and createOfferBean defaults to the weekly one.
     */
    companion object {
        const val KEY_DAILY = "1"
        const val KEY_WEEKLY = "2"
        const val KEY_MONTHLY = "3"
    }
    /**
     * Source of the login account currency, strategyId and stUserId, and, outside the "create"
     * page type, of the existing offers.
     */
    var strategyBean : StrategyBean? = null
    var createOffersList : ArrayList<StrategyOfferBean>? = null
    /**
     * Compared with "create" to pick the offer source and with "edit_open" to set isEditOpen on
     * each built offer.
     */
    var pageType = "create"
    /**
     * Shared state: both loaders clear and refill this list, and submission reads it. It holds the
     * same bean objects that are passed into the posted nodes.
     */
    val offersList = arrayListOf<StrategyOfferBean>()

    /**
     * Ratios are stored as decimal fractions, so picking "15%" stores "0.15". The "0.00" entry
     * matches createOfferBean's default ratio.
     */
    val profitSharingRatioDataSource: ArrayList<SelectBean> by lazy {
        arrayListOf<SelectBean>().apply {
            add(SelectBean("0%","0.00"))
            add(SelectBean("5%","0.05"))
            add(SelectBean("10%","0.10"))
            add(SelectBean("15%","0.15"))
            add(SelectBean("20%","0.20"))
            add(SelectBean("25%","0.25"))
            add(SelectBean("30%","0.30"))
            add(SelectBean("35%","0.35"))
            add(SelectBean("40%","0.40"))
            add(SelectBean("45%","0.45"))
            add(SelectBean("50%","0.50"))
        }
    }

    /**
     * Code "1" (all users) is the default targetAudience in createOfferBean.
     */
    val targetAudienceDataSource: ArrayList<SelectBean> by lazy {
        (arrayListOf<SelectBean>()).apply {
            add(SelectBean(getString(R.string.all_users),"1"))
            add(SelectBean(getString(R.string.ib_clients),"2"))
        }
    }

    /**
     * createOfferBean defaults offer 1 to code "1" (public) and every other offer to code "2"
     * (private).
     */
    val accessModeDataSource: ArrayList<SelectBean> by lazy {
        (arrayListOf<SelectBean>()).apply {
            add(SelectBean(getString(R.string._public),"1"))
            add(SelectBean(getString(R.string._private),"2"))
        }
    }

    /**
     * Code "-1" stands for unlimited and is the default maxCopiers of a new offer.
     */
    val maxCopiersDataSource: ArrayList<SelectBean> by lazy {
        (arrayListOf<SelectBean>()).apply {
            add(SelectBean(getString(R.string.unlimited),"-1"))
            add(SelectBean("5","5"))
            add(SelectBean("10","10"))
            add(SelectBean("20","20"))
            add(SelectBean("50","50"))
            add(SelectBean("100","100"))
            add(SelectBean("200","200"))
        }
    }

    /**
     * Each mutable holder is private and exposed only as read-only LiveData, so only this view
     * model posts values.
     */
    private val _offerListLiveData = StateLiveData<ArrayList<OfferGroupNode>>()
    val offerListLiveData : LiveData<ArrayList<OfferGroupNode>> = _offerListLiveData
    private val _settlementFrequencyLiveData = StateLiveData<List<SelectBean>>()
    val settlementFrequencyLiveData : LiveData<List<SelectBean>> = _settlementFrequencyLiveData
    private val _updateOffersLiveData = StateLiveData<Boolean>()
    val updateOffersLiveData : LiveData<Boolean> = _updateOffersLiveData

    /**
     * Runs on construction, so the settlement frequency choices load before any offer list is
     * requested.
     */
    init {
        strategyGetProfitShareCycleTypeApi()
    }

    /**
     * Splits the comma-separated codes in data into choices, for example "1,3" gives daily and
     * monthly. If the response fails, a toast is shown and nothing is posted. If data is null, an
     * empty list is posted.
     */
    private fun strategyGetProfitShareCycleTypeApi() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().getProfitShareCycleType()
            },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }

                val list = arrayListOf<SelectBean>()
                it.data?.split(",")?.map {
                    list.add(createProfitCycleTypeData(it))
                }

                _settlementFrequencyLiveData.value = list.ifEmpty {
                    emptyList<SelectBean>()
                }.toMutableList()
            }
        )
    }

    /**
     * Any code other than "1" or "2", including an empty one, falls through to monthly.
     */
    fun createProfitCycleTypeData(type : String): SelectBean {
        return when(type) {
            KEY_DAILY -> SelectBean(getString(R.string.daily), KEY_DAILY)
            KEY_WEEKLY -> SelectBean(getString(R.string.weekly), KEY_WEEKLY)
            else -> SelectBean(getString(R.string.monthly), KEY_MONTHLY)
        }
    }

    /**
     * Loads offers without a request. It uses createOffersList on the "create" page and
     * strategyBean.offers on others. If that source is null or empty, it builds five default
     * offers numbered 1 to 5, and only number 1 is active and public.
     */
    fun getCreateOrEditDraftStrategyDataList() {
        offersList.clear()
        val dataList = arrayListOf<OfferGroupNode>()
        val tempList = if (pageType == "create") {
            createOffersList
        } else {
            strategyBean?.offers
        }
        if (tempList.isNullOrEmpty()) {
            for (i in 1 ..  5) {
                val childList = arrayListOf<OfferChildNode>()
                val tempBean = createOfferBean(null,i)
                childList.add(OfferChildNode(tempBean))
                offersList.add(tempBean)
                val bean = OfferGroupNode(
                    childList,
                    tempBean
                )
                dataList.add(bean)
            }
        } else {
            tempList.forEach { offerBean ->
                val childList = arrayListOf<OfferChildNode>()
                val tempBean = createOfferBean(offerBean,offerBean.offerNo)
                // Existing offers always start with activeUI off here, even when their active flag
                // is true.
                tempBean.activeUI = false
                childList.add(OfferChildNode(tempBean))
                offersList.add(tempBean)
                val bean = OfferGroupNode(
                    childList,
                    tempBean
                )
                dataList.add(bean)
            }
        }
        _offerListLiveData.value = dataList
    }

    /**
     * Fills every missing field with a default, so the same function serves both blank and
     * existing offers. A null offerNo becomes 1, which also makes the offer active and public.
     * activeUI copies the offer's own active flag, so a blank offer has active true for number 1
     * but activeUI false. nextSettlementFrequency, nextSettlementTime and shareUrl keep null when
     * they are absent.
     */
    private fun createOfferBean(offer: StrategyOfferBean?, offerNo : Int?): StrategyOfferBean {
        val finalOfferNo = offerNo.intOrDefault(1)
        val active = offer?.active.booleanOrDefault(1 == finalOfferNo)
        val activeUI = offer?.active.booleanOrDefault(false)
        val profitShareRatio = offer?.profitShareRatio.stringOrDefault("0.00")
        val settlementFrequency = offer?.settlementFrequency.stringOrDefault("2")
        val currentSettlementFrequency = offer?.currentSettlementFrequency.stringOrDefault("2")
        val nextSettlementFrequency = offer?.nextSettlementFrequency
        val nextSettlementTime = offer?.nextSettlementTime
        val targetAudience = offer?.targetAudience.stringOrDefault("1")
        val accessMode = offer?.accessMode.stringOrDefault(if (1 == finalOfferNo) "1" else "2")
        val expiryDate = offer?.expiryDate.stringOrDefault("31/12/9999")
        val maxCopiers = offer?.maxCopiers.stringOrDefault("-1")
        // The minimum investment default depends on the currency, for example 7000 for a JPY
        // account and 50 for an unlisted currency such as USD.
        val minInvestmentPerCopy = offer?.minInvestmentPerCopy.stringOrDefault(minInvestedValue().toString())
        val minLotsPerOrder = offer?.minLotsPerOrder.stringOrDefault("0.01")
        val minLotsMultiplePerOrder = offer?.minLotsMultiplePerOrder.stringOrDefault("0.1")
        val minLotsRatioPerOrder = offer?.minLotsRatioPerOrder.stringOrDefault("1")
        val shareUrl = offer?.shareUrl
        val expend = pageType == "edit_open"
        // The strategy's login account currency wins, and the session currency is used only when
        // it is null. minInvestedValue uses the same fallback chain.
        val currency = strategyBean?.loginAccountCurrency?: UserSession.getCurrency()
        val offerId = offer?.offerId.ifNull()
        return StrategyOfferBean(
            finalOfferNo,
            active,
            activeUI,
            profitShareRatio,
            settlementFrequency,
            currentSettlementFrequency,
            nextSettlementFrequency,
            nextSettlementTime,
            targetAudience,
            accessMode,
            expiryDate,
            maxCopiers,
            minInvestmentPerCopy,
            minLotsPerOrder,
            minLotsMultiplePerOrder,
            minLotsRatioPerOrder,
            shareUrl,
            offerId = offerId,
            isEditOpen = expend,
            currency = currency
        )
    }

    /**
     * Open so that a subclass can change the per-currency minimum. An explicit currency argument
     * takes priority over the strategy and session currencies. createOfferBean calls this with no
     * argument.
     */
    open fun minInvestedValue(currency: String? = null): Int {
        //50	400 4000  7000
        val currency = (currency ?: strategyBean?.loginAccountCurrency ?: UserSession.getCurrency())
        return when(currency) {
            "JPY" -> 7000
            "HKD" -> 400
            "INR" -> 4000
            "USC" -> 4000
            else -> 50
        }
    }

    /**
     * offersList is cleared before the request starts, so it stays empty until a successful
     * response arrives. If the call fails, offersList stays empty and nothing is posted.
     */
    fun strategyOfferListApi() {
        offersList.clear()
        val json = GsonUtil.toJson(hashMapOf<String, Any?>().apply {
            put("strategyId",strategyBean?.strategyId)
            put("stUserId",strategyBean?.stUserId)
        }).toRequestBody("application/json".toMediaTypeOrNull())

        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().listStrategyOffers(json)
            },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }

                val dataList = arrayListOf<OfferGroupNode>()
                val data = it.data()
                val tempOffers = data?.offers ?: emptyList<StrategyOfferBean>()
                tempOffers.forEach { offerBean ->
                    val childList = arrayListOf<OfferChildNode>()
                    val tempBean = createOfferBean(offerBean,offerBean.offerNo)
                    childList.add(OfferChildNode(tempBean))
                    offersList.add(tempBean)
                    val bean = OfferGroupNode(
                        childList,
                        tempBean
                    )
                    dataList.add(bean)
                }

                val needCreateOffersSize = 5 - tempOffers.size
                if (needCreateOffersSize > 0) {
                    // 补足5个Offer
                    for (i in tempOffers.size + 1 .. 5) {
                        val childList = arrayListOf<OfferChildNode>()
                        val tempBean = createOfferBean(null,i)
                        childList.add(OfferChildNode(tempBean))
                        offersList.add(tempBean)
                        val bean = OfferGroupNode(
                            childList,
                            tempBean
                        )
                        dataList.add(bean)
                    }
                }
                _offerListLiveData.value = dataList
            }
        )
    }

    /**
     * Sends every entry of offersList, including inactive ones, as a map of its fields.
     */
    fun strategyOfferSubmitApi() {
        val json = GsonUtil.toJson(hashMapOf<String, Any?>().apply {
            put("strategyId",strategyBean?.strategyId)
            put("stUserId",strategyBean?.stUserId)
            val offersArray = offersList.map {
                mapOf(
                    "offerNo" to it.offerNo,
                    "active" to it.active,
                    "profitShareRatio" to it.profitShareRatio,
                    "settlementFrequency" to it.nextSettlementFrequency,
                    "targetAudience" to it.targetAudience,
                    "accessMode" to it.accessMode,
                    "expiryDate" to it.expiryDate,
                    "maxCopiers" to it.maxCopiers,
                    "minInvestmentPerCopy" to it.minInvestmentPerCopy,
                    "minLotsPerOrder" to it.minLotsPerOrder,
                    "minLotsMultiplePerOrder" to it.minLotsMultiplePerOrder,
                    "minLotsRatioPerOrder" to it.minLotsRatioPerOrder,
                    "offerId" to it.offerId,
                )
            }
            put("offers",offersArray)
        }).toRequestBody("application/json".toMediaTypeOrNull())

        // Both outcomes post to updateOffersLiveData: true after a successful response and false
        // from onError. A response that arrives but is not marked successful only shows a toast
        // and posts nothing.
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().submitStrategyOffer(json)
            },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                ToastUtils.showToast(getString(R.string.update_successful))
                _updateOffersLiveData.value = true
            },
            onError = {
                _updateOffersLiveData.value = false
            },
            true
        )
    }

}
